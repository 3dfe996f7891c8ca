/*
 * Keeps a full list of wrapped nodes plus a filtered, sorted subset of it that backs a list
 * widget. setData wraps each item through the subclass's createFilterNode into mListAll.
 * setFilterKey then rebuilds mListDisplay by testing every node against the key listener and an
 * optional extra listener, sorts the matches by highlight start, and notifies the view. getCount,
 * getItem, getItemData and getDisplayData all read mListDisplay, so nothing is shown until
 * setFilterKey has run with a non-empty key.
 */
package fentario.mchatcore.ui.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentario.mchatcore.util.Util;

/**
 * Base adapter to support filter search key words for display data.
 *
 * Override needed:
 * <ul>
 	 <li>createFilterNode</li>
 </ul>
 */
public abstract class BaseFilterAdapter<T> extends BaseAdapter {
    protected ArrayList<BaseFilterAdapterNode<T>> mListAll = new ArrayList<>();
    protected ArrayList<BaseFilterAdapterNode<T>> mListDisplay = new ArrayList<>();
    protected String mFilterKey = "";
    protected Context mContext = null;
    /**
     * Decides for each node whether it matches the key; when it is null, onFilter rejects every
     * node.
     */
    private OnFilterListener<T> mOnFilterListener = null;

    public BaseFilterAdapter(Context context, OnFilterListener<T> listener) {
        mContext = context;
        mOnFilterListener = listener;
    }

    public interface OnFilterListener<T> {
        boolean onFilter(BaseFilterAdapterNode<T> node, String strFilterKey);
    }

    /**
     * Register real data to adapter node.
     */
    public void setData(List<T> listRealData) {
        // Replaces only the full list; mListDisplay keeps its old nodes until the next
        // setFilterKey call.
        mListAll.clear();
        for (T obj : listRealData) {
            BaseFilterAdapterNode node = createFilterNode(obj);
            mListAll.add(node);
        }
    }

    public ArrayList<T> getDisplayData() {
        ArrayList<T> list = new ArrayList<>();
        for(BaseFilterAdapterNode<T> node : mListDisplay) {
            list.add(node.getContent());
        }
        return list;
    }

    /**
     * Order matters: filtering rebuilds mListDisplay from mListAll, sorting then reorders only the
     * matches, and the notify makes the view reread getCount and getItem.
     */
    public void setFilterKey(String strFilterKey, OnAppendFilterListener onAppendFilterListener) {
        mFilterKey = strFilterKey;
        filterData(onAppendFilterListener);
        sortDisplayList();
        notifyDataSetChanged();
    }

    /**
     * Override needed
     */
    protected abstract BaseFilterAdapterNode<T> createFilterNode(T obj);

    @Override
    public int getCount() {
        return mListDisplay.size();
    }

    @Override
    public BaseFilterAdapterNode<T> getItem(int position) {
        return mListDisplay.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public T getItemData(int position) {
        BaseFilterAdapterNode<T> node = mListDisplay.get(position);
        return node.getContent();
    }

    protected void filterData(OnAppendFilterListener onAppendFilterListener) {
        mListDisplay.clear();
        for (BaseFilterAdapterNode<T> node : mListAll) {
            // A node is kept only when both tests pass; a null extra listener counts as passing,
            // so only the key test applies.
            if (onFilter(node, mFilterKey)
                    && (onAppendFilterListener == null || onAppendFilterListener.onFilter(node))) {
                mListDisplay.add(node);
            }
        }
    }

    protected boolean onFilter(BaseFilterAdapterNode<T> node, String filterKey) {
        // An empty key matches nothing, so clearing the key empties the display list rather than
        // showing every node.
        if (Util.isNullOrEmpty(filterKey)) {
            return false;
        }
        if (mOnFilterListener != null) {
            return mOnFilterListener.onFilter(node, filterKey);
        }
        return false;
    }

    protected void sortDisplayList() {
        // Ascending by highlight start, e.g. starts 4, 0, -1 become -1, 0, 4; Collections.sort is
        // stable, so nodes with equal starts keep their mListAll order.
        Collections.sort(mListDisplay, new Comparator<BaseFilterAdapterNode<T>>() {
            @Override
            public int compare(BaseFilterAdapterNode<T> a, BaseFilterAdapterNode<T> b) {
                if(a.getHighlightStart() < b.getHighlightStart()) {
                    return -1;
                } else if(a.getHighlightStart() == b.getHighlightStart()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Extra per-call condition passed to setFilterKey and combined with the key match by AND.
     */
    public interface OnAppendFilterListener {
        boolean onFilter(BaseFilterAdapterNode<?> node);
    }
}
