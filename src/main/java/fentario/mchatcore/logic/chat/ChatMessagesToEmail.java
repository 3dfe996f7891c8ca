/*
 * Exports a list of chat messages by email: writes one text line per message to a temporary text
 * file, collects attachment paths from voice, video and image messages, then opens a chooser with
 * a multi-send intent carrying the text file and, if asked, the attachments as FileProvider URIs.
 * The two private helpers pick text and attachment by the message's subclass, and doSendEmail is
 * the only entry point. A message with empty text adds no line, but its attachment is still
 * collected.
 */
package fentario.mchatcore.logic.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheTemp;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.MoChatStickerMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.FentarioFileHandle;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

public final class ChatMessagesToEmail {


    /**
     * Most types give their description; voice appends the formatted duration, YouTube the URL and
     * location a maps link. Any other type yields "", which doSendEmail writes as no line.
     */
    private static String chatMessageToText(AChatMessage2 m) {
        if (m instanceof MoChatTextMessage) {
            MoChatTextMessage textMsg = (MoChatTextMessage) m;
            return textMsg.getDescription();
        }

        if (m instanceof MoChatVoiceMessage) {
            MoChatVoiceMessage voiceMsg = (MoChatVoiceMessage) m;
            // "%s%s" joins the two parts with no separator.
            return String.format("%s%s", voiceMsg.getDescription(), TimeUtil.getFormatTimeWithMS(voiceMsg.GetDuration()));
        }

        if (m instanceof MoChatVideoMessage) {
            MoChatVideoMessage videoMsg = (MoChatVideoMessage) m;
            return videoMsg.getDescription();
        }

        if (m instanceof MoChatImageMessage) {
            MoChatImageMessage imageMsg = (MoChatImageMessage) m;
            return imageMsg.getDescription();
        }

        if (m instanceof MoChatYoutubeMessage) {
            MoChatYoutubeMessage youTubeMsg = (MoChatYoutubeMessage) m;
            return String.format("%s%s", youTubeMsg.getDescription(), youTubeMsg.GetUrl());
        }

        if (m instanceof MoChatLocationMessage) {
            MoChatLocationMessage locMsg = (MoChatLocationMessage) m;
            // build google map link
            String gmStr = String.format("http://maps.google.com/?q=%s,%s", locMsg.GetLatitude(), locMsg.GetLongitude());
            // The maps link carries latitude then longitude, comma-separated, as its query, right
            // after the description.
            return String.format("%s%s", locMsg.getDescription(), gmStr);
        }

        if (m instanceof MoChatNameCardMessage) {
            MoChatNameCardMessage ctcMsg = (MoChatNameCardMessage) m;
            return ctcMsg.getDescription();
        }
        if (m instanceof MoChatStickerMessage) {
            MoChatStickerMessage stkMsg = (MoChatStickerMessage) m;
            return stkMsg.getDescription();
        }
        if (m instanceof MoChatStickerNewMessage) {
            MoChatStickerNewMessage stkNewMsg = (MoChatStickerNewMessage) m;
            return stkNewMsg.getDescription();
        }

        if (m instanceof MoChatStickerShareMessage) {
            MoChatStickerShareMessage stkShareMsg = (MoChatStickerShareMessage) m;
            return stkShareMsg.getDescription();
        }

        return "";
    }

    /**
     * Gives a file path only for voice, video and image messages; doSendEmail keeps a path only
     * when FileUtil.isFileExist reports it exists.
     */
    private static String getMessageAppendFile(AChatMessage2 m) {
        if (m instanceof MoChatTextMessage) {
            return "";
        }

        if (m instanceof MoChatVoiceMessage) {
            MoChatVoiceMessage voiceMsg = (MoChatVoiceMessage) m;
            return voiceMsg.getAttachment();
        }

        if (m instanceof MoChatVideoMessage) {
            MoChatVideoMessage videoMsg = (MoChatVideoMessage) m;
            return videoMsg.mVideoFileWay;
        }

        if (m instanceof MoChatImageMessage) {
            MoChatImageMessage imageMsg = (MoChatImageMessage) m;
            return imageMsg.getAttachment();
        }

        if (m instanceof MoChatYoutubeMessage) {
            return "";
        }

        if (m instanceof MoChatLocationMessage) {
            return "";// no attachments
        }

        if (m instanceof MoChatNameCardMessage) {
            return "";// no attachments
        }
        if (m instanceof MoChatStickerMessage) {
            return "";// no attachments
        }
        if (m instanceof MoChatStickerNewMessage) {
            return "";// no attachments
        }
        if (m instanceof MoChatStickerShareMessage) {
            return "";// no attachments
        }
        return "";// no attachments
    }

