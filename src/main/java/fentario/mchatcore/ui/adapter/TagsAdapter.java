/*
 * Holds a list of interests with their selection flags and a filtered, id-ordered view of them for
 * InterestsTagsLayout observers. setFilterKey keeps the interests whose trimmed, lower-cased name
 * contains the key, applies an optional extra listener, sorts the matches by interest id and
 * refreshes the observers. A non-empty key with no match is logged to the login statistics. The
 * display list holds the same Interest objects as mData, so selection changes made through the
 * update methods show up in displayed tags.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView.Interest;
import fentario.mchatcore.ui.view.InterestsTagsLayout;
import fentario.mchatcore.ui.view.TagItemLayout;
import fentario.mchatcore.util.Util;

public class TagsAdapter {
    private ArrayList<Interest> mData = new ArrayList<>();// 数据
    private ArrayList<Interest> mListDisplay = new ArrayList<Interest>(); // 显示用holder数据
    private ArrayList<InterestsTagsLayout> mOberverViews = new ArrayList<InterestsTagsLayout>(); //标签观察者
    private Context mContext;

    protected String mFilterKey = "";//过滤关键字
    private TagItemLayout.OnTagSelectListener mChildOnTagSelectListener;

    public TagsAdapter(Context context, TagItemLayout.OnTagSelectListener onTagSelectListener) {
        mContext = context;
        mChildOnTagSelectListener = onTagSelectListener;
    }

    public void registerDataOberver(InterestsTagsLayout view) {
        mOberverViews.add(view);
    }

    public void unRegisterOberver(InterestsTagsLayout view) {
        mOberverViews.remove(view);
    }

    public void refresh() {
        for (InterestsTagsLayout curView : mOberverViews) {
            curView.refresh();
        }
    }

    /**
     * Returns the match only when the search left exactly one interest; zero or several give null.
     */
    public Interest getUniqueSearchResult() {
        if (mListDisplay != null && mListDisplay.size() == 1)
            return mListDisplay.get(0);
        return null;
    }

    public int getCount() {
        return mListDisplay.size();
    }

    public Interest getItem(int position) {
        return mListDisplay.get(position);
    }

    public View getView(int position) {
        Interest content = mListDisplay.get(position);
        TagItemLayout itemLayout = new TagItemLayout(mContext, content);
        itemLayout.setId(content.mInterestId);
        itemLayout.setOnTagSelectListener(mChildOnTagSelectListener);
        return itemLayout;
    }

    public ArrayList<Interest> getData() {
        return mData;
    }

    /**
     * Copies the given items into the existing list, so the caller's list and this one stay
     * separate.
     */
    public void setData(ArrayList<Interest> data) {
        mData.clear();
        mData.addAll(data);

        refresh();
    }

    public void update(ArrayList<Interest> data) {
        // Stores the caller's list itself, so later changes made by the caller show up here.
        // mListDisplay keeps the previous objects until filtering or showAllData runs again.
        mData = data;

        refresh();
    }

    /**
     * Clears the flag on the first interest with this id, then refreshes; an unknown id only
     * triggers the refresh.
     */
    public void deSelect(int tagId) {
        for (Interest curData : mData) {
            if (curData.mInterestId == tagId) {
                curData.mIsSelect = false;
                break;
            }
        }

        refresh();
    }

    public void updateWithNotify(int tagId, boolean isSelect) {
        for (Interest curData : mData) {
            if (curData.mInterestId == tagId) {
                curData.mIsSelect = isSelect;
                break;
            }
        }

        refresh();
    }

    /**
     * Same search as updateWithNotify but with no refresh, letting a caller change several tags
     * and refresh once at the end.
     */
    public void updateWithOutNotify(int tagId, boolean isSelect) {
        for (Interest curData : mData) {
            if (curData.mInterestId == tagId) {
                curData.mIsSelect = isSelect;
                break;
            }
        }
    }

    protected void sortDisplayList() {
        Collections.sort(mListDisplay, new Comparator<Interest>() {
            @Override
            public int compare(Interest object1, Interest object2) {
                int result = 0;
                if (object1.mInterestId < object2.mInterestId) {
                    result = -1;
                } else if (object1.mInterestId == object2.mInterestId) {
                    result = 0;
                } else {
                    result = 1;
                }

                return result;
            }
        });
    }

    /**
     * Only the name is trimmed, not the key. An empty key matches every interest, because
     * indexOf("") returns 0.
     */
    public boolean onFilter(Interest node, String filterKey) {
        String name = node.mInterestName.trim().toLowerCase();
        return name.indexOf(filterKey.toLowerCase()) >= 0;
    }

    public void setFilterKey(String filterKey, OnInterestAppendFilterListener listener) {
        mFilterKey = filterKey;
        filterData(listener);
        sortDisplayList(); // 按标签id排序
        refresh();
    }

    protected void filterData(OnInterestAppendFilterListener listener) {
        mListDisplay.clear();
        for (Interest curNode : mData) {
            if (onFilter(curNode, mFilterKey) && (listener == null || listener.onFilter(curNode))) {
                mListDisplay.add(curNode);
            }
        }
        // Zero matches for an empty key (an empty mData) are not logged; only a real search that
        // finds nothing is.
        if(mListDisplay.size() == 0 && !Util.isNullOrEmpty(mFilterKey))
        {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_INTERESRS_SEARCH_NO_RESULT).putParam("text",mFilterKey));
        }
    }

    /**
     * Shows all data in mData order, with no id sort and no observer refresh; the caller must call
     * refresh afterwards.
     */
    public void showAllData()
    {
        mListDisplay.clear();
        mListDisplay.addAll(mData);
    }

    public static interface OnInterestAppendFilterListener {
        public boolean onFilter(Interest node);
    }
}
