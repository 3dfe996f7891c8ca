/*
 * Binds one chat row to a message: the constructor looks up the shared row views, each
 * set…MsgHolderField inflates a type-specific layout into the bubble and builds a small holder of
 * its views, and the matching update… method later fills that holder from the message. Status
 * text, avatar and name come from the contacts and public-group managers, and the status pass runs
 * after the content pass. Taps and long taps open viewers, players, profiles or a numbered action
 * dialog. Confirmed actions and audio player events come back through handlerTask, because the
 * class is also the ITaskHandler for dialogs and the audio player.
 */
package fentario.mchatcore.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.cache.CacheGallery;
import fentario.mchatcore.database.onymous.message.DBTableMessages;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.imageloader.ImageLoaderProxy.TUrlType;
import fentario.mchatcore.logic.audio.AudioPlayerManager;
import fentario.mchatcore.logic.audio.IAudioPlayerHandler;
import fentario.mchatcore.logic.chat.ChatMessageSendManager;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatGameWebMessage;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.MoChatStickerMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.activity.FriendVerificationActivity;
import fentario.mchatcore.ui.activity.MediaViewActivity;
import fentario.mchatcore.ui.activity.ProfileAcitivity;
import fentario.mchatcore.ui.activity.ShareTargetActivity;
import fentario.mchatcore.ui.activity.StickerShopDetailActivity;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.MsgActionDialog;
import fentario.mchatcore.ui.widget.MoLinkTextView;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.URLCombineUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.VideoPlay;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The row views it binds in the constructor (mMsgSystemText, the left and right bubble views, the
 * seek bars) are assigned here but not declared here, so they belong to the parent class and are
 * shared with its code. Only the holder for the current message type is filled at any time.
 */
public class MoChatMessageItemHolder extends BaseChatMessageItemHolder implements ITaskHandler {

    /**
     * Filled by setTextMsgHolderField and read by updateTextMsgView and
     * updateTextMsgHolderFieldUI. Each of these holder fields stays null until its setter has run,
     * so the matching update method must not run before it.
     */
    private TextMsgItemHolder mTextMsgItemHolder;

    private class TextMsgItemHolder {
        MoLinkTextView msgTextView;
        ImageView mUrlThumbnailImageView;
    }

    private ImageMsgItemHolder mImageMsgItemHolder;

    private class ImageMsgItemHolder {
        ImageView msgImageView;
    }

    private VoiceMsgItemHolder mVoiceMsgItemHolder;

    private class VoiceMsgItemHolder {
        TextView msgVoiceTime;
        ImageView msgVoicePlay;
        TextView msgVoiceTransparentView;
    }

    private LocationMsgItemHolder mLocationMsgItemHolder;

    private class LocationMsgItemHolder {
        TextView msgLocationAddress;
        ImageView msgLocationView;
    }

    private NameCardMsgItemHolder mNameCardMsgItemHolder;

    private class NameCardMsgItemHolder {
        TextView msgNameCardTitle;
        View contentLayout;
        ImageView msgNameCardPortraitImage;
        TextView msgNameCardName;
        TextView msgNameCardTagline;
        View dividerLine;
    }

    private YoutubeMsgItemHolder mYoutubeMsgItemHolder;

    private class YoutubeMsgItemHolder {
        ImageView msgYoutubeView;
        ImageView msgYoutubePlayView;
        TextView msgYoutubeTitle;
    }

    private VideoMsgItemHolder mVideoMsgItemHolder;

    private class VideoMsgItemHolder {
        ImageView msgVideoThumbnailImageView;
        ImageView msgVideoPlayImageView;
    }

    private GameWebMsgItemHolder mGameWebMsgItemHolder;

    private class GameWebMsgItemHolder {
        ImageView msgGameWebIconView;
        TextView msgGameWebTitleText;
        TextView msgGameWebContentText;
    }

    /**
     * The two sticker holders start null and are only built by their setters.
     * updateStickerShoutLayout reads mStickerNewMsgItemHolder directly, so it is only valid once
     * setStickerNewMsgHolderField has run.
     */
    private StickerOldMsgItemHolder mStickerOldMsgItemHolder = null;

    private class StickerOldMsgItemHolder {
        GifImageView msgGifView;
        ImageView msgStickerView;
    }

    private StickerNewMsgItemHolder mStickerNewMsgItemHolder = null;

    private class StickerNewMsgItemHolder {
        View stckerCommonLayout;
        ImageView stickerPngImageView;
        GifImageView stickerGifImageView;
        View stckerShotLayout;
        ImageView stickerShotPngImageView;
        GifImageView stickerShotGifImageView;
        MoLinkTextView stickerShotTextView;
        RelativeLayout stickerShotImageLayout;
    }

    private StickerShareMsgItemHolder mStickerShareMsgItemHolder = null;

    private class StickerShareMsgItemHolder {
        ImageView stickerIconView;
        TextView stickerTitle;
        TextView stickerDescription;
        View dividerLine;
    }

    /**
     * Holds the frame animation of the voice icon that is currently running. updateVoiceMsgView
     * stops the old one before it stores and starts a new one, so a rebound row never leaves two
     * animations running.
     */
    private AnimationDrawable mAnimationAudioPlaying = null;

    /**
     * Reads the image size limits from dimension resources once for each holder, then caches every
     * shared row view from rowView. The timestamp and volume seek bar views are found inside
     * nested include layouts, because several included layouts reuse the same child ids
     * (msg_timestamp, chat_volume_seekbar).
     */
    public MoChatMessageItemHolder(Context context, IChatMessageAdapter agent, View rowView, ChatSessionBase chatSession) {
        super(context, agent, chatSession);

        Resources r = context.getResources();
        IMAGE_DEFAULT_WIDTH = r.getDimensionPixelSize(R.dimen.dj_chat_msg_location_width);
        IMAGE_DEFAULT_HEIGTH = r.getDimensionPixelSize(R.dimen.dj_chat_msg_location_height);
        MASK_IMAGE_MIM_WIDTH = r.getDimensionPixelSize(R.dimen.dj_chat_mask_image_min_width);
        MASK_IMAGE_MIM_HEIGHT = r.getDimensionPixelSize(R.dimen.dj_chat_mask_image_min_height);

        mMsgSystemText = (TextView) rowView.findViewById(R.id.msgSystemText);
        mMsgSystemView = (RelativeLayout) rowView.findViewById(R.id.msgSystemView);

        mMsgLeftView = rowView.findViewById(R.id.msgLeftLayout);
        mAvatarImageLeft = (ImageView) rowView.findViewById(R.id.msgAvatarImageLeft);
        mMsgStatusTextLeft = (TextView) rowView.findViewById(R.id.msgStatusLeft);
        mMsgStatusImageLeft = (ImageView) rowView.findViewById(R.id.msgStatusImageLeft);
        mMsgSendingOrFailLeft = (ImageView) rowView.findViewById(R.id.msgSendingOrFailLeft);
        mMsgTimeLeft = (TextView) rowView.findViewById(R.id.dj_message_timestamp_layout_left).findViewById(R.id.msg_timestamp);
        mBubbleLayoutLeft = (RelativeLayout) rowView.findViewById(R.id.msgBubbleLayoutLeft);
        mBubbleParentLayoutLeft = rowView.findViewById(R.id.msgBubbleParentLayoutLeft);
        mVideoTranslateLeft = (RelativeLayout) rowView.findViewById(R.id.message_video_translate_left_layout);
        mVolumeSeekBarLeft = (SeekBar) rowView.findViewById(R.id.dj_message_audio_seekbar_layout_left).findViewById(R.id.chat_volume_seekbar);
        mLeftMsgStatusImgRight = (ImageView) rowView.findViewById(R.id.msgStatusImgRight);

        mUserNameTextView = (TextView) rowView.findViewById(R.id.msg_owner_name);
        mOwnerTextView = (TextView) rowView.findViewById(R.id.msgOwner);

        mMsgRightView = rowView.findViewById(R.id.msgRightLayout);
        mAvatarImageRight = (ImageView) rowView.findViewById(R.id.msgAvatarImageRight);
        mMsgStatusTextRight = (TextView) rowView.findViewById(R.id.msgStatusRight);
        mMsgStatusImageRight = (ImageView) rowView.findViewById(R.id.msgStatusImageRight);
        mMsgSendingOrFailRight = (ImageView) rowView.findViewById(R.id.msgSendingOrFailRight);
        mMsgLikeLeft = (ImageView) rowView.findViewById(R.id.msgLikeLeft);
        mMsgLikeRight = (ImageView) rowView.findViewById(R.id.msgLikeRight);
        mMsgSendingProgressBar = (ProgressBar) rowView.findViewById(R.id.msgSendingProgressbarRight);
        mMsgTimeRight = (TextView) rowView.findViewById(R.id.dj_message_timestamp_layout_right).findViewById(R.id.msg_timestamp);
        mBubbleLayoutRight = (RelativeLayout) rowView.findViewById(R.id.msgBubbleLayoutRight);
        mBubbleParentLayoutRight = rowView.findViewById(R.id.msgBubbleParentLayoutRight);
        mVideoTranslateRight = (RelativeLayout) rowView.findViewById(R.id.message_video_translate_right_layout);
        mVolumeSeekBarRight = (SeekBar) rowView.findViewById(R.id.dj_message_audio_seekbar_layout_right).findViewById(R.id.chat_volume_seekbar);

        // Both volume bars and the extra status image start hidden. updateVoiceMsgView shows them
        // again only for a voice message that is playing, or for one whose extra flag is not 1.
        mVolumeSeekBarLeft.setVisibility(View.GONE);
        mVolumeSeekBarRight.setVisibility(View.GONE);
        mLeftMsgStatusImgRight.setVisibility(android.view.View.GONE);
    }

    @Override
    protected void updateUI(final AChatMessage2 chatMsg, ChatMessageAdapter.MessageStatusTag tag, boolean isSameDay) {
        super.updateUI(chatMsg, tag, isSameDay);
    }

    @Override
    protected String getAvatarUrl(AChatMessage2 chatMsg) {
        if (chatMsg.isIncoming()) {
            if (ContactsManager.getIns().getMonetPeer(chatMsg.getMsgOwnerMonetId()) != null) {
                return ContactsManager.getIns().getMonetPeer(chatMsg.getMsgOwnerMonetId()).getAvatarUrl();
            }
        } else {
            if (ContactsManager.getIns().getMonetPeer(Configs.GetUserId()) != null) {
                return ContactsManager.getIns().getMonetPeer(Configs.GetUserId()).getAvatarUrl();
            }
        }
        return "";
    }

    @Override
    protected String getName(AChatMessage2 chatMsg) {
        if (chatMsg.isIncoming()) {
            if (ContactsManager.getIns().getMonetPeer(chatMsg.getMsgOwnerMonetId()) != null) {
                return ContactsManager.getIns().getDisplayName(chatMsg.getMsgOwnerMonetId(), "");
            }
        } else {
            if (ContactsManager.getIns().getMonetPeer(Configs.GetUserId()) != null) {
                return ContactsManager.getIns().getMonetPeer(Configs.GetUserId()).getName();
            }
        }
        return "";
    }

