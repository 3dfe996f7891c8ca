/*
 * Binds one chat-session list row: initUI looks up the row's child views, then setChatSessionData
 * fills them from a session and picks the avatar layout by session type. Group chats show up to
 * four member avatars in a table of image slots. Private, random and public-group chats show one
 * avatar, and peer chats also set a VIP icon. The FilterAdapterNode overload binds the node's
 * session and then applies the node's name highlight range. initUI has to run first, because both
 * bind methods use the stored views without null checks.
 */
package fentario.mchatcore.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.ui.view.ChatSessionContentView;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class ChatSessionItemViewHolder
{
	private TextView mName;
	private ImageView mImage;
	private ChatSessionContentView mMessageContent;
	private TextView mMessageTime;
	private TextView mMessageNumber;
    private ImageView mMuteImage;
	private TableLayout mLayout;
	private View mAvatarWrap;
	private ImageView mVipIcon;

	/**
	 * Slots 0 to 3 follow the order initUI adds them, one, two, three, four; the group loop
	 * indexes this list directly by member position.
	 */
	private List<ImageView> mImageList = new ArrayList<>();

	private static final int GROUP_AVATOR_SIZE = 4;

	/**
	 * Appends the four group slots to mImageList on every call, so it is meant to run once per
	 * inflated row; a null view leaves every field unset.
	 */
	public void initUI(View view)
	{
		if (view == null)
			return;
		
		mAvatarWrap = view.findViewById(R.id.image_wraper);
		mImage = (ImageView) view.findViewById(R.id.chatSessionImage);
		mVipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		mName = (TextView) view.findViewById(R.id.chatSessionName);
		mMessageContent = (ChatSessionContentView) view.findViewById(R.id.chatSessionContent);
		mMessageTime = (TextView) view.findViewById(R.id.chatSessionTime);
		mMessageNumber = (TextView) view.findViewById(R.id.chatSessionMessageNumber);
		mMuteImage = (ImageView) view.findViewById(R.id.chatSessionMessageMute);
		mLayout = (TableLayout) view.findViewById(R.id.groupImageTable);

		mImageList.add((ImageView) view.findViewById(R.id.groupImageOne));
		mImageList.add((ImageView) view.findViewById(R.id.groupImageTwo));
		mImageList.add((ImageView) view.findViewById(R.id.groupImageThree));
		mImageList.add((ImageView) view.findViewById(R.id.groupImageFour));
	}

	/**
	 * Returns early on a null node or a node without content, so no highlight is applied in those
	 * cases.
	 */
	public void setChatSessionData(FilterAdapterNode data)
	{
		if (null == data)
			return;

		ChatSessionBase session = data.getContent();
		if (null == session)
			return;
	
		setChatSessionData(session);
		
		if (null != data)
		{
			// Runs after the session overload so the highlight is applied to the name text that
			// overload has just set; a later setText on mName would replace it. The node's bounds
			// default to -1 on both ends.
			EmotionUtil.setHighLight(mName, data.mNameHighlightStart, data.mNameHighlightEnd);
		}
	}
	
	public void setChatSessionData(ChatSessionBase session)
	{
		if (null == session)
			return;

		// These four views are hidden on every bind so a recycled row drops whatever the previous
		// session showed; no code here makes them visible again.
		mMessageContent.setVisibility(View.GONE);
		mMessageTime.setVisibility(View.GONE);
		mMessageNumber.setVisibility(View.GONE);
		mMuteImage.setVisibility(View.GONE);

		mName.setText(session.getName());
		// Emotion replacement works on the text already placed in mName, so it has to follow
		// setText.
		EmotionUtil.ReplaceEmotion(mName);
		switch (session.getSessionType())
		{
		case SESSION_TYPE_GROUP_CHAT:
			mAvatarWrap.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);
			MonetPeer2[] membersInfo = ((ChatSessionGroup) session).getGroupMembers();
            int count= membersInfo.length;
            // Loops over all four slots, not over the members, so leftover slots are reset too.
            // With 2 members, slots 0 and 1 load avatars and slots 2 and 3 are cleared; with 6
            // members only the first four are shown.
            for (int index = 0; index < GROUP_AVATOR_SIZE; ++index)
            {
                if(index < count) {
                    mImageList.get(index).setVisibility(View.VISIBLE);
                    String strImgUrl = membersInfo[index].getAvatarUrl();
                    // A null or empty URL, or one ending in "unknown.png", shows the bundled
                    // default picture without a network request; any other URL loads from the
                    // network with that same picture as placeholder.
                    if (Util.isNullOrEmpty(strImgUrl) || strImgUrl.endsWith("unknown.png")) {
                        ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mImageList.get(index), null, Bitmap.Config.ARGB_8888);
                    }
                    else
                        ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, strImgUrl, mImageList.get(index), R.drawable.dj_default_profile_picture,null, Bitmap.Config.ARGB_8888);
                }else{
                    mImageList.get(index).setVisibility(View.INVISIBLE);
                    // Cancels a load that may still be pending for a recycled slot so it cannot
                    // land after the slot is cleared, then paints the avatar background color.
                    ImageLoaderProxy.getInstance().cancelImageLoad(mImageList.get(index));
                    mImageList.get(index).setImageResource(R.color.avatarbg);
                }
            }
			break;
		case SESSION_TYPE_MO_CHAT:
			mAvatarWrap.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
			MonetPeer2 privatePeer = ((ChatSessionPrivate) session).getPrivateRecipient();
			String strImageUrl = privatePeer.getAvatarUrl();

			if (Util.isNullOrEmpty(strImageUrl) || strImageUrl.endsWith("unknown.png")) {
				ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mImage, null, Bitmap.Config.ARGB_8888);
			}
			else
				ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, strImageUrl,mImage, R.drawable.dj_default_profile_picture,null, Bitmap.Config.ARGB_8888);

            // The VIP icon is shown only when the peer's membership mark equals
            // E_DEFAULT_MEMBERSHIP and is hidden for every other mark.
            mVipIcon.setVisibility(privatePeer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP ? View.VISIBLE : View.GONE);
			break;
		case SESSION_TYPE_PUBLIC_GROUP_CHAT:
			mAvatarWrap.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
			MoPublicGroup group = ((ChatSessionPublicGroup)session).getMoPublicGroup();
			String groupImageUrl = group.getIcon();
			
			// Unlike peer avatars, public-group icons are checked only for null or empty, and they
			// fall back to the public-group default drawable.
			if (Util.isNullOrEmpty(groupImageUrl)) 
			{
				ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_default_profile_publicgroup, mImage, null, Bitmap.Config.ARGB_8888);
			}
			else
			{
				ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, groupImageUrl,mImage, R.drawable.ic_default_profile_publicgroup, null,Bitmap.Config.ARGB_8888);
			}

			mVipIcon.setVisibility(View.GONE);
			break;
        case SESSION_TYPE_RANDOM_CHAT:
            mAvatarWrap.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
            MonetPeer2 randomchatPeer =  ((ChatSessionRandomChat) session).getRandomChatRecipient();
            String randomchatImageUrl = randomchatPeer.getAvatarUrl();
            if (Util.isNullOrEmpty(randomchatImageUrl) || randomchatImageUrl.endsWith("unknown.png")) {
				ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mImage, null, Bitmap.Config.ARGB_8888);
            }
            else
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, randomchatImageUrl, mImage, R.drawable.dj_default_profile_picture, null,Bitmap.Config.ARGB_8888);

            mVipIcon.setVisibility(randomchatPeer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP ? View.VISIBLE : View.GONE);

            break;
		default:
			// An unknown session type hides both avatar containers, so the row shows no picture at
			// all.
			mAvatarWrap.setVisibility(View.GONE);
			mLayout.setVisibility(View.GONE);
			break;
		}
	}
}
