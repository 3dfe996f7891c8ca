/*
 * Hosts a list with an index side bar and a floating letter tip, and links the three so that
 * touching a key on the bar scrolls the list to that key's group. The list reports when the key
 * map should be shown, which switches the side bar on or off. The side bar reports each newly
 * touched key, which shows the tip and moves the list selection. A delayed KTask, routed back
 * through handlerTask, hides the tip afterwards. Most public methods pass straight through to the
 * inner list.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapter;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterTitleNode;

public class PinyinListViewGroup extends LinearLayout implements PinyinListView.OnShowKeyMapChanged, PinyinListViewSideBar.OnTouchingLetterChangedListener, ITaskHandler {
    /* types of messages */
    private static final int MSG_CLOSE_SEARCH_TIP_TEXTVIEW = 0X2000;

    private PinyinListView mPinyinListView = null;
    private PinyinListViewSideBar mPinyinListViewSideBar = null;
    private TextView mKeySearchSideBarTipTextView = null;
    /**
     * The single pending close-tip task. It is kept so that a new letter, or lostSideBarFocus, can
     * drop it before posting another.
     */
    private KTask mCloseTipTextviewTask = null;

    public PinyinListViewGroup(Context context) {
        super(context);
        init(context);
    }

    public PinyinListViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public PinyinListViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The layout is chosen by the same RTL flag that is later handed to the list, so the
        // layout and the list agree on direction.
        final int layoutId = Configs.IsRTL() ? R.layout.pinyin_list_view_group_rtl : R.layout.pinyin_list_view_group;
        // The inflated layout fills this LinearLayout. The findViewById lookups below search
        // inside it, so they must run after addView.
        addView(CoreApp.Inflate(context, layoutId), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPinyinListView = (PinyinListView) findViewById(R.id.pin_yin_list_view);
        mKeySearchSideBarTipTextView = (TextView) findViewById(R.id.key_search_side_bar_letter);
        mPinyinListViewSideBar = (PinyinListViewSideBar) findViewById(R.id.key_search_side_bar);
        mKeySearchSideBarTipTextView.setVisibility(View.GONE);

        mPinyinListView.setIsRTL(Configs.IsRTL());
        mPinyinListView.setOnShowKeyMapChanged(this);
        mPinyinListViewSideBar.setOnTouchingLetterChangedListener(this);
        // Starts the bar's bottom spacer at zero height. setBarMarginBottom casts to
        // RelativeLayout.LayoutParams, so the spacer view must sit in a RelativeLayout or the cast
        // throws.
        setBarMarginBottom(0);
    }

    public void setDividerHeight(int dh) {
        mPinyinListView.setDividerHeight(dh);
    }

    @SuppressWarnings("unused")
	private void setListViewPadding(int left, int top, int right, int bottom) {
        mPinyinListView.setPadding(left, top, right, bottom);
    }

    public void setBarMarginBottom(int bottomMargin) {
        View barBottomMarginView = findViewById(R.id.bottom_margin_view);
        // The new height is applied by setting the layout params again, which lets the spacer
        // re-measure with the given bottom gap in pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barBottomMarginView.getLayoutParams();
        layoutParams.height = bottomMargin;
        barBottomMarginView.setLayoutParams(layoutParams);
    }

    public void setAdapter(BasePinyinAdapter<?> adapter) {
        // make side bar visible and updated
        adapter.setOnNotifyDataSetChanged(new BasePinyinAdapter.OnNotifyDataSetChanged() {
            public void onNotifyDataSetChanged(BasePinyinAdapter<?> bpa) {
                mPinyinListViewSideBar.updateAdapter(bpa);
            }
        });
        mPinyinListViewSideBar.updateAdapter(adapter);

        // The list and the side bar share one adapter. The side bar's setAdapter only re-reads the
        // key array, without a redraw; the updateAdapter call before it already requested the
        // redraw.
        mPinyinListView.setAdapter(adapter);
        mPinyinListViewSideBar.setAdapter(adapter);
    }

    /**
     * The side bar only stores the flag without invalidating, so the change takes effect on its
     * next draw.
     */
    @Override
    public void onShowKeyMapChanged(boolean isShow) {
        // control side bar visible
        mPinyinListViewSideBar.setIsShowing(isShow);
    }

    @Override
    public void onTouchingLetterChanged(BasePinyinAdapterTitleNode s) {
        mKeySearchSideBarTipTextView.setText(s.getPinyinKey());
        mKeySearchSideBarTipTextView.setVisibility(View.VISIBLE);

        // 延后关闭显示
        if (mCloseTipTextviewTask != null) {
            // Dropping the earlier task restarts the one-second timer on every letter change. For
            // example, letters touched at 0 ms and 800 ms hide the tip at about 1800 ms, not at
            // 1000 ms.
            mCloseTipTextviewTask.RemoveFromUI();
            mCloseTipTextviewTask = null;
        }
        mCloseTipTextviewTask = new KTask(this, MSG_CLOSE_SEARCH_TIP_TEXTVIEW);
        // The list then jumps to the key's group. The selection is offset by the header count
        // because header views take the first list positions; with 2 headers and list position 5,
        // selection 7 is used.
        mCloseTipTextviewTask.PostToUI(null, 1000);

        // 改变listview
        mPinyinListView.setSelection(mPinyinListView.getHeaderViewsCount() + s.getListPosition());
    }

    @Override
    public void handlerTask(int nMsgType, int msg1, int msg2, Object obj) {
        // Only the close-tip message acts here; any other type falls to the empty default and is
        // ignored.
        switch (nMsgType) {
            case MSG_CLOSE_SEARCH_TIP_TEXTVIEW:
                mKeySearchSideBarTipTextView.setVisibility(View.GONE);
                break;
            default:
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mPinyinListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mPinyinListView.setOnItemLongClickListener(listener);
    }

    /**
     * Headers added here shift every row position. onTouchingLetterChanged compensates for this
     * through getHeaderViewsCount.
     */
    public void addHeaderView(View view) {
        mPinyinListView.addHeaderView(view);
    }

    public void addFooterView(View v) {
        mPinyinListView.addFooterView(v);
    }

    public void setFastScrollEnabled(boolean enabled) {
        mPinyinListView.setFastScrollEnabled(enabled);
    }

    public ListAdapter getAdapter() {
        return mPinyinListView.getAdapter();
    }

    public void setCacheColorHint(int color) {
        mPinyinListView.setCacheColorHint(color);
    }

    public void setScrollingCacheEnabled(boolean enabled) {
        mPinyinListView.setScrollingCacheEnabled(enabled);
    }

    public void setEmptyView(View emptyView) {
        mPinyinListView.setEmptyView(emptyView);
    }

    public int getHeaderViewsCount() {
        return mPinyinListView.getHeaderViewsCount();
    }

    @SuppressWarnings("unused")
	private int getFooterViewsCount() {
        return mPinyinListView.getFooterViewsCount();
    }

    public void setItemsCanFocus(boolean itemsCanFocus) {
        mPinyinListView.setItemsCanFocus(itemsCanFocus);
    }

    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        mPinyinListView.setFooterDividersEnabled(footerDividersEnabled);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        mPinyinListView.addFooterView(v, data, isSelectable);
    }

    public void setSelection(int position) {
        mPinyinListView.setSelection(position);
    }

    public void setSelectionFromTop(int position, int y) {
        mPinyinListView.setSelectionFromTop(position, y);
    }

    /**
     * Clears the bar's highlight, then replaces any pending close task with one posted without a
     * delay argument. This hides the tip without waiting for the one-second timer.
     */
    public void lostSideBarFocus() {
        if (mPinyinListViewSideBar != null) {
            mPinyinListViewSideBar.lostSideBarFocus();
        }
        if (mCloseTipTextviewTask != null) {
            mCloseTipTextviewTask.RemoveFromUI();
            mCloseTipTextviewTask = null;
        }
        mCloseTipTextviewTask = new KTask(this, MSG_CLOSE_SEARCH_TIP_TEXTVIEW);
        mCloseTipTextviewTask.PostToUI(null);
    }
}
