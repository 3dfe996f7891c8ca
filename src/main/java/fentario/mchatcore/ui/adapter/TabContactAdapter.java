/*
 * Builds the ordered row list for a contact tab and binds each contact row's view. setContactData
 * wraps every contact in a pinyin node, sorts the nodes with PinyinComparator, then splits them
 * into newly joined contacts and the rest. addHeadData puts the new contacts under one translated
 * "New Friends" section, and addContentData puts the rest under one section per pinyin key. Both
 * write into the inherited mPinYinNodeArray and number rows in order, so the position each returns
 * is where the next group starts. getSubView then draws a contact row, using neighbouring
 * positions to decide which dividers to show.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapter;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterTitleNode;
import fentario.mchatcore.ui.adapter.base.PinyinComparator;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class TabContactAdapter extends BasePinyinAdapter<MoContact>
{
	public TabContactAdapter(Context context)
	{
		super(context);
	}
	
	/**
	 * Each anonymous node hands key extraction and comparison back to this adapter's
	 * getPinYinSourceKey and comparePinYinNode. The sorted array is then partitioned and flattened
	 * into the adapter's row list.
	 */
	public void setContactData(List<MoContact> list)
	{
		int dataCount =list.size(); 
		BasePinyinAdapterNode[] node = new BasePinyinAdapterNode[dataCount];
		for (int i=0 ;i<list.size(); ++i)
		{
			MoContact curFriend = list.get(i);
			node[i] = new BasePinyinAdapterNode<MoContact>(curFriend)
			{
				@Override
				public String getPinYinSourceKey(Object content)
				{
					return TabContactAdapter.this.getPinYinSourceKey(content);
				}
				
				@Override
				public int comparePinYinNode(Object nodeToCompare)
				{
					Object source = this.getContent();
					return TabContactAdapter.this.comparePinYinNode(source, nodeToCompare);
				}
			};
		}
		
		PinyinComparator pinyinComparator = new PinyinComparator();
		// Arrays.sort never calls the comparator for a single element, so a lone node is passed to
		// getPinYinNodePinYin directly instead; an empty list skips both and produces no rows.
		if (node.length >= 1)
		{
			if (node.length == 1)
			{
				pinyinComparator.getPinYinNodePinYin(node[0]);
			}
			else
			{
				Arrays.sort(node, pinyinComparator);
			}
		}
		
		//新朋友放在前面，其余节点按拼音分组
		ArrayList<BasePinyinAdapterNode<MoContact>> headNodes = new ArrayList();
		ArrayList<BasePinyinAdapterNode<MoContact>> contentNodes = new ArrayList();
		for (int i=0; i<node.length; ++i)
		{
			BasePinyinAdapterNode<MoContact> curNode = node[i];
			MoContact contact = curNode.getContent();
			// The loop walks the already sorted array, so each group keeps pinyin order.
			boolean isNewFriend = contact.getMonetPeer().getIsNewJoin();
			
			if (isNewFriend)
			{
				headNodes.add(curNode);
			}else
			{
				contentNodes.add(curNode);
			}
		}
		// The row list is rebuilt from scratch, and numbering restarts at position 0 on every
		// call.
		mPinYinNodeArray.clear();
		// Example: two new friends give title 0 and rows 1 and 2, returning 3; the content keys A,
		// A, B then give title A at 3, rows 4 and 5, title B at 6 and row 7.
		int nextPosition = addHeadData(0, headNodes);
		addContentData(nextPosition, contentNodes);
	}
	
	//整理有头节点的数据
	protected int addHeadData(int nextPosition,ArrayList<BasePinyinAdapterNode<MoContact>> nodes)
	{
		// One section title is created, lazily, before the first node, so an empty list adds
		// nothing and returns nextPosition unchanged. Every node points back to that title as its
		// select node.
		NewFriendTitleNode curTitleNode = null;
		// Holds the starting position, which the title takes, while nextPosition moves on past it.
		int curHeadPosition = nextPosition;
		
		for (BasePinyinAdapterNode<MoContact> curNode : nodes)
		{
			if (curTitleNode == null)
			{
				curTitleNode = new NewFriendTitleNode(TSLProxy.trans("New Friends"));
				curTitleNode.setListPosition(curHeadPosition);
				mPinYinNodeArray.add(curTitleNode);

				nextPosition++;
			}

			curNode.setListPosition(nextPosition++);
			curNode.setPinyinSelectItemNode(curTitleNode);
			mPinYinNodeArray.add(curNode);
		}

		return nextPosition;
	}
	
	//整理有头节点的数据
	protected int addContentData(int nextPosition,ArrayList<BasePinyinAdapterNode<MoContact>> nodes)
	{
		// A new title is opened whenever the pinyin key differs from the current title's key. This
		// relies on the input being sorted so that equal keys sit next to each other; otherwise
		// the same key would get a second title.
		BasePinyinAdapterTitleNode curTitleNode = null;
		
		for (BasePinyinAdapterNode<MoContact> curNode : nodes)
		{
			if (curTitleNode != null)
			{
				if ( !curTitleNode.getPinyinKey().equals(curNode.getPinyinKey()))
				{
					curTitleNode = null;
				}
			}
			if (curTitleNode == null)
			{
				curTitleNode = new BasePinyinAdapterTitleNode(curNode.getPinyinKey());
				curTitleNode.setListPosition(nextPosition);
				mPinYinNodeArray.add(curTitleNode);
				
				nextPosition++;
			}
			
			curNode.setListPosition(nextPosition++);
			curNode.setPinyinSelectItemNode(curTitleNode);
			mPinYinNodeArray.add(curNode);
		}
		
		return nextPosition;
	}
	
	@Override
	public View getSubView(int position, View itemView, ViewGroup parent,  MoContact content)
	{
		// Rows without contact content come back as the view that was passed in, untouched.
		if (content == null)
		{
			return itemView;
		}
		
		ViewHolder vh = null;
		// A recycled view is reused only if its tag is this ViewHolder; any other view is replaced
		// by a freshly inflated one.
		if (itemView != null && itemView.getTag() instanceof ViewHolder)
		{
			vh = (ViewHolder)itemView.getTag();
		}
		
		if (vh == null)
	    {
			// The right-to-left layout is chosen when Configs.IsRTL() is true; both layouts must
			// contain every id looked up below.
			if (Configs.IsRTL()) {
				itemView = CoreApp.Inflate(mContext, R.layout.item_contact_tab_select_rtl);
			}else {
				itemView = CoreApp.Inflate(mContext, R.layout.item_contact_tab_select);
			}

			vh = new ViewHolder();
			vh.mHeadDividerView = itemView.findViewById(R.id.head_divider);
			vh.mContentLayout = itemView.findViewById(R.id.content_layout);
			vh.mVipIcon = (ImageView) itemView.findViewById(R.id.vip_icon);
			vh.mName = (TextView) itemView.findViewById(R.id.contactNameTextView);
			vh.mAvatar = (ImageView) itemView.findViewById(R.id.dj_avatar);
			vh.mStatus = (TextView) itemView.findViewById(R.id.contactStatusTextView);
			vh.mFootDividerView = itemView.findViewById(R.id.foot_divider);
			
			itemView.setTag(vh);
	    }
		
		// Colours and visibility are set on every bind, not only on inflate, because a recycled
		// view may still carry state from another row.
		vh.mHeadDividerView.setBackgroundResource(getHeadDividerViewBackgroundResource());
		vh.mFootDividerView.setBackgroundResource(getFootDividerViewBackgroundResource(content));
		vh.mHeadDividerView.setVisibility(getHeadDividerViewVisibility(position));
		vh.mFootDividerView.setVisibility(getFootDividerViewVisibility(position));
		
		vh.mContentLayout.setBackgroundResource(getItemBackgroundResource(content));
		
		// set name
		vh.mName.setText(content.getName());
		// Emoticon replacement works on the text the view already holds, so it has to run after
		// setText.
		EmotionUtil.ReplaceEmotion(vh.mName);
		if(content.getMonetPeer().getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP)
		{
			vh.mVipIcon.setVisibility(View.VISIBLE);
		}else
		{
			vh.mVipIcon.setVisibility(View.GONE);
		}

		// icon
		String avatarUrl = content.getAvatarUrl();
		// Cancelling first keeps an image load started for a recycled row from later replacing the
		// default picture.
		if (Util.isNullOrEmpty(avatarUrl)||avatarUrl.endsWith("unknown.png"))
		{
			ImageLoaderProxy.getInstance().cancelImageLoad(vh.mAvatar);
			vh.mAvatar.setImageResource(R.drawable.dj_default_profile_picture);
		}
		else
		{
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, avatarUrl, vh.mAvatar, R.drawable.dj_default_profile_picture,
					null, Bitmap.Config.ARGB_8888);
		}

		// status
		String status = content.getMonetPeer().getTagLine();
		// An empty tagline hides the status view so the row keeps no blank line.
		if (Util.isNullOrEmpty(status))
		{
			vh.mStatus.setVisibility(View.GONE);
		}
		else
		{
			vh.mStatus.setText(status);
			EmotionUtil.ReplaceEmotion(vh.mStatus);
			vh.mStatus.setVisibility(View.VISIBLE);
		}
		
		return itemView;
	}
	
	/**
	 * Caches the row's child views in the item view's tag so rebinding avoids repeated
	 * findViewById calls.
	 */
	static class ViewHolder 
	{
		View mHeadDividerView;
		View mContentLayout;
		ImageView mVipIcon;
		TextView mName;
		ImageView mAvatar;
		TextView mStatus;
		View mFootDividerView;
	}
	
	/**
	 * Newly joined contacts get their own selector background, matching their foot-divider colour
	 * below.
	 */
	protected int getItemBackgroundResource(MoContact content)
	{
		boolean isNewFriend = content.getMonetPeer().getIsNewJoin();
		if(isNewFriend)
	    {
			return R.drawable.drawable_list_item_newfriend_blue_selector;
		}else
		{
	        return R.drawable.drawable_list_item_white_blue_selector;
		}
	}
	
	protected int getHeadDividerViewBackgroundResource()
	{
		return R.color.dj_divider_color;
	}
	
	protected int getFootDividerViewBackgroundResource(MoContact content)
	{
		boolean isNewFriend = content.getMonetPeer().getIsNewJoin();
		if(isNewFriend)
	    {
			return R.color.dj_divider_new_friend_color;
		}else
		{
	        return R.color.dj_divider_color;
		}
	}

	/**
	 * The head divider shows only when getNodeData returns no contact for the previous position.
	 */
	protected int getHeadDividerViewVisibility(int position)
	{
		MoContact preNode = getNodeData(position - 1);
		if(preNode == null)
		{
			return View.VISIBLE;
		}
		return View.GONE;
	}

	/**
	 * The foot divider shows only when the next position yields a contact, so the last contact
	 * before a title or the end has none.
	 */
	protected int getFootDividerViewVisibility(int position)
	{
		MoContact nextNode = getNodeData(position + 1);
		if(nextNode != null)
		{
			return View.VISIBLE;
		}
		return View.GONE;
	}
	
	/**
	 * Section node for the new-friends group; it has null content and the translated label as its
	 * key, and it points to itself as its select node. Its key and compare methods are neutral
	 * because it is added after sorting.
	 */
	private class NewFriendTitleNode extends BasePinyinAdapterNode<String>
	{
		public NewFriendTitleNode(String data)
		{
			super(null);
			mType = TPinYinNodeType.SECTION;
			this.mPinyinKey = data;
			this.setPinyinSelectItemNode(this);
		}
		 
		@Override
		public String getPinYinSourceKey(Object content)
		{
			return "";
		}
		
		@Override
		public int comparePinYinNode(Object nodeToCompare)
		{
			return 0;
		}
	}
}
