/*
 * Supplies the tab strip of an emoticon picker, one icon cell per panel of an
 * EmoticonsProviderBase. The selected tab gets a focus background. Sticker-unavailable panels can
 * show an indicator. setSelected and updateTabWidth store their value and call
 * notifyDataSetChanged. updateDataSet swaps the provider without notifying, so the list redraws
 * only when something else triggers it.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.emoticon.EmoticonPanelBase;
import fentario.mchatcore.ui.emoticon.EmoticonPanelStickerUnavailable;
import fentario.mchatcore.ui.emoticon.EmoticonsProviderBase;

public class EmotionSetTabListViewAdapter extends BaseAdapter
{
	/**
	 * -1 means no tab matches, so every tab gets the normal background.
	 */
	private int mSelectIndex = -1;
	/**
	 * -1 means no width has been set; getView keeps a cell's layout params until the width is
	 * positive, and getItemWidth returns -1 for valid positions until then.
	 */
	private int mTabWidth = -1;

	private Context mContext = null;
	private EmoticonsProviderBase mProvider;

	public EmotionSetTabListViewAdapter(Context context, EmoticonsProviderBase provider)
	{
		mContext = context;
		mProvider = provider;
	}

	public void updateDataSet(EmoticonsProviderBase provider)
	{
		mProvider = provider;
	}

	public void setSelected(int index)
	{
		mSelectIndex = index;
		notifyDataSetChanged();
	}

	public void updateTabWidth(int newWidth)
	{
		mTabWidth = newWidth;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return mProvider.GetPanelsCount();
	}

	public Object getItem(int position)
	{
		return mProvider.GetPanelBy(position);
	}

	public int getItemWidth(int position)
	{
		if (position >= 0 && position < getCount())
		{
			return mTabWidth;
		}
		return 0;

	}
	public int getItemCenterWidth(int position)
	{
		if (position >= 0 && position < getCount())
		{
			// Integer division: a 75 px tab width gives 37.
			return mTabWidth/2;
		}
		return 0;

	}


	private class ViewHolder
	{
		ImageView mIconView;
		ImageView mIndicatorView;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		View convertview = view;
		ViewHolder viewHolder;
		// The instanceof test treats a recycled view carrying some other tag as unusable and
		// inflates a fresh cell instead.
		if (convertview != null && convertview.getTag() instanceof ViewHolder)
		{
			viewHolder = (ViewHolder) convertview.getTag();
		}
		else
		{
			convertview = CoreApp.Inflate(mContext, R.layout.chat_input_panel_button);

			viewHolder = new ViewHolder();
			viewHolder.mIconView = (ImageView) convertview.findViewById(R.id.dj_chat_input_panel_button_icon);
			viewHolder.mIndicatorView = (ImageView) convertview.findViewById(R.id.sticker_indicator);
			viewHolder.mIndicatorView.setVisibility(View.GONE);
			convertview.setTag(viewHolder);
		}
		if (mTabWidth > 0)
			convertview.setLayoutParams(new ViewGroup.LayoutParams(mTabWidth, (int) (52 * Configs.GetScreenDensity())));

		// Each cell's view id is set to its position.
		convertview.setId(position);
		EmoticonPanelBase panelBase = mProvider.GetPanelBy(position);
		panelBase.SetIcon(viewHolder.mIconView, position);
		if (panelBase instanceof EmoticonPanelStickerUnavailable)
		{
			// INVISIBLE, rather than GONE, keeps the indicator's space so icons stay aligned
			// across tabs.
			if(((EmoticonPanelStickerUnavailable) panelBase).getIsShowRecommendNew())
			{
				viewHolder.mIndicatorView.setVisibility(View.VISIBLE);
			}
			else
				viewHolder.mIndicatorView.setVisibility(View.INVISIBLE);
		}
		else
			viewHolder.mIndicatorView.setVisibility(View.INVISIBLE);

		if (position == mSelectIndex)
			convertview.setBackgroundResource(R.drawable.bg_chattab_focus);
		else
			convertview.setBackgroundResource(R.drawable.bg_chattab_normal);

		return convertview;
	}
}
