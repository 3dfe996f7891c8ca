/*
 * Builds the header strip above the chat list, which holds a "No Internet Connection" hint, a
 * "Connecting..." spinner and a tappable notification bar driven by system config. Outside callers
 * report network and login changes through the public on* methods. The observer system delivers
 * config updates to onNotify. Each of these posts a KTask with its own id, and handlerTask applies
 * the visibility changes. The notification bar shows only when the config manager's show flag and
 * the caller's own switch are both true. Construction registers this view for events, so the owner
 * must call clear() to unregister it.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.systemconfig.ConfigNotificationObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.activity.PublicGroupMainActivity;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;

/**
 * 有关chat_session_header_view域内所有数据的设置
 * 
 *
 */
public class ChatSessionHeaderView extends LinearLayout implements ITaskHandler, FentarioObserver, View.OnClickListener {
	/**
	 * Task ids for KTask are matched in handlerTask's switch. Only their distinctness within this
	 * class matters.
	 */
	private static final int MSG_ON_LOGIN_SUCCESSFUL = 0x2000;
	private static final int MSG_ON_NETWORK_OFFLINE = MSG_ON_LOGIN_SUCCESSFUL + 1;
	private static final int MSG_ON_AUTH_TIMEOUT = MSG_ON_LOGIN_SUCCESSFUL + 2;
	private static final int MSG_ON_NETWORK_ONLINE = MSG_ON_LOGIN_SUCCESSFUL + 3;
	private static final int MSG_ON_CONFIG_NOTIFICATION_CHANGED = MSG_ON_LOGIN_SUCCESSFUL + 4;

	// 简报配置变化事件
	private static final int EVENT_CONFIG_NOTIFICATION_UPDATE = 59;

	/**
	 * The offline hint, the connecting row and its spinning image are toggled only inside
	 * handlerTask.
	 */
	private View mNetworkHint;
	private View mConnecting;
	private ImageView mConnectingAnimation;
	private Context mContext = null;
	
	//简报的位置

	private View mNotificationBarView = null;
	private View mNotificationBarLayout = null;
	/**
	 * This is the caller's override from setIsShowNotification. It is ANDed with the config
	 * manager's show flag.
	 */
	private boolean mIsShowNotification = true;
	/**
	 * Holds the latest notification config. It is replaced on each config-update event and read by
	 * onClick and updateNotificationbatStatus.
	 */
	private ConfigNotificationObject mConfigNotificationObject = null;
	
	public ChatSessionHeaderView(Context context) {
		super(context);
		initUI(context);
	}

