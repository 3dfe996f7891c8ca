/*
 * Receives GCM push traffic for the app. Start runs run() on a new thread to register through
 * MoGCMNotification. handlePushResult parses each push payload as JSON, and UpdateNotification
 * dispatches it by its "type" field to heartbeat pings, NotificationTool notifications or other
 * managers. As a BroadcastReceiver, onReceive forwards the received intent's extras and action to
 * a splash activity, choosing the notification splash only when the chat-ready flag and
 * CoreApp.IsReady both hold. gExpectTriggerAt gates Start so registration launches again only
 * after recTriggerAt lowers it, and OnSystemReady replays the JSON packages held in
 * mDelayedPackage.
 */
package fentario.mchatcore.logic.pushnotification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gcm.MoGCMNotification;

import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.PowerProxy;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.ui.activity.SplashActivity;
import fentario.mchatcore.ui.activity.SplashForNotificationActivity;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.OneToManyHashMap;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONObject;

public class PushClient extends BroadcastReceiver implements Runnable, IOnReadyListener
{
	private static final String LOG_TAG = "[PUSHCLIENT]";

	/**
	 * Static bit set of FLAG_*_READY values, ORed in by ReportIMReady and never cleared in this
	 * class; bit 1 decides which splash activity onReceive opens.
	 */
	private static byte gReadyFlags;
	public static final byte FLAG_MO_CHAT_READY = 1;
	/**
	 * Earliest elapsedRealtime at which Start may launch registration; the initial Long.MIN_VALUE
	 * lets the first Start pass.
	 */
	protected volatile long gExpectTriggerAt = Long.MIN_VALUE;

	private MoGCMNotification mMoGCMNotification = new MoGCMNotification();

	/**
	 * Push packages grouped under Integer keys; postDelayedPackage replays every stored list and
	 * then empties the map.
	 */
	private OneToManyHashMap < Integer, JSONObject > mDelayedPackage  = new OneToManyHashMap < Integer, JSONObject >();

	
	private static PushClient gInstance;
	
	public static synchronized PushClient getInstance()
	{
		if (gInstance == null)
			gInstance = new PushClient();
		return gInstance;
	}
	
	/**
	 * 启动新线程,向google请求推送服务
	 */
	public synchronized void Start()
	{
		// At Long.MIN_VALUE any clock reading passes. Setting Long.MAX_VALUE before the thread
		// starts makes every later Start fail, because elapsedRealtime cannot reach it, until
		// recTriggerAt sets a smaller time. Example: after recTriggerAt(60000), a Start at
		// elapsedRealtime 59999 does nothing and one at 60000 registers again.
		if (IsValid(SystemClock.elapsedRealtime())) 
		{
			Thread thr = new Thread(getInstance());
			recTriggerAt(Long.MAX_VALUE);
			thr.start();
		}
	}

	/**
	 * IM ready的时候可以调用. refer to PushClient.FlAG_*_READY
	 * 
	 * @param readyFlags
	 */
	public synchronized void ReportIMReady(byte readyFlags)
	{
		gReadyFlags |= readyFlags;
	}
	
	
	
	/*************************************************************************************
	 * 判定是否有发生SenderId 修改
	 * @param senderId
	 *************************************************************************************/
	public synchronized void OnSenderIDUpdated(String senderId) 
	{
		//只有当SenderId不是正式环境下的ID,才强制unregister
		if (senderId != null && !senderId.equals("YOUR_GCM_SENDER_ID"))
		{
			// Any non-null id other than that literal drops the current registration; a null id or
			// the literal itself leaves the registration in place.
			MoLog.i(LOG_TAG, "SIC");
			UnregisterGCM();
		}
	}
	
