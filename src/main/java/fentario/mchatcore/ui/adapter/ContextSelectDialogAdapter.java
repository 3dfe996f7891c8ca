/*
 * Backs a selection dialog list from a fixed array of DataNode entries given to the constructor.
 * Each row shows a title, an optional content line and a radio image that reflects the node's
 * selected flag. getView reuses rows through a ViewHoder kept as the view tag.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.util.Util;

/**
 * Description:选择器
 */
public class ContextSelectDialogAdapter extends BaseAdapter
{
	private ArrayList<DataNode> mDataNodeArrayList = new ArrayList<DataNode>();

	private Context mContext = null;

	/**
	 * The title, content and selected flag are set only through the constructor; nothing in this
	 * adapter changes them afterwards.
	 */
	public static class DataNode
	{
		private String mTitle = "";
		private String mContent = "";
		private boolean mIsSelected = false;

		public DataNode(String title, String content, boolean isSelected)
		{
			this.mTitle = title;
			this.mContent = content;
			this.mIsSelected = isSelected;
		}
	}

	/**
	 * 构造函数
	 * @param context 宿主
	 * @param args 数据
	 */
	public ContextSelectDialogAdapter(Context context, DataNode[] args)
	{
		mContext = context;
		mDataNodeArrayList.clear();
		// A null args array makes Collections.addAll throw a NullPointerException.
		Collections.addAll(mDataNodeArrayList, args);
	}

	public int getCount()
	{
		return mDataNodeArrayList.size();
	}

	public Object getItem(int position)
	{
		return mDataNodeArrayList.get(position);
	}

	public long getItemId(int position)
	{
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHoder viewHoder = null;
		if (null == convertView)
		{
            // The RTL or LTR layout is chosen only when a row is inflated, and a recycled row
            // keeps the layout it was first inflated with.
            view = CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_dialog_select_rtl : R.layout.item_dialog_select);

			viewHoder = new ViewHoder();
			viewHoder.checkboxImageView = (ImageView) view.findViewById(R.id.checkbox_imageview);
			viewHoder.titleTextView = (TextView) view.findViewById(R.id.title_textview);
			viewHoder.contentTextView = (TextView) view.findViewById(R.id.content_textview);
			view.setTag(viewHoder);
		}
		else
		{
			viewHoder = (ViewHoder) convertView.getTag();
		}

		DataNode dataNode = (DataNode) getItem(position);
		viewHoder.titleTextView.setText(dataNode.mTitle);
		// Content is hidden when it is null or empty, so a title-only row has no blank line below
		// it.
		viewHoder.contentTextView.setVisibility(Util.isNullOrEmpty(dataNode.mContent) ?
				View.GONE : View.VISIBLE);
		viewHoder.contentTextView.setText(dataNode.mContent);
		viewHoder.checkboxImageView.setImageResource(dataNode.mIsSelected ?
				R.drawable.radio_on : R.drawable.radio_off);

		return view;
	}

	class ViewHoder
	{
		TextView titleTextView;
		TextView contentTextView;
		ImageView checkboxImageView;
	}
}
