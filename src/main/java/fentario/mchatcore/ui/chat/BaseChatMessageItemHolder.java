/*
 * Binds one chat message to a reusable list row that has a left and a right copy of each widget:
 * avatar, bubble, status, time, like, volume seek bar and video layout. Each getter picks a copy
 * by one rule: the left copy when the message is incoming and the subclass does not right-align
 * incoming bubbles. updateUI resets the row, moves the subclass's bubble content to the chosen
 * side and fills in the avatar and date. It then calls the subclass hooks
 * refreshSubClassMessageStatusView and updateSubUI, in that order. registerClickEvent routes taps
 * to abstract handlers, SetMessage dispatches on message type, and the class also builds media
 * gallery lists and steps the music-stream volume.
 */
package fentario.mchatcore.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupGalleryManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

public abstract class BaseChatMessageItemHolder {


    /**
     * Sizes are scaled by screen density, so at density 2.0 the default image box is 340 x 240
     * pixels. These two fields are not final and can be reassigned at runtime.
     */
    public static int IMAGE_DEFAULT_WIDTH = (int) (Configs.GetScreenDensity() * 170);
    public static int IMAGE_DEFAULT_HEIGTH = (int) (Configs.GetScreenDensity() * 120);

    /**
     * The avatar is 40 density units square. At density 3.0 that is 120 pixels, with a 12-pixel
     * margin from the field below.
     */
    public static final int DEFAULT_CHAT_AVATAR_WIDTH = (int) (Configs.GetScreenDensity() * 40);
    public static final int DEFAULT_CHAT_AVATAR_HEIGHT = (int) (Configs.GetScreenDensity() * 40);
    public static final int DEJA_SMILEY_CHAT_AVATAR_DEFAULT_MARGIN = (int) (Configs.GetScreenDensity() * 4);

    public static final int STICKER_MESSAGE_WIDTH = (int) (92 * Configs.GetScreenDensity());
    public static final int STICKER_MESSAGE_HEIGHT = (int) (92 * Configs.GetScreenDensity());

    public static final int LONG_IMAGE_SCALE_BOUNDARY = 2;
    public static int MASK_IMAGE_MIM_WIDTH = 80;
    public static int MASK_IMAGE_MIM_HEIGHT = 64;
    /**
     * Copies IMAGE_DEFAULT_WIDTH once, during class initialisation. Later assignments to
     * IMAGE_DEFAULT_WIDTH do not change this value.
     */
    public static int IMAGE_MESSAGE_VIEW_MAX_PIXEL = IMAGE_DEFAULT_WIDTH;

    public static final int IMAGE_MESSAGE_VIEW_SHORT_EDGE_PIXEL = (int) (85 * Configs.GetScreenDensity());
    protected static final int MSG_ON_CONFIRM_RESEND = 8192;
    /**
     * Read only when the time divider is drawn in updateMessageCommonView. True selects the light
     * background and false the dark one.
     */
    protected boolean isBackGroudBrightly;
    /**
     * Each Left/Right pair below is chosen per message by the getters near the end of the class.
     * None of these widgets are assigned in this class, so they must be bound before updateUI or
     * registerClickEvent runs.
     */
    protected View mBubbleParentLayoutLeft;
    protected View mBubbleParentLayoutRight;
    protected ImageView mAvatarImageLeft;
    protected ImageView mAvatarImageRight;
    protected TextView mUserNameTextView;
    protected TextView mOwnerTextView;
    protected TextView mMsgStatusTextLeft;
    protected ImageView mMsgStatusImageLeft;
    protected ImageView mMsgSendingOrFailLeft;
    protected ProgressBar mMsgSendingProgressBar;

