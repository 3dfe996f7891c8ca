/*
 * A page indicator bound to a ViewPager, optionally at a starting page. It is also the pager's
 * page-change listener, and notifyDataSetChanged refreshes it after the pages change.
 */
package fentario.mchatcore.ui.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
