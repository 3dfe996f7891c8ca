/*
 * Builds the titles, body text and ticker for chat message notifications. An abstract base keeps
 * the session type and a shortened, single-line alert. Static helpers choose between a summary, a
 * per-message preview from the subclass, or a generic translated fallback. That choice depends on
 * a packed count and the message preview setting. The count packs the number of chats into its
 * upper 16 bits and the number of messages into its lower 16 bits.
 */
package fentario.mchatcore.logic.pushnotification;

import java.io.Serializable;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.util.TSLProxy;

public abstract class BaseChatMessageNotification implements Serializable
{
    private static final long serialVersionUID = -6178451416654695957L;
    
    protected TSessionType sessionType;
    protected String alert;

    public BaseChatMessageNotification(TSessionType sessionType, String alert)
    {
        super();
        this.sessionType = sessionType;
        this.alert = alert;
        // A null alert is kept as null. Otherwise line breaks become spaces. The result is cut to
        // 35 characters plus "...", so a 50-character alert becomes 38 characters. "\r\n" is
        // replaced before "\n" so that each CRLF turns into one space, not two.
        if ( this.alert != null ) {
            this.alert = this.alert.replace("\r\n", " ");
            this.alert = this.alert.replace("\n", " ");
            if (this.alert.length() > 35) {
                this.alert = this.alert.substring(0, 35) + "...";
            }
        }
    }

    public static String getContentTitle(BaseChatMessageNotification chatNoteMsg, int msgCount)
    {
        String contentTitle;
        // The upper 16 bits hold the chat count. For msgCount = (3 << 16) | 7 = 196615 there are 3
        // chats, so the title is the multi-chat summary and the subclass is never asked.
        if ((msgCount >> 16) > 1) {
            contentTitle = String.format(TSLProxy.trans("New Messages on %s!"), Configs.GetAppName());
        }
        else if ( Configs.isMessagePreviewEnabled() && chatNoteMsg != null ) {
            contentTitle = chatNoteMsg.getSubClassContentTitle();
        }
        else {
            contentTitle = CoreApp.getInst().getString(R.string.app_name);
            contentTitle = TSLProxy.trans(contentTitle);
        }
        return contentTitle;
    }

    public static String getContentText(BaseChatMessageNotification chatNoteMsg, int msgCount)
    {
        String ContentText;
        if ((msgCount >> 16) > 1) {
            // For 196615 this gives "7 messages from 3 chats!", with the low 16 bits (7) as the
            // message count and the high bits (3) as the chat count.
            ContentText = String.format(TSLProxy.trans("%s messages from %s chats!"), "" + String.format("%d", (msgCount & 0xFFFF)), "" + String.format("%d", (msgCount >> 16)));
        }
        else if ((msgCount & 0xFFFF) > 1) {
            ContentText = String.format(TSLProxy.trans("%s new messages!"), "" + String.format("%d", (msgCount & 0xFFFF)));
        }
        else if ( Configs.isMessagePreviewEnabled() && chatNoteMsg != null ) {
            ContentText = chatNoteMsg.getSubClassContentText();
        }
        else {
            ContentText = TSLProxy.trans("You have a new message");
        }
        return ContentText;
    }
    
    public static String getTicker(BaseChatMessageNotification chatNoteMsg)
    {
        if (chatNoteMsg == null)
            return TSLProxy.trans("You have a new message");
        
        // With preview disabled this overwrites the object's own alert field. Later calls, and any
        // other reader of alert, then see the generic text too.
        if ( !Configs.isMessagePreviewEnabled() )
            chatNoteMsg.alert = TSLProxy.trans("You have a new message");
        
        return chatNoteMsg.alert;
    }

    public TSessionType getSessionType()
    {
        return this.sessionType;
    }

    protected abstract String getSubClassContentText();
    protected abstract String getSubClassContentTitle();

    public abstract ChatSessionBase getChatSession();
    public abstract long getMsgId();
}
