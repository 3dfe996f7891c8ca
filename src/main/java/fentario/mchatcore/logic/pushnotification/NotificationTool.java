/*
 * Builds and posts Android status-bar notifications for incoming chat messages and for several
 * single-alert kinds: game center, friend requests, hot events, page jumps, VIP membership, new
 * friends, public group requests and public group chats. It also cancels them again. Chat alerts
 * are folded into one summary notification: each message updates a per-session node in a shared
 * synchronized map, and the packed session and message totals drawn from that map choose between a
 * single-chat and a multi-chat view. Every post goes through notificate, which adds sound and
 * vibration at most once a minute, sets the LED and auto-cancel flags, and shows the notification
 * only when login and settings allow. Each kind uses its own fixed id as both the PendingIntent
 * request code and the notify id, so a newer post of a kind replaces the older one and the
 * matching clear method cancels it; Init must run before any post, because notificate uses the
 * stored NotificationManager without fetching it.
 */
package fentario.mchatcore.logic.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.fentario.proto.group.member.MemberFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.audio.AudioPlayerManager;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.gamecenter.GameCenterManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionBaseBuild;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPrivateBuild;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroupBuild;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChatBuild;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONObject;

public class NotificationTool
{
    /**
     * Extras key for the session type's int value; it is put on the chat click intent only when
     * the summary stands for a single session.
     */
    public static final String EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_TYPE =
            "EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_TYPE";
    /**
     * Extras key for a session id: the peer id for private and random chats, the group id for
     * group and public group chats; the public group chat alert reuses it for its group id.
     */
    public static final String EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID =
            "EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID";
    /**
     * Extras key for the boolean that tells the click receiver whether the chat summary stands for
     * one session or several.
     */
    public static final String EXT_MOCHAT_IS_ONE_CHAT = "is_one_chat";
    /**
     * Unread chat state per session, one PushChatMessageNode each, and lookups match by the key's
     * equals and hashCode. Readers copy the values or entries into a list before iterating,
     * because iterating the synchronized wrapper directly would need a lock on it.
     */
    private final static Map<ChatSessionBase, PushChatMessageNode> notifiedMsgIdList =
            Collections.synchronizedMap(new HashMap<ChatSessionBase, PushChatMessageNode>());
    /**
     * Shared manager, set by Init or lazily by the clear methods; notificate uses it without a
     * null check, so a post before Init has nothing to post through.
     */
    private static NotificationManager gNotificationManager = null;
    /**
     * Wall-clock time in milliseconds of the last post that was given sound and vibration. It is
     * reset to zero by the chat clear methods so the next chat alert can sound at once.
     */
    private static long mLastNotifyTime;
    /**
     * Runtime switch read at the start of every Update and update method; when false they return
     * before building anything.
     */
    private static boolean mIsNotificationEnable = true;



    /**
     * Must run before the first post; being static synchronized, concurrent callers still fetch
     * the system service only once.
     */
    public static synchronized void Init()
    {
        if (gNotificationManager == null)
            gNotificationManager = (NotificationManager) CoreApp.getInst().getSystemService(
                    Context.NOTIFICATION_SERVICE);
    }

    /**
     * Seeds the unread count for a session. A fresh session object of the same kind is rebuilt
     * from the given session's ids, and a node holding msgCount is stored under it, which replaces
     * any earlier node under an equal key rather than adding to its count. The stored count then
     * feeds getUnReadMessageAndSessionNumber like any other node.
     */
    public static void setGCMUnreadMsg(ChatSessionBase session, int msgCount)
    {
        ChatSessionBase tmpSession = null;
        switch (session.getSessionType())
        {
            case SESSION_TYPE_RANDOM_CHAT:
                tmpSession =
                        new ChatSessionRandomChatBuild(((ChatSessionRandomChat) session)
                                .getMonetId(), ((ChatSessionRandomChat) session).getSessionId())
                                .getChatSession();
                break;
            case SESSION_TYPE_MO_CHAT:
                tmpSession =
                        new ChatSessionPrivateBuild(((ChatSessionPrivate) session).getMonetId())
                                .getChatSession();
                break;
            case SESSION_TYPE_GROUP_CHAT:
                tmpSession =
                        new ChatSessionGroupBuild(((ChatSessionGroup) session).getGroupId())
                                .getChatSession();
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                tmpSession =
                        new ChatSessionPublicGroupBuild(((ChatSessionPublicGroup) session)
                                .getPublicGroupId()).getChatSession();
                break;
            default:
                break;
        }
        notifiedMsgIdList.put(tmpSession, new PushChatMessageNode(tmpSession, msgCount));
    }