    protected TextView mMsgStatusTextRight;
    protected ImageView mMsgStatusImageRight;
    protected ImageView mLeftMsgStatusImgRight;
    protected ImageView mMsgSendingOrFailRight;
    protected TextView mMsgTimeLeft;
    protected TextView mMsgTimeRight;
    protected RelativeLayout mMsgSystemView;
    protected TextView mMsgSystemText;
    protected RelativeLayout mBubbleLayoutLeft;
    protected RelativeLayout mBubbleLayoutRight;
    protected View mMsgLeftView;
    protected View mMsgRightView;
    protected ImageView mMsgLikeRight;
    protected ImageView mMsgLikeLeft;
    protected SeekBar mVolumeSeekBarLeft;
    protected SeekBar mVolumeSeekBarRight;
    protected RelativeLayout mVideoTranslateLeft;
    protected RelativeLayout mVideoTranslateRight;
    /**
     * The volume state is shared by AddVolume, SubtractVolume and isVoicePlaying. AddVolume calls
     * mAudioManager once mVolumeSeekBar is non-null, so both must be set together.
     */
    protected SeekBar mVolumeSeekBar;
    protected int mMaxMusicVolume;
    protected int mCurMusicVolume;
    protected AudioManager mAudioManager = null;
    protected Context mContext;
    /**
     * Receives setVolumeAbleItemHolder after a bubble tap, and refreshListView after each volume
     * step.
     */
    protected IChatMessageAdapter mIChatMessageAgent;
    /**
     * The holder's session type decides avatar visibility in updateMessageCommonView, separately
     * from the message's own session type.
     */
    protected ChatSessionBase mChatSession = null;
    /**
     * The subclass-built bubble body. Each update moves it into either the left or the right
     * bubble layout.
     */
    protected View mBubbleContentView;
    /**
     * Holds the type from the last SetMessage call, or TEXT_MESSAGE before any call.
     */
    private TMessageType mCurrentMoChatMessageType = TMessageType.TEXT_MESSAGE;

    /**
     * Only stores references; no views are bound here.
     */
    public BaseChatMessageItemHolder(Context applicationContext, IChatMessageAdapter iChatMessageAgent, ChatSessionBase chatSession) {
        mContext = applicationContext;
        mIChatMessageAgent = iChatMessageAgent;
        mChatSession = chatSession;
    }

    /**
     * set true when background is light(yellow/white etc), set false when backround is dark(darkblue etc)
     */
    public void setBackGroudIsBrightly(boolean isBrightly) {
        // Takes effect on the next updateMessageCommonView. Time labels that are already drawn
        // keep their old background.
        isBackGroudBrightly = isBrightly;
    }

    /**
     * The common view runs first because it attaches the bubble content and shows the chosen side.
     * The type-specific update in updateSubUI can then rely on that layout.
     */
    protected void updateUI(AChatMessage2 mAChatMessage, ChatMessageAdapter.MessageStatusTag messageStatusTag, boolean isShowMsgTag) {
        updateMessageCommonView(mAChatMessage, isShowMsgTag);
        updateSubUI(mAChatMessage);
    }