    /**
     * friendName must be non-null, as it is trimmed; hasAttachFiles only decides whether collected
     * files are sent, as they are collected either way.
     */
    public static void doSendEmail(Context ctx, String friendName, List<AChatMessage2> msgList, boolean hasAttachFiles) {

        // The subject is built before friendName is trimmed and changed below, so it keeps the
        // name as given.
        String emailSubject = String.format(TSLProxy.trans("%s Chat with %s"), Configs.GetAppName(), friendName);

        // 使用正则表达式
        String emailTxtFileName = null;
        // Example: " Ann Lee " becomes "Ann_Lee".
        friendName = friendName.trim().replace(' ', '_');
        // The name must be one or more characters, none of / \ < > * ? | or a double quote; an
        // empty name or one with such a character falls back to the file name without it.
        if (friendName.matches("[^/\\\\<>*?|\"]+")) {
            emailTxtFileName = String.format(TSLProxy.trans("%sChatWith_%s.txt"), Configs.GetAppName(), friendName);
        } else {
            emailTxtFileName = String.format(TSLProxy.trans("%sChatWith.txt"), Configs.GetAppName());
        }

        String emailBody = String.format(TSLProxy.trans("Chat history is attached as \"%s\" file to this email."), emailTxtFileName);

        String emailTxtFileFullPath = CacheTemp.getNewWriteDataFolder() + emailTxtFileName;

        // An earlier export with the same name is removed before the new transcript is written.
        if (FileUtil.isFileExist(emailTxtFileFullPath)) {
            FileUtil.deleteFileOrFolder(emailTxtFileFullPath);
        }

        ArrayList<String> attachFiles = new ArrayList<String>();

        FentarioFileHandle mfh = new FentarioFileHandle(emailTxtFileFullPath, false);

        String msgText;
        String sender;
        for (AChatMessage2 m : msgList) {
            // Incoming messages are labelled with ContactsManager's display name for the owner id,
            // outgoing ones with the translated "Me".
            if (m.isIncoming())
                sender = ContactsManager.getIns().getDisplayName(m.getMsgOwnerMonetId(), "null");
            else
                sender = TSLProxy.trans("Me");
            // some message may not support the "Export" functionality
            msgText = chatMessageToText(m);
            // Each line reads "time, sender: text" ended by CRLF.
            if (!Util.isNullOrEmpty(msgText))
                mfh.appendString(String.format("%s, %s: %s\r\n", TimeUtil.getMessageEmailDisplayTime(m.getTime()), sender, msgText));

            // Checked apart from the text, so a message with no exportable text can still add its
            // file.
            String f = getMessageAppendFile(m);
            if (FileUtil.isFileExist(f))
                attachFiles.add(f);
        }

        mfh.close();

        // Multi-send is used because EXTRA_STREAM carries a list of URIs; the empty To and CC
        // arrays leave the recipients to the user.
        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        email.putExtra(Intent.EXTRA_CC, new String[]{});
        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(Intent.EXTRA_TEXT, emailBody);
        // Lets the app that receives the intent open the content URIs.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ArrayList<Uri> uriList = new ArrayList<Uri>();

        // Unlike the attachments below, a failure here is not caught, so it ends the method before
        // any chooser opens.
        Uri u = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(emailTxtFileFullPath));
        uriList.add(u);

        // With hasAttachFiles false only the transcript is sent.
        if (hasAttachFiles) {
            for (String f : attachFiles) {
                // A file outside the FileProvider's folders, such as a gallery video on a removable
                // card, cannot be shared and is left out like a missing one.
                try {
                    u = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(f));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                uriList.add(u);
            }
        }

        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

        ctx.startActivity(Intent.createChooser(email, "Send mail"));
    }
}