    /**
     * Wraps one notification in a list so the list overload can handle it; clearChatNotification
     * calls this in list-view mode, with an entry that may be null.
     */
    private static void UpdateChatMessageNotification(BaseChatMessageNotification tmpChatMsgNotiBase,
            boolean isForChatMsgListView)
    {
        ArrayList<BaseChatMessageNotification> list = new ArrayList<BaseChatMessageNotification>();
        list.add(tmpChatMsgNotiBase);
        UpdateChatMessageNotification(list, isForChatMsgListView);
    }

    /**
     * Rebuilds and posts the single chat summary notification. In normal mode each incoming
     * message is merged into notifiedMsgIdList and the last list element drives the text. In
     * list-view mode the map is left untouched, only the last element is read, and the post
     * carries no ticker, sound or vibration. Example: counters of 2 and 3 in two sessions give a
     * multi-chat summary with no session extras, while a single session with 4 gives a one-chat
     * summary whose click intent names that session.
     */
    public static void UpdateChatMessageNotification(
            ArrayList<BaseChatMessageNotification> lastMsgInfoList, boolean isForChatMsgListView)
    {
        if (!isIsNotificationEnable())
        {
            return;
        }

        BaseChatMessageNotification tmpLastMessageNotification = null;
        if (!isForChatMsgListView)
        {
            for (final BaseChatMessageNotification chatMsgNotiBase : lastMsgInfoList)
            {
                if (chatMsgNotiBase != null)
                {
                    // A session already notified keeps its node and only receives the newer
                    // message; otherwise a node is created from this message and stored under its
                    // session.
                    PushChatMessageNode existingNode =
                            notifiedMsgIdList.get(chatMsgNotiBase.getChatSession());
                    if (existingNode != null)
                    {
                        existingNode.updateLastChatMessage(chatMsgNotiBase);
                    }
                    else
                    {
                        PushChatMessageNode pushChatMessageNode =
                                new PushChatMessageNode(chatMsgNotiBase.getChatSession(),
                                        chatMsgNotiBase);
                        notifiedMsgIdList.put(chatMsgNotiBase.getChatSession(), pushChatMessageNode);
                    }

                    switch (chatMsgNotiBase.getChatSession().getSessionType())
                    {
                        case SESSION_TYPE_MO_CHAT:

                            break;
                        case SESSION_TYPE_RANDOM_CHAT:

                            break;
                        case SESSION_TYPE_GROUP_CHAT:

                            break;
                        case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                            break;
                    }
                }
                // Assigned for every element, null ones included, so after the loop it holds the
                // list's last element.
                tmpLastMessageNotification = chatMsgNotiBase;
            }
        }
        else if (!lastMsgInfoList.isEmpty())
        {
            // List-view mode reads only the last element; an empty list leaves it null, which
            // leads to the branch at the end that posts without sound or vibration.
            tmpLastMessageNotification = lastMsgInfoList.get(lastMsgInfoList.size() - 1);
        }
        // Computed after the merge above, so the totals already include the messages just added.
        int unReadMessageAndSessionNumber = getUnReadMessageAndSessionNumber();
        
        boolean isOneChat = false;
		// One-chat mode needs a message to describe. With none, isOneChat stays false and the
		// session extras below are skipped, so the casts there always have a message to work on.
		if (tmpLastMessageNotification != null)
		{
			// True when at most one session has unread messages, zero included.
			isOneChat = isOneChat(unReadMessageAndSessionNumber);
		}
        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        // Every kind's click intent targets the same receiver class, so this action string is what
        // sets chat clicks apart from the other kinds.
        iNotification.setAction("fentario.android.sys.PushClient.mochat.onClick");
        iNotification.putExtra(EXT_MOCHAT_IS_ONE_CHAT, isOneChat);
        if (isOneChat)
        {
            // The session type goes in as its int value so it fits an extra; the id below is cast
            // per case, each cast matching the session kind named by that case.
            iNotification.putExtra(EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_TYPE,
                    tmpLastMessageNotification.getSessionType().getIntValue());
            switch (tmpLastMessageNotification.getSessionType())
            {
                case SESSION_TYPE_MO_CHAT:
                    iNotification.putExtra(EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID,
                            ((ChatSessionPrivate) tmpLastMessageNotification.getChatSession())
                                    .getMonetId());
                    break;
                case SESSION_TYPE_RANDOM_CHAT:
                    iNotification.putExtra(EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID,
                            ((ChatSessionRandomChat) tmpLastMessageNotification.getChatSession())
                                    .getMonetId());
                    break;
                case SESSION_TYPE_GROUP_CHAT:
                    iNotification.putExtra(EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID,
                            ((ChatSessionGroup) tmpLastMessageNotification.getChatSession())
                                    .getGroupId());
                    break;
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    iNotification.putExtra(EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID,
                            ((ChatSessionPublicGroup) tmpLastMessageNotification.getChatSession())
                                    .getPublicGroupId());
                    break;
            }
        }

        // 267269291 is the one id shared by every chat notification, used as the request code here
        // and as the notify id below. FLAG_CANCEL_CURRENT drops the previous chat PendingIntent so
        // the new extras take effect, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269291, iNotification,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        Notification builderNotification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        // Title and text come from BaseChatMessageNotification, given the last message (possibly
        // null) and the packed totals.
        builder.setContentTitle(
                BaseChatMessageNotification.getContentTitle(tmpLastMessageNotification, unReadMessageAndSessionNumber));
        builder.setContentText(
                BaseChatMessageNotification.getContentText(tmpLastMessageNotification, unReadMessageAndSessionNumber));
        // Only fresh incoming messages get a ticker; a rebuild after clearing a session updates
        // silently.
        if (!isForChatMsgListView)
            builder.setTicker(BaseChatMessageNotification.getTicker(tmpLastMessageNotification));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.chat_icon);