    /**
     * Attaches listeners only to the widgets on the side this message maps to. Calling it again
     * replaces the earlier listeners, because each setter keeps a single listener.
     */
    protected final void registerClickEvent(final AChatMessage2 mAChatMessage) {
        RelativeLayout layout = getBubbleLayout(mAChatMessage);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible fail-warning icon takes precedence, so tapping the bubble of a failed
                // message acts like tapping the warning itself.
                if (getMsgStatusFailWarningView(mAChatMessage).getVisibility() == View.VISIBLE) {
                    onStatusFailWarningClick(mAChatMessage);
                } else {
                    onShortClickBubbleView(mAChatMessage);
                }
                // Any bubble tap makes this holder the target for later AddVolume or
                // SubtractVolume calls routed through the adapter.
                mIChatMessageAgent.setVolumeAbleItemHolder(BaseChatMessageItemHolder.this);
            }
        });
        // The system text always goes to the short-click handler, with no fail-warning check.
        mMsgSystemText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onShortClickBubbleView(mAChatMessage);
            }
        });

        layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                onLongClickBubbleView(mAChatMessage);
                // Returning true consumes the long press, so no click follows when the finger
                // lifts.
                return true;
            }
        });

        // The avatar follows the same rule as the bubble: a failed message routes the tap to the
        // fail handler instead of the avatar handler.
        getAvatarImageView(mAChatMessage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getMsgStatusFailWarningView(mAChatMessage).getVisibility() == View.VISIBLE) {
                    onStatusFailWarningClick(mAChatMessage);
                } else {
                    onAvatarImageClick(mAChatMessage);
                }
            }
        });

        getMsgStatusFailWarningView(mAChatMessage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onStatusFailWarningClick(mAChatMessage);
            }
        });

        // The cancel button is looked up by id inside the chosen video layout. That layout must
        // contain R.id.button_cancel, or setOnClickListener below dereferences null.
        RelativeLayout videoTranslateLayout = getVideoTranslateLayout(mAChatMessage);
        View btnCancalTranslateVideo = videoTranslateLayout.findViewById(R.id.button_cancel);
        btnCancalTranslateVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getMsgStatusFailWarningView(mAChatMessage).getVisibility() == View.VISIBLE) {
                    onStatusFailWarningClick(mAChatMessage);
                } else {
                    onCancelTranslateVideoClick(mAChatMessage);
                }
            }
        });
    }

    protected abstract void onAvatarImageClick(AChatMessage2 mAChatMessage);

    protected abstract void onCancelTranslateVideoClick(AChatMessage2 mAChatMessage);

    protected abstract void onLongClickBubbleView(AChatMessage2 mAChatMessage);

    /**
     * Public, and reached from four listeners: the bubble, the avatar, the warning icon and the
     * video cancel button.
     */
    public abstract void onStatusFailWarningClick(AChatMessage2 mAChatMessage);

    protected abstract void onShortClickBubbleView(AChatMessage2 mAChatMessage);

    /**
     * Rows are reused, so every visibility this method depends on is first reset to GONE. A null
     * message leaves the row untouched.
     */
    protected void updateMessageCommonView(AChatMessage2 curMessage, boolean isShowMsgTag) {
        if (curMessage == null) {
            return;
        }

        // reset previous status
        mMsgSystemText.setVisibility(View.GONE);
        mMsgSystemView.setVisibility(View.GONE);
        mMsgRightView.setVisibility(View.GONE);
        mMsgLeftView.setVisibility(View.GONE);

        // Detaches mBubbleContentView from whichever side held it last. An Android view can have
        // only one parent, so the addView calls further down would fail without this step.
        mBubbleLayoutRight.removeAllViews();
        mBubbleLayoutLeft.removeAllViews();

        // Hidden by default and shown again only for VIDEO_MSG further down.
        getVideoTranslateLayout(curMessage).setVisibility(View.GONE);

        boolean isShowAvatar = true;

        switch (curMessage.getMessageType()){
            // System messages only get the date label and a hidden fail icon. Both message sides
            // stay GONE and the bubble content is not attached here.
            case SYSTEM_MSG:
                TextView txtDate = getMsgTimeTextView(curMessage);
                if (isShowMsgTag) {
                    txtDate.setVisibility(View.VISIBLE);
                    txtDate.setText(TimeUtil.getMessageDisplayDate(curMessage.getTime()));
                } else {
                    txtDate.setVisibility(View.GONE);
                }

                ImageView failView = getMsgStatusFailWarningView(curMessage);
                failView.setVisibility(View.GONE);
                break;
            default:
                ImageView avatar = getAvatarImageView(curMessage);
                // The cast requires the avatar's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams avatarLayoutParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
                avatarLayoutParams.width = DEFAULT_CHAT_AVATAR_WIDTH;
                avatarLayoutParams.height = DEFAULT_CHAT_AVATAR_HEIGHT;

                // The 4-unit gap sits between avatar and bubble: on the avatar's right for
                // incoming messages and on its left for outgoing ones.
                if (curMessage.isIncoming()) {
                    avatarLayoutParams.setMargins(0, 0, DEJA_SMILEY_CHAT_AVATAR_DEFAULT_MARGIN, 0);
                } else {
                    avatarLayoutParams.setMargins(DEJA_SMILEY_CHAT_AVATAR_DEFAULT_MARGIN, 0, 0, 0);
                    // For outgoing messages in these five session types the avatar is sized 0 x 0.
                    // It collapses while its visibility is left unchanged; other session types
                    // keep the 40-unit size.
                    switch (curMessage.getSessionType()) {
                        case SESSION_TYPE_BROADCAST:
                        case SESSION_TYPE_GROUP_CHAT:
                        case SESSION_TYPE_MO_CHAT:
                        case SESSION_TYPE_RANDOM_CHAT:
                        case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                            avatarLayoutParams.width = 0;
                            avatarLayoutParams.height = 0;
                            break;
                    }
                }
                avatar.setLayoutParams(avatarLayoutParams);

                String avatarUrl = getAvatarUrl(curMessage);
                // An empty URL, or one ending in "unknown.png", shows the default drawable without
                // a network load.
                if (!Util.isNullOrEmpty(avatarUrl) && !avatarUrl.endsWith("unknown.png")) {
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, avatarUrl, avatar,
                            R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
                } else {
                    ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, avatar, null,
                            Bitmap.Config.ARGB_8888);
                }

                // Only incoming avatars get a visibility here; outgoing avatars keep whatever
                // visibility they already had. Example: an incoming STICKER_NEW_MSG in a group
                // chat sets isShowAvatar false, so the avatar goes GONE. An incoming text in the
                // same group shows it.
                switch (mChatSession.getSessionType()) {
                    case SESSION_TYPE_MO_CHAT:
                    case SESSION_TYPE_RANDOM_CHAT:
                        if (curMessage.isIncoming()) {
                            avatar.setVisibility(View.GONE);
                        }
                        break;
                    case SESSION_TYPE_GROUP_CHAT:
                        if (curMessage.getMessageType() == TMessageType.STICKER_NEW_MSG) {
                            isShowAvatar = false;
                        } else {
                            isShowAvatar = true;
                        }
                        if (curMessage.isIncoming()) {
                            avatar.setVisibility(isShowAvatar ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                        if (curMessage.getMessageType() == TMessageType.STICKER_NEW_MSG) {
                            isShowAvatar = false;
                        } else {
                            isShowAvatar = true;
                        }
                        if (curMessage.isIncoming()) {
                            avatar.setVisibility(isShowAvatar ? View.VISIBLE : View.GONE);
                        }
                        break;
                    default:
                        if (curMessage.isIncoming()) {
                            avatar.setVisibility(View.GONE);
                        }
                        break;
                }
                // A video message shows the video layout on the same side as its bubble.
                if (TMessageType.VIDEO_MSG == curMessage.getMessageType()) {
                    getVideoTranslateLayout(curMessage).setVisibility(View.VISIBLE);
                }

                // On the left side the name label is hidden. refreshSubClassMessageStatusView runs
                // later, so a subclass can show it again.
                if (curMessage.isIncoming() && !isRightAlignedIncomingBubble()) {
                    mMsgRightView.setVisibility(View.GONE);

                    mBubbleLayoutLeft.addView(mBubbleContentView);
                    mMsgLeftView.setVisibility(View.VISIBLE);
                    TextView displayName = getNameTextView(curMessage);
                    if (displayName != null) {
                        displayName.setVisibility(View.GONE);
                    }
                } else {
                    mMsgLeftView.setVisibility(View.GONE);

                    // Reached for outgoing messages, and for incoming ones when the subclass
                    // right-aligns them.
                    mBubbleLayoutRight.addView(mBubbleContentView);
                    mMsgRightView.setVisibility(View.VISIBLE);
                }

                TextView txtDateHint = getMsgTimeTextView(curMessage);
                if (isShowMsgTag) {
                    txtDateHint.setVisibility(View.VISIBLE);
                    txtDateHint.setText(TimeUtil.getMessageDisplayDate(curMessage.getTime()));
                    txtDateHint.setBackgroundResource(isBackGroudBrightly ? R.drawable.drawable_chat_deivder_time_light_bg : R.drawable.drawable_chat_deivder_time_dark_bg);
                } else {
                    txtDateHint.setVisibility(View.GONE);
                }

                // Runs last so the subclass sees the attached bubble and final visibilities.
                // System messages never reach it.
                refreshSubClassMessageStatusView(curMessage);
        }
    }

    protected abstract void refreshSubClassMessageStatusView(final AChatMessage2 curMessage);

    /**
     * Shows a like toggle only on image messages that are incoming or sent outgoing. Tapping it
     * casts the owner to a public-group owner and the message to an image message, so it needs
     * that kind of message.
     */
    private void setMsgLikeListener(final AChatMessage2 chatMessage) {
        if (chatMessage == null) {
            return;
        }
        final ImageView likeImageView = getLikeImageView(chatMessage);
        if ((chatMessage.isOutgoingSent() || chatMessage.isIncoming()) && (chatMessage.getMessageType() == TMessageType.IMAGE_MESSAGE)) {
            likeImageView.setVisibility(View.VISIBLE);
            // Any non-zero like value counts as liked.
            final boolean isLike = chatMessage.getLike() != 0;
            refreshMsgLikeView(likeImageView, isLike);

            likeImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the like state at tap time rather than capturing isLike, so repeated
                    // taps keep toggling.
                    boolean isCancelLike = chatMessage.getLike() != 0;
                    final boolean toLike = !isCancelLike;

                    // Only the like path logs a statistics event; unliking sends the request
                    // without one.
                    if (isCancelLike) {
                        // do cancel
                        PublicGroupGalleryManager.getInst().handlerOnMediaUnLike(new BaseTask() {

                            @Override
                            public void Run(int errType, int action, int param2, Object param3) {

                            }
                        }, true, ((MsgOwnerPublicGroup) chatMessage.getMsgOwner()).getPublicGroupId(),
                                ((MoChatImageMessage) chatMessage).getImageUrl());
                    } else {
                        // do like
                        LogObject logObject = new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_STORY_LIKE_CHAT);
                        logObject.putParam("group_id", ((MsgOwnerPublicGroup) chatMessage.getMsgOwner()).getPublicGroupId());
                        StatisticsFactory.getLoginStatIns().addLogObject(logObject);
                        PublicGroupGalleryManager.getInst().handlerOnMediaLike(new BaseTask() {

                            @Override
                            public void Run(int errType, int action, int param2, Object param3) {

                            }
                        }, true, ((MsgOwnerPublicGroup) chatMessage.getMsgOwner()).getPublicGroupId(),
                                ((MoChatImageMessage) chatMessage).getImageUrl());
                    }

                    // The local state, icon and stored message flip immediately, without waiting
                    // for the request callbacks, whose bodies are empty.
                    chatMessage.setLike(toLike ? 1 : 0);
                    refreshMsgLikeView(likeImageView, toLike);
                    ChatMessagesManager.getIns().refreshMsg(chatMessage);
                }
            });

        } else {
            likeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the liked or unliked icon, and does nothing for a null view.
     */
    private void refreshMsgLikeView(ImageView likeImageView, boolean isLike) {
        if (likeImageView == null) {
            return;
        }

        if (isLike) {
            likeImageView.setImageResource(R.drawable.public_groupl_liked);
        } else {
            likeImageView.setImageResource(R.drawable.public_groupl_unliked);
        }
    }

    /**
     * Builds gallery entries for every viewable image or video and returns the position of
     * currentMessageId among them, or -1. Example: [image A, text, undownloaded incoming video,
     * image B] with B current gives entries [A, B] and returns 1.
     */
    protected int preProcessImgVideoMessages(List<AChatMessage2> mChatMessageList, List<MediaViewObject> imgVideoPathList,
                                             long currentMessageId) {
        int targetIndex = -1;
        int index = 0;

        List<MediaViewObject> objectList = new ArrayList<MediaViewObject>();
        for (AChatMessage2 msg : mChatMessageList) {
            boolean processed = false;
            // An incoming video counts only after its transfer has finished.
            if (msg.getMessageType() == TMessageType.VIDEO_MSG) { // Preprocess video
                MoChatVideoMessage videoMsg = (MoChatVideoMessage) msg;
                if(videoMsg.isIncoming() && !videoMsg.isTransferedOver()){
                    processed = false;
                } else {
                    // A video needs a local playable file. For the preview it uses the cached
                    // attachment image if present, else the thumbnail URL, else it adds no entry.
                    if (CacheChat.isAttachmentExist(videoMsg.mVideoFileWay)) {
                        String path = CacheChat.getAttachmentReadFileWay(videoMsg.mVideoFileWay);
                        if (!Util.isNullOrEmpty(path)) {
                            String cachedPath = CacheChat.getAttachmentReadFileWay(videoMsg.getAttachment());
                            if (!Util.isNullOrEmpty(cachedPath)) {
                                MediaViewObject imgObject = new MediaViewObject();
                                processed = true;
                                // Entries use media type 2 for video and 1 for image.
                                imgObject.setMediaType(2);
                                imgObject.setOriginalPath(cachedPath);
                                imgObject.setVideoPath(path);
                                objectList.add(imgObject);
                            } else {
                                String thumbnailUrl = videoMsg.mThumbnailUrl;
                                if (!Util.isNullOrEmpty(thumbnailUrl)) {
                                    processed = true;
                                    MediaViewObject imgObject = new MediaViewObject();
                                    imgObject.setMediaType(2);
                                    imgObject.setOriginalUrl(thumbnailUrl);
                                    imgObject.setVideoPath(path);
                                    objectList.add(imgObject);
                                }
                            }
                        }
                    }
                }
            } else if (msg.getMessageType() == TMessageType.IMAGE_MESSAGE) {
                processed = true;
                // An image prefers a local cache file keyed by its protocol id, then falls back to
                // its URL. With neither, it adds no entry and is not counted.
                Long msgProtocolId = msg.getProtocolMsgId();
                MoChatImageMessage imgMsg = (MoChatImageMessage) msg;
                String localPath = CacheChat.getChatDataFileWay(msgProtocolId.toString());
                if (!Util.isNullOrEmpty(localPath)) {
                    MediaViewObject imgObject = new MediaViewObject();
                    imgObject.setMediaType(1);
                    imgObject.setOriginalPath(localPath);
                    objectList.add(imgObject);
                } else {
                    String imgUrl = imgMsg.getImageUrl();
                    if (!Util.isNullOrEmpty(imgUrl)) {
                        MediaViewObject imgObject = new MediaViewObject();
                        imgObject.setMediaType(1);
                        imgObject.setOriginalUrl(imgUrl);
                        objectList.add(imgObject);
                    }else {
                        processed = false;
                    }
                }
            }

            // processed is true exactly when an entry was added, so index equals the number of
            // entries before the target. Entries after the target are still collected.
            if (processed && targetIndex < 0) {
                if (currentMessageId == msg.getProtocolMsgId()) {
                    targetIndex = index;
                } else {
                    index++;
                }
            }
        }
        // When the message is not found, the caller's list is left unchanged.
        if (targetIndex != -1) {
            imgVideoPathList.addAll(objectList);
        }
        return targetIndex;
    }

    protected abstract String getAvatarUrl(AChatMessage2 curMessage);

    /**
     * Drives every side-selecting getter below. Returning true puts incoming messages in the
     * right-hand widgets as well.
     */
    protected abstract boolean isRightAlignedIncomingBubble();

    public ImageView getAvatarImageView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mAvatarImageLeft : mAvatarImageRight;
    }

    public ImageView getLikeImageView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mMsgLikeLeft : mMsgLikeRight;
    }

    protected abstract String getName(AChatMessage2 curMessage);

    /**
     * Returns null for the right side, so callers must null-check it, as updateMessageCommonView
     * does.
     */
    public TextView getNameTextView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mUserNameTextView : null;
    }

    /**
     * Like the name label, this is null whenever the message maps to the right side.
     */
    public TextView getOwnerTextView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mOwnerTextView : null;
    }

    public TextView getMsgStatusTextView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mMsgStatusTextLeft
                : mMsgStatusTextRight;
    }

    public ImageView getMsgStatusImageView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mMsgStatusImageLeft
                : mMsgStatusImageRight;
    }

    public ImageView getMsgStatusFailWarningView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mMsgSendingOrFailLeft
                : mMsgSendingOrFailRight;
    }

    public TextView getMsgTimeTextView(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mMsgTimeLeft : mMsgTimeRight;
    }

    public RelativeLayout getBubbleLayout(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mBubbleLayoutLeft : mBubbleLayoutRight;
    }

    public SeekBar getVoiceSeekBar(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mVolumeSeekBarLeft : mVolumeSeekBarRight;
    }

    public RelativeLayout getVideoTranslateLayout(AChatMessage2 mAChatMessage) {
        return mAChatMessage.isIncoming() && !isRightAlignedIncomingBubble() ? mVideoTranslateLeft
                : mVideoTranslateRight;
    }

    protected abstract void updateSubUI(AChatMessage2 curMessage);

    public TMessageType getCurrentMoChatMessageType() {
        return mCurrentMoChatMessageType;
    }

    /**
     * Records the type before dispatching, so getCurrentMoChatMessageType reflects this call.
     * Types not listed, such as SYSTEM_MSG, only record the type. A null message throws.
     */
    public void SetMessage(AChatMessage2 curMessage) {
        mCurrentMoChatMessageType = curMessage.getMessageType();
        switch (curMessage.getMessageType()) {
            case TEXT_MESSAGE:
                setTextMsgHolderField(curMessage);
                break;
            case IMAGE_MESSAGE:
                setImageMsgHolderField(curMessage);
                break;
            case VOICE_MSG:
                setVoiceMsgHolderField(curMessage);
                break;
            case VIDEO_MSG:
                setVideoMsgHolderField(curMessage);
                break;
            case YOUTUBE_MSG:
                setYoutubeMsgHolderField(curMessage);
                break;
            case LOCATION_MSG:
                setLocationMsgHolderField(curMessage);
                break;
            case NAME_CARD_MSG:
                setNameCardMsgHolderField(curMessage);
                break;
            case GAME_WEB_MSG:
                setGameWebMsgHolderField(curMessage);
                break;
            case STICKER_OLD_MSG:
                setStickerOldMsgHolderField(curMessage);
                break;
            case STICKER_NEW_MSG:
                setStickerNewMsgHolderField(curMessage);
                break;
            case STICKER_SHARE_MSG:
                setStickerShareMsgHolderField(curMessage);
                break;
            default:
                break;
        }
    }

    protected abstract void setTextMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setImageMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setVoiceMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setVideoMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setYoutubeMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setLocationMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setNameCardMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setGameWebMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setStickerOldMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setStickerNewMsgHolderField(AChatMessage2 curMessage);

    protected abstract void setStickerShareMsgHolderField(AChatMessage2 curMessage);

    /**
     * Steps the music stream up by one unit, guarded by the maximum and a non-null seek bar. For
     * example, with a maximum of 15 and a current volume of 15 nothing happens. Flag 0 sets the
     * volume without showing the system volume panel.
     */
    public void AddVolume() {
        if (mCurMusicVolume < mMaxMusicVolume && mVolumeSeekBar != null) {
            mCurMusicVolume++;
            mVolumeSeekBar.setProgress(mCurMusicVolume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurMusicVolume, 0);
            mIChatMessageAgent.refreshListView();
        }
    }

    public void SubtractVolume() {
        // The guard is stricter than in AddVolume: the seek bar must also be visible, so lowering
        // the volume only works while a voice message counts as playing.
        if (mCurMusicVolume > 0 && isVoicePlaying()) {
            mCurMusicVolume--;
            mVolumeSeekBar.setProgress(mCurMusicVolume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurMusicVolume, 0);
            mIChatMessageAgent.refreshListView();
        }
    }

    /**
     * Playing is judged only from the seek bar being present and visible, not from the audio
     * output.
     */
    public boolean isVoicePlaying() {
        if (mVolumeSeekBar != null && mVolumeSeekBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
}
