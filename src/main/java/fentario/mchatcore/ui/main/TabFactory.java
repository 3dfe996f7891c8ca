/*
 * Contract each main tab implements on top of TabHost.TabContentFactory: content and indicator
 * views, activity lifecycle callbacks, page focus and tab entry and exit hooks, clear-surface data
 * and teardown.
 */
package fentario.mchatcore.ui.main;

import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

import fentario.mchatcore.ui.widget.MoClearSurfaceViewThread;

public interface TabFactory extends TabHost.TabContentFactory{
    public void OnActivityStart();
    public void OnActivityResume();
    public void OnActivityStop();
    public View GetRightButton();
    public void gotTabPageFocus();
    public void lostTabPageFocus();
    public View getIndicatorView();
    public ArrayList<MoClearSurfaceViewThread.ItemDataNode> getContentClearData();
    public MoClearSurfaceViewThread.ItemDataNode getHeadClearData();
    public View getContent();
    public void onDestroy();

    void inTab();

    void outTab();
}
