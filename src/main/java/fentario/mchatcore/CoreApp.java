/*
 * Bootstraps the chat client as its Android Application and acts as a shared hub for the rest of
 * the app. onCreate stores the static instance, builds a UI handler and a background handler, then
 * has SystemConfigManager run two callbacks that bring up HTTP, databases and every manager before
 * MonetService starts. Readiness is a bit set: each part reports its flag through a task handled
 * on the UI handler, and once all three bits are present the pending ready listeners are called.
 * It also observes login, auth and disconnect events and turns logout, kick or a failed first
 * login into a return to the splash screen. Static helpers for toasts, alerts, system services,
 * version checks and name validation all go through the stored instance, so none may run before
 * onCreate.
 */
package fentario.mchatcore;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.AdX.tag.AdXConnect;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fentario.mchatcore.cache.Cache;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.database.anonymous.DBAnonymousCommonManager;
import fentario.mchatcore.database.onymous.DBOnymousCommonManager;
import fentario.mchatcore.database.onymous.message.DBMessageManager;
import fentario.mchatcore.database.onymous.sticker.DBStickerManager;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.FentarioCore;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.AddFriendManager;
import fentario.mchatcore.logic.friend.AddressBookManager;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.logic.friend.RecommendPeopleManager;
import fentario.mchatcore.logic.gamecenter.GameCenterManager;
import fentario.mchatcore.logic.login.AlarmProxy;
import fentario.mchatcore.logic.login.LoginLogicManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupRequestsManager;
import fentario.mchatcore.logic.pushnotification.NoteProxy;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.logic.pushnotification.PushClient;
import fentario.mchatcore.logic.randomchat.RandomChatManager;
import fentario.mchatcore.logic.randomchat.RandomChatNotifyManager;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerChatRecentManager;
import fentario.mchatcore.logic.stickershop.StickerDataVersionManager;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryControllerDataManager;
import fentario.mchatcore.logic.story.StoryControllerNet;
import fentario.mchatcore.logic.story.StoryPhotoSizeUtil;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.net.http.HttpResponseCode;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ClientInfoReportClientInfoRequest;
import fentario.mchatcore.net.http.fun.EventReportActivationRequest;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.MyHandler;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.DejaOpenAuthActivity;
import fentario.mchatcore.ui.activity.DialogActivity;
import fentario.mchatcore.ui.activity.SplashActivity;
import fentario.mchatcore.ui.main.MainActivityBase;
import fentario.mchatcore.ui.main.MainActivitySP;
import fentario.mchatcore.util.CellProxy;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.ResourcesTool;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Implements ITaskHandler so that KTask posts made with this instance come back through
 * handlerTask. It is also an observer whose events are listed by getEventArrayList and handled in
 * onNotify.
 */
public class CoreApp extends Application implements ITaskHandler, FentarioObserver {
	private static final String LOG_TAG = "[CoreApp]";
	/**
	 * Set first thing in onCreate; every static helper dereferences it, so it is null and those
	 * helpers fail if called earlier.
	 */
	private static CoreApp gInstance;
	/**
	 * A one-element array used as a lazy cache: null means not yet computed, otherwise element 0
	 * holds the answer for the rest of the process.
	 */
	private static boolean[] gIsFirstRun; //the count shouldn't be modified
	/**
	 * App-private file holding the version name seen on the last run, compared and rewritten by
	 * IsFirstRun.
	 */
	private static final String VER_REC_FILE = "ver.bin";
	/**
	 * Set true on ID_ON_LOGIN_SUCCESS and cleared by the logout, kicked and not-logged-in
	 * disconnect paths in handlerTask.
	 */
	private static boolean gHaveLoginSucceeded = false;

	/**
	 * Lazily cached system managers, each filled once under a lock on its own class object in the
	 * matching getter.
	 */
	private static PowerManager fPowerMgr;
	private static InputMethodManager fImeMgr;
	private static ClipboardManager fClipBoardMgr;
	/**
	 * Same one-element lazy cache pattern as gIsFirstRun, filled by HasCamera.
	 */
	private static boolean[] fAvailableCameras;

	/**
	 * Both handlers are assigned in onCreate, and every PostTo/RemoveFrom helper dereferences
	 * them. The background one runs on a daemon HandlerThread.
	 */
	private MyHandler fUIHandler = null;
	private MyHandler fBGHandler = null;

	/**
	 * Bits from HANDLER_BG, HANDLER_MONET and INIT_THREAD OR-ed together as reports arrive. Only
	 * doReportHandlerReady writes it, under the instance lock.
	 */
	private byte fReadyHandlers = 0;

	/**
	 * Message ids used as the KTask "what" values and dispatched in handlerTask. MSG_ON_DISCONNECT
	 * is protected, so subclasses can post it too.
	 */
	static final private int MSG_REPORT_HANDLER_READY = 2001;
	static final private int MSG_SHOW_NOTE = 2002;
	static final private int MSG_SHOW_SHORT_NOTE = 2003;
	static final private int MSG_SHOW_ALERT = 2004;
	static final private int MSG_BACK_TO_WELCOME = 2005;
	static final protected int MSG_ON_DISCONNECT = 2006;
	static final private int MSG_ON_AUTH = 2007;