	/**
	 * @param triggerAt
	 *            期望被触发的时间
	 */
	public synchronized void recTriggerAt(long triggerAt)
	{
		gExpectTriggerAt = triggerAt;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		{
			// Masking with FLAG_MO_CHAT_READY tests bit 1 only: flags of 0 or 2 give 0, so the
			// plain SplashActivity is opened instead.
			if ((FLAG_MO_CHAT_READY == (gReadyFlags & FLAG_MO_CHAT_READY))
					&& CoreApp.IsReady()) {
				Intent next = new Intent(context, SplashForNotificationActivity.class);
				next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Copying the extras and action lets the opened activity see the push content that
				// arrived with the broadcast.
				next.putExtras(intent);
				next.setAction(intent.getAction());;
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
				// replaces its extras with these, so each push opens with its own data.
				PendingIntent p = PendingIntent.getActivity(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					p.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} else {
				Intent next = new Intent(context, SplashActivity.class);
				next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				next.putExtras(intent);
				next.setAction(intent.getAction());;
				PendingIntent p = PendingIntent.getActivity(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					p.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
	
			}
		}
	}

	public void UnregisterGCM()
	{
		mMoGCMNotification.unregister();
	}

	@Override
	public void run()
	{
		// Runs on the thread created by Start, so registration stays off the caller's thread.
		mMoGCMNotification.register();
	}

	public void handlePushResult(String str)
	{
		
		FileUtil.writeLog(CacheLog.getLoginLogFile(), "PushClient public void handlePushResult(String str) { str = " + str);
		// Null or empty payloads are logged and dropped. Any Throwable from parsing or dispatch is
		// logged and swallowed, so a bad push never reaches the caller.
		if (!Util.isNullOrEmpty(str))
			try
			{
				JSONObject json = new JSONObject(str);
				UpdateNotification(json);
			}
			catch (Throwable e)
			{
				FileUtil.writeLog(CacheLog.getLoginLogFile(), "PushClient public void handlePushResult(String str) {} " +
						"catch (Throwable e) {");
				MoLog.e(LOG_TAG, "ipsr");
			}
	}

	private String GetPIAppId()
	{
		// Concatenates the salted phone hash and the package name with no separator.
		return CoreApp.GetSaltedPhoneHash() + CoreApp.getInst().getPackageName();
	}

	public String getRegistrationId() {
		return mMoGCMNotification.getRegistrationId();
	}

	@Override
	public void OnSystemReady() {
		postDelayedPackage();
	}

	/**
	 * Called when remote system become ready. Fire all cached push
	 * notification.
	 */
	private void postDelayedPackage() {
		// Lists are replayed in map iteration order, and the map is then cleared so no package
		// fires twice.
		for (ArrayList<JSONObject> objList : mDelayedPackage.values()) {
			if (objList != null) {
				for (JSONObject obj : objList) {
					UpdateNotification(obj);
				}
			}
		}
		mDelayedPackage.clear();
	}

	private synchronized boolean IsValid(long triggerAt)
	{
		return (triggerAt >= gExpectTriggerAt);
	}

	private synchronized void UpdateNotification(JSONObject last)
	{
		// Passes 50*1000 = 50000 to PowerProxy before any handling, and NotificationTool.Init runs
		// on every push.
		PowerProxy.I().Acquire(50*1000);
		NotificationTool.Init();
		// optInt returns 0 when "type" is missing or not numeric, which matches no constant and
		// ends in the inner default branch. The alert defaults to an empty string, and extra may
		// be null.
		int type = last.optInt("type");
		String msg = last.optString("alert", "");
		JSONObject extraJsonObj = last.optJSONObject("extra");

		FileUtil.writeLog(CacheLog.getLoginLogFile(), "private synchronized void UpdateNotification(JSONObject last) {type = " + type);

		switch (type)
		{
			case TPushType.TYPE_STICKER_UNLOCK:
				break;
			// Chat and group pushes post no notification here; they only trigger a ping through
			// MonetService.
			case TPushType.TYPE_OFFLINE_CHAT_MESSAGE:
				// 推送消息过来，触发发送心跳包
				MonetService.sendPingPong();
				break;
			case TPushType.TYPE_OFFLINE_GROUP_MESSAGE:
				// 推送消息过来，触发发送心跳包
				MonetService.sendPingPong();
			break;

			// Every type other than 1, 2 and 11 goes through this inner switch.
			default:
				switch (type) {
				case TPushType.TYPE_FRIEND_REQUEST_MESSAGE:
					NotificationTool.UpdateFriendRequestNotification(msg);
					break;
				case TPushType.TYPE_FRIEND_JOIN_FOR_STICKER_UNLOCK_MESSAGE:
					extraJsonObj.optInt("friendId", 0);
					extraJsonObj.optString("msg",
					    TSLProxy.trans("Congratulations! new stickers have been unlocked! Invite friends to unlock more!"));
					break;
				case TPushType.TYPE_NEW_FRIEND_JOIN:
					FileUtil.writeLog(CacheLog.getFriendLogFile(),
					    "UpdateNotification type = " + type + "; alert = " + msg + "; extraJsonObj = " + (extraJsonObj != null ? extraJsonObj.toString() : "null"));
					NotificationTool.UpdateNewFriendJoinNotification(extraJsonObj);
					break;
				case TPushType.TYPE_HOT_EVENT_MESSAGE:
					NotificationTool.UpdateHotEventsNotification(msg, extraJsonObj);
					SystemConfigManager.getIns().updateHotEventsJsonData(extraJsonObj);
					break;
				case TPushType.TYPE_GAME_CENTER_MESSAGE:
					NotificationTool.UpdateGameCenterNotification(msg);
					break;
				case TPushType.TYPE_JUMP_TO_APP_PAGE_MESSAGE:
					NotificationTool.UpdateJumpToAppPageNotification(msg, extraJsonObj, false);
					break;
				case TPushType.TYPE_VIP_MEMBERSHIP_MESSAGE:
					NotificationTool.UpdateVipMembershipNotification(msg);
					break;
				// Silent VIP pushes are accepted and produce nothing.
				case TPushType.TYPE_VIP_SILENCE_PUSH:
					break;
					
				case TPushType.TYPE_PUBLIC_GROUP_NOTIFY:
					PublicGroupNotifyManager.getInst().procPublicGroupNotification(extraJsonObj);
					break;
				// Unknown types, including a missing type read as 0, still show a jump-to-app-page
				// notification, with the last argument true instead of false.
				default:
					NotificationTool.UpdateJumpToAppPageNotification(msg, extraJsonObj, true);

				}
				break;
		}
	}


}
