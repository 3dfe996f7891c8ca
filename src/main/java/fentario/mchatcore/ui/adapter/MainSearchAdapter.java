package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.ui.view.ChatSessionContentView;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

/**
 * One search list mixing chat sessions and contacts. The row layout is chosen by the type of each
 * node's content.
 */
public class MainSearchAdapter extends BaseFilterAdapter<Object> {

    /**
     * Number of member avatar slots in a group row. It must equal the four group image views added
     * to each holder.
     */
    private static final int GROUP_AVATOR_SIZE = 4;

    class ChatSessionViewHolder {

        View mAvatarWrap;
        ImageView mImage;
        ImageView mVipIcon;
        TableLayout mLayout;
        TextView mName;
        ChatSessionContentView mMessageContent;
        TextView mMessageTime;
        TextView mMessageNumber;
        ImageView mMuteImage;
        List<ImageView> mImageList = new ArrayList<ImageView>();
    }

    class ContactViewHolder {

        ImageView mImage;
        ImageView mVipIcon;
        TextView mStatusV;
        TextView mNname;
    }

    /**
     * Holds the name match range; -1 means no match.
     */
    private class FilterAdapterNode extends BaseFilterAdapterNode<Object> {

        int mNameHighlightStart = -1;
        int mNameHighlightEnd = -1;

        public FilterAdapterNode(Object contact) {
            super(contact);
        }
    }

    public MainSearchAdapter(Context context) {
        super(context, new BaseFilterAdapter.OnFilterListener<Object>() {
            @Override
            public boolean onFilter(BaseFilterAdapterNode<Object> node, String key) {

                FilterAdapterNode FNode = (FilterAdapterNode) node;

                if (FNode.getContent() instanceof ChatSessionBase) {

                    // Only the name is searched, ignoring case. For example, key "bo" in "Bob"
                    // gives start 0 and end 0 + 2 = 2.
                    FNode.mNameHighlightStart =
                            ((ChatSessionBase) FNode.getContent()).getName().toLowerCase()
                                    .indexOf(key.toLowerCase());

                    if (FNode.mNameHighlightStart >= 0) {
                        FNode.mNameHighlightEnd = FNode.mNameHighlightStart + key.length();
                    }
                    if (FNode.mNameHighlightStart >= 0) {
                        return true;
                    } else {

                        return false;
                    }
                } else if (FNode.getContent() instanceof MoContact) {

                    FNode.mNameHighlightStart = ((MoContact) FNode.getContent()).getName().toLowerCase()
                                    .indexOf(key.toLowerCase());

                    if (FNode.mNameHighlightStart >= 0) {
                        FNode.mNameHighlightEnd = FNode.mNameHighlightStart + key.length();
                    }
                    if (FNode.mNameHighlightStart >= 0)
                        return true;
                    else
                        return false;
                }
                // Content that is neither a session nor a contact never matches.
                return false;
            }
        });
    }

    @Override
    protected BaseFilterAdapterNode<Object> createFilterNode(Object content) {
        return new FilterAdapterNode(content);
    }

    // 提供接口让外部设置数据
    public void setData(List<ChatSessionBase> listChatSession, List<MoContact> listContact) {

        // Sessions go in before contacts. filterData relies on this order, so a private session is
        // recorded before the contact with the same monet id is reached.
        List<Object> list = new ArrayList<Object>();
        list.addAll(listChatSession);
        list.addAll(listContact);
        setData(list);
    }