	/**
	 * Distinct powers of two (1, 2, 4) so the flags can be OR-ed into fReadyHandlers without
	 * overlapping.
	 */
	static final public byte HANDLER_BG = 1;
	static final public byte HANDLER_MONET = 2;
	static final protected byte INIT_THREAD = 4;

	/**
	 * Equals 7. After HANDLER_BG (1) and INIT_THREAD (4) the set is 5, and 5 & 7 = 5 ≠ 7, so the
	 * app stays not ready until the HANDLER_MONET bit (2) is also reported; this class never
	 * reports that bit itself.
	 */
	static final private byte ALL_HANDLERS_READY = HANDLER_BG | HANDLER_MONET | INIT_THREAD;

	/**
	 * Broadcast actions sent by BroadcastCloseRegAndAuth and BroadcastFinishedSetupProfile for
	 * receivers elsewhere in the app.
	 */
	static final public String ACT_CLOSE_REG_AND_AUTH = "fentario.mchatcore.CoreApp.close_reg_and_auth";
	static final public String ACT_ON_FINISHED_SETUP_PROFILE = "fentario.mchatcore.CoreApp.on_finished_setup_profile";

	/**
	 * Intent extra key that carries the disconnect prompt to SplashActivity in backToWelcomePage.
	 */
	static final public String WELCOME_ACTIVITY_EXTRA_PROMPT = "EXTRA_PROMPT";

	/**
	 * Held through weak references, so a listener that is no longer strongly referenced is dropped
	 * the next time onLanguageChanged walks the list.
	 */
	private List<WeakReference<IOnLanguageChangedListener>> fOnLangChangedListeners = Collections.synchronizedList(new ArrayList<WeakReference<IOnLanguageChangedListener>>());
	/**
	 * One-shot: doReportHandlerReady empties the set each time it notifies.
	 */
	private Set<IOnReadyListener> fOnReadyListener = Collections.synchronizedSet(new HashSet<IOnReadyListener>());
	private Context mContext;
	/**
	 * Last dialog requested through showDialogActivity, kept so resumePopupDialog can show it
	 * again. popAction -1 marks that nothing is pending.
	 */
	private String popTitle;
	private String popContent;
	private int popAction = -1;

