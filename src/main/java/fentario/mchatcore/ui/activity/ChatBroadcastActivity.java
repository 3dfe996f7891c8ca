/*
 * Turns the chat input's actions into broadcast messages addressed to whichever contacts are
 * selected when each action fires. Most send methods follow one path: collect recipient ids, log
 * statistics events for the recipient count and the message type, build a message owned by a
 * MsgOwnerBroadcast with the current time and a fresh id from Configs.GetNextMsgIdToSend, then
 * pass it, or a list of messages, to startSendMessage. Voice-recording callbacks are forwarded to
 * the activity. Typing, recording, sticker-share and unblock hooks do nothing, and the page
 * reports its session type as broadcast.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.location.Location;

import java.io.File;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerChatRecentManager;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBroadcast;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.EmojiObject;
import fentario.mchatcore.model.sticker.EmotionBase;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.ui.chat.IChatPage;
import fentario.mchatcore.ui.view.ChatInputView;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Broadcast chat screen whose sending behaviour is supplied entirely by the mIChatPage adapter.
 */
public class ChatBroadcastActivity extends ChatBroadcastBaseActivity {

    /**
     * Leaves the screen unchanged when a clear is requested.
     */
    @Override
    protected void onClearUI() {

    }

    @Override
    protected IChatPage getIChatPage() {
        // Returns the same adapter instance on every call; it is created once, when the activity
        // object is constructed.
        return mIChatPage;
    }

    /**
     * Anonymous inner class bound to ChatBroadcastActivity.this, so every method works on the
     * activity's recipient selection at the moment it is called, not at construction.
     */
    private IChatPage mIChatPage = new IChatPage() {
        @Override
        public void sendText(String msg) {
            // Null or empty text is dropped before any statistics are logged or a message id is
            // taken.
            if (Util.isNullOrEmpty(msg)) {
                return;
            }
            ArrayList<Integer> tos = getSelectedIds();
            // Text logs only the recipient-count event; the other message types also log a click
            // event tagged with their type.
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT).putParam("n", tos.size()));

            // Taking the id here advances the shared outgoing id sequence, so every accepted text
            // uses up exactly one id.
            MoChatMessage builder = new MoChatTextMessage(new MsgOwnerBroadcast(tos), msg,
                    Configs.GetTextNormalColor(), (byte) 0,
                    Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

            startSendMessage(builder);
        }