        // Private and random chats post as non-group alerts and use the global sound; group and
        // public group chats pass true and use the group sound. A rebuild in list-view mode passes
        // false for sound and vibration whatever the kind.
        if (tmpLastMessageNotification != null)
        {
            switch (tmpLastMessageNotification.sessionType)
            {
                case SESSION_TYPE_MO_CHAT:
                    // The peer avatar is added only in one-chat mode and only when the contact is
                    // known; otherwise the notification keeps just the small icon.
                    if (isOneChat)
                    {
                        ChatSessionPrivate chatSession =
                                (ChatSessionPrivate) tmpLastMessageNotification.getChatSession();
                        MonetPeer2 monetPeer =
                                ContactsManager.getIns().getMonetPeer(chatSession.getMonetId());
                        if (monetPeer != null)
                            setNotificationLargeIcon(builder, monetPeer.getAvatarUrl(),
                                    R.drawable.dj_default_profile_picture);
                    }
                    // Built after the large icon is set, so the icon is part of the posted
                    // notification.
                    builderNotification = builder.build();
                    notificate(builderNotification, 267269291, false, !isForChatMsgListView);
                    break;
                case SESSION_TYPE_RANDOM_CHAT:
                    if (isOneChat)
                    {
                        ChatSessionRandomChat chatSession =
                                (ChatSessionRandomChat) tmpLastMessageNotification
                                        .getChatSession();
                        MonetPeer2 monetPeer =
                                ContactsManager.getIns().getMonetPeer(chatSession.getMonetId());
                        if (monetPeer != null)
                            setNotificationLargeIcon(builder, monetPeer.getAvatarUrl(),
                                    R.drawable.dj_default_profile_picture);
                    }

                    builderNotification = builder.build();
                    notificate(builderNotification, 267269291, false, !isForChatMsgListView);
                    break;
                case SESSION_TYPE_GROUP_CHAT:
                    // Group kinds never get a large icon in the summary.
                    builderNotification = builder.build();
                    notificate(builderNotification, 267269291, true, !isForChatMsgListView);
                    break;
    			case SESSION_TYPE_PUBLIC_GROUP_CHAT:
    				builderNotification = builder.build();
                    notificate(builderNotification, 267269291, true, !isForChatMsgListView);
					break;
            }
        }
        else
        {
            // With no message to show, the summary still posts under the chat id, as a non-group
            // alert and without sound or vibration.
            notificate(builder.build(), 267269291, false, false);
        }
    }

    /**
     * Sets the large icon from an image URL, with resid handed to the loader as its default image.
     * Both sides are taken from the custom_notification_large_icon_size dimension. A null bitmap
     * leaves the builder without a large icon.
     */
    private static void setNotificationLargeIcon(NotificationCompat.Builder builder, String url,
            int resid)
    {
        int icon_size =
                (int) CoreApp.getInst().getResources()
                        .getDimension(R.dimen.custom_notification_large_icon_size);
        Bitmap bitmap =
                ImageLoaderProxy.getInstance().loadImageSync(ImageLoaderProxy.TUrlType.ENetUrl, url,
                        resid, icon_size, icon_size, Bitmap.Config.ARGB_8888);
        if (bitmap != null)
        {
            // scale the source image to the large icon size
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, icon_size, icon_size, false);
            builder.setLargeIcon(resizedBitmap);
        }
    }

    /**
     * Extras key carrying the alert text to the game center click.
     */
    public final static String EXT_GAME_CENTER_ALERT_STR = "EXT_GAME_CENTER_ALERT_STR";

    /**
     * Posts the game center alert under its own id 267269294 and then tells GameCenterManager
     * about the new item; that call runs even when notificate ends up not showing the alert.
     */
    public static void UpdateGameCenterNotification(String alert)
    {
        if (!isIsNotificationEnable())
        {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(TSLProxy.trans("Game Center"));
        builder.setContentText(alert);
        builder.setTicker(alert);
        builder.setSmallIcon(R.drawable.chat_icon);

        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.gaem.center.onClick");
        iNotification.putExtra(EXT_GAME_CENTER_ALERT_STR, alert);
        PendingIntent pendingIntent =
                PendingIntent
                        .getBroadcast(CoreApp.getInst(), 267269294,
                                iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                        | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        // The two-argument notificate treats the alert as non-group and allows sound and
        // vibration, still subject to the one-minute limit.
        notificate(builderNotification, 267269294);

        GameCenterManager.getInst().notifyNewGameCenter();
    }

    /**
     * Posts a friend request alert under id 267269298; its click intent carries only the action,
     * with no extras.
     */
    public static void UpdateFriendRequestNotification(String alert)
    {
        if (!isIsNotificationEnable())
        {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(TSLProxy.trans("Friend Request"));
        builder.setContentText(alert);
        builder.setTicker(alert);
        builder.setSmallIcon(R.drawable.chat_icon);

        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.friendrequest.onClick");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269298,
                        iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        notificate(builderNotification, 267269298);
    }

    public final static String EXT_HOT_EVENTS_ALERT_STR = "EXT_HOT_EVENTS_ALERT_STR";

    /**
     * Posts a hot events alert whose title follows the app language: en or us picks title_en, ar
     * picks title_ar, and any other or null language keeps the translated default. The comparison
     * ignores case, so AR also picks title_ar.
     */
    public static void UpdateHotEventsNotification(String alert, JSONObject event)
    {
        if (!isIsNotificationEnable())
        {
            return;
        }

        // Both JSON fallbacks equal the translated default, so a missing title key gives the
        // default in any language.
        String title_en = event.optString("title_en", TSLProxy.trans("Hot Events"));
        String title_ar = event.optString("title_ar", TSLProxy.trans("Hot Events"));
        String showTitle = TSLProxy.trans("Hot Events");
        String lang = Configs.GetLanguage().getLanguage();
        if ((lang != null) && (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("us")))
        {
            showTitle = title_en;
        }
        else if ((lang != null) && (lang.equalsIgnoreCase("ar")))
        {
            showTitle = title_ar;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(showTitle);
        builder.setContentText(alert);
        builder.setTicker(alert);
        builder.setSmallIcon(R.drawable.chat_icon);

        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.hot.events.onClick");
        iNotification.putExtra(EXT_HOT_EVENTS_ALERT_STR, alert);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269295,
                        iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        notificate(builderNotification, 267269295);

        // save this push message
        SystemConfigManager.getIns().updateHotEventsJsonData(event);
    }

    /**
     * Extras keys for the page-jump alert text, the target activity name, the sender marker and
     * the VIP alert text.
     */
    public final static String EXT_ALERT_STR = "EXT_ALERT_STR";
    public final static String EXT_ACTIVITY_NAME = "EXT_ACTIVITY_NAME";
    public final static String EXT_JUMP_SENDER = "EXT_JUMP_SENDER";
    public final static String EXT_VIP_MEMBERSHIP_ALERT_STR = "EXT_VIP_MEMBERSHIP_ALERT_STR";

    /**
     * Posts an alert that opens a named app page on click. Test messages always target
     * MainActivitySP. Other messages use the event's pagename and fall back to MainActivitySP when
     * the key is missing or empty. The title follows the same language rule as hot events.
     */
    public static void UpdateJumpToAppPageNotification(String alert, JSONObject event,
            boolean isTestMessage)
    {
        if (!isIsNotificationEnable())
        {
            return;
        }

        String title_en = event.optString("title_en", TSLProxy.trans("Alert"));
        String title_ar = event.optString("title_ar", TSLProxy.trans("Alert"));
        String showTitle = TSLProxy.trans("Alert");
        String lang = Configs.GetLanguage().getLanguage();
        if ((lang != null) && (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("us")))
        {
            showTitle = title_en;
        }
        else if ((lang != null) && (lang.equalsIgnoreCase("ar")))
        {
            showTitle = title_ar;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(showTitle);
        builder.setContentText(alert);
        builder.setTicker(alert);
        builder.setSmallIcon(R.drawable.chat_icon);

        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.jumptoapppage.onClick");
        iNotification.putExtra(EXT_ALERT_STR, alert);
        String pageName = "";
        if (isTestMessage)
        {
            pageName = "fentario.mchatcore.ui.main.MainActivitySP";
        }
        else
        {
            pageName = event.optString("pagename", "fentario.mchatcore.ui.main.MainActivitySP");
            // optString gives the fallback only for a missing or null key, so an empty string
            // needs this separate check.
            if (pageName.equals(""))
            {
                pageName = "fentario.mchatcore.ui.main.MainActivitySP";
            }
        }
        iNotification.putExtra(EXT_ACTIVITY_NAME, pageName);
        // marks the click as the app's own: SplashActivity opens the page only for this PendingIntent
        iNotification.putExtra(EXT_JUMP_SENDER, PendingIntent.getBroadcast(CoreApp.getInst(), 0,
                new Intent(CoreApp.getInst(), PushClient.class), PendingIntent.FLAG_IMMUTABLE));
        // The alert's request code 267269297 is also its notify id, matching the id that
        // clearJumpToAppPageNotification cancels.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269297,
                        iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        notificate(builderNotification, 267269297);
    }

    /**
     * Posts a VIP membership alert under id 267269300 and passes its text to the click receiver.
     */
    public static void UpdateVipMembershipNotification(String alert)
    {
        if (!isIsNotificationEnable())
        {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(TSLProxy.trans("Shabik VIP Membership"));
        builder.setContentText(alert);
        builder.setTicker(alert);
        builder.setSmallIcon(R.drawable.chat_icon);

        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.vip.membership.onClick");
        iNotification.putExtra(EXT_VIP_MEMBERSHIP_ALERT_STR, alert);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269300,
                        iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        notificate(builderNotification, 267269300);
    }

    /**
     * Posts a new-friends alert whose title and body come from the event's title and content keys,
     * with translated defaults when a key is missing; the body also serves as the ticker.
     */
    public static void UpdateNewFriendJoinNotification(JSONObject event)
    {
        if (!isIsNotificationEnable())
        {
            return;
        }

        String title = event.optString("title", TSLProxy.trans("New Friends on Shabik!"));
        String content = event.optString("content", TSLProxy.trans("New Friends joined Shabik. Check it out!"));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setSmallIcon(R.drawable.chat_icon);

        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.new_friend.join.onClick");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269301,
                iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        notificate(builderNotification, 267269301);
    }
    
	/**
	 * Posts a public group request alert under id 267269302, with the group's name as the title
	 * and its icon as the large icon; a null group posts nothing.
	 */
	public static void updatePublicGroupRequestNotification(MoPublicGroup publicGroup,
			String notificationContent) {
        if (!isIsNotificationEnable())
        {
            return;
        }
        if (publicGroup == null)
        {
        	return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(publicGroup.getName());
        builder.setContentText(notificationContent);
        builder.setTicker(notificationContent);
        builder.setSmallIcon(R.drawable.chat_icon);

        // The icon is loaded before build is called, so it is part of the built notification.
        setNotificationLargeIcon(builder, publicGroup.getIcon(),
                R.drawable.dj_default_profile_picture);
        
        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.public_group.request.onClick");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269302,
                        iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        notificate(builderNotification, 267269302);

	}

	/**
	 * Posts a public group chat alert only when the member flag for the group is RECEIVE_MSG; any
	 * other flag, or a null group, returns silently. Unlike chat sessions it bypasses
	 * notifiedMsgIdList and the chat summary, and uses its own id 267269303.
	 */
	public static void updatePublicGroupChatNotification(MoPublicGroup publicGroup,
			String notificationContent) {
		
        if (!isIsNotificationEnable())
        {
            return;
        }
        
        if ((publicGroup == null) ||
        	(publicGroup.getMemberFlag() != MemberFlag.RECEIVE_MSG))
        {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CoreApp.getInst());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(publicGroup.getName());
        builder.setContentText(notificationContent);
        builder.setTicker(notificationContent);
        builder.setSmallIcon(R.drawable.chat_icon);

        setNotificationLargeIcon(builder, publicGroup.getIcon(),
                R.drawable.dj_default_profile_picture);
        
        // for open the app while the notification is clicked
        Intent iNotification = new Intent(CoreApp.getInst(), PushClient.class);
        iNotification.setAction("fentario.android.sys.PushClient.public_group.chat.onClick");
        // The group id goes under the same session-id key that the chat summary uses.
        iNotification.putExtra(NotificationTool.EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID, publicGroup.getGroupId());
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(CoreApp.getInst(), 267269303,
                        iNotification, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        Notification builderNotification = builder.build();
        notificate(builderNotification, 267269303);
		
	}    

    /**
     * Posts a non-group alert with sound and vibration allowed, subject to the one-minute limit.
     */
    private synchronized static void notificate(Notification notification, int notificationNo)
    {
    	notificate(notification, notificationNo,false, true);
    }
    
    /**
     * Adds sound and vibration only when at least 60000 ms have passed since the last such post
     * and the caller allows them. Example: a post at 0 s sounds, one at 30 s is silent, and one at
     * 61 s sounds again. Sound is skipped while AudioPlayerManager is playing or when sound is off
     * in Configs; vibration depends only on its own setting. Silent posts leave the clock alone,
     * so they never push back the next sound.
     */
    private synchronized static void notificate(Notification notification, int notificationNo,boolean isGroupNotification,
            boolean bIsSoundVibrationAllowed)
    {
        if (System.currentTimeMillis() - mLastNotifyTime >= 60 * 1000 && bIsSoundVibrationAllowed)
        {
            // Set before the sound checks, so the minute restarts even when audio playback or the
            // settings end up adding nothing.
            mLastNotifyTime = System.currentTimeMillis();
            if (!AudioPlayerManager.getIns().isPlaying())
            {
                if (Configs.IsSoundEnabled())
                {
                	if (isGroupNotification)
                	{
                		
                		// Group alerts use the group sound setting. A null or empty path falls
                		// back to the bundled alert sound, addressed as an android.resource URI
                		// built from the package name and the resource id.
                		String groupChatSoundUri = SharedPreferencesFactory.getGroupSoundPath(CoreApp
                                .getInst(), null);
                        if (Util.isNullOrEmpty(groupChatSoundUri))
                        {
                            notification.sound =
                                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                            + CoreApp.getInst().getPackageName() + "/"
                                            + R.raw.alert);
                        }
                        else
                        {
                            notification.sound = Uri.parse(groupChatSoundUri);
                        }                		
                		
                	}
                	else
                	{
                        // Non-group alerts use the global sound setting, with the same fallback to
                        // the bundled alert.
                        String globalSoundUri = SharedPreferencesFactory.getGlobalSoundPath(
                                CoreApp.getInst(), null);
                        if (Util.isNullOrEmpty(globalSoundUri))
                        {
                            notification.sound =
                                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                            + CoreApp.getInst().getPackageName() + "/"
                                            + R.raw.alert);
                        }
                        else
                        {
                            notification.sound = Uri.parse(globalSoundUri);
                        }
                	}
                }
            }

            if (Configs.IsVibrationEnabled())
            {
                // Pattern in milliseconds: wait 100, vibrate 200, then stay off 150.
                notification.vibrate = new long[] { 100, 200, 150 };
            }
        }
        // Auto-cancel and the LED settings apply on every post, whether or not sound and vibration
        // were added; the flags are ORed into any flags the builder already set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.ledOffMS = 0;
        notification.ledOnMS = 1;
        notification.ledARGB = 0xffc4e9f9;
        // Final gate: the post is dropped unless auto-login is on, a user id above zero is stored
        // and notifications are enabled in Configs. The state set above, the throttle time
        // included, is already updated by then.
        if (isShowNotification())
            gNotificationManager.notify(notificationNo, notification);
    }

    /**
     * Reads persisted settings, separate from mIsNotificationEnable, which is a runtime switch
     * checked earlier by the Update methods.
     */
    private static boolean isShowNotification()
    {
        return Configs.IsAutoLoginEnabled() && Configs.GetUserId() > 0
                && Configs.isNotificationEnabled();
    }

    /**
     * Clears the chat state first, then cancels every notification this app has shown, not only
     * the ids used in this class.
     */
    public static void clearAllNotification()
    {
        clearAllChatNotification();
        // The manager is fetched lazily under a lock so that a clear still works when Init has not
        // run.
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancelAll();
    }

    /**
     * Empties notifiedMsgIdList and resets unread counters. For each session with a positive
     * counter, a builder of the matching kind is made with its unread counter set to 0, and all of
     * them go to ChatSessionManager in one batch; sessions with a zero counter need no update. It
     * then cancels the chat summary and resets the throttle so the next chat alert may sound.
     */
    public static void clearAllChatNotification()
    {
        ArrayList<ChatSessionBaseBuild> sessionList = new ArrayList<ChatSessionBaseBuild>();
        // reset the unread GCM message counter of every notified session
        for (final Map.Entry<ChatSessionBase, PushChatMessageNode> pair : new ArrayList<Map.Entry<ChatSessionBase, PushChatMessageNode>>(
                notifiedMsgIdList.entrySet()))
        {
        	// The loop walks a copied list of entries, so the synchronized map is never iterated
        	// directly.
        	ChatSessionBase session = pair.getKey();
            switch (session.getSessionType())
            {
                case SESSION_TYPE_MO_CHAT:
                    if (pair.getValue().getMsgCounter() > 0)
                    {
                        int monetId = ((ChatSessionPrivate)session).getMonetId();
                        ChatSessionPrivateBuild chatSessionPrivateBuild =
                                new ChatSessionPrivateBuild(monetId);
                        chatSessionPrivateBuild.setUnreadGcmMsgCounter(0);
                        sessionList.add(chatSessionPrivateBuild);
                    }
                    break;
                case SESSION_TYPE_RANDOM_CHAT:
                    if (pair.getValue().getMsgCounter() > 0)
                    {
                        ChatSessionRandomChat chatSession =
                                (ChatSessionRandomChat) session;
                        int monetId = chatSession.getMonetId();
                        // Random chats are identified by peer id and session id together, so both
                        // go into the builder.
                        ChatSessionRandomChatBuild chatSessionRandomChatBuild =
                                new ChatSessionRandomChatBuild(monetId,
                                        chatSession.getSessionId().longValue());
                        chatSessionRandomChatBuild.setUnreadGcmMsgCounter(0);
                        sessionList.add(chatSessionRandomChatBuild);

                    }
                    break;
                case SESSION_TYPE_GROUP_CHAT:
                    if (pair.getValue().getMsgCounter() > 0)
                    {
                        long groupId = ((ChatSessionGroup)session).getGroupId();
                        ChatSessionGroupBuild chatSessionGroupBuild = new ChatSessionGroupBuild(groupId);
                        chatSessionGroupBuild.setUnreadGcmMsgCounter(0);
                        sessionList.add(chatSessionGroupBuild);
                    }
                    break;
    			case SESSION_TYPE_PUBLIC_GROUP_CHAT:
    				if (pair.getValue().getMsgCounter() > 0)
                    {
    					int groupId = ((ChatSessionPublicGroup)session).getPublicGroupId();
                		ChatSessionPublicGroupBuild chatSessionPublicGroupBuild = new ChatSessionPublicGroupBuild(groupId);
                		chatSessionPublicGroupBuild.setUnreadGcmMsgCounter(0);
                        sessionList.add(chatSessionPublicGroupBuild);
                    }
    				break;
                default:
                    break;
            }
        }
        // Cleared before the batch update, so getUnReadMessageAndSessionNumber reads zero totals
        // from here on.
        notifiedMsgIdList.clear();
        // An empty batch skips the ChatSessionManager call.
        if (sessionList.size() > 0)
        {
            ChatSessionManager.getInst().handleOnAddOrUpdateLocalChatSession(sessionList, false);
        }
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        // Only the shared chat id is cancelled; alerts of the other kinds stay.
        gNotificationManager.cancel(267269291);

        mLastNotifyTime = 0;
    }

    /**
     * Drops one session from the unread state and redraws the summary for the sessions left. The
     * casts only pick a type for remove; the lookup still goes by the key's equals and hashCode.
     * If any session with messages remains, the summary is rebuilt in list-view mode, so it
     * updates without ticker, sound or vibration; otherwise the chat notification is cancelled.
     */
    public static void clearChatNotification(ChatSessionBase session)
    {
        switch (session.getSessionType())
        {
            case SESSION_TYPE_MO_CHAT:
                notifiedMsgIdList.remove((ChatSessionPrivate) session);
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat chatSession = (ChatSessionRandomChat) session;
                notifiedMsgIdList.remove(chatSession);
                break;
            case SESSION_TYPE_GROUP_CHAT:
                notifiedMsgIdList.remove((ChatSessionGroup) session);
                break;
    		case SESSION_TYPE_PUBLIC_GROUP_CHAT:
    			notifiedMsgIdList.remove((ChatSessionPublicGroup) session);
    			break;
        }

        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }

        // Reset on every such clear so the next new message can sound at once.
        mLastNotifyTime = 0;
        int unReadMessageAndSessionNumber = getUnReadMessageAndSessionNumber();
        // The low 16 bits hold the message total. Example: two sessions with 3 and 2 messages give
        // 0x20005; masking yields 5 messages, and shifting by 16 yields 2 sessions.
        int numberOfUnReadMessage = (0xFFFF & unReadMessageAndSessionNumber);
        // Both totals must be above zero for a notification to be kept.
        if ((unReadMessageAndSessionNumber >> 16) > 0 && numberOfUnReadMessage > 0)
        {
            BaseChatMessageNotification tmpChatMsgNotiBase = null;
            ArrayList<PushChatMessageNode> lastMsgInfoList =
                    new ArrayList<PushChatMessageNode>(notifiedMsgIdList.values());
            // The size counts every remaining node, those with a zero counter included. Only with
            // exactly one node is its last message passed on; otherwise null is passed, which
            // sends UpdateChatMessageNotification down its no-message branch.
            if (lastMsgInfoList.size() == 1)
                tmpChatMsgNotiBase = lastMsgInfoList.get(0).getLastChatMessageNotification();

            UpdateChatMessageNotification(tmpChatMsgNotiBase, true);
        }
        else
        {
            gNotificationManager.cancel(267269291);
        }
    }
    
    /**
     * Each clear method fetches the manager if needed and cancels only its own kind's id, which is
     * the id the matching Update method posts under.
     */
    public static void clearFriendRequestNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269298);
    }
    
    public static void clearNewGameCenterNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269294);
    }
    
    public static void clearNewFriendJoinNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269301);
    }
    
    public static void clearHotEventsNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269295);
    }
    
    public static void clearJumpToAppPageNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269297);
    }
    
    public static void clearVIPMemeberShipNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269300);
    }
    
    public static void clearPublicGroupRequestNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269302);
    }

    public static void clearPublicGroupChatNotification()
    {
        synchronized (NotificationManager.class)
        {
            if (gNotificationManager == null)
                gNotificationManager =
                        (NotificationManager) CoreApp.getInst().getSystemService(
                                Context.NOTIFICATION_SERVICE);
        }
        gNotificationManager.cancel(267269303);
    }
    
    // session count in the high 16 bits, message count in the low 16 bits
    private static int getUnReadMessageAndSessionNumber()
    {
        int numberOfMessage = 0;
        int numberOfSession = 0;
        // Nodes are copied out of the map before iterating; a node whose counter is zero or below
        // counts as neither a session nor messages.
        for (PushChatMessageNode pushChatMessageNode : new ArrayList<PushChatMessageNode>(
                notifiedMsgIdList.values()))
        {
            int msgCounter = pushChatMessageNode.getMsgCounter();
            if (msgCounter > 0)
            {
                numberOfMessage += msgCounter;
                numberOfSession++;
            }
        }
        // Packs the totals as sessions shifted left 16 bits, ORed with messages. A message total
        // of 65536 or more would carry into the session bits.
        return (numberOfSession << 16) | numberOfMessage;
    }

    public static boolean isIsNotificationEnable()
    {
        return mIsNotificationEnable;
    }

    /**
     * Leaves notifications already shown in place; it only stops later Update calls from posting.
     */
    public static void setIsNotificationEnable(boolean isNotificationEnable)
    {
        NotificationTool.mIsNotificationEnable = isNotificationEnable;
    }

    /**
     * Takes the packed value from getUnReadMessageAndSessionNumber. A session count of 0 or 1
     * gives true, so an empty map counts as one chat. Example: 0x20005 shifts to 2 and gives
     * false.
     */
    public static boolean isOneChat(int unReadMessageAndSessionNumber)
    {
        return ((unReadMessageAndSessionNumber >> 16) <= 1);
    }

}