    /**
     * Order matters here. The instance is stored before anything reads gInstance or getInst, and
     * the handlers exist before ReportHandlerReady posts to the UI handler. Most setup is deferred
     * to the SystemConfigManager callbacks.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        setInstance(this);
        ResourcesTool.init(gInstance);

        fUIHandler = new MyHandler("UIHandler");
        // Marked as a daemon so this thread alone does not keep the VM alive. Its looper is quit
        // in onTerminate.
        final HandlerThread ht = new HandlerThread("BGHandler");
		ht.setDaemon(true);
		ht.start();
		fBGHandler = new MyHandler(ht.getLooper(),"BGHandler");

        // The BG bit is reported as soon as the handler exists; the report travels as a UI task,
        // so the bit is merged on the UI handler rather than here.
        ReportHandlerReady(HANDLER_BG);

        FentarioCore.getFentarioAgent().init();

		// Configs is initialized before refreshLanguage and before the callbacks read the user id
		// and the auto-login flag from it.
		Configs.Init();

		FileUtil.writeLog(CacheLog.getLoginLogFile(), "CoreApp public void onCreate() {");

		Configs.refreshLanguage(getApplicationContext());
		ImageLoaderProxy.getInstance().initial(gInstance.getApplicationContext());

		// The AdX SDK is initialized only when the GServices read permission is granted; otherwise
		// it is skipped entirely.
		if(CoreApp.getInst().checkCallingOrSelfPermission("com.google.android.providers.gsf.permission.READ_GSERVICES") == PackageManager.PERMISSION_GRANTED)
			AdXConnect.getAdXConnectInstance(getApplicationContext(), false, 2);

		NetworkStateManager.getInstance().init();
		// The listener's first callback prepares HTTP, the anonymous database and quality
		// statistics. The second brings up caches, proxies and every logged-in manager, then
		// reports INIT_THREAD.
		SystemConfigManager.getIns().Init(new SystemConfigManager.OnAnonymousServerConfigsReadyListener() {

			@Override
			public void beforeSystemReady() {

				HttpService.init();
				DBAnonymousCommonManager.getIns().initDataBase(getInst());
				QualityStatisticsFactory.getIns().init();
			}

			@Override
			public void onAnonymousServerConfigsReady() {
				CellProxy.i();

				// The cache is keyed by the user id currently stored in Configs.
				Cache.Init(Configs.GetUserId());
				TSLProxy.Init();
				NoteProxy.Init();
				NotificationTool.Init();
				PackageDispatcherManager.getInstance().init();

				ContactsManager.getIns().init();
				ContactsManagerEx.getIns().init();

				HttpTokenManager.getIns().init(); // before chatmanager

				ChatSessionManager.getInst().Init();
				ChatMessagesManager.getIns().Init();

				BlockManager.getIns().init();

				StickerShopManager.getIns().init();

				StickerChatRecentManager.getIns().init();
				StickerDataVersionManager.getIns().init();
				StickerDefaultManager.getIns().init();

				AddFriendManager.getIns().init();
				SwitchRunningTaskController.getInstance().init();
				FriendRequestManager.getIns().init();
				RecommendPeopleManager.getIns().init();

				GameCenterManager.getInst().init();

				PublicGroupManager.getInst().init();
				PublicGroupRequestsManager.getInst().init();
				PublicGroupNotifyManager.getInst().init();
				RandomChatNotifyManager.getInst().init();
				RandomChatManager.getInst().init();

				StoryControllerDataManager.getInstance().init();
				StoryController.getInstance().init();
				StoryControllerNet.getInstance().init();

				AlarmProxy.getIns().init();
				PushClient.getInstance().Start();
				AutoEventRegistration.registerEvent(getInst());

                StoryPhotoSizeUtil.init();

				// With auto-login on, the user databases are opened now, loading the address book
				// cache, and the address book observer is started.
				if (Configs.IsAutoLoginEnabled()) {
					InitDatabases(true);
					AddressBookManager.getIns().startUpdateObserver();
					StoryControllerNet.getInstance().tagAllSendFailed();
				}

				// INIT_THREAD is reported only after every manager above has been initialized, so
				// ready listeners cannot fire before them. MonetService starts last.
				getInst().ReportHandlerReady(INIT_THREAD);
				MonetService.start();
			}
		});

		MoLog.i(LOG_TAG,"Starting up");
	}
	
	private static void setInstance(CoreApp instance) {
		gInstance = instance;
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static CoreApp getInst() {
		return gInstance;
	}
	
	/**
	 * Opens the per-user database in three managers and then fills the in-memory caches from it.
	 */
	public void InitDatabases(boolean loadAddressbookCache)
	{
		Log.d("db_thread", "public void InitDatabases(boolean loadAddressbookCache) {" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());		

		// The file check runs before the managers open the database, so the result reflects
		// whether the file existed from an earlier login and is not affected by the opens that
		// follow.
		boolean bHasDBFile = Util.isDatabaseExist(Configs.getDatabaseName());
		
		DBOnymousCommonManager.getIns().initDatabase(getInst(), Configs.getDatabaseName());
		DBMessageManager.getIns().initDataBase(getInst(), Configs.getDatabaseName());						
		DBStickerManager.getIns().initDataBase(getInst(), Configs.getDatabaseName());						
		
		// Token data is loaded whether or not the database file existed.
		HttpTokenManager.getIns().loadCachedData();
		
		// A database file that did not exist holds nothing to load, so all these cache loads are
		// skipped for it.
		if(bHasDBFile)//already login before
		{
			SystemConfigManager.getIns().loadCachedData(false);
			// The flag only gates the address book load; onCreate passes true.
			if(loadAddressbookCache)
				AddressBookManager.getIns().loadCachedData();

			BlockManager.getIns().loadCachedData();
			ContactsManager.getIns().loadCachedData();

			PublicGroupManager.getInst().loadCachedData();
			ChatMessagesManager.getIns().loadCachedData();
			ChatSessionManager.getInst().loadFromDatabase();

			AddFriendManager.getIns().loadCachedData();
			FriendRequestManager.getIns().loadCachedData();
			StickerDataVersionManager.getIns().loadCachedData();
			StickerShopManager.getIns().loadCachedData();
			StickerChatRecentManager.getIns().loadCachedData();
			GameCenterManager.getInst().loadCachedData();

			StoryControllerDataManager.getInstance().loadCachedData();
			StoryController.getInstance().loadCachedData();
		}

		StickerDefaultManager.getIns().loadCachedData(); // loaded whether or not the database exists
		Log.d("ShareTargetActivity", "public void InitDatabases(boolean loadAddressbookCache) { end");
	}
	
	/**
	 * Tears down in reverse of onCreate. Quitting the background looper drops any tasks still
	 * queued there, so PostToBG must not be used afterwards.
	 */
	@Override
	public void onTerminate() {
		NetworkStateManager.getInstance().destroy();
		fBGHandler.getLooper().quit();
		PowerProxy.I().Clear();
		
		FileUtil.writeLog(CacheLog.getLoginLogFile(), "CoreApp public void onTerminate() {");
		super.onTerminate();
	}

	/**
	 * A null parent is passed, so the layout's root has no parent and its layout parameters are
	 * not applied.
	 */
	public static View Inflate(Context ctx,int resId){
		return LayoutInflater.from(ctx).inflate(resId, null);
	}
		
	/**
	 * Only a weak reference is kept, so the caller must hold its own strong reference or the
	 * listener may be pruned before it is called.
	 */
	public static void RegisterWeakOnLangChangedListener(IOnLanguageChangedListener aListener){
		gInstance.fOnLangChangedListeners.add(new WeakReference<IOnLanguageChangedListener>(aListener));
	}
	