        @Override
        public void sendVoice(long recordEntityId, int recordLen) {
            // A zero entity id or zero length is treated as no recording, and the method returns
            // before anything is logged.
            if (recordEntityId == 0 || recordLen == 0) {
                return;
            }
            // The voice file path is derived from the recording's entity id through CacheChat.
            String voice_file = CacheChat.getArmDataWriteFileWay(recordEntityId);
            ArrayList<Integer> tos = getSelectedIds();
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT).putParam("n", tos.size()));
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_CLICK_MESSAGE).putParam("type", "audio"));
            MoChatMessage builder = new MoChatVoiceMessage(new MsgOwnerBroadcast(tos), recordLen, voice_file,
                    Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

            startSendMessage(builder);
        }

        @Override
        public void sendPicture(ArrayList<PhotoData> photoData) {
            // Builds one image message per usable photo and sends them together as one list after
            // the loop; with an empty input list, an empty list is sent.
            ArrayList<MoChatMessage> chatMessageList = new ArrayList<MoChatMessage>();
            for (PhotoData photoData1 : photoData) {
                // Photos with no path are skipped, so three photos with one empty path give two
                // messages.
                if (Util.isNullOrEmpty(photoData1.mPhotoPath)) {
                    continue;
                }
                // Recipients and both statistics events are handled once per photo, so two photos
                // log four events.
                ArrayList<Integer> tos = getSelectedIds();

                StatisticsFactory.getLoginStatIns().addLogObject(
                        new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT).putParam("n", tos.size()));
                StatisticsFactory.getLoginStatIns().addLogObject(
                        new LogObject(IStatisticsConstant.ID_BROADCAST_CLICK_MESSAGE).putParam("type", "photo"));

                // The id is taken before the file is cached because it names the cached file and
                // is also the message's id, which keeps the two linked.
                long msgId = Configs.GetNextMsgIdToSend();

                // Reads the whole photo file into memory and stores it in the chat cache as JPEG
                // content; the message refers to the returned cache path.
                String photo_file = CacheChat.WriteChatData(String.valueOf(msgId),
                        FileUtil.readBin(new File(photoData1.mPhotoPath)),
                        FileUtil.TFileContentType.EImage_jpeg);

                MoChatMessage img_builder = new MoChatImageMessage(new MsgOwnerBroadcast(tos),
                        photo_file, "", photoData1.mImageWidth, photoData1.mImageHeight,
                        Util.getCurrentTime(), msgId);
                chatMessageList.add(img_builder);
            }
            startSendMessage(chatMessageList);
        }

        @Override
        public void sendVideo(VideoData videoData, MoChatVideoMessage.TVideoFromType videoFromType) {
            // Builds a list of recipient ids with duplicates removed, e.g. selected contacts with
            // ids 5, 7, 5 give [5, 7]; it is final because the dialog listener below reads it.
            final ArrayList<Integer> tos = new ArrayList<Integer>();
            ArrayList<MoContact> supportList = new ArrayList<MoContact>();

            for (MoContact contact : getSelectedItems()) {
                int monetId = contact.getMonetId();
                if (!tos.contains(monetId)) {
                    tos.add(monetId);
                }
            }
            // With no recipients, an alert is shown and the method returns before an id is taken
            // or statistics are logged.
            if (tos.size() <= 0) {
                CoreApp.ShowAlert(ChatBroadcastActivity.this, "", TSLProxy.trans("Oops! Video sending is not supported by the receiver's version."), null, null);
                return;
            }
            long msgId = Configs.GetNextMsgIdToSend();
            int videoSize = (int) FileUtil.getFileLength(videoData.mVideoPath);
            final MoChatVideoMessage movideomessage = new MoChatVideoMessage(
                    new MsgOwnerBroadcast(tos), "", videoData, "", videoSize, Configs.GetUserId(),
                    msgId, (short) 0, Util.getCurrentTime(), msgId, videoFromType);

            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT).putParam("n", tos.size()));
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_CLICK_MESSAGE).putParam("type", "video"));

            // When supportList has entries, their names are shown in an alert and the video is
            // sent only after the user confirms; otherwise it is sent directly.
            if (supportList.size() > 0) {
                String peerNames = "";
                for (MoContact peerItem : supportList) {
                    peerNames += peerItem.getName() + ", ";
                }
                // Removes the trailing separator, e.g. "Ann, Bo, " becomes "Ann, Bo".
                peerNames = peerNames.substring(0, peerNames.length() - ", ".length());
                String tips = TSLProxy.trans("\"%s\" couldn't receive the message because it's not supported by their version.");
                // String.format ignores arguments beyond the template's placeholders, so the app
                // name appears only if the translated text has a second placeholder.
                tips = String.format(tips, peerNames, Configs.GetAppName());

                CoreApp.ShowAlert(ChatBroadcastActivity.this, "", tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((tos.size() > 0) && (tos.size() > 0)) {
                            startSendMessage(movideomessage);
                        }
                    }
                }, null);
            } else if (tos.size() > 0) {
                startSendMessage(movideomessage);
            }
        }

        @Override
        public void sendLocation(Location location, String geoAddr, long previewbitmap) {
            // Coordinates travel as decimal strings produced by String.valueOf.
            String longitude = String.valueOf(location.getLongitude());
            String latitude = String.valueOf(location.getLatitude());
            ArrayList<Integer> tos = getSelectedIds();

            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT).putParam("n", tos.size()));
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_CLICK_MESSAGE).putParam("type", "location"));

            // Unlike the image path, this message is built in one step and sent as a single
            // object, not a list.
            MoChatLocationMessage builder = new MoChatLocationMessage(
                    new MsgOwnerBroadcast(tos),
                    geoAddr,
                    longitude, latitude,
                    null, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

            startSendMessage(builder);
        }

        @Override
        public void inputSmiley(String key) {
            // Emoji input goes into the text field instead of being sent straight away.
            getChatInput().inputSmiley(key);
        }

        @Override
        public boolean checkIsHasSender() {

            // Returns true only if at least one recipient is selected, showing a "No Recipients"
            // alert otherwise.
            boolean bHasSender = getSelectedIds().size() > 0;

            if (!bHasSender) {
                CoreApp.ShowAlert(ChatBroadcastActivity.this,
                        TSLProxy.trans("No Recipients"),
                        TSLProxy.trans("Please select at least one recipient to broadcast your message."), null,
                        null);
            }
            return bHasSender;
        }

        @Override
        public void onVoiceButtonTouchUp(boolean onButton) {
            // The ChatBroadcastActivity.this qualifier is required; an unqualified call would
            // resolve to this anonymous class's own method and recurse forever.
            ChatBroadcastActivity.this.onVoiceButtonTouchUp(onButton);
        }

        @Override
        public void onVoiceButtonTouchDown() {
            ChatBroadcastActivity.this.onVoiceButtonTouchDown();
        }

        @Override
        public void onVoiceButtonMove(boolean isVoiceButtonContains) {
            ChatBroadcastActivity.this.onVoiceButtonMove(isVoiceButtonContains);
        }

        @Override
        public void setVoiceTipsLayoutVisible(boolean bShow) {
            ChatBroadcastActivity.this.setVoiceTipsLayoutVisible(bShow);
        }

        @Override
        public void setVoiceButtonEnable(boolean bEnable) {
            // The input view is null-checked here, while the other getChatInput callers in this
            // adapter dereference it directly.
            ChatInputView inputView = getChatInput();
            if (inputView != null)
                inputView.setVoiceButtonEnable(bEnable);
        }

        @Override
        public void onRecordDurationChanged(long duration) {
            // Forwards the elapsed recording time to the activity's record-tip popup.
            mChatRecordTipPopUp.onRecordDurationChanged(duration);
        }

        @Override
        public void SendNameCard(final MoContact contact) {
            // Same de-duplicated id list as in sendVideo, e.g. ids 3, 3, 9 give [3, 9].
            final ArrayList<Integer> tos = new ArrayList<Integer>();
            ArrayList<MoContact> supportList = new ArrayList<MoContact>();
            for (MoContact contactItem : getSelectedItems()) {
                int monetId = contactItem.getMonetId();
                if (!tos.contains(monetId)) {
                    tos.add(monetId);
                }
            }

            // Statistics are logged before the empty check, so an empty selection still records n
            // = 0, unlike sendVideo, which returns first.
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT).putParam("n", tos.size()));
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_CLICK_MESSAGE).putParam("type", "name_card"));

            if (tos.size() <= 0) {
                CoreApp.ShowAlert(ChatBroadcastActivity.this,
                        "",
                        TSLProxy.trans("Oops! Name card sending is not supported by the receiver's device."), null,
                        null);
                return;
            }
            // The card is built from the chosen contact, so contact and its getMonetPeer() result
            // must be non-null here.
            final MoChatMessage builder = new MoChatNameCardMessage(
                    new MsgOwnerBroadcast(tos),
                    contact.getMonetId(),
                    contact.getName(), contact.getTagLine(),
                    contact.getMonetPeer().getAvatarUrl(),
                    Util.getCurrentTime(), Configs.GetNextMsgIdToSend()
            );
            // When supportList has entries, the card is sent only after the user confirms the
            // alert; otherwise it is sent at once.
            if (supportList.size() > 0) {
                String peerNames = "";
                for (MoContact peerItem : supportList) {
                    peerNames += peerItem.getName() + ", ";
                }
                peerNames = peerNames.substring(0, peerNames.length() - ", ".length());

                String tips = TSLProxy.trans("\"%s\" couldn't receive the message because it's not supported by their version.");
                tips = String.format(tips, peerNames, Configs.GetAppName());

                CoreApp.ShowAlert(ChatBroadcastActivity.this, "", tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((tos.size() > 0))
                            startSendMessage(builder);
                    }
                }, null);
            } else {
                startSendMessage(builder);
            }

        }

        @Override
        public boolean checkIsSupportVideo() {
            // Broadcast always reports video and name-card support, so those input options stay
            // available.
            return true;
        }

        @Override
        public boolean checkIsSupportNameCard() {
            return true;
        }

        @Override
        public void sendYoutube(YoutubeVideo youtubeVideo) {
            ArrayList<Integer> tos = getSelectedIds();
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT).putParam("n", tos.size()));
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_BROADCAST_CLICK_MESSAGE).putParam("type", "youtube"));

            // Each field of the message comes straight from youtubeVideo; the timestamp and id are
            // taken when this runs.
            MoChatMessage builder = new MoChatYoutubeMessage(
                    new MsgOwnerBroadcast(tos),
                    youtubeVideo.getTitle(), youtubeVideo.getThumbnail(), youtubeVideo.getUrl(),
                    youtubeVideo.getDuration(), youtubeVideo.getTitle(),
                    youtubeVideo.getVideoID(), youtubeVideo.getDescription(),
                    Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

            startSendMessage(builder);
        }

        @Override
        public void sendTyping(boolean on) {
        }

        @Override
        public void sendRecording(boolean on) {

        }

        @Override
        public void sendInputText() {
            // Delegates to the input view, which owns the text being sent.
            getChatInput().sendInputText();
        }

        @Override
        public void sendEmotion(EmotionBase emotion, String URLPrefixName) {
            // Stickers are added to the recent list and then sent to the selected recipients;
            // emoji are inserted into the input as unicode; other emotion types are ignored.
            if (emotion instanceof StickerObject) {
                StickerChatRecentManager.getIns().add(emotion);
                StickerObject stickerObject = (StickerObject) emotion;
                ArrayList<MoContact> peers = getSelectedItems();
                // De-duplicated recipient ids, built the same way as in sendVideo.
                ArrayList<Integer> tosMonetID = new ArrayList<Integer>();
                ArrayList<MoContact> supportList = new ArrayList<MoContact>();
                for (MoContact peerItem : peers) {
                    int monetId = peerItem.getMonetId();
                    if (!tosMonetID.contains(monetId)) {
                        tosMonetID.add(monetId);
                    }
                }

                ArrayList<MoChatMessage> builders = new ArrayList<MoChatMessage>();

                // A sticker message is built only when there is at least one recipient; otherwise
                // startSendMessage receives an empty list.
                if (tosMonetID.size() > 0) {
                    builders.add(new MoChatStickerNewMessage(
                            new MsgOwnerBroadcast(tosMonetID),
                            stickerObject,
                            stickerObject.getOriginHttpURL(), stickerObject.getBubbleHttpUrl(),
                            URLPrefixName, Util.getCurrentTime(), Configs.GetNextMsgIdToSend()
                    ));
                }

                if (supportList.size() > 0) {
                    builders.add(new MoChatStickerNewMessage(
                            new MsgOwnerBroadcast(tosMonetID),
                            stickerObject,
                            stickerObject.getOriginHttpURL(), stickerObject.getBubbleHttpUrl(),
                            URLPrefixName, Util.getCurrentTime(), Configs.GetNextMsgIdToSend()
                    ));
                }
                startSendMessage(builders);
            } else if (emotion instanceof EmojiObject) {
                // The emoji's unicode text is inserted into the input field rather than sent as
                // its own message.
                inputSmiley(((EmojiObject) emotion).getUnicode());
            }
        }

        @Override
        public void sendStickerShareMessage(String title, String origin_file_url, String background_file_url, String sticker_package_id) {

        }

        @Override
        public void unblockUser() {

        }

        @Override
        public String getLastInputText() {
            // Broadcast keeps no last-input draft, so this always returns null.
            return null;
        }

        @Override
        public byte getInputMode() {
            return 1;
        }

        @Override
        public boolean isSendSpamMsg() {
            // Broadcast messages are never marked as spam.
            return false;
        }

        @Override
        public TSessionType getSessionType() {
            // Lets shared chat code tell this page apart from other session types.
            return TSessionType.SESSION_TYPE_BROADCAST;
        }
    };
}