	public ChatSessionHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public ChatSessionHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	/**
	 * The RTL variant of the layout is chosen when Configs.IsRTL() is set. The inflated header is
	 * added at full width and wrap-content height.
	 */
	private void initUI(Context context){
		mContext = context;

		int mTabChatHeaderView = R.layout.chat_session_header_view;
		if(Configs.IsRTL()){
			mTabChatHeaderView = R.layout.chat_session_header_view_rtl;
		}

		View chatSessionHeaderView = CoreApp.Inflate(mContext, mTabChatHeaderView);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(chatSessionHeaderView, params);

		TextView textHint = (TextView) findViewById(R.id.tab_chats_text_check);
		textHint.setText(TSLProxy.trans("No Internet Connection"));

		TextView textConnecting = (TextView) findViewById(R.id.tab_chats_text_connecting);
		textConnecting.setText(TSLProxy.trans("Connecting..."));

		mNetworkHint = findViewById(R.id.tab_chats_net_hit);
		mConnecting = findViewById(R.id.tab_chats_net_connecting);
		mConnectingAnimation = (ImageView) findViewById(R.id.tab_chats_net_ani);

		
		//简报位置信息
		mNotificationBarLayout = findViewById(R.id.tab_chats_notification_bar_layout);
		mNotificationBarView = findViewById(R.id.tab_chats_notification_bar);

		// Only the offline state is checked at construction. The connecting and online states are
		// left to the later callbacks.
		if (!NetworkStateManager.isConnected()) {
			onNetworkOffline();
		}
		mNotificationBarView.setOnClickListener(this);

		// This must be assigned before updateNotificationbatStatus, because that method reads the
		// object's name and icon URL when the bar is shown.
		mConfigNotificationObject = SystemConfigManager.getIns().getConfigNotificationObject();
		updateNotificationbatStatus();

		//注册事件
		AutoEventRegistration.registerEvent(this);
	}
	
	
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_chats_notification_bar) {
			Intent intent = new Intent();
			// The target activity is built from the page name string in the config, relative to
			// the application package context.
			intent.setComponent(new ComponentName(mContext.getApplicationContext(), mConfigNotificationObject.getActionPageName()));
			
			
			// NEW_TASK lets the launch work even when mContext is not an Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// An unresolvable page name makes startActivity throw. The user then sees a translated
			// failure note, and the steps below still run either way.
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				CoreApp.ShowNote(TSLProxy.trans("Failed."));
			}
			// This marks the notification as not to be shown, whether or not the launch succeeded.
			// The bar itself only changes on the next updateNotificationbatStatus call.
			SystemConfigManager.getIns().setConfigNotificationObjectNoShow();
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_NOTI).putParam("p", mConfigNotificationObject.getActionPageName()));
			// A second statistic is logged when the page name contains PublicGroupMainActivity's
			// simple class name.
			if(mConfigNotificationObject.getActionPageName().contains(PublicGroupMainActivity.class.getSimpleName())){
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHATS_BAR_PUBLIC_GROUP_LIST));
			}
		}
	}
	

	/**
	 * Like the other three callbacks below, this logs only in debug builds and defers the view
	 * change to handlerTask through KTask instead of touching views directly.
	 */
	public void onNetworkOffline() {
		if (Configs.IsDebug()) {
			MoLog.i("TabContentChats", "MSG_ON_NETWORK_OFFLINE");
		}
		new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
	}

	public void onNetworkResume() {
		if (Configs.IsDebug()) {
			MoLog.i("TabContentChats", "MSG_ON_NETWORK_ONLINE");
		}
		new KTask(this, MSG_ON_NETWORK_ONLINE).PostToUI(null);
	}

	public void onLoginSuccessful() {
		if (Configs.IsDebug()) {
			MoLog.i("TabContentChats", "MSG_ON_LOGIN_SUCCESSFUL");
		}
		new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
	}

	public void OnAuthTimeout() {
		if (Configs.IsDebug()) {
			MoLog.i("TabContentChats", "");
		}
		new KTask(this, MSG_ON_AUTH_TIMEOUT).PostToUI(null);
	}

	/**
	 * If the config says show but setIsShowNotification(false) was called, the bar is GONE. It is
	 * also GONE if the caller allows it but the config flag is off. When shown, the title and
	 * icon, the latter loaded as a network URL, come from mConfigNotificationObject.
	 */
	private void updateNotificationbatStatus(){
		if(SystemConfigManager.getIns().getConfigNotificationObjectIsShow() && mIsShowNotification){
			mNotificationBarLayout.setVisibility(View.VISIBLE);
			TextView notificationBarTitle = (TextView) mNotificationBarView.findViewById(R.id.tab_chats_notification_bar_name);
			notificationBarTitle.setText(mConfigNotificationObject.getName());
			
			ImageView iconImageView =  (ImageView) mNotificationBarView.findViewById(R.id.tab_chats_notification_bar_icon);
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mConfigNotificationObject.getIconUrl(), iconImageView);
			
		}else{
			mNotificationBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否需要显示简报，外部控制总控制
	 * @param isShow
	 */
	public void setIsShowNotification(boolean isShow){
		// The bar is re-evaluated at once, so a later config change is not needed to apply the
		// override.
		mIsShowNotification = isShow;
		updateNotificationbatStatus();
	}


	@Override
	public void handlerTask(int taskId, int param1, int param2, Object object) {
		switch (taskId) {
		case MSG_ON_NETWORK_OFFLINE:
			if (mNetworkHint != null) {
				mNetworkHint.setVisibility(View.VISIBLE);
			}
			if (mConnecting != null) {
				mConnecting.setVisibility(View.GONE);
			}
			break;

		case MSG_ON_NETWORK_ONLINE:
			// isShown() is true only if the hint and all its ancestors are visible. So the spinner
			// replaces the hint only when the offline hint is actually on screen, and otherwise
			// nothing changes.
			if (mNetworkHint != null && mNetworkHint.isShown()) {
				mNetworkHint.setVisibility(View.GONE);
				if (mConnecting != null) {
					mConnecting.setVisibility(View.VISIBLE);
					mConnectingAnimation.setImageResource(R.drawable.dj_sending);
					Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.dj_round_loading);
					mConnectingAnimation.startAnimation(hyperspaceJumpAnimation);
				}
			}
			break;
		case MSG_ON_AUTH_TIMEOUT:
			// An auth timeout starts the spinner only while connected. The offline hint is left as
			// it is.
			if (NetworkStateManager.isConnected()) {
				if (mConnecting != null) {
					mConnecting.setVisibility(View.VISIBLE);
					mConnectingAnimation.setImageResource(R.drawable.dj_sending);
					Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.dj_round_loading);
					mConnectingAnimation.startAnimation(hyperspaceJumpAnimation);
				}
			}
			break;
		// Login success hides both the hint and the spinner row.
		case MSG_ON_LOGIN_SUCCESSFUL:
			if (mNetworkHint != null) {
				mNetworkHint.setVisibility(View.GONE);
			}
			if (mConnecting != null) {
				mConnecting.setVisibility(View.GONE);
			}
			break;
		case MSG_ON_CONFIG_NOTIFICATION_CHANGED:
			//简报信息变化消息
			mConfigNotificationObject = (ConfigNotificationObject)object;
			updateNotificationbatStatus();
			break;

		default:
			break;
		}
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		// This is the only event this view subscribes to.
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		//数据有变化
		arrayList.add(EVENT_CONFIG_NOTIFICATION_UPDATE);
		return arrayList;
	}

	@Override
	public void onNotify(Object observableObject, int id, Object... args) {
		switch (id) {
			case EVENT_CONFIG_NOTIFICATION_UPDATE :
				// args[0] is cast to ConfigNotificationObject, so any other payload throws
				// ClassCastException here. The field is swapped in handlerTask rather than here.
				ConfigNotificationObject configNotificationObject = (ConfigNotificationObject)args[0];
				new KTask(this, MSG_ON_CONFIG_NOTIFICATION_CHANGED).PostToUI(configNotificationObject);
				break;
		}
	}

	/**
	 * Pairs with the registration at the end of initUI.
	 */
	public void clear(){
		//清除事件监听
		AutoEventRegistration.unregisterEvent(this);

	}

}
