/*
 * Scatters nearby airdrop users over a grid of cells, with each contact card covering a 2 by 2
 * block placed at a random free spot. The grid size is measured once in a pre-draw listener.
 * addContact then looks for a block that overlaps no card in mMonetPeer2DataArray, which is kept
 * sorted by ascending distance. When no block is free, the farthest contact is evicted if it is
 * farther than the newcomer, and placement is retried once. Each add, remove and clear reports the
 * new count to OnContactCounterChanged, except an add that only updates a contact already shown.
 */
package fentario.mchatcore.ui.airdrop;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.ui.activity.ProfileAcitivity;

public class AirdropContactsShowView extends LinearLayout implements AirdropContactView.OnContactClick
{
	/**
	 * A cell is half a card, in pixels: at density 2.0 a cell is 98 by 116 and a card 196 by 232.
	 */
	private static final int mColumnWidth = (int) (98 * Configs.GetScreenDensity())/ 2;
	private static final int mRowHeight = ((int) (116 * Configs.GetScreenDensity()))/ 2;

	public interface OnContactCounterChanged
	{
		public void onContactCounterChanged(int counter);
	}

	class MonetPeer2Data
	{
		public MonetPeer2 mMonetPeer2 = null;

		public int mStartColumnIndex = 0;

		public int mStartRowIndex = 0;

		public AirdropContactView mAirdropContactView = null;

		public MonetPeer2Data(MonetPeer2 monetPeer2, int startColumnIndex, int startRowIndex, AirdropContactView airdropContactView)
		{
			mMonetPeer2 = monetPeer2;
			mStartColumnIndex = startColumnIndex;
			mStartRowIndex = startRowIndex;
			mAirdropContactView = airdropContactView;
		}

		/**
		 * Returns false when a 2 by 2 block at the given cell overlaps this card, which happens
		 * when both the column and the row differ by less than 2. With this card at (3,4), (4,5)
		 * overlaps but (5,4) does not.
		 */
		private boolean isCanShow(int columnIndex, int rowIndex)
		{
			if (columnIndex + 2 <= mStartColumnIndex || columnIndex >= (mStartColumnIndex + 2))
			{
				// 不同列
				return true;
			}
			else
			{
				// 同一列
				if (rowIndex + 2 <= mStartRowIndex || rowIndex >= (mStartRowIndex + 2))
				{
					// 不同行
					return true;
				}
				else
				{
					// 同行
					return false;
				}
			}
		}
	}

	View mRootView = null;

	private Context mContext;

	RelativeLayout mContainerLayout = null;

	int mTotalWidth = 0;

	int mTotalHeight = 0;

	int mColumnTotalCounter = 0;

	int mRowTotalCounter = 0;

	int mMarginTopHeight = 0;

	int mMarginLeftWidth = 0;

	/**
	 * Runs once, then unregisters, and splits the leftover pixels to centre the grid. For example,
	 * a width of 1080 with 98-pixel cells gives 11 columns and a left margin of 1, and a height of
	 * 1500 with 116-pixel cells gives 12 rows and a top margin of 54.
	 */
	ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
	{
		@Override
		public boolean onPreDraw()
		{
			getViewTreeObserver().removeOnPreDrawListener(this);

			mTotalWidth = getWidth();
			mTotalHeight = getHeight();

			mColumnTotalCounter = mTotalWidth / mColumnWidth;
			mRowTotalCounter = mTotalHeight / mRowHeight;
			mMarginLeftWidth = (mTotalWidth % mColumnWidth) / 2;
			mMarginTopHeight = (mTotalHeight % mRowHeight) / 2;
			// Returning false cancels this drawing pass; since the listener is already removed,
			// later frames draw normally.
			return false;
		}
	};

	/**
	 * Re-sorted by ascending distance after every change, so the last entry is the farthest.
	 */
	ArrayList<MonetPeer2Data> mMonetPeer2DataArray = new ArrayList<MonetPeer2Data>();

	OnContactCounterChanged mOnContactCounterChanged = null;

	public AirdropContactsShowView(Context context)
	{
		super(context);
		init(context);
	}