    @Override
    protected void filterData(BaseFilterAdapter.OnAppendFilterListener listener) {
        // The display list is rebuilt from scratch on every filter pass.
        mListDisplay.clear();
        // Monet ids of private sessions already shown. Only key presence is checked; the stored
        // value is never read.
        SparseArray<Object> status = new SparseArray<Object>();
        for (BaseFilterAdapterNode<Object> node : mListAll) {
            Object content = node.getContent();
            // A node must match the key and, when a listener is given, also be accepted by it.
            if (onFilter(node, mFilterKey)
                    && (listener == null || listener.onFilter(node))) {
                        if (content instanceof ChatSessionPrivate) {
                            int monetId =
                                    ((ChatSessionPrivate) content).getPrivateRecipient().getMonetId();
                            // Only the first session per id is recorded, but every matching
                            // private session is still displayed.
                            if (status.indexOfKey(monetId) < 0) {
                                status.put(monetId, content);
                            }
                            mListDisplay.add(node);
                        } else if (content instanceof ChatSessionGroup) {
                            mListDisplay.add(node);
                        } else if (content instanceof ChatSessionPublicGroup) {
                            mListDisplay.add(node);
                        } else if (content instanceof MoContact) {
                            // skip contacts whose private chat session is already listed
                            if (status.indexOfKey(((MoContact) content).getMonetId()) < 0) {
                                mListDisplay.add(node);
                            }
                        }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // filterData lists only sessions and contacts, so each displayed node takes one of these
        // two branches.
        FilterAdapterNode node = (FilterAdapterNode) getItem(position);

        if (node.getContent() instanceof MoContact) {
            return getViewContact(position, convertView);
        } else if (node.getContent() instanceof ChatSessionBase) {
            return getViewChatSession(position, convertView);
        }

        return null;
    }

    private View getViewContact(int position, View convertView) {
        ContactViewHolder holder = null;
        // The list has two row layouts, so a recycled row is reused only when its holder type
        // matches.
        if (convertView != null && convertView.getTag() instanceof ContactViewHolder) {
            holder = (ContactViewHolder) convertView.getTag();
        }

        if (holder == null) {
            if (Configs.IsRTL()) {
                convertView = CoreApp.Inflate(mContext, R.layout.item_contact_select_rtl);
            } else {
                convertView = CoreApp.Inflate(mContext, R.layout.item_contact_select);
            }

            holder = new ContactViewHolder();
            holder.mNname = (TextView) convertView.findViewById(R.id.contactNameTextView);
            holder.mImage = (ImageView) convertView.findViewById(R.id.dj_avatar);
            holder.mVipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
            holder.mStatusV = (TextView) convertView.findViewById(R.id.contactStatusTextView);

            convertView.setTag(holder);
        }

        FilterAdapterNode node = (FilterAdapterNode) getItem(position);
        final MoContact contact = (MoContact) node.getContent();
        holder.mNname.setText(contact.getName());
        if (contact.getMonetPeer().getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) {
            holder.mVipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mVipIcon.setVisibility(View.GONE);
        }
        EmotionUtil.ReplaceEmotion(holder.mNname);
        EmotionUtil.setHighLight(holder.mNname, node.mNameHighlightStart, node.mNameHighlightEnd);

        // An avatar URL ending in "unknown.png" is treated like a missing one and gets the default
        // picture.
        if (!Util.isNullOrEmpty(contact.getAvatarUrl()) && !contact.getAvatarUrl().endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, contact.getAvatarUrl(), holder.mImage, R.drawable.dj_default_profile_picture, null,
                    Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holder.mImage, null, Bitmap.Config.ARGB_8888);
        }

        String tagLine = contact.getMonetPeer().getTagLine();
        // The status line is hidden when the tagline is null or empty.
        if (Util.isNullOrEmpty(tagLine)) {
            holder.mStatusV.setVisibility(View.GONE);
        } else {
            holder.mStatusV.setText(tagLine);
            EmotionUtil.ReplaceEmotion(holder.mStatusV);
            holder.mStatusV.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private View getViewChatSession(int position, View convertView) {
        ChatSessionViewHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof ChatSessionViewHolder) {
            holder = (ChatSessionViewHolder) convertView.getTag();
        }

        if (holder == null) {
            if (Configs.IsRTL()) {
                convertView = CoreApp.Inflate(mContext, R.layout.item_chat_session_rtl);
            } else {
                convertView = CoreApp.Inflate(mContext, R.layout.item_chat_session);
            }

            holder = new ChatSessionViewHolder();
            holder.mAvatarWrap = convertView.findViewById(R.id.image_wraper);
            holder.mImage = (ImageView) convertView.findViewById(R.id.chatSessionImage);
            holder.mVipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.chatSessionName);
            holder.mMessageContent = (ChatSessionContentView) convertView.findViewById(R.id.chatSessionContent);
            holder.mMessageTime = (TextView) convertView.findViewById(R.id.chatSessionTime);
            holder.mMessageNumber = (TextView) convertView.findViewById(R.id.chatSessionMessageNumber);
            holder.mMuteImage = (ImageView) convertView.findViewById(R.id.chatSessionMessageMute);
            holder.mLayout = (TableLayout) convertView.findViewById(R.id.groupImageTable);
            // The order of these four adds fixes the slot index used by the group avatar loop.
            holder.mImageList.add((ImageView) convertView.findViewById(R.id.groupImageOne));
            holder.mImageList.add((ImageView) convertView.findViewById(R.id.groupImageTwo));
            holder.mImageList.add((ImageView) convertView.findViewById(R.id.groupImageThree));
            holder.mImageList.add((ImageView) convertView.findViewById(R.id.groupImageFour));

            convertView.setTag(holder);
        }
        // set item data
        FilterAdapterNode node = (FilterAdapterNode) getItem(position);
        ChatSessionBase chatSession = (ChatSessionBase) node.getContent();

        holder.mName.setText(chatSession.getName());
        EmotionUtil.ReplaceEmotion(holder.mName);
        EmotionUtil.setHighLight(holder.mName, node.mNameHighlightStart, node.mNameHighlightEnd);
        holder.mMessageContent.initUI(chatSession);
        // The time shows only for a last message with a positive timestamp. Otherwise it is
        // cleared, so a recycled row does not keep an old time.
        if (chatSession.getLastMsg() != null && chatSession.getLastMsgTimestamp() > 0) {
            String time = TimeUtil.getSessionDisplayTime(chatSession.getLastMsgTimestamp());
            holder.mMessageTime.setText(time);
        } else {
            holder.mMessageTime.setText("");
        }

        setChatSessionMuteAndNumbers(chatSession, holder);

        // Each branch sets the visibility of both the avatar wrap and the group table, so a row
        // recycled from another session type shows the right one.
        if (chatSession instanceof ChatSessionPrivate) {
            holder.mAvatarWrap.setVisibility(View.VISIBLE);
            holder.mLayout.setVisibility(View.GONE);

            MonetPeer2 peer = ((ChatSessionPrivate) chatSession).getPrivateRecipient();
            if (!Util.isNullOrEmpty(peer.getAvatarUrl()) && !peer.getAvatarUrl().endsWith("unknown.png")) {
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, peer.getAvatarUrl(), holder.mImage, R.drawable.dj_default_profile_picture,
                        null, Bitmap.Config.ARGB_8888);
            } else {
                ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holder.mImage, null, Bitmap.Config.ARGB_8888);
            }

            if (peer.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) {
                holder.mVipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mVipIcon.setVisibility(View.GONE);
            }
        } else if (chatSession instanceof ChatSessionGroup) {
            holder.mAvatarWrap.setVisibility(View.GONE);
            holder.mLayout.setVisibility(View.VISIBLE);

            MonetPeer2[] peerArray = ((ChatSessionGroup) chatSession).getGroupMembers();
            int len = peerArray.length;
            // Example with 2 members: slots 0 and 1 show avatars, while slots 2 and 3 are made
            // invisible, have pending loads cancelled and are filled with the background color.
            // Members past the fourth are not shown.
            for (int i = 0; i < GROUP_AVATOR_SIZE; i++) {
                if (i < len) {
                    holder.mImageList.get(i).setVisibility(View.VISIBLE);

                    MonetPeer2 peer = peerArray[i];
                    if (!Util.isNullOrEmpty(peer.getAvatarUrl()) && !peer.getAvatarUrl().endsWith("unknown.png")) {
                        ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, peer.getAvatarUrl(), holder.mImageList.get(i), R.drawable.dj_default_profile_picture,
                                null, Bitmap.Config.ARGB_8888);
                    } else {
                        ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holder.mImageList.get(i), null,
                                Bitmap.Config.ARGB_8888);
                    }
                } else {
                    holder.mImageList.get(i).setVisibility(View.INVISIBLE);
                    ImageLoaderProxy.getInstance().cancelImageLoad(holder.mImageList.get(i));
                    holder.mImageList.get(i).setImageResource(R.color.avatarbg);
                }
            }
        } else if (chatSession instanceof ChatSessionPublicGroup) {
            holder.mAvatarWrap.setVisibility(View.VISIBLE);
            holder.mLayout.setVisibility(View.GONE);

            MoPublicGroup com = ((ChatSessionPublicGroup) chatSession).getMoPublicGroup();
            if (com != null) {
                String avatorUrl = com.getIcon();
                if (!Util.isNullOrEmpty(avatorUrl)) {
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, avatorUrl, holder.mImage, R.drawable.ic_default_profile_publicgroup,
                            null, Bitmap.Config.ARGB_8888);
                } else {
                    // Pending loads for this view are cancelled before the placeholder is set.
                    ImageLoaderProxy.getInstance().cancelImageLoad(holder.mImage);
                    holder.mImage.setImageResource(R.drawable.ic_default_profile_publicgroup);
                }
            }

            holder.mVipIcon.setVisibility(View.GONE);
        } else {
            holder.mAvatarWrap.setVisibility(View.GONE);
            holder.mLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only regular groups can be muted; a group is muted when push notifications are not allowed.
     */
    private void setChatSessionMuteAndNumbers(ChatSessionBase chatSession, ChatSessionViewHolder holder) {
        boolean isMute = false;
        if (chatSession instanceof ChatSessionGroup) {
            isMute = !((ChatSessionGroup) chatSession).getIsAllowPushNotification();
            if (isMute) {
                holder.mMuteImage.setVisibility(View.VISIBLE);
            } else {
                holder.mMuteImage.setVisibility(View.GONE);
            }
        } else {
            holder.mMuteImage.setVisibility(View.GONE);
        }

        // An unread count always shows, even when muted. With no unread messages, a muted row
        // drops the badge space (GONE) and other rows keep it (INVISIBLE).
        if (chatSession.getNewMsgNum() > 0) {
            holder.mMessageNumber.setVisibility(View.VISIBLE);
            holder.mMessageNumber.setText("" + chatSession.getNewMsgNum());
        } else if (isMute) {
            holder.mMessageNumber.setVisibility(View.GONE);
        } else {
            holder.mMessageNumber.setVisibility(View.INVISIBLE);
        }
    }
}