    @Override
    protected boolean isRightAlignedIncomingBubble() {
        return false;
    }

    @Override
    protected void refreshSubClassMessageStatusView(AChatMessage2 chatMsg) {
        TextView textView = getOwnerTextView(chatMsg);
        TextView msgStatusView = getMsgStatusTextView(chatMsg);
        ImageView msgStatusImageView = getMsgStatusImageView(chatMsg);
        ImageView resendView = getMsgStatusFailWarningView(chatMsg);
        mMsgSendingProgressBar.setVisibility(View.GONE);
        resendView.setVisibility(View.GONE);
        // Delivered and read share one display: the delivered time measured against the message
        // time, plus the read icon. The sent branch below uses the sent time and the delivered
        // icon instead.
        if (chatMsg.isOutgoingDelivered() || chatMsg.isOutgoingRead()) {
            msgStatusView.setText(TimeUtil.getMessageStatusDisplayTime(chatMsg.getDeliveredTime(), chatMsg.getTime()));
            msgStatusView.setVisibility(View.VISIBLE);
            msgStatusView.setTextColor(mContext.getResources().getColor(R.color.djComet));
            msgStatusImageView.setImageResource(R.drawable.ic_read);
            msgStatusImageView.setVisibility(View.VISIBLE);
            resendView.setVisibility(View.GONE);
            resendView.setAnimation(null);
        } else if (chatMsg.isOutgoingSent()) {
            msgStatusView.setText(TimeUtil.getMessageStatusDisplayTime(chatMsg.getSentTime(), chatMsg.getTime()));
            msgStatusView.setVisibility(View.VISIBLE);
            msgStatusView.setTextColor(mContext.getResources().getColor(R.color.djComet));
            msgStatusImageView.setImageResource(R.drawable.ic_delivered);
            msgStatusImageView.setVisibility(View.VISIBLE);
            resendView.setVisibility(View.GONE);
            resendView.setAnimation(null);
        } else if (chatMsg.isOutgoingFail()) {
            msgStatusView.setText(TimeUtil.getMessageStatusDisplayTime(chatMsg.getTime(), chatMsg.getTime()));
            msgStatusView.setVisibility(View.VISIBLE);
            msgStatusView.setTextColor(mContext.getResources().getColor(R.color.djComet));
            msgStatusImageView.setVisibility(View.GONE);
            resendView.setVisibility(View.VISIBLE);
            resendView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dj_not_delivered_icon));
            resendView.setAnimation(null);
        } else if (chatMsg.isOutgoingSending()) {
            msgStatusView.setText(TimeUtil.getMessageStatusDisplayTime(chatMsg.getTime(), chatMsg.getTime()));
            msgStatusView.setVisibility(View.VISIBLE);
            msgStatusView.setTextColor(mContext.getResources().getColor(R.color.djComet));
            msgStatusImageView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            resendView.setAnimation(null);
            mMsgSendingProgressBar.setVisibility(View.VISIBLE);
        } else if (chatMsg.isIncoming()) {
            boolean isGroupOwner = false;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            if (mChatSession instanceof ChatSessionPrivate) {
                msgStatusView.setText(TimeUtil.getMessageStatusDisplayTime(chatMsg.getTime(), chatMsg.getTime()));
            } else if (mChatSession instanceof ChatSessionPublicGroup) {
                // The owner label appears only when the sender is in the contacts, the public
                // group is known to PublicGroupManager, and the sender id equals the group owner
                // id. In every other case it stays hidden.
                if (textView != null) {
                    if (ContactsManager.getIns().getMonetPeer(chatMsg.getMsgOwnerMonetId()) != null) {
                        MoPublicGroup group = PublicGroupManager.getInst().getPublicGroupByGroupId(((ChatSessionPublicGroup) mChatSession).getPublicGroupId());
                        if (group != null && chatMsg.getMsgOwnerMonetId() == group.getGroupOwnerId()) {
                            isGroupOwner = true;
                        }
                    }
                    if (isGroupOwner) {
                        textView.setText(TSLProxy.trans("Owner"));
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                msgStatusView.setText(getName(chatMsg) + " " + TimeUtil.getMessageStatusDisplayTime(chatMsg.getTime(), chatMsg.getTime()));
            } else {
                // group
                msgStatusView.setText(getName(chatMsg) + " " + TimeUtil.getMessageStatusDisplayTime(chatMsg.getTime(), chatMsg.getTime()));
            }
            msgStatusView.setVisibility(View.VISIBLE);
            msgStatusView.setTextColor(mContext.getResources().getColor(R.color.djComet));
            // Runs emotion replacement on the status line, because the sender name placed in front
            // of the time may contain emotion codes.
            EmotionUtil.ReplaceEmotion(msgStatusView);
            msgStatusImageView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            resendView.setAnimation(null);
        }

        // Video messages override the status from above. While a transfer runs, the status and
        // resend views are hidden and the bubble's own progress layout shows the transfer. An
        // unfinished incoming video shows its time. An unfinished outgoing video shows the
        // not-delivered icon, and tapping it re-uploads through onStatusFailWarningClick.
        // INVISIBLE keeps the views' space, so the row does not change height during a transfer.
        if (chatMsg.getMessageType() == TMessageType.VIDEO_MSG) {
            MoChatVideoMessage videoMessage = (MoChatVideoMessage) chatMsg;
            if (videoMessage.mVideoTransferIsTransfering) {
                resendView.setVisibility(View.INVISIBLE);
                resendView.setAnimation(null);
                mMsgSendingProgressBar.setVisibility(View.GONE);
                msgStatusView.setVisibility(View.GONE);
            } else {
                if (!videoMessage.isTransferedOver()) {
                    if (chatMsg.isIncoming()) {
                        if (mChatSession instanceof ChatSessionPrivate) {
                            msgStatusView.setText(TimeUtil.getMessageStatusDisplayTime(chatMsg.getTime(), chatMsg.getTime()));
                        } else {
                            msgStatusView.setText(getName(chatMsg) + " " + TimeUtil.getMessageStatusDisplayTime(chatMsg.getTime(), chatMsg.getTime()));
                        }
                        msgStatusView.setVisibility(View.VISIBLE);
                        msgStatusView.setTextColor(mContext.getResources().getColor(R.color.djComet));
                        resendView.setVisibility(View.INVISIBLE);
                        resendView.setAnimation(null);
                    } else {
                        msgStatusView.setVisibility(View.INVISIBLE);
                        msgStatusImageView.setVisibility(View.INVISIBLE);
                        resendView.setVisibility(View.VISIBLE);
                        resendView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dj_not_delivered_icon));
                        resendView.setAnimation(null);
                    }
                }
            }
        }
        // Applied last, so it wins over every colour set above. A bright background gets the dark
        // system-message colour and a dark background gets the light one.
        msgStatusView.setTextColor(CoreApp.getInst().getResources().getColor(isBackGroudBrightly ? R.color.chat_system_message_dark_color : R.color.chat_system_message_light_color));
    }


    @Override
    protected void updateSubUI(final AChatMessage2 chatMsg) {
        switch (chatMsg.getMessageType()) {
            case TEXT_MESSAGE:
                updateTextMsgView(chatMsg);
                break;
            case IMAGE_MESSAGE:
                updateImageMsgView((MoChatImageMessage) chatMsg);
                break;
            case VOICE_MSG:
                updateVoiceMsgView((MoChatVoiceMessage) chatMsg);
                break;
            case LOCATION_MSG:
                updateLocationMsgView((MoChatLocationMessage) chatMsg);
                break;
            case NAME_CARD_MSG:
                updateNameCardMsgView((MoChatNameCardMessage) chatMsg);
                break;
            case VIDEO_MSG:
                updateVideoMsgView((MoChatVideoMessage) chatMsg);
                break;
            case YOUTUBE_MSG:
                updateYoutubeMsgView((MoChatYoutubeMessage) chatMsg);
                break;
            case SYSTEM_MSG:
                // The system text is made visible before updateSystemMsgView runs, because the
                // EView branch there hides it again. Without this, a row reused after an EView
                // message would keep the text hidden.
                mMsgSystemText.setVisibility(View.VISIBLE);
                updateSystemMsgView((MoChatSystemMessage) chatMsg);
                break;
            case GAME_WEB_MSG:
                updateGameWebMsgView((MoChatGameWebMessage) chatMsg);
                break;
            case STICKER_OLD_MSG:
                updateStickerOld(chatMsg);
                break;
            case STICKER_NEW_MSG:
                updateStickerNew(chatMsg);
                break;
            case STICKER_SHARE_MSG:
                updateStickerShare(chatMsg);
                break;
        }
    }

    @Override
    protected void setTextMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_text);
        mTextMsgItemHolder = new TextMsgItemHolder();
        mTextMsgItemHolder.mUrlThumbnailImageView = (ImageView) mBubbleContentView.findViewById(R.id.url_thumbnail_imageview);
        mTextMsgItemHolder.msgTextView = (MoLinkTextView) mBubbleContentView.findViewById(R.id.msgTextView);
        updateTextMsgHolderFieldUI(chatMsg);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    @Override
    protected void setImageMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_image);
        mImageMsgItemHolder = new ImageMsgItemHolder();
        mImageMsgItemHolder.msgImageView = (ImageView) mBubbleContentView.findViewById(R.id.msgImageView);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    @Override
    protected void setVoiceMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_voice);
        mVoiceMsgItemHolder = new VoiceMsgItemHolder();
        mVoiceMsgItemHolder.msgVoiceTime = (TextView) mBubbleContentView.findViewById(R.id.msgVoiceTime);
        mVoiceMsgItemHolder.msgVoicePlay = (ImageView) mBubbleContentView.findViewById(R.id.msgVoicePlay);
        mVoiceMsgItemHolder.msgVoiceTransparentView = (TextView) mBubbleContentView.findViewById(R.id.msgVoiceTransparentView);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    @Override
    protected void setLocationMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_location);
        mLocationMsgItemHolder = new LocationMsgItemHolder();
        mLocationMsgItemHolder.msgLocationView = (ImageView) mBubbleContentView.findViewById(R.id.msgLocationView);
        mLocationMsgItemHolder.msgLocationAddress = (TextView) mBubbleContentView.findViewById(R.id.msgLocationAddress);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    @Override
    protected void setNameCardMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_name_card);
        mNameCardMsgItemHolder = new NameCardMsgItemHolder();
        mNameCardMsgItemHolder.msgNameCardTitle = (TextView) mBubbleContentView.findViewById(R.id.title);
        mNameCardMsgItemHolder.contentLayout = mBubbleContentView.findViewById(R.id.content_layout);
        mNameCardMsgItemHolder.msgNameCardPortraitImage = (ImageView) mBubbleContentView.findViewById(R.id.protrait);
        mNameCardMsgItemHolder.msgNameCardName = (TextView) mBubbleContentView.findViewById(R.id.name);
        mNameCardMsgItemHolder.msgNameCardTagline = (TextView) mBubbleContentView.findViewById(R.id.tagline);
        mNameCardMsgItemHolder.dividerLine = mBubbleContentView.findViewById(R.id.divider_line);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    @Override
    protected void setYoutubeMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_youtube);
        mYoutubeMsgItemHolder = new YoutubeMsgItemHolder();
        mYoutubeMsgItemHolder.msgYoutubeView = (ImageView) mBubbleContentView.findViewById(R.id.msgYoutubeView);
        mYoutubeMsgItemHolder.msgYoutubePlayView = (ImageView) mBubbleContentView.findViewById(R.id.msgYoutubePlayView);
        mYoutubeMsgItemHolder.msgYoutubeTitle = (TextView) mBubbleContentView.findViewById(R.id.msgYoutubeTitle);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    @Override
    protected void setVideoMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_video);
        mVideoMsgItemHolder = new VideoMsgItemHolder();
        mVideoMsgItemHolder.msgVideoThumbnailImageView = (ImageView) mBubbleContentView.findViewById(R.id.msgVideoImageView);
        mVideoMsgItemHolder.msgVideoPlayImageView = (ImageView) mBubbleContentView.findViewById(R.id.msgVideoPlayImageView);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
        mVideoMsgItemHolder.msgVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice playback is stopped first. An incoming video that is not fully received
                // starts an asynchronous download. Otherwise a cached file is played directly with
                // the local player, and a missing file shows a short note.
                MoChatVideoMessage chatMsg = (MoChatVideoMessage) v.getTag();
                // stop the voice playing
                AudioPlayerManager.getIns().stop();
                if (chatMsg.isIncoming() && !chatMsg.isTransferedOver()) {
                    VideoMessageTransferManager.getIns().retrieveVideoMessageCommonAsync(chatMsg);
                } else {
                    if (CacheChat.isAttachmentExist(chatMsg.mVideoFileWay)) {
                        VideoPlay.playLocalVideo(mContext, chatMsg.mVideoFileWay);
                    } else {
                        CoreApp.ShowShortNote(TSLProxy.trans("File not exist"));
                    }
                }
            }
        });
        mVideoMsgItemHolder.msgVideoPlayImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true uses up the long press, so no ordinary click fires after the
                // action dialog opens.
                MoChatVideoMessage chatMsg = (MoChatVideoMessage) v.getTag();
                onLongClickBubbleView(chatMsg);

                return true;
            }
        });
    }

    @Override
    protected void setGameWebMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_game);
        mGameWebMsgItemHolder = new GameWebMsgItemHolder();
        mGameWebMsgItemHolder.msgGameWebIconView = (ImageView) mBubbleContentView.findViewById(R.id.game_icon);
        mGameWebMsgItemHolder.msgGameWebTitleText = (TextView) mBubbleContentView.findViewById(R.id.game_title);
        mGameWebMsgItemHolder.msgGameWebContentText = (TextView) mBubbleContentView.findViewById(R.id.game_content);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    @Override
    protected void setStickerOldMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_sticker_old);
        mStickerOldMsgItemHolder = new StickerOldMsgItemHolder();
        mStickerOldMsgItemHolder.msgGifView = (GifImageView) mBubbleContentView.findViewById(R.id.msgStickerGifView);
        mStickerOldMsgItemHolder.msgStickerView = (ImageView) mBubbleContentView.findViewById(R.id.msgStickerPngView);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
        // Sticker bubbles have no bubble background on either side. Both sides are cleared because
        // only one of them is filled at a time.
        mBubbleLayoutLeft.setBackgroundDrawable(null);
        mBubbleLayoutRight.setBackgroundDrawable(null);
    }

    @Override
    protected void setStickerNewMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_sticker_new);
        mStickerNewMsgItemHolder = new StickerNewMsgItemHolder();
        mStickerNewMsgItemHolder.stckerCommonLayout = mBubbleContentView.findViewById(R.id.sticker_common_layout);
        mStickerNewMsgItemHolder.stickerPngImageView = (ImageView) mBubbleContentView.findViewById(R.id.msgStickerCommonPngView);
        mStickerNewMsgItemHolder.stickerGifImageView = (GifImageView) mBubbleContentView.findViewById(R.id.msgStickerCommonGifView);

        mStickerNewMsgItemHolder.stckerShotLayout = mBubbleContentView.findViewById(R.id.sticker_shot_layout);
        mStickerNewMsgItemHolder.stickerShotPngImageView = (ImageView) mBubbleContentView.findViewById(R.id.msgStickerShotPngView);
        mStickerNewMsgItemHolder.stickerShotGifImageView = (GifImageView) mBubbleContentView.findViewById(R.id.msgStickerShotGifView);
        mStickerNewMsgItemHolder.stickerShotTextView = (MoLinkTextView) mBubbleContentView.findViewById(R.id.shot_textview);
        mStickerNewMsgItemHolder.stickerShotImageLayout = (RelativeLayout) mBubbleContentView.findViewById(R.id.shot_image_layout);
        // Called before the content is attached, so the shout text and image already have their
        // side and bottom rules when the first layout pass runs.
        updateStickerShoutLayout(chatMsg);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
        mBubbleLayoutLeft.setBackgroundDrawable(null);
        mBubbleLayoutRight.setBackgroundDrawable(null);
    }

    @Override
    protected void setStickerShareMsgHolderField(AChatMessage2 chatMsg) {
        mBubbleContentView = CoreApp.Inflate(mContext, R.layout.item_message_sticker_share);
        mStickerShareMsgItemHolder = new StickerShareMsgItemHolder();
        mStickerShareMsgItemHolder.stickerIconView = (ImageView) mBubbleContentView.findViewById(R.id.sticker_icon);
        mStickerShareMsgItemHolder.stickerTitle = (TextView) mBubbleContentView.findViewById(R.id.sticker_name);
        mStickerShareMsgItemHolder.stickerDescription = (TextView) mBubbleContentView.findViewById(R.id.sticker_description);
        mStickerShareMsgItemHolder.dividerLine = mBubbleContentView.findViewById(R.id.divider_line);
        getBubbleLayout(chatMsg).removeAllViews();
        getBubbleLayout(chatMsg).addView(mBubbleContentView);
    }

    //text
    private void updateTextMsgView(final AChatMessage2 chatMsg) {
        // setText, then resetSpanText, then emotion replacement. The link spans are rebuilt from
        // the new text before emotion images are put into it.
        final MoChatTextMessage textMsg = (MoChatTextMessage) chatMsg;
        mTextMsgItemHolder.msgTextView.setText(textMsg.GetText());
        mTextMsgItemHolder.msgTextView.resetSpanText();
        EmotionUtil.ReplaceEmotion(mTextMsgItemHolder.msgTextView);

        // Thumbnail
        String thumbAddress = mTextMsgItemHolder.msgTextView.getTextThumbnailUrl();
        if (!Util.isNullOrEmpty(thumbAddress)) {
            mTextMsgItemHolder.mUrlThumbnailImageView.setVisibility(View.VISIBLE);
            ImageLoaderProxy.getInstance().displayImage(TUrlType.ENetUrl, thumbAddress, mTextMsgItemHolder.mUrlThumbnailImageView, 0);
        } else {
            mTextMsgItemHolder.mUrlThumbnailImageView.setVisibility(View.GONE);
        }

        mTextMsgItemHolder.msgTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag on the text view is set before the action dialog opens, so the link
                // view can tell a long press apart from a link tap.
                mTextMsgItemHolder.msgTextView.mIsPerfectLongClickStatus = true;
                onLongClickBubbleView(textMsg);
                return true;
            }
        });
    }

    //image
    private void updateImageMsgView(final MoChatImageMessage chatMsg) {
        // The image view's size comes from the image's own width and height through BitmapUtil.
        // Each side is then raised to at least the mask minimum. For example, with a 120 px
        // minimum width, a computed 80 x 300 becomes 120 x 300, and a computed 400 x 300 stays
        // unchanged.
        int[] widthHeigth = BitmapUtil.getChatImageSize(chatMsg.getImageWidth(), chatMsg.getImageHeight(), IMAGE_MESSAGE_VIEW_MAX_PIXEL, 2, IMAGE_MESSAGE_VIEW_SHORT_EDGE_PIXEL);
        widthHeigth[0] = widthHeigth[0] > MASK_IMAGE_MIM_WIDTH ? widthHeigth[0] : MASK_IMAGE_MIM_WIDTH;
        widthHeigth[1] = widthHeigth[1] > MASK_IMAGE_MIM_HEIGHT ? widthHeigth[1] : MASK_IMAGE_MIM_HEIGHT;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthHeigth[0], widthHeigth[1]);
        mImageMsgItemHolder.msgImageView.setLayoutParams(lp);
        // Padding in density-independent units: 10 on the tail side and 4 on the others. At
        // density 2.0 that is 20 px and 8 px. Incoming bubbles put the 20 on the left, and
        // outgoing bubbles mirror it to the right.
        int pl = (int) (10 * Configs.GetScreenDensity());
        int pr = (int) (4 * Configs.GetScreenDensity());
        int pt = (int) (4 * Configs.GetScreenDensity());
        int pb = (int) (4 * Configs.GetScreenDensity());

        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        } else {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        }

        // Source order: first the chat data cache keyed by the file key, then the cached
        // attachment path, then the network URL. If all three are empty, no image is requested,
        // and the view keeps whatever the loader last put there.
        String cFile = CacheChat.getChatDataFileWay("" + chatMsg.getFileKey());
        if (Util.isNullOrEmpty(cFile)) {
            cFile = CacheChat.getAttachmentReadFileWay(chatMsg.getAttachment());
        }
        if (!Util.isNullOrEmpty(cFile)) {
            ImageLoaderProxy.getInstance().displayImage(TUrlType.EFile, cFile, mImageMsgItemHolder.msgImageView, 0, null, Bitmap.Config.ARGB_8888);
        } else if (!Util.isNullOrEmpty(chatMsg.getImageUrl())) {
            ImageLoaderProxy.getInstance().displayImage(TUrlType.ENetUrl, chatMsg.getImageUrl(), mImageMsgItemHolder.msgImageView, 0, null, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Resets the duration text style, pads by side, then wires the volume bar to the music stream.
     * The playing icon, its animation and the volume bar are shown only while AudioPlayerManager
     * reports this message's attachment as playing.
     */
    private void updateVoiceMsgView(final MoChatVoiceMessage chatMsg) {
        boolean isIncoming = chatMsg.isIncoming();
        mVoiceMsgItemHolder.msgVoiceTime.setTextColor(mContext.getResources().getColor(R.color.djCodGray));
        mVoiceMsgItemHolder.msgVoiceTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        int pl = (int) (10 * Configs.GetScreenDensity());
        int pr = (int) (4 * Configs.GetScreenDensity());
        int pt = (int) (4 * Configs.GetScreenDensity());
        int pb = (int) (4 * Configs.GetScreenDensity());

        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        } else {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        }

        mVolumeSeekBar = getVoiceSeekBar(chatMsg);
        // The AudioManager is fetched once and then kept in the field. The bar range and position
        // come from STREAM_MUSIC each time the row is bound. For example, a maximum of 15 and a
        // current volume of 7 put the thumb at 7/15.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) CoreApp.getInst().getSystemService(Context.AUDIO_SERVICE);
        }
        mMaxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeSeekBar.setMax(mMaxMusicVolume);
        mVolumeSeekBar.setProgress(mCurMusicVolume);
        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move of the thumb, from the user or from code, writes straight to the
                // music stream volume. Flag 0 means the system volume panel is not shown.
                mCurMusicVolume = progress;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurMusicVolume, 0);
            }
        });
        // The extra flag is set to 1 when playback starts (see onShortClickBubbleView and
        // handlerTask). So the extra status image shows only for voice messages that have never
        // been started.
        if (1 != chatMsg.getExtra()) {
            mLeftMsgStatusImgRight.setVisibility(android.view.View.VISIBLE);
        } else {
            mLeftMsgStatusImgRight.setVisibility(android.view.View.GONE);
        }
        mVoiceMsgItemHolder.msgVoiceTime.setText(TimeUtil.getFormatTimeWithMS(chatMsg.GetDuration()));

        if (AudioPlayerManager.getIns().isPlaying(chatMsg.getAttachment())) {
            mVoiceMsgItemHolder.msgVoicePlay.setImageResource(isIncoming ? R.drawable.drawable_audio_playing_anim : R.drawable.drawable_audio_playing_anim_right);

            if (mAnimationAudioPlaying != null) {
                mAnimationAudioPlaying.stop();
            }
            // The playing resource is a frame animation, so the drawable is cast and started here.
            // The old animation is stopped first, so an animation held from an earlier bind cannot
            // keep running.
            mAnimationAudioPlaying = (AnimationDrawable) mVoiceMsgItemHolder.msgVoicePlay.getDrawable();
            mAnimationAudioPlaying.start();
            if (mVolumeSeekBar != null) {
                mVolumeSeekBar.setVisibility(android.view.View.VISIBLE);
            }
        } else {
            mVoiceMsgItemHolder.msgVoicePlay.setImageResource(isIncoming ? R.drawable.ic_chat_voice_play_other : R.drawable.ic_chat_voice_play_own);
            if (mAnimationAudioPlaying != null) {
                mAnimationAudioPlaying.stop();
            }

            if (mVolumeSeekBar != null) {
                mVolumeSeekBar.setVisibility(View.GONE);
            }
        }
    }

    private void updateLocationMsgView(final MoChatLocationMessage chatMsg) {
        // An empty or null address hides the address line completely instead of leaving an empty
        // text box.
        if (Util.isNullOrEmpty(chatMsg.GetAddress())) {
            mLocationMsgItemHolder.msgLocationAddress.setVisibility(View.GONE);
        } else {
            mLocationMsgItemHolder.msgLocationAddress.setVisibility(View.VISIBLE);
            mLocationMsgItemHolder.msgLocationAddress.setText(chatMsg.GetAddress());
        }

        int pl = (int) (10 * Configs.GetScreenDensity());
        int pr = (int) (4 * Configs.GetScreenDensity());
        int pt = (int) (4 * Configs.GetScreenDensity());
        int pb = (int) (4 * Configs.GetScreenDensity());

        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        } else {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        }

        // Longitude is passed before latitude, the order displayLocation takes. The blank-map
        // drawable is the placeholder shown until the map loads.
        ImageLoaderProxy.getInstance().displayLocation(chatMsg.GetLongitude(), chatMsg.GetLatitude(), mLocationMsgItemHolder.msgLocationView, R.drawable.dj_map_blank);
    }

    private void updateNameCardMsgView(final MoChatNameCardMessage chatMsg) {
        // Incoming and outgoing cards use different title and name colours. A card sent from a
        // random chat owner gets a prompt-style title instead of the plain "Name Card" title.
        mNameCardMsgItemHolder.msgNameCardTitle.setTextColor(CoreApp.getInst().getResources().getColor(chatMsg.isIncoming() ? R.color.djBoulder : R.color.White));
        if (chatMsg.getMsgOwner() instanceof MsgOwnerRandomChat) {
            mNameCardMsgItemHolder.msgNameCardTitle.setText(TSLProxy.trans("Click to Add Me!"));
        } else {
            mNameCardMsgItemHolder.msgNameCardTitle.setText(TSLProxy.trans("Name Card"));
        }
        // A network avatar is loaded only when the URL is present and does not end in
        // "unknown.png". Otherwise the default profile picture is shown directly, with no network
        // request.
        if (!Util.isNullOrEmpty(chatMsg.GetNameCardAvatar()) && !chatMsg.GetNameCardAvatar().endsWith("unknown.png")) {
            ImageLoaderProxy.getInstance().displayImage(TUrlType.ENetUrl, chatMsg.GetNameCardAvatar(), mNameCardMsgItemHolder.msgNameCardPortraitImage, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mNameCardMsgItemHolder.msgNameCardPortraitImage, null, Bitmap.Config.ARGB_8888);
        }

        // If the card's user is in the contacts, getDisplayName is used with the card's own name
        // as the fallback. Otherwise the name carried in the card is shown as it is.
        MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(chatMsg.GetNameCardUserId());
        if (peer != null) {
            String name = ContactsManager.getIns().getDisplayName(peer.getMonetId(), chatMsg.GetNameCardUserName());
            mNameCardMsgItemHolder.msgNameCardName.setText(name);
        } else {
            mNameCardMsgItemHolder.msgNameCardName.setText(chatMsg.GetNameCardUserName());
        }
        mNameCardMsgItemHolder.msgNameCardName.setTextColor(CoreApp.getInst().getResources().getColor(chatMsg.isIncoming() ? R.color.name_card_name_text : R.color.White));
        mNameCardMsgItemHolder.msgNameCardTagline.setText(chatMsg.GetNameCardUserTagline());
        mNameCardMsgItemHolder.dividerLine.setBackgroundColor(Color.parseColor(chatMsg.isIncoming() ? "#d1d1d1" : "#67a2dd"));

        // Name cards use wider padding than media bubbles: 16 on the tail side, 10 opposite, 6 on
        // top and 4 at the bottom (dp). At density 3.0 an incoming card gets 48 px left, 30 px
        // right, 18 px top and 12 px bottom.
        int pl = (int) (16 * Configs.GetScreenDensity());
        int pr = (int) (10 * Configs.GetScreenDensity());
        int pt = (int) (6 * Configs.GetScreenDensity());
        int pb = (int) (4 * Configs.GetScreenDensity());

        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        } else {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        }
    }

    private void updateVideoMsgView(final MoChatVideoMessage chatMsg) {
        // The thumbnail size is multiplied by 3 before sizing, so a 160 x 90 thumbnail goes into
        // getChatImageSize as 480 x 270, and the result is then raised to the mask minimums like
        // an image message.
        int[] widthHeigth = BitmapUtil.getChatImageSize(chatMsg.getThumbnailWidth() * 3, chatMsg.getThumbnailHeight() * 3, IMAGE_MESSAGE_VIEW_MAX_PIXEL, 2, IMAGE_MESSAGE_VIEW_SHORT_EDGE_PIXEL);
        widthHeigth[0] = widthHeigth[0] > MASK_IMAGE_MIM_WIDTH ? widthHeigth[0] : MASK_IMAGE_MIM_WIDTH;
        widthHeigth[1] = widthHeigth[1] > MASK_IMAGE_MIM_HEIGHT ? widthHeigth[1] : MASK_IMAGE_MIM_HEIGHT;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthHeigth[0], widthHeigth[1]);
        mVideoMsgItemHolder.msgVideoThumbnailImageView.setLayoutParams(lp);
        int pl = (int) (10 * Configs.GetScreenDensity());
        int pr = (int) (4 * Configs.GetScreenDensity());
        int pt = (int) (4 * Configs.GetScreenDensity());
        int pb = (int) (4 * Configs.GetScreenDensity());

        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        } else {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        }
        // A cached attachment file is preferred to the network thumbnail URL. Unlike the image
        // path, the network URL is requested even when it is empty.
        String cFile = CacheChat.getAttachmentReadFileWay(chatMsg.getAttachment());
        if (!Util.isNullOrEmpty(cFile)) {
            ImageLoaderProxy.getInstance().displayImage(TUrlType.EFile, cFile, mVideoMsgItemHolder.msgVideoThumbnailImageView, 0, null, Bitmap.Config.ARGB_8888);
        } else {
            ImageLoaderProxy.getInstance().displayImage(TUrlType.ENetUrl, chatMsg.mThumbnailUrl, mVideoMsgItemHolder.msgVideoThumbnailImageView, 0, null, Bitmap.Config.ARGB_8888);
        }
        // An incoming video that is not fully received shows a download icon, and tapping it
        // starts retrieval. A received or outgoing video shows the side-specific play selector.
        if (chatMsg.isIncoming()) {
            mVideoMsgItemHolder.msgVideoPlayImageView.setImageResource(chatMsg.isTransferedOver() ? R.drawable.drawable_video_play_selector_left : R.drawable.ic_chat_video_download);
        } else {
            mVideoMsgItemHolder.msgVideoPlayImageView.setImageResource(R.drawable.drawable_video_play_selector_right);
        }
        RelativeLayout videoTranslateLayout = getVideoTranslateLayout(chatMsg);
        // The progress bar is scaled in bytes: the maximum is the file length and the progress is
        // the bytes transferred. For example, 500,000 of 2,000,000 shows a quarter. The layout is
        // hidden again as soon as the transfer flag clears.
        if (chatMsg.mVideoTransferIsTransfering) {
            videoTranslateLayout.findViewById(R.id.video_translating_layout).setVisibility(View.VISIBLE);
            ProgressBar translatingProgressBar = (ProgressBar) videoTranslateLayout.findViewById(R.id.translate_progress);
            translatingProgressBar.setMax(chatMsg.mVideoFileDataLen);
            translatingProgressBar.setProgress(chatMsg.mVideoFileTransferedDataLen);
        } else {
            videoTranslateLayout.findViewById(R.id.video_translating_layout).setVisibility(View.GONE);
        }
        // Set last, after the view is fully bound. The play button listeners from
        // setVideoMsgHolderField read this tag to find the message.
        mVideoMsgItemHolder.msgVideoPlayImageView.setTag(chatMsg);
    }

    private void updateYoutubeMsgView(final MoChatYoutubeMessage chatMsg) {
        // Pads by side, picks the side-specific play overlay, and loads the thumbnail from the
        // network. No local cache is checked for YouTube thumbnails.
        mYoutubeMsgItemHolder.msgYoutubeTitle.setText(chatMsg.GetTitle());
        int pl = (int) (10 * Configs.GetScreenDensity());
        int pr = (int) (4 * Configs.GetScreenDensity());
        int pt = (int) (4 * Configs.GetScreenDensity());
        int pb = (int) (4 * Configs.GetScreenDensity());

        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        } else {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        }
        if (chatMsg.isIncoming()) {
            mYoutubeMsgItemHolder.msgYoutubePlayView.setImageResource(R.drawable.drawable_video_play_selector_left);
        } else {
            mYoutubeMsgItemHolder.msgYoutubePlayView.setImageResource(R.drawable.drawable_video_play_selector_right);
        }
        ImageLoaderProxy.getInstance().displayImage(TUrlType.ENetUrl, chatMsg.GetThumbnail(), mYoutubeMsgItemHolder.msgYoutubeView, 0, null, Bitmap.Config.ARGB_8888);
    }

    private void updateGameWebMsgView(final MoChatGameWebMessage chatMsg) {
        // Game cards replace the bubble background with a side-specific game drawable. The icon is
        // loaded from the network with the loader's default options.
        if (chatMsg.isIncoming()) {
            getBubbleLayout(chatMsg).setBackgroundResource(R.drawable.drawable_bubble_msg_chat_other_game);
        } else {
            getBubbleLayout(chatMsg).setBackgroundResource(R.drawable.drawable_bubble_msg_chat_own_game);
        }
        mGameWebMsgItemHolder.msgGameWebTitleText.setText(chatMsg.getGameTitle());
        mGameWebMsgItemHolder.msgGameWebContentText.setText(chatMsg.getGameContent());
        String iconUrl = chatMsg.getGameIconUrl();
        ImageLoaderProxy.getInstance().displayImage(TUrlType.ENetUrl, iconUrl, mGameWebMsgItemHolder.msgGameWebIconView);
    }

    private void updateSystemMsgView(final MoChatSystemMessage chatMsg) {
        // EView system messages swap the plain text for a custom view, built from a layout id or a
        // supplied view, with -1 meaning "not set". The description is placed in the TextView
        // whose id the message names. Other types show the description as styled text.
        String text = chatMsg.getDescription();
        if (chatMsg.getSystemMsgType() == MoChatSystemMessage.TSystemMsgType.EView) {
            mMsgSystemText.setVisibility(View.GONE);
            mMsgSystemView.setVisibility(View.VISIBLE);
            // Old children are removed first, so repeated binds of a reused row do not stack
            // custom views.
            mMsgSystemView.removeAllViews();
            if (chatMsg.getViewId() != -1) {
                View view = LayoutInflater.from(mContext).inflate(chatMsg.getViewId(), null);
                mMsgSystemView.addView(view);
            } else if (chatMsg.getView() != null) {
                mMsgSystemView.addView(chatMsg.getView());
            }

            if (chatMsg.getViewTextHolderId() != -1) {
                TextView textView = (TextView) mMsgSystemView.findViewById(chatMsg.getViewTextHolderId());
                textView.setText(text);
            }
        } else {
            // For friend-request tips, the translated phrase is underlined and coloured wherever
            // it first appears. With the untranslated phrase "send a friend request" (21 chars) in
            // "X send a friend request", the spans cover indices 2 to 23. If the phrase is
            // missing, the text is shown plain.
            if (chatMsg.getSystemMsgType() == MoChatSystemMessage.TSystemMsgType.EFriendRequestTip) {
                String appIdMark = TSLProxy.trans("send a friend request");
                if (text.contains(appIdMark)) {
                    int startIndex = text.indexOf(appIdMark);
                    int endIndex = startIndex + appIdMark.length();
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.dj_underline_indicator_selected)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mMsgSystemText.setText(style);
                } else {
                    mMsgSystemText.setText(text);
                }
            } else {
                // Only ordinary system text goes through emotion replacement. The friend-request
                // branch sets its spans without it.
                mMsgSystemText.setText(text);
                EmotionUtil.ReplaceEmotion(mMsgSystemText);
            }
            // Text colour and background both follow the chat background brightness, the same rule
            // used for the status text.
            mMsgSystemText.setTextColor(CoreApp.getInst().getResources().getColor(isBackGroudBrightly ? R.color.chat_system_message_dark_color : R.color.chat_system_message_light_color));
            mMsgSystemText.setBackgroundResource(isBackGroudBrightly ? R.drawable.drawable_chat_deivder_time_light_bg : R.drawable.drawable_chat_deivder_time_dark_bg);
        }
    }

    /**
     * The old sticker format chooses GIF or PNG by file extension. Each view method shows one
     * image view and hides the other.
     */
    private void updateStickerOld(AChatMessage2 chatMsg) {
        MoChatStickerMessage stickerMsg = (MoChatStickerMessage) chatMsg;
        if (stickerMsg.getFileExtension() == TStickerSetType.EGIF) {
            updateStickerOldGifView(stickerMsg);
        } else {
            updateStickerOldPngView(stickerMsg);
        }
    }

    /**
     * A new sticker with no text uses the common layout. A sticker with text uses the shout layout
     * with a bubble, and updateStickerShoutLayout is then run again to set the text and image side
     * for this message.
     */
    private void updateStickerNew(AChatMessage2 chatMsg) {
        final MoChatStickerNewMessage stickerMsg = (MoChatStickerNewMessage) chatMsg;
        if (Util.isNullOrEmpty(stickerMsg.getText())) {
            if (stickerMsg.getStickerSetType() == TStickerSetType.EGIF) {
                updateStickerNewCommonGifView(stickerMsg);
            } else {
                updateStickerNewCommonPngView(stickerMsg);
            }
        } else {
            if (stickerMsg.getStickerSetType() == TStickerSetType.EGIF) {
                updateStickerNewCommonGifShotView(stickerMsg);
            } else {
                updateStickerNewCommonPngShotView(stickerMsg);
            }
            updateStickerShoutLayout(chatMsg);
        }
    }

    private void updateStickerShare(AChatMessage2 chatMsg) {
        MoChatStickerShareMessage stickerMsg = (MoChatStickerShareMessage) chatMsg;
        // Stickers from a default set are loaded from app assets. Any other set is loaded from the
        // network.
        TUrlType type = StickerDefaultManager.getIns().isDefault(stickerMsg.getSetId()) ? TUrlType.EAssets : TUrlType.ENetUrl;
        ImageLoaderProxy.getInstance().displayImage(
                type,
                stickerMsg.getListIconDisplayURL(),
                mStickerShareMsgItemHolder.stickerIconView,
                0,
                null,
                true,
                R.drawable.gif_disable);

        mStickerShareMsgItemHolder.stickerTitle.setText(stickerMsg.getSetTitle());
        mStickerShareMsgItemHolder.stickerDescription.setText(stickerMsg.getSetDescription());

        // Title, description and divider colours differ by side, so outgoing cards are readable on
        // the own-bubble background.
        if (stickerMsg.isIncoming()) {
            mStickerShareMsgItemHolder.stickerTitle.setTextColor(Color.parseColor("#303030"));
            mStickerShareMsgItemHolder.stickerDescription.setTextColor(Color.parseColor("#919191"));
            mStickerShareMsgItemHolder.dividerLine.setBackgroundColor(Color.parseColor("#d1d1d1"));
        } else {
            mStickerShareMsgItemHolder.stickerTitle.setTextColor(Color.WHITE);
            mStickerShareMsgItemHolder.stickerDescription.setTextColor(Color.WHITE);
            mStickerShareMsgItemHolder.dividerLine.setBackgroundColor(Color.parseColor("#67a2dd"));
        }

        int pl = (int) (16 * Configs.GetScreenDensity());
        int pr = (int) (10 * Configs.GetScreenDensity());
        int pt = (int) (6 * Configs.GetScreenDensity());
        int pb = (int) (4 * Configs.GetScreenDensity());

        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        } else {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        }
    }

    private void updateStickerOldPngView(MoChatStickerMessage chatMsg) {
        // Hides the GIF view and loads a static image from the sticker's HTTP URL, with the
        // disabled-GIF drawable as the error image.
        mStickerOldMsgItemHolder.msgGifView.setVisibility(View.GONE);
        mStickerOldMsgItemHolder.msgStickerView.setVisibility(View.VISIBLE);
        ImageLoaderProxy.getInstance().displayImage(TUrlType.ENetUrl, chatMsg.getStickerHttpURL(), mStickerOldMsgItemHolder.msgStickerView, 0, null, true, R.drawable.gif_disable);
    }

    private void updateStickerOldGifView(MoChatStickerMessage chatMsg) {
        mStickerOldMsgItemHolder.msgGifView.setVisibility(View.VISIBLE);
        mStickerOldMsgItemHolder.msgStickerView.setVisibility(View.GONE);
        // The message id is the key into the shared GIF cache, so a decoded GIF is reused when the
        // row scrolls back into view.
        showGif(TUrlType.ENetUrl, chatMsg.getMsgId(), mStickerOldMsgItemHolder.msgGifView, chatMsg.getStickerHttpURL(), R.drawable.gif_disable, true, R.drawable.gif_disable);
    }

    /**
     * Common PNG sticker: the common layout is shown, the shout layout is hidden, and the PNG view
     * is the only image shown.
     */
    private void updateStickerNewCommonPngView(final MoChatStickerNewMessage stickerMsg) {
        mStickerNewMsgItemHolder.stckerCommonLayout.setVisibility(View.VISIBLE);
        mStickerNewMsgItemHolder.stckerShotLayout.setVisibility(View.GONE);
        mStickerNewMsgItemHolder.stickerPngImageView.setVisibility(View.VISIBLE);
        mStickerNewMsgItemHolder.stickerGifImageView.setVisibility(View.GONE);

        TUrlType type = StickerDefaultManager.getIns().isDefault(stickerMsg.getSetId()) ? TUrlType.EAssets : TUrlType.ENetUrl;
        ImageLoaderProxy.getInstance().displayImage(
                type,
                stickerMsg.getStickerDisplayUrl(),
                mStickerNewMsgItemHolder.stickerPngImageView,
                0,
                null,
                true,
                R.drawable.gif_disable);
    }

    private void updateStickerNewCommonGifView(MoChatStickerNewMessage stickerMsg) {
        mStickerNewMsgItemHolder.stckerCommonLayout.setVisibility(View.VISIBLE);
        mStickerNewMsgItemHolder.stckerShotLayout.setVisibility(View.GONE);
        mStickerNewMsgItemHolder.stickerPngImageView.setVisibility(View.GONE);
        mStickerNewMsgItemHolder.stickerGifImageView.setVisibility(View.VISIBLE);

        TUrlType type = StickerDefaultManager.getIns().isDefault(stickerMsg.getSetId()) ? TUrlType.EAssets : TUrlType.ENetUrl;
        showGif(type, stickerMsg.getMsgId(), mStickerNewMsgItemHolder.stickerGifImageView, stickerMsg.getStickerDisplayUrl(), R.drawable.gif_disable, true, R.drawable.gif_disable);
    }

    /**
     * Shout PNG sticker: the bubble background is loaded from the bubble URL, the sticker image is
     * loaded, and the text is then set with its link and emotion handling.
     */
    private void updateStickerNewCommonPngShotView(final MoChatStickerNewMessage stickerMsg) {
        mStickerNewMsgItemHolder.stckerCommonLayout.setVisibility(View.GONE);
        mStickerNewMsgItemHolder.stckerShotLayout.setVisibility(View.VISIBLE);
        mStickerNewMsgItemHolder.stickerShotPngImageView.setVisibility(View.VISIBLE);
        mStickerNewMsgItemHolder.stickerShotGifImageView.setVisibility(View.GONE);
        TUrlType type = StickerDefaultManager.getIns().isDefault(stickerMsg.getSetId()) ? TUrlType.EAssets : TUrlType.ENetUrl;
        showShotBubbleBackground(stickerMsg, type, stickerMsg.getMsgId(), mStickerNewMsgItemHolder.stickerShotTextView, stickerMsg.getBubbleDisplayUrl());
        ImageLoaderProxy.getInstance().displayImage(
                type,
                stickerMsg.getStickerDisplayUrl(),
                mStickerNewMsgItemHolder.stickerShotPngImageView,
                0,
                null,
                true,
                R.drawable.gif_disable);

        mStickerNewMsgItemHolder.stickerShotTextView.setText(stickerMsg.getText());
        mStickerNewMsgItemHolder.stickerShotTextView.resetSpanText();
        EmotionUtil.ReplaceEmotion(mStickerNewMsgItemHolder.stickerShotTextView);

        // Long-pressing the shout text flags the link view and opens the same action menu as the
        // bubble, which for stickers with text includes Copy.
        mStickerNewMsgItemHolder.stickerShotTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mStickerNewMsgItemHolder.stickerShotTextView.mIsPerfectLongClickStatus = true;
                onLongClickBubbleView(stickerMsg);
                return true;
            }
        });
    }

    /**
     * Same steps as the PNG shout view, except the sticker goes through showGif and its shared
     * cache. Only one of the two shout image views stays visible.
     */
    private void updateStickerNewCommonGifShotView(final MoChatStickerNewMessage stickerMsg) {
        mStickerNewMsgItemHolder.stckerCommonLayout.setVisibility(View.GONE);
        mStickerNewMsgItemHolder.stckerShotLayout.setVisibility(View.VISIBLE);
        mStickerNewMsgItemHolder.stickerShotPngImageView.setVisibility(View.GONE);
        mStickerNewMsgItemHolder.stickerShotGifImageView.setVisibility(View.VISIBLE);

        TUrlType type = StickerDefaultManager.getIns().isDefault(stickerMsg.getSetId()) ? TUrlType.EAssets : TUrlType.ENetUrl;
        showShotBubbleBackground(stickerMsg, type, stickerMsg.getMsgId(), mStickerNewMsgItemHolder.stickerShotTextView, stickerMsg.getBubbleDisplayUrl());
        showGif(type, stickerMsg.getMsgId(), mStickerNewMsgItemHolder.stickerShotGifImageView, stickerMsg.getStickerDisplayUrl(), R.drawable.gif_disable, true, R.drawable.gif_disable);
        mStickerNewMsgItemHolder.stickerShotTextView.setText(stickerMsg.getText());
        mStickerNewMsgItemHolder.stickerShotTextView.resetSpanText();
        EmotionUtil.ReplaceEmotion(mStickerNewMsgItemHolder.stickerShotTextView);

        mStickerNewMsgItemHolder.stickerShotTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mStickerNewMsgItemHolder.stickerShotTextView.mIsPerfectLongClickStatus = true;
                onLongClickBubbleView(stickerMsg);
                return true;
            }
        });
    }

    @Override
    protected void onShortClickBubbleView(final AChatMessage2 chatMsg) {
        if (Util.isFastDoubleClick()) {
            return;
        }

        String typeName = "";

        switch (chatMsg.getMessageType()) {
            case IMAGE_MESSAGE:
                typeName = "photo";
                MoChatImageMessage chatMsgImage = (MoChatImageMessage) chatMsg;

                // The media viewer opens only if the image is in the chat data cache under its
                // protocol id, or has a network URL. Otherwise the tap does nothing.
                if (CacheChat.ReadChatData(chatMsgImage.getProtocolMsgId() + "") != null || !Util.isNullOrEmpty(chatMsgImage.getImageUrl())) {
                    viewMediaMsg(chatMsg);
                }
                break;
            case VOICE_MSG:
                typeName = "audio";
                final MoChatVoiceMessage chatMsgVoice = (MoChatVoiceMessage) chatMsg;
                // play audio
                boolean isPlaying = AudioPlayerManager.getIns().isPlaying(chatMsgVoice.getAttachment());
                if (!isPlaying) {
                    if (CacheChat.isAttachmentExist(chatMsgVoice.getAttachment())) {
                        ChatMessagesManager.getIns().handleMessageExtra(chatMsg.getProtocolMsgId(), 1);
                        AudioPlayerManager.getIns().play(this, chatMsgVoice);
                    } else {
                        CoreApp.ShowShortNote(TSLProxy.trans("File not exist"));
                    }
                } else {
                    AudioPlayerManager.getIns().stop();
                }
                break;
            case LOCATION_MSG:
                typeName = "location";
                MoChatLocationMessage chatMsgLocation = (MoChatLocationMessage) chatMsg;
                // The coordinates are stored as strings and parsed here. A value that is not a
                // number makes parseDouble throw before the map opens.
                Util.viewInMap(mContext, Double.parseDouble(chatMsgLocation.GetLongitude()), Double.parseDouble(chatMsgLocation.GetLatitude()), chatMsgLocation.GetAddress());
                break;
            case NAME_CARD_MSG:
                // Opens the profile of the card's user, with the source screen in EXT_FROM and the
                // same source in the statistics entry. EXT_ACTION_TYPE is 2 with the card's user
                // id when the user is not in the contacts, and 1 with the peer's id when they are.
                MoChatNameCardMessage chatMsgNameCard = (MoChatNameCardMessage) chatMsg;
                MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(chatMsgNameCard.GetNameCardUserId());
                LogObject logObject = new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id", chatMsgNameCard.GetNameCardUserId());
                Intent intent = new Intent(mContext, ProfileAcitivity.class);
                if (mChatSession instanceof ChatSessionPublicGroup) {
                    intent.putExtra("EXT_FROM", "public_group.share_contact");
                    int groupId = ((ChatSessionPublicGroup) mChatSession).getPublicGroupId();
                    logObject.putParam("from", "public_group.share_contact").putParam("group_id", groupId);
                } else if (mChatSession instanceof ChatSessionGroup) {
                    intent.putExtra("EXT_FROM", "group_chat.share_contact");
                    long groupId = ((ChatSessionGroup) mChatSession).getGroupId();
                    logObject.putParam("from", "group_chat.share_contact").putParam("group_id", groupId);
                } else if (mChatSession instanceof ChatSessionRandomChat) {
                    // In a random chat, a missing peer is replaced by one built from the message
                    // owner's id. A card of the user's own profile does nothing. A card of someone
                    // who is not a friend opens friend verification instead and returns before the
                    // statistics entry is logged.
                    if (peer == null) {
                        peer = new MonetPeerBuild(chatMsg.getMsgOwnerMonetId()).getMonetPeer2();
                    }

                    if (peer.isMySelf()) {
                        return;
                    }

                    if (peer.isFriendFromMySide() || peer.isMySelf()) {
                        intent.putExtra("EXT_FROM", "random_chat.share_contact");
                    } else {
                        Intent friendIntent = new Intent(mContext, FriendVerificationActivity.class);
                        friendIntent.putExtra("EXT_FROM", "random_chat.share_contact");
                        friendIntent.putExtra("EXT_PEER_OBJECT", peer);
                        mContext.startActivity(friendIntent);
                        return;
                    }
                } else {
                    intent.putExtra("EXT_FROM", "chat.share_contact");
                    logObject.putParam("from", "chat.share_contact");
                }

                StatisticsFactory.getLoginStatIns().addLogObject(logObject);

                if (peer == null) {
                    intent.putExtra("EXT_PEER_ID", chatMsgNameCard.GetNameCardUserId());
                    intent.putExtra("EXT_ACTION_TYPE", 2);
                    mContext.startActivity(intent);
                } else {
                    intent.putExtra("EXT_ACTION_TYPE", 1);
                    intent.putExtra("EXT_PEER_ID", peer.getMonetId());
                    mContext.startActivity(intent);
                }
                break;
            case YOUTUBE_MSG:
                typeName = "youtube";
                final MoChatYoutubeMessage moChatYoutubeMessage = (MoChatYoutubeMessage) chatMsg;
                // When the data-free setting is on and the reminder has not been dismissed for
                // good, playback waits for the reminder's OK callback. Otherwise the video plays
                // at once.
                if (Configs.isMyDataFree() && !SharedPreferencesFactory.getDataUsageReminderIgnore(mContext, false)) {
                    URLCombineUtil.dataUserageReminder(mContext, new ITaskHandler() {
                        @Override
                        public void handlerTask(int what, int arg1, int arg2, Object objData) {
                            if (what == URLCombineUtil.MSG_ON_DATA_USER_IGNORE_OK) {
                                VideoPlay.playYoutubeVideo(mContext, moChatYoutubeMessage.GetUrl(), moChatYoutubeMessage.GetVideoID());
                            }
                        }
                    });
                } else {
                    VideoPlay.playYoutubeVideo(mContext, moChatYoutubeMessage.GetUrl(), moChatYoutubeMessage.GetVideoID());
                }
                break;
            case VIDEO_MSG:
                AudioPlayerManager.getIns().stop();
                typeName = "video";

                final MoChatVideoMessage chatMsgVideo = (MoChatVideoMessage) chatMsg;
                // Same rule as the play button: an incoming video that is not fully received is
                // downloaded, and a cached file opens in the media viewer. A missing file gives a
                // note.
                if (chatMsgVideo.isIncoming() && !chatMsgVideo.isTransferedOver()) {
                    VideoMessageTransferManager.getIns().retrieveVideoMessageCommonAsync(chatMsgVideo);
                } else {
                    if (CacheChat.isAttachmentExist(chatMsgVideo.mVideoFileWay)) {
                        viewMediaMsg(chatMsg);
                    } else {
                        CoreApp.ShowShortNote(TSLProxy.trans("File not exist"));
                    }
                }
                break;
            case SYSTEM_MSG:
                final MoChatSystemMessage systemMsg = (MoChatSystemMessage) chatMsg;
                // Only friend-request tips react to a tap. The sender's contact record is handed
                // to the agent, even when the lookup returns null.
                if (systemMsg.getSystemMsgType() == MoChatSystemMessage.TSystemMsgType.EFriendRequestTip) {
                    MonetPeer2 friendPeer = ContactsManager.getIns().getMonetPeer(systemMsg.getMsgOwnerMonetId());
                    mIChatMessageAgent.addFriend(friendPeer);
                }
                break;
            case STICKER_SHARE_MSG:
                // Opens the sticker set's detail page by set id and logs a sticker-view event.
                MoChatStickerShareMessage shareMessage = (MoChatStickerShareMessage) chatMsg;
                Intent intentSticker = new Intent(mContext, StickerShopDetailActivity.class);
                intentSticker.putExtra("STICKER_SET_ID_KEY", shareMessage.getSetId());
                mContext.startActivity(intentSticker);
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_VIEW_STICKER));
                break;
            case GAME_WEB_MSG:
                startGameApp(chatMsg);
                break;
            default:
                break;
        }
        if (!typeName.isEmpty()) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_CLICK_MESSAGE).putParam("type", typeName));
        }
    }

    @Override
    protected void onLongClickBubbleView(AChatMessage2 chatMsg) {
        ArrayList<Integer> actionId = new ArrayList<Integer>();
        ArrayList<String> actionString = new ArrayList<String>();
        switch (chatMsg.getMessageType()) {
            case VIDEO_MSG:
                final MoChatVideoMessage videoMessage = (MoChatVideoMessage) chatMsg;
                // A video that is still transferring gets no menu. A received video can be
                // forwarded and saved. An unfinished video can only be deleted, or mentioned with
                // @ in group chats.
                if (videoMessage.mVideoTransferIsTransfering) {
                    return;
                }
                if (videoMessage.isTransferedOver()) {
                    if (chatMsg.isIncoming()) {
                        // The @ mention is offered only for incoming messages in group or public
                        // group chats. Forward is left out in public group chats, for every type.
                        if (mChatSession instanceof ChatSessionGroup || mChatSession instanceof ChatSessionPublicGroup) {
                            actionId.add(9);
                            actionString.add(TSLProxy.trans("@"));
                        }
                    }
                    if (!(mChatSession instanceof ChatSessionPublicGroup)) {
                        actionId.add(8);
                        actionString.add(TSLProxy.trans("Forward"));
                    }
                    actionId.add(1);
                    actionString.add(TSLProxy.trans("Delete"));
                    actionId.add(7);
                    actionString.add(TSLProxy.trans("Save to Media"));
                } else {
                    if (chatMsg.isIncoming()) {
                        if (mChatSession instanceof ChatSessionGroup || mChatSession instanceof ChatSessionPublicGroup) {
                            actionId.add(9);
                            actionString.add(TSLProxy.trans("@"));
                        }
                    }
                    actionId.add(1);
                    actionString.add(TSLProxy.trans("Delete"));
                }
                break;
            case STICKER_NEW_MSG:
                MoChatStickerNewMessage stickerMsg = (MoChatStickerNewMessage) chatMsg;
                // Copy is offered only when the sticker carries text. A text message always offers
                // Copy first.
                if (!Util.isNullOrEmpty(stickerMsg.getText())) {
                    actionId.add(0);
                    actionString.add(TSLProxy.trans("Copy"));
                }
                if (chatMsg.isIncoming()) {
                    if (mChatSession instanceof ChatSessionGroup || mChatSession instanceof ChatSessionPublicGroup) {
                        actionId.add(9);
                        actionString.add(TSLProxy.trans("@"));
                    }
                }
                if (!(mChatSession instanceof ChatSessionPublicGroup)) {
                    actionId.add(8);
                    actionString.add(TSLProxy.trans("Forward"));
                }
                actionId.add(1);
                actionString.add(TSLProxy.trans("Delete"));
                break;
            case TEXT_MESSAGE:
                actionId.add(0);
                actionString.add(TSLProxy.trans("Copy"));
                if (chatMsg.isIncoming()) {
                    if (mChatSession instanceof ChatSessionGroup || mChatSession instanceof ChatSessionPublicGroup) {
                        actionId.add(9);
                        actionString.add(TSLProxy.trans("@"));
                    }
                }
                if (!(mChatSession instanceof ChatSessionPublicGroup)) {
                    actionId.add(8);
                    actionString.add(TSLProxy.trans("Forward"));
                }
                actionId.add(1);
                actionString.add(TSLProxy.trans("Delete"));
                break;
            default:
                if (chatMsg.isIncoming()) {
                    if (mChatSession instanceof ChatSessionGroup || mChatSession instanceof ChatSessionPublicGroup) {
                        actionId.add(9);
                        actionString.add(TSLProxy.trans("@"));
                    }
                }
                if (!(mChatSession instanceof ChatSessionPublicGroup)) {
                    actionId.add(8);
                    actionString.add(TSLProxy.trans("Forward"));
                }
                actionId.add(1);
                actionString.add(TSLProxy.trans("Delete"));
                break;
        }

        // incoming messages in public group or random chat can be reported
        if ((chatMsg.getSessionType() == TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT
                || chatMsg.getSessionType() == TSessionType.SESSION_TYPE_RANDOM_CHAT)
                && chatMsg.isIncoming()) {
            actionId.add(11);
            actionString.add(TSLProxy.trans("Report"));
        }

        if (actionId.size() > 0) {
            // The label list is converted with a presized array, and the ids are unboxed one at a
            // time, because the dialog takes a String[] and an int[].
            String[] actionStringArray = new String[actionString.size()];
            int[] actionIdArray = new int[actionId.size()];
            for (int i = 0; i < actionId.size(); i++) {
                actionIdArray[i] = actionId.get(i);
            }
            MsgActionDialog.GetDialog(mContext, this, TSLProxy.trans("Select an action"), chatMsg, actionString.toArray(actionStringArray), actionIdArray).show();
        }
    }

    @Override
    protected void onAvatarImageClick(AChatMessage2 chatMsg) {
        int monetId = 0;
        if (chatMsg.isIncoming()) {
            monetId = chatMsg.getMsgOwnerMonetId();
        } else {
            monetId = Configs.GetUserId();
        }

        if (monetId == 0) {
            return;
        }

        mIChatMessageAgent.gotoProfileActivity(monetId);
    }

    // message resend
    @Override
    public void onStatusFailWarningClick(final AChatMessage2 chatMsg) {
        if (chatMsg.getMessageType() == TMessageType.VIDEO_MSG) {
            MoChatVideoMessage videoMessage = (MoChatVideoMessage) chatMsg;
            if (!chatMsg.isIncoming()) {
                chatMsg.updateResendStatus();
                VideoMessageTransferManager.getIns().uploadVideoMessageCommonAsync(videoMessage);
            }
            return;
        }
        if (!chatMsg.isIncoming() && getMsgStatusFailWarningView(chatMsg).getVisibility() == View.VISIBLE) {
            ConfirmDialog dlg = new ConfirmDialog(this, MSG_ON_CONFIRM_RESEND, 0, 0, 0, chatMsg);
            dlg.Show(mContext, TSLProxy.trans("Resend Message?"), "", TSLProxy.trans("Resend"), TSLProxy.trans("Cancel"), null);
        }
    }

    @Override
    public void handlerTask(int taskId, int resultCode, int intArg2, Object objData) {
        switch (taskId) {
            // Stop refreshes the list and then also runs the completion branch, so the list is
            // refreshed twice, and a stopped incoming voice also moves on to the next one.
            case IAudioPlayerHandler.MSG_VOICE_STOP:
                if (mIChatMessageAgent != null) {
                    mIChatMessageAgent.refreshListView();
                }
                // falls through to the voice handling
            case IAudioPlayerHandler.MSG_VOICE_COMPLETE:
                if (mIChatMessageAgent != null) {
                    mIChatMessageAgent.refreshListView();
                    if (objData != null) {
                        // After an incoming voice ends, the agent's next unread voice message
                        // after it is played, if there is one and it is not already playing. Its
                        // extra flag is set to 1 first, just as in a manual play.
                        MoChatVoiceMessage voiceMsg = (MoChatVoiceMessage) objData;
                        // play the next unread incoming voice unless it is already playing
                        if (voiceMsg.isIncoming()) {
                            MoChatVoiceMessage chatMsgVoice = mIChatMessageAgent.getNextUnReadVoiceMessage(voiceMsg.getMsgId());
                            if (chatMsgVoice != null && !AudioPlayerManager.getIns().isPlaying(chatMsgVoice.getAttachment())) {
                                ChatMessagesManager.getIns().handleMessageExtra(chatMsgVoice.getProtocolMsgId(), 1);
                                AudioPlayerManager.getIns().play(this, chatMsgVoice);
                            }
                        }
                    }
                }
                break;
            case IAudioPlayerHandler.MSG_VOICE_PLAY:
                if (mIChatMessageAgent != null) {
                    mIChatMessageAgent.refreshListView();
                }
                break;
            case MSG_ON_CONFIRM_RESEND:
                AChatMessage2 chatMsg = (AChatMessage2) objData;
                // Maps the type to a statistics label before resending. Types not listed,
                // including name cards, are logged with an empty type.
                String typeName = "";
                switch (chatMsg.getMessageType()) {
                    case IMAGE_MESSAGE:
                        typeName = "photo";
                        break;
                    case TEXT_MESSAGE:
                        typeName = "text";
                        break;
                    case VIDEO_MSG:
                        typeName = "video";
                        break;
                    case VOICE_MSG:
                        typeName = "audio";
                        break;
                    case YOUTUBE_MSG:
                        typeName = "youtube";
                        break;
                    case LOCATION_MSG:
                        typeName = "location";
                        break;
                    default:
                        break;
                }
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_RESEND_MESSAGE).putParam("type", typeName));
                ChatMessageSendManager.getIns().handleResentMessage(chatMsg);
                break;
            // Menu id 1 (Delete). The mapping here also covers name cards. Deletion is handed to
            // the agent after the event is logged.
            case 1:
                chatMsg = (AChatMessage2) objData;
                typeName = "";
                switch (chatMsg.getMessageType()) {
                    case IMAGE_MESSAGE:
                        typeName = "photo";
                        break;
                    case TEXT_MESSAGE:
                        typeName = "text";
                        break;
                    case VIDEO_MSG:
                        typeName = "video";
                        break;
                    case VOICE_MSG:
                        typeName = "audio";
                        break;
                    case YOUTUBE_MSG:
                        typeName = "youtube";
                        break;
                    case LOCATION_MSG:
                        typeName = "location";
                        break;
                    case NAME_CARD_MSG:
                        typeName = "name_card";
                        break;
                    default:
                        break;
                }
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_DELETE_MESSAGE).putParam("type", typeName));
                mIChatMessageAgent.onDeleteMessage(chatMsg);
                break;
            // Menu id 11 reports the message's sender, not the message itself.
            case 11:
                chatMsg = (AChatMessage2) objData;
                if (mIChatMessageAgent != null) {
                    mIChatMessageAgent.doReport(chatMsg.getMsgOwnerMonetId());
                }
                break;
            // Menu id 8 opens the share target first and logs the forward with its type label
            // afterwards.
            case 8:
                chatMsg = (AChatMessage2) objData;
                forwardMsg(chatMsg);
                typeName = "";
                switch (chatMsg.getMessageType()) {
                    case IMAGE_MESSAGE:
                        typeName = "photo";
                        break;
                    case TEXT_MESSAGE:
                        typeName = "text";
                        break;
                    case VIDEO_MSG:
                        typeName = "video";
                        break;
                    case VOICE_MSG:
                        typeName = "audio";
                        break;
                    case YOUTUBE_MSG:
                        typeName = "youtube";
                        break;
                    case LOCATION_MSG:
                        typeName = "location";
                        break;
                    case NAME_CARD_MSG:
                        typeName = "name_card";
                        break;
                    default:
                        break;
                }
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_FORWARD).putParam("type", typeName));
                break;
            // Menu id 9 puts "@ name " in the input box, with a trailing space so that typing can
            // continue right after the mention.
            case 9:
                chatMsg = (AChatMessage2) objData;
                String atString = TSLProxy.trans("@") + " " + getName(chatMsg) + " ";
                mIChatMessageAgent.addTextToInputBox(atString);
                break;
            // Menu id 7 copies the video file to the media gallery. Other message types are
            // ignored silently.
            case 7:
                chatMsg = (AChatMessage2) objData;
                if (chatMsg instanceof MoChatVideoMessage) {
                    CacheGallery.saveToMedia(((MoChatVideoMessage) chatMsg).mVideoFileWay);
                    CoreApp.ShowShortNote(TSLProxy.trans("Saved"));
                }
                break;
        }
    }

    /**
     * Loads every image and video message of this session. The parent's preProcessImgVideoMessages
     * turns them into viewer objects and returns the position of the tapped message by protocol
     * id. The viewer opens only for a non-negative index and a non-empty list, so a message
     * missing from the database opens nothing.
     */
    private void viewMediaMsg(AChatMessage2 chatMsg) {
        ArrayList<MediaViewObject> chatMsgList = new ArrayList<MediaViewObject>();
        List<AChatMessage2> messages = DBTableMessages.getIns().getImgVideoMessages(mChatSession);
        if (messages != null && messages.size() > 0) {
            int index = preProcessImgVideoMessages(messages, chatMsgList, chatMsg.getProtocolMsgId());
            if (index >= 0 && chatMsgList.size() > 0) {
                Intent mvIntent = new Intent(mContext, MediaViewActivity.class);
                mvIntent.putExtra("EXT_LIST_CURRENT", index);
                mvIntent.putExtra("EXT_LIST_FROM", 2);
                mvIntent.putParcelableArrayListExtra("EXT_LIST_MEDIA", chatMsgList);
                mContext.startActivity(mvIntent);
            }
        }
    }

    /**
     * Tries the main action URL first and the sub URL second. Each is launched only if
     * queryIntentActivities finds at least one default-category handler, so startActivity never
     * runs for a URI with no handler. If neither resolves, the tap does nothing.
     */
    private void startGameApp(AChatMessage2 chatMsg) {
        MoChatGameWebMessage message = (MoChatGameWebMessage) chatMsg;
        String mainUrl = message.getGameMainActionUrl();
        String subUrl = message.getGameSubActionUrl();

        if (mainUrl != null && !mainUrl.isEmpty()) {
            Uri startUri = Uri.parse(mainUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, startUri);
            PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities != null && activities.size() > 0;
            if (isIntentSafe) {
                mContext.startActivity(intent);
                return;
            }
        }

        if (subUrl != null && !subUrl.isEmpty()) {
            Uri startUri = Uri.parse(subUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, startUri);
            PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities != null && activities.size() > 0;
            if (isIntentSafe) {
                mContext.startActivity(intent);
                return;
            }
        }
    }

    /**
     * Shows the default shout bubble while the custom one loads. The view tag holds the URL last
     * requested, so rebinding with the same URL returns early without a new request. Whenever the
     * default is shown, the shout layout is reapplied.
     */
    private void showShotBubbleBackground(final AChatMessage2 stickerMsg, TUrlType type, final int msgId, final View bubbleView, String url) {
        if (Util.isNullOrEmpty(url)) {
            bubbleView.setBackgroundResource(R.drawable.bubble_sticker_shout_default);
            updateStickerShoutLayout(stickerMsg);
        } else {
            if (url.equals(bubbleView.getTag())) {
                return;
            }
            bubbleView.setBackgroundResource(R.drawable.bubble_sticker_shout_default);
            bubbleView.setTag(url);
            // A view-less ImageAware is passed so that the loader hands over a raw bitmap instead
            // of setting it on an ImageView. The width and height of 0 leave the size choice to
            // the loader, and the message id is used as the target id.
            ImageLoaderProxy.getInstance().displayImage(
                    type,
                    url,
                    new ImageAware() {
                        @Override
                        public int getWidth() {
                            return 0;
                        }

                        @Override
                        public int getHeight() {
                            return 0;
                        }

                        @Override
                        public ViewScaleType getScaleType() {
                            return ViewScaleType.FIT_INSIDE;
                        }

                        @Override
                        public View getWrappedView() {
                            return null;
                        }

                        @Override
                        public boolean isCollected() {
                            return false;
                        }

                        @Override
                        public int getId() {
                            return msgId;
                        }

                        @Override
                        public boolean setImageDrawable(Drawable drawable) {
                            return false;
                        }

                        // The loaded bitmap becomes a nine-patch background. If the bitmap is null
                        // or cannot be turned into a nine-patch, the default bubble is restored
                        // and the tag is cleared, so the next bind tries the URL again. Returning
                        // true tells the loader the image was handled.
                        @Override
                        public boolean setImageBitmap(Bitmap bitmap) {
                            if (bitmap != null) {
                                NinePatchDrawable d = BitmapUtil.getNinePatchDrawable(mContext, bitmap);
                                if (d != null) {
                                    bubbleView.setBackgroundDrawable(d);
                                    updateStickerShoutLayout(stickerMsg);
                                } else {
                                    bubbleView.setBackgroundResource(R.drawable.bubble_sticker_shout_default);
                                    updateStickerShoutLayout(stickerMsg);
                                    bubbleView.setTag(null);
                                }
                            } else {
                                bubbleView.setBackgroundResource(R.drawable.bubble_sticker_shout_default);
                                updateStickerShoutLayout(stickerMsg);
                                bubbleView.setTag(null);
                            }
                            return true;
                        }
                    },
                    0,
                    null);
        }
    }

    /**
     * A GIF already cached for this message id, and not recycled, is reused. It is paused while
     * the list scrolls and resumed otherwise. On a cache miss the view is cleared first, so a
     * recycled row never shows another message's GIF, and the decoded drawable is stored in the
     * agent's map when loading completes.
     */
    private void showGif(TUrlType imageType, final int msgId, final GifImageView imageView, String targetUrl, int loadingResId, boolean animate, int resErrorId) {
        GifDrawable gd = mIChatMessageAgent.getGifDrawableCacheMap().get(msgId);
        if (gd != null && !gd.recycled()) {
            imageView.setImageDrawable(gd);
            if (mIChatMessageAgent.isListViewScrolling()) {
                gd.moSuspend();
            } else {
                gd.moResume();
            }
        } else {
            imageView.setImageDrawable(null);
            ImageLoaderProxy.getInstance().displayGifAsync(imageType, targetUrl, imageView, loadingResId, new ImageLoaderProxy.GifLoadingListener() {
                @Override
                public void onLoadingCanceled(String imageUri, GifImageView view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, GifImageView view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, GifImageView view, GifDrawable drawable) {
                    if (view == null || drawable == null) {
                        return;
                    }

                    mIChatMessageAgent.getGifDrawableCacheMap().put(msgId, drawable);
                    if (mIChatMessageAgent.isListViewScrolling()) {
                        drawable.moSuspend();
                    } else {
                        drawable.moResume();
                    }
                }

                // Decoding happens on a background thread. Asset sets are read from the app's
                // AssetManager, and anything else uses the String constructor. An IOException is
                // printed and null is returned, which onLoadingComplete ignores.
                @Override
                public GifDrawable onInitGifInBGThread(TUrlType setType, String targetUrl) {
                    if (setType == TUrlType.EAssets) {
                        try {
                            return new GifDrawable(CoreApp.getInst().getAssets(), targetUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            return new GifDrawable(targetUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }, animate, resErrorId);
        }
    }

    private void forwardMsg(AChatMessage2 chatMsg) {
        Intent msgDetailIntent = new Intent(mContext, ShareTargetActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a share screen already on the stack instead of stacking
        // a second one. The whole message is passed as the forward payload.
        msgDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        msgDetailIntent.putExtra("FORWARD_MSG_CONTENT", chatMsg);
        mContext.startActivity(msgDetailIntent);
    }

    @Override
    protected void onCancelTranslateVideoClick(final AChatMessage2 chatMsg) {
        if (!(chatMsg instanceof MoChatVideoMessage)) {
            return;
        }
        final MoChatVideoMessage videoMessage = (MoChatVideoMessage) chatMsg;
        VideoMessageTransferManager.getIns().suspendVideoMessageTransferAsync(videoMessage, true);
    }

    /**
     * Copies the current layout params and adds a side rule and a bottom rule for both the shout
     * image and the text. The side that holds the image gets 150 dp of text padding and the rest
     * get 12 dp. At density 2.0, incoming text is padded 300 px on the left and 24 px on the other
     * sides, so the text clears the sticker image.
     */
    private void updateStickerShoutLayout(AChatMessage2 chatMsg) {
        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(mStickerNewMsgItemHolder.stickerShotImageLayout.getLayoutParams());
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(mStickerNewMsgItemHolder.stickerShotTextView.getLayoutParams());
        int pl = (int) (12 * Configs.GetScreenDensity());
        int pr = (int) (150 * Configs.GetScreenDensity());
        if (chatMsg.isIncoming()) {
            imageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mStickerNewMsgItemHolder.stickerShotTextView.setPadding(pr, pl, pl, pl);
        } else {
            imageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mStickerNewMsgItemHolder.stickerShotTextView.setPadding(pl, pl, pr, pl);
        }
        imageLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mStickerNewMsgItemHolder.stickerShotImageLayout.setLayoutParams(imageLP);
        mStickerNewMsgItemHolder.stickerShotTextView.setLayoutParams(textLP);
    }

    /**
     * Returns early when the text view was not found in the layout. The text bubble's padding is
     * mirrored compared with the media bubbles: incoming puts 24 dp on the left and 18 dp on the
     * right, outgoing the reverse, with 12 dp above and below.
     */
    private void updateTextMsgHolderFieldUI(AChatMessage2 chatMsg) {
        if (mTextMsgItemHolder.msgTextView == null) {
            return;
        }
        int pl = (int) (18 * Configs.GetScreenDensity());
        int pr = (int) (24 * Configs.GetScreenDensity());
        int pt = (int) (12 * Configs.GetScreenDensity());
        int pb = (int) (12 * Configs.GetScreenDensity());
        if (chatMsg.isIncoming()) {
            mBubbleContentView.setPadding(pr, pt, pl, pb);
        } else {
            mBubbleContentView.setPadding(pl, pt, pr, pb);
        }
    }
}