	/**
	 * Walks by index so cleared references can be removed in place; i is decremented after a
	 * removal so the next entry is not skipped. For [A, dead, B]: i=1 removes dead, i drops to 0
	 * then rises to 1, which is now B.
	 */
	protected void onLanguageChanged() {
		IOnLanguageChangedListener l;
		for(int i = 0;i < fOnLangChangedListeners.size();i++){
			l = fOnLangChangedListeners.get(i).get();
			if(l == null){
				fOnLangChangedListeners.remove(i);
				i--;
			}else{
				l.OnLanguageChanged();
			}			
		}
	}
		
	/**
	 * The token lets RemoveBGCallbacksAndMessages cancel every runnable and message posted with it
	 * in one call.
	 */
	private void PostBGAtTime(Runnable aRun,Object attoken,long upTimeMillis){
		fBGHandler.postAtTime(aRun, attoken, upTimeMillis);
	}
	
	private void RemoveBGCallbacksAndMessages(Object attoken){
		fBGHandler.removeCallbacksAndMessages(attoken);
	}
	
	private void PostBG(Runnable aRun){
		fBGHandler.post(aRun);
	}
	
	private void PostBGDelayed(Runnable aRun,long delayMillis){
		fBGHandler.postDelayed(aRun, delayMillis);	
	}
	
	/**
	 * The message "what" comes from the task's GetMsg() and the task itself is the message object,
	 * which lets RemoveFromUI(BaseTask) match both fields.
	 */
	public void PostToUI(BaseTask aTask,int anArg1,int anArg2){
		Message m = fUIHandler.obtainMessage(aTask.GetMsg(), anArg1, anArg2, aTask);		
		m.sendToTarget();
	}
	
	/**
	 * Same as the overload above, but delivered after aDelayTime milliseconds.
	 */
	public void PostToUI(BaseTask aTask,int anArg1, int anArg2, long aDelayTime) {
		Message msg = fUIHandler.obtainMessage(aTask.GetMsg(), anArg1, anArg2, aTask);
		fUIHandler.sendMessageDelayed(msg, aDelayTime);
	}
	
	/**
	 * Removes every queued UI message with this id, whichever task posted it; the BaseTask
	 * overload removes only that task's messages.
	 */
	public void RemoveFromUI(int what){
		fUIHandler.removeMessages(what);
	}
	
	public void RemoveFromUI(BaseTask aTask){
		fUIHandler.removeMessages(aTask.GetMsg(),aTask);
	}
	
	private void PostUIDelay(Runnable aRun,long timedelay){
		fUIHandler.postDelayed(aRun, timedelay);
	}
	
	public void RemoveFromUI(Runnable aRun){
		fUIHandler.removeCallbacks(aRun);
	}
	
	/**
	 * Background counterpart of PostToUI. It runs the task on the daemon handler thread and uses
	 * the same what/object pairing.
	 */
	public void PostToBG(BaseTask aTask,int anArg1,int anArg2){
		Message m = fBGHandler.obtainMessage(aTask.GetMsg(), anArg1, anArg2, aTask);		
		m.sendToTarget();		
	}
	
	public void PostToBG(BaseTask aTask,int anArg1, int anArg2, long aDelayTime) {
		Message msg = fBGHandler.obtainMessage(aTask.GetMsg(), anArg1, anArg2, aTask);
		fBGHandler.sendMessageDelayed(msg, aDelayTime);
	}
	
	/**
	 * Drops every queued background message with this id, whichever task posted it.
	 */
	public void RemoveFromBG(int msgId){
		fBGHandler.removeMessages(msgId);
	}
	
	public void RemoveFromBG(BaseTask aTask){
		fBGHandler.removeMessages(aTask.GetMsg(),aTask);
	}
	
	/**
	 * Can be called from any thread. The text is posted as an MSG_SHOW_NOTE task, which
	 * handlerTask turns into a long toast centred on the screen.
	 */
	public static void ShowNote(String aNote){
		new KTask(gInstance, MSG_SHOW_NOTE).PostToUI(aNote);
	}
	
	public static void ShowShortNote(String aNote){
		new KTask(gInstance, MSG_SHOW_SHORT_NOTE).PostToUI(aNote);
	}
	
	/**
	 * The dialog parameters and both listeners travel in a KAlertDialogParam. handlerTask hands it
	 * to KAlertDialog.Show on the UI handler.
	 */
	public static void ShowAlert(Context ctx, String title,String note,DialogInterface.OnClickListener onOkListener,DialogInterface.OnClickListener onCancelListener){
		KAlertDialogParam p = new KAlertDialogParam(ctx, title, note);
		p.fOnOkListener = onOkListener;
		p.fOnCancelListener = onCancelListener;
		new KTask(gInstance,MSG_SHOW_ALERT).PostToUI(p);
	}
	
	/**
	 * Same as the overload above, but with caller-supplied texts for the OK and cancel buttons.
	 */
	public static void ShowAlert(Context ctx, String title,String note,DialogInterface.OnClickListener onOkListener,DialogInterface.OnClickListener onCancelListener,String okTxt,String cancelTxt){
		KAlertDialogParam p = new KAlertDialogParam(ctx, title, note,okTxt,cancelTxt);
		p.fOnOkListener = onOkListener;
		p.fOnCancelListener = onCancelListener;
		new KTask(gInstance,MSG_SHOW_ALERT).PostToUI(p);
	}
	
