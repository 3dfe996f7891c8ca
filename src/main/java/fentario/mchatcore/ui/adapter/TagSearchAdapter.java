/*
 * Filters a list of interests by a search key and exposes the matches to InterestsTagsLayout
 * observers. setData wraps each interest in a node but neither filters nor refreshes. setFilterKey
 * then rebuilds the display list through onFilter and an optional extra listener, orders the
 * matches by where the key was found, and tells each registered observer to refresh. The observers
 * read the results back through getCount and getView.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView.Interest;
import fentario.mchatcore.ui.view.InterestsTagsLayout;
import fentario.mchatcore.ui.view.TagItemLayout;
import fentario.mchatcore.util.Util;

public class TagSearchAdapter
{
	protected ArrayList<BaseFilterAdapterNode<Interest>> mListAll = new ArrayList<BaseFilterAdapterNode<Interest>>(); // 所有holder数据,未过滤
	protected ArrayList<BaseFilterAdapterNode<Interest>> mListDisplay = new ArrayList<BaseFilterAdapterNode<Interest>>(); // 显示用holder数据，可能的过滤以后
	protected String mFilterKey = "";
	protected Context mContext = null;
	private TagItemLayout.OnTagSelectListener mOnTagSelectListener;
	/**
	 * Default matcher: a case-insensitive substring search that records where the key was found on
	 * the node.
	 */
	private OnFilterListener mOnFilterListener = new OnFilterListener()
	{
		@Override
		public boolean onFilter(BaseFilterAdapterNode<Interest> node, String filterKey)
		{
			FilterAdapterNode curNode = (FilterAdapterNode) node;
			// Example: key "ca" in "Arcade" gives start 2 and end 4, while "Music" gives start -1
			// and is rejected.
			curNode.setHighlightStart(curNode.getContent().mInterestName.toLowerCase().indexOf(filterKey.toLowerCase()));
			if (curNode.getHighlightStart() >= 0)
				curNode.setHighlightEnd(curNode.getHighlightStart() + filterKey.length());
			return curNode.getHighlightStart() >= 0;
		}
	};

	private ArrayList<InterestsTagsLayout> mOberverViews = new ArrayList<InterestsTagsLayout>();

	public TagSearchAdapter(Context context, TagItemLayout.OnTagSelectListener onTagSelectListener)
	{
		mContext = context;
		mOnTagSelectListener = onTagSelectListener;
	}

	/**
	 * Only mListAll is replaced; what is shown stays the same until setFilterKey is called again.
	 */
	public void setData(List<Interest> allData)
	{
		mListAll.clear();
		for (Interest iterestItem : allData)
		{
			mListAll.add(createFilterNode(iterestItem));
		}
	}

	protected BaseFilterAdapterNode<Interest> createFilterNode(Interest data)
	{
		return new FilterAdapterNode(data);
	}

	public ArrayList<Interest> getDisplayData()
	{
		ArrayList<Interest> displayList = new ArrayList<Interest>();
		for (BaseFilterAdapterNode<Interest> curNode : mListDisplay)
		{
			displayList.add(curNode.getContent());
		}

		return displayList;
	}

	public void setFilterKey(String filterKey, OnAppendFilterListener listener)
	{
		mFilterKey = filterKey;
		filterData(listener);
		sortDisplayList(); // 高亮排序
		refresh();
	}

	public int getCount()
	{
		return mListDisplay.size();
	}

	public Interest getItem(int position)
	{
		return mListDisplay.get(position).getContent();
	}

	public Interest getItemData(int position)
	{
		return mListDisplay.get(position).getContent();
	}

	/**
	 * Each call builds a new TagItemLayout whose view id is the interest id.
	 */
	public View getView(int position)
	{
		Interest content = mListDisplay.get(position).getContent();
		TagItemLayout itemLayout = new TagItemLayout(mContext, content);
		itemLayout.setId(content.mInterestId);
		itemLayout.setOnTagSelectListener(mOnTagSelectListener);
		return itemLayout;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * A node is shown only if it passes both the key match and, when given, the extra listener, in
	 * mListAll order.
	 */
	protected void filterData(OnAppendFilterListener listener)
	{
		mListDisplay.clear();
		for (BaseFilterAdapterNode<Interest> curNode : mListAll)
		{
			if (onFilter(curNode, mFilterKey) && (listener == null || listener.onFilter(curNode)))
			{
				mListDisplay.add(curNode);
			}
		}
	}

	protected boolean onFilter(BaseFilterAdapterNode<Interest> node, String filterKey)
	{
		// An empty or null key matches nothing, so clearing the search empties the display list.
		if (Util.isNullOrEmpty(filterKey))
		{
			return false;
		}

		return mOnFilterListener != null ? mOnFilterListener.onFilter(node, filterKey) : false;
	}

	protected void sortDisplayList()
	{
		// Orders matches by their highlight start. Collections.sort is stable, so "Cats" (start 0)
		// comes before "Arcade" (start 2), and ties keep their mListAll order.
		Collections.sort(mListDisplay, new Comparator<BaseFilterAdapterNode<Interest>>()
		{
			@Override
			public int compare(BaseFilterAdapterNode<Interest> object1, BaseFilterAdapterNode<Interest> object2)
			{
				int result = 0;
				if (object1.getHighlightStart() < object2.getHighlightStart())
				{
					result = -1;
				}
				else if (object1.getHighlightStart() == object2.getHighlightStart())
				{
					result = 0;
				}
				else
				{
					result = 1;
				}

				return result;
			}
		});
	}

	public void registerDataOberver(InterestsTagsLayout view)
	{
		mOberverViews.add(view);
	}

	public void unRegisterOberver(InterestsTagsLayout view)
	{
		mOberverViews.remove(view);
	}

	/**
	 * Observers are told to refresh in the order they were registered.
	 */
	public void refresh()
	{
		for (InterestsTagsLayout curView : mOberverViews)
		{
			curView.refresh();
		}
	}

	private class FilterAdapterNode extends BaseFilterAdapterNode<Interest>
	{
		public FilterAdapterNode(Interest data)
		{
			super(data);
		}
	}

	public interface OnFilterListener
	{
		/**
		 * @return true:显示该结点 false:过滤掉该结点，不显示
		 */
		public boolean onFilter(BaseFilterAdapterNode<Interest> node, String filterKey); // 父类做好关键字的基础准备工作后，该方法自定义条件过滤
	}

	/**
	 * Extra condition a caller can add to filtering; it sees the node after the key match has
	 * passed.
	 */
	public static interface OnAppendFilterListener
	{
		public boolean onFilter(BaseFilterAdapterNode<?> node);
	}
}
