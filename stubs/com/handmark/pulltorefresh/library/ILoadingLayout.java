/*
 * Stand-in for ILoadingLayout of the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
 * as this app's copy of it has it: the labels a pull-to-refresh header or footer shows while
 * pulled, when far enough to release, and while refreshing, and their text colour.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setTextColor(int color);
}