	public static void DismissAlert(){
	}
	
	static public void Quit()
	{
	}
	
	/**
	 * The flag is autoboxed into the task, and handlerTask unboxes it as a Byte for
	 * doReportHandlerReady.
	 */
	public void ReportHandlerReady(byte aReadyFlag){
		new KTask(this,MSG_REPORT_HANDLER_READY).PostToUI(aReadyFlag);
	}

	/**
	 * The type of param depends on userAct: a String for notes and the welcome prompt, a
	 * KAlertDialogParam for alerts, a Byte for ready flags, an Integer for auth, and an Object[]
	 * for disconnects. A mismatch throws ClassCastException.
	 */
	@Override
	public void handlerTask(int userAct,int arg1, final int arg2, Object param) {
		Toast toast;
		switch (userAct) {
		
		case MSG_SHOW_NOTE:
			toast = Toast.makeText(this, (String) param, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0 , 0);
			toast.show();
			break;
		case MSG_SHOW_SHORT_NOTE:
			toast = Toast.makeText(this, (String) param, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0 , 0);
			toast.show();			
			break;
		case MSG_SHOW_ALERT:
			KAlertDialog.Show((KAlertDialogParam) param);
			break;
			
		case MSG_BACK_TO_WELCOME:
			backToWelcomePage((String) param);
			break;
			
		case MSG_REPORT_HANDLER_READY:				
			doReportHandlerReady((Byte) param);	
			break;
			
		case MSG_ON_AUTH:{

			// HTTP_RESPONSE_OK is logged as success, INVALID_USER and INVALID_PWD as wrong credentials, and any other code as an
			// internal error; no state changes here.
			int responseCode = (Integer)param;
			if(responseCode == HttpResponseCode.HTTP_RESPONSE_OK){
				MoLog.i(LOG_TAG, "Auth succeeded");
			}else if(responseCode == HttpResponseCode.INVALID_USER ||
					responseCode == HttpResponseCode.INVALID_PWD){
				MoLog.i(LOG_TAG, "Auth wrong username or password");
			}else{
				MoLog.i(LOG_TAG, "Auth internal error : " + responseCode);
			}
			break;
		}
		case MSG_ON_DISCONNECT:{
			Object[] args = (Object[])param;
			int disconnectStatus = (Integer)args[0];
			
			// The status is a bit set. The user-disconnect bit (DIS_CONNECT_LOGOUT) is tested before the kicked bit
			// (DIS_CONNECT_BEEN_KICKED), so a status with both set is handled as a user logout and keeps the stored
			// password. args[0] must be an Integer status and args[1] the String prompt shown on
			// the welcome page.
			if ((disconnectStatus & MonetService.DIS_CONNECT_LOGOUT) == MonetService.DIS_CONNECT_LOGOUT) { // disconnected by user
				gHaveLoginSucceeded = false;
				NotificationTool.clearAllNotification();
				MoLog.i(LOG_TAG, "onLogout");
				SharedPreferencesFactory.setHasCheckGoogleCount(getInst(), false);
				SharedPreferencesFactory.setHasLoadBlockData(getInst(), false);
				LoginLogicManager.getInstance().dismissProgressBar();
				// Navigation is posted as a separate MSG_BACK_TO_WELCOME task, so it runs in a
				// later UI message after this cleanup.
				new KTask(gInstance, MSG_BACK_TO_WELCOME).PostToUI(args[1]);
			}
			else if ((disconnectStatus & MonetService.DIS_CONNECT_BEEN_KICKED) == MonetService.DIS_CONNECT_BEEN_KICKED) { // kicked
				MoLog.i(LOG_TAG, "DIS_CONNECT_BEEN_KICKED");
				// Unlike the logout branch, a kick also wipes the stored password.
				Configs.SetUserPsw(0, "");
				gHaveLoginSucceeded = false;
				NotificationTool.clearAllNotification();
				SharedPreferencesFactory.setHasCheckGoogleCount(getInst(), false);
				SharedPreferencesFactory.setHasLoadBlockData(getInst(), false);
				new KTask(gInstance, MSG_BACK_TO_WELCOME).PostToUI(args[1]);
			}else{
				
				// Reached when neither bit is set. The user returns to the welcome page only if a
				// user id is stored (non-zero), no login has succeeded yet in this process, and
				// auto-login is off; otherwise the disconnect is only logged.
				if((!HaveLoginedSucceeded()) && (!Configs.IsAutoLoginEnabled()) && 0 != Configs.GetUserId()){
					MoLog.i(LOG_TAG,"NOT LOGIN YET : " + disconnectStatus);
					if(Configs.IsAutoLoginEnabled())
						Configs.SetAutoLoginEnabled(false);
					
					gHaveLoginSucceeded = false;
					new KTask(gInstance, MSG_BACK_TO_WELCOME).PostToUI(args[1]);
				}
				else{
					MoLog.i(LOG_TAG,"DISCONNECTED : " + disconnectStatus);
				}
			}
					break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * The flag is merged under the instance lock. The listeners are copied and cleared under the
	 * set's lock, then called outside it, so a listener can register or unregister without
	 * touching the set mid-loop. Any report made after all bits are set runs this block again,
	 * notifying only listeners registered since the previous run.
	 */
	private synchronized void doReportHandlerReady(byte aReadyFlag){
		
		fReadyHandlers |= aReadyFlag;
		
		MoLog.i(LOG_TAG,"Handler ready: " + aReadyFlag);
		
		if((fReadyHandlers & ALL_HANDLERS_READY) == ALL_HANDLERS_READY){
			
			SwitchRunningTaskController.getInstance().initHandlerInUIThread();
			
			if(Configs.IsDebug()){
				MoLog.i("CoreApp", "doReportHandlerReady() notify OnSystemReady");
			}
			
			List<IOnReadyListener> readyListeners;
			synchronized (fOnReadyListener) {
				readyListeners = new ArrayList<IOnReadyListener>(fOnReadyListener);
				fOnReadyListener.clear();
			}
			for(IOnReadyListener l:readyListeners){			
				l.OnSystemReady();
			}
		}						
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context, not from an activity.
	 */
	public void OpenBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));			
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		startActivity(i);				
	}				

	/**
	 * Uses the same mask test as doReportHandlerReady.
	 */
	public static boolean IsReady(){
		return (gInstance.fReadyHandlers & ALL_HANDLERS_READY) == ALL_HANDLERS_READY;
	}
	
	public static boolean HaveLoginedSucceeded(){
		return gHaveLoginSucceeded;
	}
	
	/**
	 * The listener is called once, at the next ready report that finds all bits set. Registering
	 * after that point gets no call until another report arrives.
	 */
	public static void RegsterOnReady(IOnReadyListener l){
		gInstance.fOnReadyListener.add(l);
	}
	
	public static void UnRegsterOnReady(IOnReadyListener l){
		gInstance.fOnReadyListener.remove(l);
	}
	
	public static void HideSIP(IBinder token){		
		GetInputMgr().hideSoftInputFromWindow(token, 0);
	}
			
	private static void ShowSIP(IBinder token){		
		GetInputMgr().showSoftInputFromInputMethod(token, 0);		
	}
	
	private static boolean IsShowSIP(){
		return GetInputMgr().isActive();		
	}

	/**
	 * Looked up once and cached for the process; the lock only guards the first lookup.
	 */
	public static InputMethodManager GetInputMgr(){
		synchronized(InputMethodManager.class) {
			if(null==fImeMgr){
				fImeMgr = (InputMethodManager)gInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
		}
		return fImeMgr;
	}
	
	/**
	 * Unlike the input method, clipboard and power managers, this and the connectivity manager are
	 * fetched on every call.
	 */
	public static WindowManager GetWindowMgr(){
		return (WindowManager)gInstance.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public static ConnectivityManager GetConnectivityMgr(){
		return (ConnectivityManager)gInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static ClipboardManager GetClipboard() {
		synchronized(ClipboardManager.class) {
			if(null == fClipBoardMgr) {
				fClipBoardMgr = (ClipboardManager)gInstance.getSystemService(Context.CLIPBOARD_SERVICE);
			}
		}
		return fClipBoardMgr;	
	}
	
	public static PowerManager GetPowerService() {
		synchronized(PowerManager.class) {
			if(null == fPowerMgr) {
				fPowerMgr = (PowerManager)gInstance.getSystemService(Context.POWER_SERVICE);
			}
		}
		return fPowerMgr;
	}
	
	public static Object GetSystemService(String name) {
		return gInstance.getSystemService(name);
	}

	/**
	 * Falls back to 1 when the package lookup throws NameNotFoundException.
	 */
	private static int GetVersionCode()
	{
		int version = 1;
		try
		{
			PackageManager lPackageManager = gInstance.getPackageManager();
			PackageInfo lPackageInfo = lPackageManager.getPackageInfo(gInstance.getPackageName(), PackageManager.GET_META_DATA);
			if(lPackageInfo != null)
				version = lPackageInfo.versionCode;			
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}
		return version;
	}
	
	/**
	 * Falls back to "1.0.1" when the package lookup throws NameNotFoundException.
	 */
	public static String GetVersionName()
	{
		String version = "1.0.1";
		try
		{
			PackageManager lPackageManager = gInstance.getPackageManager();
			PackageInfo lPackageInfo = lPackageManager.getPackageInfo(gInstance.getPackageName(), PackageManager.GET_META_DATA);    
			if(lPackageInfo != null)
				version = lPackageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e) 
		{			
		}
		
		return version;
	}

	/**
	 * Hashes "Fentario_" followed by the device id through Util.toPlainMD5. For example, the
	 * device id "X" is hashed as "Fentario_X".
	 */
	public static String GetSaltedPhoneHash() {
		return Util.toPlainMD5("Fentario_" + CellProxy.i().GetDeviceID());
	}
	
	/**
	 * Before Froyo it counts the activities that handle ACTION_IMAGE_CAPTURE; from Froyo on it
	 * asks the package manager for FEATURE_CAMERA. The answer is cached for the process.
	 */
	private static boolean HasCamera(Context ctx){		
		synchronized(CoreApp.class) {
			
			if(null == fAvailableCameras){
				
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO)
					fAvailableCameras = new boolean[]{Util.queryActivities(ctx,new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).size()>0};
				else
					fAvailableCameras = new boolean[]{getInst().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)};			
			}
			return fAvailableCameras[0];
		}
	}
	
	/**
	 * Compares the installed version name with the one in ver.bin. For example, stored "2.0" and
	 * installed "2.1" gives true and writes "2.1", so the next process gets false. The cached
	 * result means repeat calls in the same process keep returning the first answer.
	 */
	private static boolean IsFirstRun() {
		synchronized(CoreApp.class) {
			if(null == gIsFirstRun){
				String verName = null;
				boolean isFirstRun = true;
				try {
					PackageInfo pi = gInstance.getPackageManager().getPackageInfo(gInstance.getPackageName(),PackageManager.GET_META_DATA);
					verName = pi.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} 
				
				String lastVerName = readLastVer();
				//next time if version changed, gIsFirstRun also change to true.
				if(verName!=null && verName.equals(lastVerName)){
					isFirstRun = false;
				}else{
					writeLastVer(verName);
				}
				
				gIsFirstRun = new boolean[]{isFirstRun};
			}
			return gIsFirstRun[0];
		}
	}
	
	/**
	 * Returns null when ver.bin does not exist yet, which IsFirstRun treats as a first run.
	 */
	private static String readLastVer() {
		String lastStr = null;
        FileInputStream verRecr =null;
        try {
        	verRecr = gInstance.openFileInput(VER_REC_FILE);

			byte[] content = new byte[verRecr.available()];
			verRecr.read(content);
			lastStr = Util.FromUTF8(content);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (verRecr != null) {
				try {
					verRecr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lastStr;
	}

	/**
	 * MODE_PRIVATE replaces any previous contents, so the file only ever holds the latest version
	 * name.
	 */
	private static void writeLastVer(String verName) {
        FileOutputStream verRecw = null;
		try {

			verRecw = gInstance.openFileOutput(VER_REC_FILE, MODE_PRIVATE);

			verRecw.write(Util.toBytes(verName));
				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (verRecw != null) {
				try {
					verRecw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void checkForUpdates() {
	}

	public void Login() {
		MonetService.login();
	}

	/**
	 * Clears the stored password before asking MonetService to log out.
	 */
	public void Logout() {
		Configs.SetUserPsw(0, "");
		MonetService.logout();
	}

	/**
	 * Closes any open registration and auth screens, tells MainActivityBase about the logout and
	 * turns off auto-login. It then opens SplashActivity in a new task with CLEAR_TOP, carrying
	 * the prompt, through a one-shot PendingIntent.
	 */
	private void backToWelcomePage(String prompt) {
		BroadcastCloseRegAndAuth();
		MainActivityBase.OnLogout();
		Configs.SetAutoLoginEnabled(false);
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(WELCOME_ACTIVITY_EXTRA_PROMPT, prompt);
		PendingIntent contentIntent = PendingIntent.getActivity(gInstance, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		try {
			contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	public static void BroadcastCloseRegAndAuth() {
		Intent intent = new Intent(ACT_CLOSE_REG_AND_AUTH);
		getInst().sendBroadcast(intent);
	}

	public static void BroadcastFinishedSetupProfile() {
		Intent intent = new Intent(ACT_ON_FINISHED_SETUP_PROFILE);
		getInst().sendBroadcast(intent);
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> events = new ArrayList<Integer>();
		// These ids must match the cases in onNotify(): connected, disconnected and auth
		// result.
		events.add(EventType.ID_ON_LOGIN_SUCCESS); // connected
		events.add(EventType.ID_ON_AUTH); // auth result
		events.add(EventType.ID_ON_DISCONNECT); // disconnected
		return events;
	}

	@Override
	public void onNotify(Object observable, int event, Object... parms) {

		switch (event) {

			case EventType.ID_ON_LOGIN_SUCCESS: { // connected

				if (Configs.IsDebug())
					MoLog.i(LOG_TAG, "Configs.GetUserId() = " + Configs.GetUserId());

				// Sends the client info report and flushes both statistics stores once the login
				// has succeeded.
				new ClientInfoReportClientInfoRequest().send();
				gHaveLoginSucceeded = true;
				StatisticsFactory.getLoginStatIns().reportLogs();
				StatisticsFactory.getNonLoginStatIns().reportLogs();

			}
			break;

			case EventType.ID_ON_DISCONNECT: { // disconnected
				// The whole varargs array is forwarded, because handlerTask reads the status from
				// index 0 and the prompt from index 1.
				new KTask(this, MSG_ON_DISCONNECT).PostToUI(parms);
			}
			break;

			case EventType.ID_ON_AUTH: { // auth result
				new KTask(this, MSG_ON_AUTH).PostToUI(parms[0]);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Sends the activation event; only a successful response sets the stored flag to 1, and a
	 * failure leaves it unchanged.
	 */
	public void reportActivationEvent() {
		new EventReportActivationRequest(new IRequestHandler() {
			@Override
			public void onSucceeded(int requestId, int httpResponseCode, Object result, AARequestWrapper request) {
				// mark report activation event succeeded
				SharedPreferencesFactory.setReportActivationEvent(getInst(), 1);
			}

			@Override
			public void onFailed(int requestId, int httpErrorCode, int networkErrorCode, AARequestWrapper request) {
				// Do nothing
			}
		}).send();
	}

	/**
	 * Shows the dialog again only when all three fields are still set from an earlier
	 * showDialogActivity call.
	 */
	public void resumePopupDialog() {
		if (this.popTitle != null && this.popContent != null && this.popAction != -1) {
			showDialogActivity(popAction, popTitle, popContent);
		}
	}

	public void cleanPopupDialogData() {
		this.popAction = -1;
		this.popTitle = null;
		this.popContent = null;
	}

	/**
	 * The fields are stored even when the app is not in front, so resumePopupDialog can show the
	 * dialog later. FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier
	 * pending intent of this kind.
	 */
	public void showDialogActivity(int popAction, String popTitle, String popContent) {
		this.popAction = popAction;
		this.popTitle = popTitle;
		this.popContent = popContent;
		if (isOnFront()) {
			Intent dialogIntent = new Intent(gInstance,DialogActivity.class);
			dialogIntent.putExtra(DialogActivity.EXTRA_ACTION, this.popAction);
			dialogIntent.putExtra(DialogActivity.EXTRA_TITLE, this.popTitle);
			dialogIntent.putExtra(DialogActivity.EXTRA_CONTENT, this.popContent);
			PendingIntent contentIntent = PendingIntent.getActivity(gInstance, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				contentIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares the package of the top activity in the most recent task with this app's package.
	 */
	public boolean isOnFront() {
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		String runningTaskPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		if (getPackageName().equals(runningTaskPackageName)) {
			return true;
		}
		return false;
	}

	/**
	 * The OAuth request flag is one-shot: it is cleared after the activity starts, so a second
	 * call returns false.
	 */
	public static boolean switchOauthActivity(Context context) {
		if (Configs.isWantToOauth()) {
			Intent it = new Intent(context, DejaOpenAuthActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(it);
			Configs.setWantToOauth(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens either the OAuth screen or the main screen, then broadcasts that setup finished and
	 * logs in, whichever screen was chosen.
	 */
	public void OnNewUserRegistered(Context aContext) {
		if (!switchOauthActivity(aContext)) {
				FileUtil.writeLog(CacheLog.getNavigationLogFile(), "Intent it = new Intent(this, MainActivitySP.class); 2");
				Intent it = new Intent(this, MainActivitySP.class);

				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aContext.startActivity(it);
		}
		BroadcastFinishedSetupProfile();
		Login();
	}

	/**
	 * Registers the HockeyApp crash manager with the configured app key and always allows crash
	 * reports to upload without asking.
	 */
	public void checkForCrashes(Context aContext) {
		CrashManager.register(aContext, Configs.getApphanceAppkey(), new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	/**
	 * Runs three checks in order, and the first failure shows an alert and returns false. The
	 * length must be from 1 up to the configured maximum, the first character may not be a number
	 * or punctuation, and at most five numeric characters may appear anywhere. For example,
	 * "a12345" passes, while "a123456" (six digits) and "1abc" fail.
	 */
	public boolean ValidateUsername(Context aContext, String userName) {

		if (userName == null || userName.length() == 0 || userName.length() > SystemConfigManager.getIns().getConfigGeneralObject().getMaxNameLength()) {
			ShowAlert(aContext, TSLProxy.trans("Sorry"), String.format(TSLProxy.trans("The name must be between 1 and %s characters in length."),SystemConfigManager.getIns().getConfigGeneralObject().getMaxNameLength()), null, null);
			return false;
		}



		// \p{gc=N} and \p{gc=P} are the Unicode general categories for numbers and punctuation, so
		// non-ASCII digits count as well.
		Pattern lBegin = Pattern.compile("\\p{gc=N}|\\p{gc=P}");

		Matcher lMatcher = lBegin.matcher(String.valueOf(userName.charAt(0)));
		if (lMatcher.find()) {
				ShowAlert(aContext, TSLProxy.trans("Sorry"),
						TSLProxy.trans("The first character must be a letter."),
						null, null);
				return false;
		}
		Pattern lMiddle = Pattern.compile("\\p{gc=N}");
		lMatcher = lMiddle.matcher(userName);

		int lNumCount = 0;
		while(lMatcher.find()) {
			lNumCount++;
		}
		if (lNumCount > 5) {
				ShowAlert(aContext, TSLProxy.trans("Sorry"),
						TSLProxy.trans("You're not allow to use more than 5 numbers in nickname."),
						null, null);
				return false;
		}
			return true;
	}

	/**
	 * When refreshLanguage reports a change, ChatActivity's static resources are cleared before
	 * the change is passed on to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(Configs.refreshLanguage(getApplicationContext()))
			ChatActivity.clearStaticResource();
		super.onConfigurationChanged(newConfig);
	}
}