	public AirdropContactsShowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mRootView = CoreApp.Inflate(mContext, R.layout.pg_airdrop_contactts_show_view);
		addView(mRootView, layoutParams);
		mContainerLayout = (RelativeLayout) findViewById(R.id.container_relativelayout);

		this.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
	}

	public void addContact(MonetPeer2 monetPeer2)
	{
		addContact(monetPeer2, true);
	}

	private void addContact(MonetPeer2 monetPeer2, boolean isLoop)
	{
		// 已显示的联系人只更新距离并重新排序
		for (MonetPeer2Data temp : mMonetPeer2DataArray)
		{
			// A known id only takes the new distance, merged into the stored peer, and the list is
			// re-sorted. The card stays where it is, and the counter listener is not called.
			if (temp.mMonetPeer2.getMonetId() == monetPeer2.getMonetId())
			{
				MonetPeerBuild monetPeerBuild = new MonetPeerBuild(temp.mMonetPeer2);
				monetPeerBuild.setDistance(monetPeer2.getDistance());
				monetPeerBuild.megerTo(temp.mMonetPeer2);

				Collections.sort(mMonetPeer2DataArray, new Comparator<MonetPeer2Data>()
				{
					@Override
					public int compare(MonetPeer2Data lhs, MonetPeer2Data rhs)
					{
						if (lhs.mMonetPeer2.getDistance() == rhs.mMonetPeer2.getDistance())
						{
							return 0;
						}
						else if (lhs.mMonetPeer2.getDistance() > rhs.mMonetPeer2.getDistance())
						{
							return 1;
						}
						else
						{
							return -1;
						}
					}
				});

				return;
			}
		}

		// The random start cell lies in 0 to counter-2, which leaves room for the card's second
		// column and row. Before the first pre-draw the counters are 0, so the start is 0 and the
		// loops below run zero times, and nothing is placed.
		int startColumnIndex = (int) (0 + Math.random() * (mColumnTotalCounter - 1));
		int startRowIndex = (int) (0 + Math.random() * (mRowTotalCounter - 1));

		// 在指定的列和行里面寻找空闲的地方
		int findColumnIndex = -1;
		int findRowIndex = -1;
		boolean isFind = false;

		for (int columnIndex = startColumnIndex; columnIndex < (mColumnTotalCounter + startColumnIndex - 1); columnIndex++)
		{
			for (int rowIndex = startRowIndex; rowIndex < (mRowTotalCounter + startRowIndex - 1); rowIndex++)
			{
				int tempColumnIndex = columnIndex;
				int tempRowIndex = rowIndex;

				// Indices past counter-2 wrap by subtracting counter-1, so each scan tries every
				// start position exactly once: with 11 columns and start 7, columns 7 to 9 are
				// tried, then 0 to 6.
				if (columnIndex >= (mColumnTotalCounter - 1))
				{
					tempColumnIndex = columnIndex - (mColumnTotalCounter - 1);
				}

				if (rowIndex >= (mRowTotalCounter - 1))
				{
					tempRowIndex = rowIndex - (mRowTotalCounter - 1);
				}

				// 遍历自己是否contact不在另外一个contact所存在的范围
				boolean bNeedConinue = false;
				for (MonetPeer2Data temp : mMonetPeer2DataArray)
				{
					if (!temp.isCanShow(tempColumnIndex, tempRowIndex))
					{
						bNeedConinue = true;
						break;
					}
				}

				if (!bNeedConinue)
				{
					isFind = true;
					findColumnIndex = tempColumnIndex;
					findRowIndex = tempRowIndex;

					break;
				}

			}

			if (isFind)
			{
				break;
			}
		}

		if (isFind)
		{
			AirdropContactView contactView = new AirdropContactView(mContext, monetPeer2, this);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mColumnWidth * 2, mRowHeight * 2);
			// The card is anchored by its top and left margins at its top-left cell and spans two
			// cells each way.
			layoutParams.setMargins(mMarginLeftWidth + mColumnWidth * findColumnIndex, mMarginTopHeight + mRowHeight * findRowIndex, 0, 0);
			mContainerLayout.addView(contactView, layoutParams);

			contactView.doShow();

			// 添加 数据
			mMonetPeer2DataArray.add(new MonetPeer2Data(monetPeer2, findColumnIndex, findRowIndex, contactView));

			Collections.sort(mMonetPeer2DataArray, new Comparator<MonetPeer2Data>()
			{
				@Override
				public int compare(MonetPeer2Data lhs, MonetPeer2Data rhs)
				{
					if (lhs.mMonetPeer2.getDistance() == rhs.mMonetPeer2.getDistance())
					{
						return 0;
					}
					else if (lhs.mMonetPeer2.getDistance() > rhs.mMonetPeer2.getDistance())
					{
						return 1;
					}
					else
					{
						return -1;
					}
				}
			});

		}
		else
		{
			if (isLoop)
			{
				// 如果位置都不够，先删除掉一个，再进行添加操作

				int deleteIndex = -1;

				// 选择删除距离最远的
				for (int index = mMonetPeer2DataArray.size() - 1; index >= 0; index--)
				{
					if (monetPeer2.getDistance() < mMonetPeer2DataArray.get(index).mMonetPeer2.getDistance())
					{
						// 说明待添加的比较小
						deleteIndex = index;
						break;
					}
				}

				if (deleteIndex >= 0)
				{
					// delete index
					mContainerLayout.removeView(mMonetPeer2DataArray.get(deleteIndex).mAirdropContactView);
					mMonetPeer2DataArray.remove(deleteIndex);

					// add again
					addContact(monetPeer2, false);
				}
			}
		}

		if (mOnContactCounterChanged != null)
		{
			mOnContactCounterChanged.onContactCounterChanged(mMonetPeer2DataArray.size());
		}
	}

	public void removeContact(int monetId)
	{

		// Only the first match from the end is removed, and the listener is told the count even
		// when no id matched.
		for (int index = mMonetPeer2DataArray.size() - 1; index >= 0; index--)
		{
			if (monetId == mMonetPeer2DataArray.get(index).mMonetPeer2.getMonetId())
			{
				// delete index
				mContainerLayout.removeView(mMonetPeer2DataArray.get(index).mAirdropContactView);
				mMonetPeer2DataArray.remove(index);
				break;
			}
		}

		if (mOnContactCounterChanged != null)
		{
			mOnContactCounterChanged.onContactCounterChanged(mMonetPeer2DataArray.size());
		}
	}

	public void clearContacts()
	{
		for (int index = mMonetPeer2DataArray.size() - 1; index >= 0; index--)
		{
			mContainerLayout.removeView(mMonetPeer2DataArray.get(index).mAirdropContactView);
			mMonetPeer2DataArray.remove(index);
		}

		if (mOnContactCounterChanged != null)
		{
			mOnContactCounterChanged.onContactCounterChanged(mMonetPeer2DataArray.size());
		}
	}

	/**
	 * 获取当前显示联系人数量
	 *
	 * @return
	 */
	public int getContactCounter()
	{
		return mMonetPeer2DataArray.size();
	}

	@Override
	public void onContactClick(MonetPeer2 monetPeer2)
	{
		// Logs a profile view from airdrop, then opens the profile screen for this peer as a
		// stranger.
		StatisticsFactory.getLoginStatIns().addLogObject(
				new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id", monetPeer2.getMonetId())
						.putParam("from", "airdrop"));

		Intent intent = new Intent(mContext, ProfileAcitivity.class);

		intent.putExtra(IProfileActivity.EXT_FROM, "airdrop");
		intent.putExtra(IProfileActivity.EXT_PEER_OBJECT, monetPeer2);
		intent.putExtra(IProfileActivity.EXT_ACTION_TYPE, IProfileActivity.ACTION_FROM_STRANGER);
		mContext.startActivity(intent);
	}

	public void setOnContactCounterChanged(OnContactCounterChanged onContactCounterChanged)
	{
		mOnContactCounterChanged = onContactCounterChanged;
	}

}
