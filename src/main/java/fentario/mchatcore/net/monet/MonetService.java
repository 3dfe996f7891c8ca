/*
 * Keeps one background connection to the chat server alive. It logs in with a stored user id and
 * plain password, queues outgoing packets until login succeeds, sends a ping every two minutes and
 * passes each received packet to a processor chosen by its msgType. The static helpers either
 * start the service with an Intent action, which handleCommand turns into a handler message, or
 * post that message directly when gInstance is set, so nearly all work runs on the single
 * NetHandler looper thread. fState goes from STATE_NOT_CONNECTED to STATE_CONNECTING when a socket
 * is requested, then to STATE_LOGIN_SUCCEEDED when the login result reports status 0.
 * netDisconnect is the one place that closes the socket, cancels the login, ping and pong timers
 * and decides whether LoginLogicManager is told.
 */
package fentario.mchatcore.net.monet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.login.LoginLogicManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.network.NetworkStateObject;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.monet.MoLoginResult;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.fun1.MoAirdropAgent;
import fentario.mchatcore.net.monet.fun1.MoCommonAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginPayload;
import fentario.mchatcore.net.monet.fun1.MoSysInfoAgent;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.BootstartService;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;

public class MonetService extends Service implements FentarioObserver {
    /**
     * These DIS_CONNECT values are bit flags that netDisconnect tests with &, so they can be
     * combined with |. For example, a failed login passes DIS_CONNECT_AUTH_FAILED |
     * DIS_CONNECT_LOGOUT = 0x10 | 0x04 = 0x14.
     */
    public static final int DIS_CONNECT_BEEN_KICKED = 0x02;//上一次连接是因为这个原因断开
    public static final int DIS_CONNECT_NO_NETWORK = 0x08;//2的3次方 // 8，无网络
    public static final int DIS_CONNECT_AUTH_FAILED = 0x10;//2的4次方 // 16，认证失败
    public static final int DIS_CONNECT_AUTH_TIMEOUT = 0x20;//2的5次方 // 32，认证超时
    public static final int DIS_CONNECT_LOGOUT = 0x04;//2的2次方 // 4，注销账号
    /**
     * KICKED_REASON values are compared with the int read from a close-connection payload in
     * MSG_ON_BEING_KICKED. Any other value, including 0 when that payload cannot be read, falls to
     * the default ban message there.
     */
    public static final int KICKED_REASON_BY_ANOTHER = 1;
    public static final int KICKED_REASON_UNDER_MAINTENANCE = 2;
    public static final int KICKED_REASON_BY_SERVER = 4;
    public static final int KICKED_REASON_ON_SUB = 5;
    public static final int KICKED_REASON_ON_UN_SUB = 6;

    /**
     * The EXTRA keys carry a helper's arguments inside the Intent when the service is not yet
     * running, so handleCommand can rebuild the same handler message.
     */
    private static final String EXTRA_USER_ID = "MonetService.EXTRA_USER_ID";
    private static final String EXTRA_PASSWORD = "MonetService.EXTRA_PASSWORD";
    private static final String EXTRA_PACKET = "MonetService.EXTRA_PACKET";
    private static final String EXTRA_AUTH_RESPONSE_CODE = "MonetService.EXTRA_AUTH_RESPONSE_CODE";

    /**
     * Each ACTION is mapped by handleCommand to exactly one NetHandler message, mirroring the
     * direct path in the matching static helper.
     */
    private static final String ACTION_INIT = "MonetService.INIT";
    private static final String ACTION_SEND_PACKET = "MonetService.ACTION_SEND_PACKET";
    private static final String ACTION_SET_USER = "MonetService.ACTION_SET_USER";
    private static final String ACTION_LOGOUT = "MonetService.ACTION_LOGOUT";
    private static final String ACTION_ON_AUTH = "MonetService.ACTION_ON_AUTH";
    private static final String ACTION_SEND_PING_PONG = "MonetService.ACTION_SEND_PING_PONG";
    private static final String ACTION_LOGIN_NOW = "MonetService.ACTION_LOGIN_NOW";


    /**
     * 2 minutes = 120000 ms. It is both the period between pings and, in
     * MSG_CHECK_SOCKET_AVAILABLE, the longest silence from the server before a screen-on check
     * reconnects instead of pinging.
     */
    public static final int PING_PONG_INTERVAL = (int) TimeUnit.MINUTES.toMillis(2);

    /**
     * Send strategies travel in msg.arg1 of MSG_SEND_PACKET as bit flags. NORMAL (0) puts msg.obj
     * on fPktQueue and sends from the queue head.
     */
    private static final byte SEND_STRATEGY_NORMAL = 0;
    /**
     * Bit 1 sends msg.obj itself and never queues it. Such a packet is dropped if it cannot go out
     * right away.
     */
    private static final byte SEND_STRATEGY_NOT_QUEUE = 1;
    /**
     * 1 | 2 = 3: it is not queued, and it is the only strategy allowed to write before
     * STATE_LOGIN_SUCCEEDED, because the test (arg1 & 3) == 3 fails for NOT_QUEUE (1) and NORMAL
     * (0).
     */
    private static final byte SEND_STRATEGY_LOGIN_PACKET = SEND_STRATEGY_NOT_QUEUE | 2;

    /**
     * With this bit set and DIS_CONNECT_LOGOUT clear, netDisconnect closes the connection without
     * calling LoginLogicManager.OnDisconnect.
     */
    private static final int DIS_CONNECT_NOT_NOTIFY = 0x01;
    /**
     * 10 s allowed between a ping and its pong. 5 s wait before reconnecting after an I/O error or
     * login timeout. 60 s allowed for the login result after the socket opens.
     */
    private static final int WAIT_PONG_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);
    private static final int DELAY_B4_RECONNECT = (int) TimeUnit.SECONDS.toMillis(5);
    private static final int LOGIN_WAIT_INTERVAL = (int) TimeUnit.MINUTES.toMillis(1);

    private static final String TAG = "new_shabik";

    /**
     * These codes share one switch with SocketEngineer's MSG_ON_SOCKET_* codes, so a duplicate
     * value would not compile.
     */
    private static final int MSG_END = 0;
    private static final int MSG_LOGOUT = 1;
    private static final int MSG_ON_NETWORK_CHANGED = 2;
    private static final int MSG_UPDATE_USER_PSW = 3;
    private static final int MSG_SEND_PACKET = 4;
    private static final int MSG_PING_PONG = 5;
    private static final int MSG_CHECK_LOGIN_RESULT = 6;
    private static final int MSG_ON_LOGIN_RESULT_STATUS = 7;
    private static final int MSG_ON_AUTH = 8;
    private static final int MSG_ON_PONG = 9;
    private static final int MSG_ON_BEING_KICKED = 10;
    private static final int MSG_NET_CONNECT_AGAIN = 11;
    private static final int MSG_CLEAR_MESSAGE_PACKET_BY_REQUEST_ID = 12;
    private static final int MSG_CHECK_PONG_TIMEOUT = 13;
    private static final int MSG_CHECK_SOCKET_AVAILABLE = 14;

    /**
     * Set in onCreate and cleared in onDestroy. The static helpers use it to choose between
     * starting the service with an Intent and posting straight to fNetHandler.
     */
    private static MonetService gInstance;

    /**
     * STATE_WRONG_USER_PSW survives netDisconnect and blocks startNetConnectAsync. Only MSG_LOGOUT
     * or MSG_UPDATE_USER_PSW with changed credentials reset it to STATE_NOT_CONNECTED.
     */
    private TCurrentStatus fState = TCurrentStatus.STATE_NOT_CONNECTED;
    /**
     * A user id below 1 or an empty password makes startNetConnectAsync stay STATE_NOT_CONNECTED.
     * MSG_LOGOUT resets both to these values.
     */
    private int fUserId = 0;
    private String fPlainPsw = "";
    /**
     * Packets waiting for a logged-in socket. It is read and changed only inside
     * NetHandler.handleMessage, so it needs no lock.
     */
    private LinkedList<MonetPacket> fPktQueue = new LinkedList<>();
    private NetHandler fNetHandler = null;
    private HandlerThread fHandlerThread = null;
    /**
     * -1 means no usable network, and startNetConnectAsync refuses to connect while it is
     * negative. It is refreshed on every MSG_ON_NETWORK_CHANGED.
     */
    private int fNetworkType = -1;
    /**
     * Starts at 0, so MSG_CHECK_PONG_TIMEOUT also fires when the first pong never arrives. It is
     * measured on elapsedRealtime, unlike mLastReceivePacketTime, which uses the wall clock.
     */
    private volatile long fLastPongTime = 0;
    /**
     * Wall-clock time of the last received packet of any type. It starts at 0, so a screen-on
     * check before anything arrives always reconnects.
     */
    private volatile long mLastReceivePacketTime = 0;
    private SocketEngineer mSocketEngineer = null;

    /**
     * Service ids are read from Configs in onCreate and compared with each received packet's
     * msgType to pick its processor.
     */
    private static int SERVICE_ID_BROWSER;
    private static int SERVICE_ID_PRIVATE_CHAT;
    private static int SERVICE_ID_RANDOM_CHAT;
    private static int SERVICE_ID_SYSTEM_MSG;
    private static int SERVICE_ID_SYS_INFO;
    private static int SERVICE_ID_GROUP_CHAT;
    private static int SERVICE_ID_FRIEND_AIRDROP;

    /**
     * Turning the screen on triggers MSG_CHECK_SOCKET_AVAILABLE, which pings if the link looks
     * alive and reconnects otherwise.
     */
    private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                fNetHandler.obtainMessage(MSG_CHECK_SOCKET_AVAILABLE, 0, 0, null).sendToTarget();
            }
        }
    };

    private enum TCurrentStatus {STATE_NOT_CONNECTED, STATE_CONNECTING, STATE_LOGIN_SUCCEEDED, STATE_WRONG_USER_PSW}

    /**
     * When auto-login is enabled, it loads the stored credentials and asks for a connection. It
     * runs either from onCreate directly or later through CoreApp's ready callback.
     */
    private IOnReadyListener fOnSystemReady = new IOnReadyListener() {
        @Override
        public void OnSystemReady() {
            if (Configs.IsAutoLoginEnabled()) {
                setUser(Configs.GetUserId(), Configs.GetPlainPsw());
                login();
            }
        }
    };

    /**
     * Starts the service with startForegroundService and ACTION_INIT, which handleCommand ignores.
     * Its only effect is that onCreate runs once.
     */
    public static void start() {
        Intent i = new Intent(CoreApp.getInst(), MonetService.class);
        i.setAction(ACTION_INIT);
        CoreApp.getInst().startForegroundService(i);
    }

    /**
     * The packet is queued with SEND_STRATEGY_NORMAL. If the service is down, it travels as a
     * parcelable extra and is re-posted by handleCommand once onCreate has built the handler.
     */
    public static void sendPacket(MonetPacket pkt) {
        if (gInstance == null) {
            final Intent intent = new Intent(CoreApp.getInst(), MonetService.class);
            intent.setAction(ACTION_SEND_PACKET);
            intent.putExtra(EXTRA_PACKET, pkt);
            CoreApp.getInst().startService(intent);
        } else {
            gInstance.fNetHandler.obtainMessage(MSG_SEND_PACKET, SEND_STRATEGY_NORMAL, 0, pkt).sendToTarget();
        }
    }

    /**
     * Posts MSG_PING_PONG. That handler sends a ping only in STATE_LOGIN_SUCCEEDED, so outside
     * that state the call does nothing.
     */
    public static void sendPingPong() {
        if (gInstance == null) {
            final Intent intent = new Intent(CoreApp.getInst(), MonetService.class);
            intent.setAction(ACTION_SEND_PING_PONG);
            CoreApp.getInst().startService(intent);
        } else {
            gInstance.fNetHandler.obtainMessage(MSG_PING_PONG).sendToTarget();
        }
    }

    /**
     * Posts the new credentials to MSG_UPDATE_USER_PSW. They trigger a reconnect only if the
     * service was already connecting or logged in; otherwise login() is still needed.
     */
    public static void setUser(int userId, String plainPsw) {
        if (gInstance == null) {
            final Intent intent = new Intent(CoreApp.getInst(), MonetService.class);
            intent.setAction(ACTION_SET_USER);
            intent.putExtra(EXTRA_USER_ID, userId);
            intent.putExtra(EXTRA_PASSWORD, plainPsw);
            CoreApp.getInst().startService(intent);
        } else {
            gInstance.fNetHandler.obtainMessage(MSG_UPDATE_USER_PSW, userId, 0, plainPsw).sendToTarget();
        }
    }

    /**
     * MSG_LOGOUT forgets the credentials, drops queued packets and disconnects with
     * DIS_CONNECT_LOGOUT, so LoginLogicManager is always told.
     */
    public static void logout() {
        if (gInstance == null) {
            final Intent intent = new Intent(CoreApp.getInst(), MonetService.class);
            intent.setAction(ACTION_LOGOUT);
            CoreApp.getInst().startService(intent);
        } else {
            gInstance.fNetHandler.sendEmptyMessage(MSG_LOGOUT);
        }
    }

    /**
     * With a running service, the request is skipped while a connection attempt is in progress or
     * before CoreApp is ready. The Intent path posts MSG_NET_CONNECT_AGAIN without those checks.
     */
    public static void login() {
        if (gInstance == null) {
            final Intent intent = new Intent(CoreApp.getInst(), MonetService.class);
            intent.setAction(ACTION_LOGIN_NOW);
            CoreApp.getInst().startService(intent);
        } else {
            if (gInstance.fState != TCurrentStatus.STATE_CONNECTING && CoreApp.IsReady())
                gInstance.fNetHandler.sendEmptyMessage(MSG_NET_CONNECT_AGAIN);
        }
    }

    /**
     * Forwards the response code to LoginLogicManager.OnAuth on the handler thread via
     * MSG_ON_AUTH.
     */
    public static void onAuth(final int responseCode) {
        if (gInstance == null) {
            final Intent intent = new Intent(CoreApp.getInst(), MonetService.class);
            intent.setAction(ACTION_ON_AUTH);
            intent.putExtra(EXTRA_AUTH_RESPONSE_CODE, responseCode);
            CoreApp.getInst().startService(intent);
        } else {
            gInstance.fNetHandler.obtainMessage(MSG_ON_AUTH, responseCode, 0).sendToTarget();
        }
    }

    /**
     * Does nothing when the service is not running. Otherwise the int is boxed into msg.obj, and
     * the handler removes every queued packet whose mReqId matches.
     */
    public static void clearMessageByRequestId(final int reqId) {
        if (gInstance != null)
            gInstance.fNetHandler.sendMessage(gInstance.fNetHandler.obtainMessage(MSG_CLEAR_MESSAGE_PACKET_BY_REQUEST_ID, reqId));
    }

    @Override
    public void onCreate() {

        FileUtil.writeLog(CacheLog.getLoginLogFile(), "MonetService public void onCreate() {");
        mSocketEngineer = new SocketEngineer();
        fHandlerThread = new HandlerThread("monet service handler");
        fHandlerThread.start();
        fNetHandler = new NetHandler(fHandlerThread.getLooper());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenBroadcastReceiver, filter);

        fNetworkType = NetworkStateManager.getNetworkType();
        mLastReceivePacketTime = 0;
        setInstance(this);

        SERVICE_ID_BROWSER = Configs.GetBrowserServiceID();
        SERVICE_ID_PRIVATE_CHAT = Configs.getMoChatSvcId();
        SERVICE_ID_RANDOM_CHAT = Configs.getRandomChatSvcId();
        SERVICE_ID_SYSTEM_MSG = Configs.GetSystemSvcID();
        SERVICE_ID_SYS_INFO = Configs.GetSysInfoSvcID();
        SERVICE_ID_GROUP_CHAT = Configs.GetGroupChatSvcID();
        SERVICE_ID_FRIEND_AIRDROP = Configs.getFriendAirdropSvcID();
        if (CoreApp.IsReady()) {
            fOnSystemReady.OnSystemReady();
        } else {
            CoreApp.RegsterOnReady(fOnSystemReady);
            CoreApp.getInst().ReportHandlerReady((byte) 2);
        }
        AutoEventRegistration.registerEvent(this);
        MoLog.i(TAG, "onCreate. Current network: " + fNetworkType);

        BootstartService.startForeground(this);
        startService(new Intent(this, BootstartService.class));
        super.onCreate();
    }

    private static void setInstance(MonetService service) {
        gInstance = service;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileUtil.writeLog(CacheLog.getLoginLogFile(), "MonetService public void onDestroy() {");
        CoreApp.UnRegsterOnReady(fOnSystemReady);
        setInstance(null);

        if (mScreenBroadcastReceiver != null) {
            unregisterReceiver(mScreenBroadcastReceiver);
            mScreenBroadcastReceiver = null;
        }
        netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);
        fNetHandler.sendEmptyMessage(MSG_END);
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileUtil.writeLog(CacheLog.getLoginLogFile(), "MonetService public IBinder onBind(Intent intent) {");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                handleCommand(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Creates a notification channel with IMPORTANCE_NONE and shows an ongoing minimal-priority
     * notification as foreground notification id 2.
     */
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "fentario.shabikplusgp";
        String channelName = "Shabik";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Welcome to Shabik")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    /**
     * Runs on the handler thread for packets of SERVICE_ID_SYSTEM_MSG and turns them into
     * NetHandler messages. The finally block clears the packet on every path, including the early
     * return for status 7 and 8.
     */
    private void procSystemMessages(int connIndex, MonetPacket pkt) {
        try {
            switch (pkt.msgID) {
                case C.SYS_MESSAGE_ID.MESSAGE_PING_PONG: // pong
                    fNetHandler.obtainMessage(MSG_ON_PONG).sendToTarget();
                    break;
                // Status 0, or any status not listed, leaves msg empty and reaches
                // MSG_ON_LOGIN_RESULT_STATUS with arg1 = status, where 0 means success. For the
                // listed failures, a non-empty server failurePrompt replaces the default text.
                case C.SYS_MESSAGE_ID.MESSAGE_LOGIN_RESULT: { // login result
                    final MoLoginResult rs = MoLoginAgent.parseLoginResult(pkt.payload);
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "procSystemMessages  case C.SYS_MESSAGE_ID.MESSAGE_LOGIN_RESULT: { rs.status = " + rs.status);
                    String msg;
                    switch (rs.status) {
                        case 1:
                            msg = Util.isNullOrEmpty(rs.failurePrompt)
                                    ? TSLProxy.trans("Your device needs to be re-verified.\n\nThis is most likely caused by you logging in from another device.")
                                    : rs.failurePrompt;
                            break;
                        case 2:
                            msg = Util.isNullOrEmpty(rs.failurePrompt)
                                    ? TSLProxy.trans("System under maintenance")
                                    : rs.failurePrompt;
                            break;
                        case 3:
                            msg = Util.isNullOrEmpty(rs.failurePrompt)
                                    ? TSLProxy.trans("Clients in the domain has reached the maximum")
                                    : rs.failurePrompt;
                            break;
                        case 4:
                            msg = Util.isNullOrEmpty(rs.failurePrompt)
                                    ? TSLProxy.trans("Banned, you should pay the bill")
                                    : rs.failurePrompt;
                            break;
                        case 6:
                            if (Util.isNullOrEmpty(rs.failurePrompt)) {
                                if (rs.expiryTime > 0) {
                                    // expiryTime is in seconds, so it is multiplied by 1000L to
                                    // get milliseconds. The long literal keeps the product from
                                    // overflowing int.
                                    Date dt = new Date(rs.expiryTime * 1000L);
                                    // %tF prints the date as year-month-day and %tR prints 24-hour
                                    // hour:minute. Each conversion uses up its own argument, so
                                    // the same Date is passed twice.
                                    msg = String.format(TSLProxy.trans("You have been banned until %tF %tR, as your inappropriate actions have been reported by other users."), dt, dt);

                                } else {
                                    msg = TSLProxy.trans("You've been banned, as your inappropriate actions have been reported by other users.");

                                }
                            } else {
                                msg = rs.failurePrompt;
                            }

                            break;
                        case 7: // became a member
                            // Membership changes reconnect at once, so startNetConnectAsync picks
                            // its domain list again from Configs.getMyMemberShip.
                            ContactsManager.getIns().setMyMemberShip(1);

                            fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                            msg = "";
                            break;
                        case 8: // no longer a member
                            msg = "";
                            ContactsManager.getIns().setMyMemberShip(0);

                            fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                            break;
                        default:
                            msg = "";
                    }

                    // Statuses 7 and 8 do not end the pending login attempt. The reconnect already
                    // posted handles it, and the finally block still clears pkt.
                    if (rs.status == 7 || rs.status == 8) {
                        return;
                    }
                    fNetHandler.obtainMessage(MSG_ON_LOGIN_RESULT_STATUS, rs.status, 0, msg).sendToTarget();


                    break;
                }
                case C.SYS_MESSAGE_ID.MESSAGE_CLOSE_CONNECTION: { // close connection
                    FileUtil.writeLog(CacheLog.getLoginLogFile(), "procSystemMessages  case C.SYS_MESSAGE_ID.MESSAGE_CLOSE_CONNECTION: {");
                    MoLog.i(TAG, "Client has been kicked out.");
                    // reason stays 0 if the payload cannot be read, and MSG_ON_BEING_KICKED then
                    // shows the default ban message.
                    int reason = 0;
                    BytesReader reader = null;
                    try {
                        reader = new BytesReader(pkt.payload);
                        reason = reader.readInt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The kick reason goes in arg1 and the connection index in arg2.
                    fNetHandler.obtainMessage(MSG_ON_BEING_KICKED, reason, connIndex).sendToTarget();
                    break;
                }
                default:
                    switch (pkt.msgID) {
                        // Handled like KICKED_REASON_ON_SUB and KICKED_REASON_ON_UN_SUB, but these
                        // ids also reconnect immediately.
                        case 41: // kicked on subscribe
                            LoginLogicManager.getInstance().notifyKickOnSub();
                            ContactsManager.getIns().setMyMemberShip(1);

                            fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                            break;
                        case 42: // kicked on unsubscribe
                            LoginLogicManager.getInstance().notifyKickOnUnSub();
                            ContactsManager.getIns().setMyMemberShip(0);

                            fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                            break;
                        case C.SYS_MESSAGE_ID.MESSAGE_PUSH_TO_UPDATE_CONFIG: // system config changed
                            // A server-pushed config change only starts an asynchronous refresh of
                            // the system config. The connection itself is left as it is.
                            SystemConfigManager.getIns().getSystemConfigFromServerAsync(null, false, true, false);
                            break;
                    }
                    break;
            }
        } finally {
            pkt.clear();
        }
    }

    /**
     * Called from onStartCommand on the main thread. It only re-posts work to fNetHandler. A
     * missing user id extra becomes 0, which later prevents connecting.
     */
    private void handleCommand(Intent intent) {
        final String action = intent.getAction();
        if (ACTION_INIT.equals(action)) {
            // nothing to do, the service is only started
        } else if (ACTION_SEND_PACKET.equals(action)) {
            final MonetPacket pkt = intent.getParcelableExtra(EXTRA_PACKET);
            fNetHandler.obtainMessage(MSG_SEND_PACKET, SEND_STRATEGY_NORMAL, 0, pkt).sendToTarget();
        } else if (ACTION_SET_USER.equals(action)) {
            fNetHandler.obtainMessage(MSG_UPDATE_USER_PSW,
                    intent.getIntExtra(EXTRA_USER_ID, 0), 0,
                    intent.getStringExtra(EXTRA_PASSWORD)).sendToTarget();
        } else if (ACTION_LOGOUT.equals(action)) {
            fNetHandler.sendEmptyMessage(MSG_LOGOUT);
        } else if (ACTION_ON_AUTH.equals(action)) {
            fNetHandler.obtainMessage(MSG_ON_AUTH, intent.getIntExtra(EXTRA_AUTH_RESPONSE_CODE, 0), 0).sendToTarget();
        } else if (ACTION_SEND_PING_PONG.equals(action)) {
            fNetHandler.obtainMessage(MSG_PING_PONG).sendToTarget();
        } else if (ACTION_LOGIN_NOW.equals(action)) {
            fNetHandler.obtainMessage(MSG_NET_CONNECT_AGAIN).sendToTarget();
        } else {
            MoLog.e(TAG, "unknown action: " + action);
        }
    }

    private synchronized void startNetConnectAsync() {
        Log.d(TAG, "private synchronized void startNetConnectAsync() {");
        // A silent disconnect first, so any old socket is closed and fState becomes
        // STATE_NOT_CONNECTED unless it was STATE_WRONG_USER_PSW.
        netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);
        // After a device re-verification failure, no automatic reconnect happens until logout or
        // new credentials.
        if (fState == TCurrentStatus.STATE_WRONG_USER_PSW) {
            return;
        }
        if (fState == TCurrentStatus.STATE_CONNECTING ||
                fState == TCurrentStatus.STATE_LOGIN_SUCCEEDED) {
            return;//已经在连接中或者已经登录
        }
        // All three preconditions must hold. For example, fUserId = 0 after MSG_LOGOUT stops here
        // even when the network is up.
        if (fNetworkType < 0 || fUserId < 1 || Util.isNullOrEmpty(fPlainPsw)) {
            fState = TCurrentStatus.STATE_NOT_CONNECTED;
            return;
        }
        DomainMonetObject[] connectionInformation;
        Log.d(TAG, "getMyMemberShip：" + Configs.getMyMemberShip());
        // Membership 1 uses the free domain list; any other value uses the charge list.
        if (Configs.getMyMemberShip() == 1)
            connectionInformation = DomainManager.getIns().getFreeDomainMonetArray();
        else
            connectionInformation = DomainManager.getIns().getChargeDomainMonetArray();

        String str = "";
        for (DomainMonetObject d : connectionInformation) {
            str += d.toString();
        }
        FileUtil.writeLog(CacheLog.getLoginLogFile(), "startNetConnectAsync connectionInformation = " + str);
        // With no domains to try, there is nothing to connect to, so the state is left not
        // connected.
        if (connectionInformation.length == 0) {
            fState = TCurrentStatus.STATE_NOT_CONNECTED;
            return;
        }

        // STATE_CONNECTING is set before the asynchronous request so login() and
        // MSG_ON_LOGIN_RESULT_STATUS see it. A false return means no attempt started, so the state
        // is rolled back.
        fState = TCurrentStatus.STATE_CONNECTING;
        if (!mSocketEngineer.connectSocketAsync(fNetHandler, connectionInformation, NetworkStateManager.getSocketConnectTimeOut()))
            fState = TCurrentStatus.STATE_NOT_CONNECTED;
    }

    /**
     * Chooses the reported reason as follows. With an open socket, newReason is kept and the login
     * check, ping and pong-timeout timers are cancelled. Without a socket, newReason is kept only
     * if it has the LOGOUT bit; otherwise it becomes NOT_NOTIFY. For example, no socket plus
     * DIS_CONNECT_NO_NETWORK (8) gives 1 and stays silent, while no socket plus 0x14 still
     * notifies with 0x14.
     */
    private synchronized void netDisconnect(int newReason, String logoutPrompt) {
        int reason;
        if (mSocketEngineer.getSocket() != null) {
            mSocketEngineer.netDisconnect(true);
            fNetHandler.removeMessages(MSG_CHECK_LOGIN_RESULT);
            fNetHandler.removeMessages(MSG_PING_PONG);
            fNetHandler.removeMessages(MSG_CHECK_PONG_TIMEOUT);
            reason = newReason;
        } else if ((newReason & DIS_CONNECT_LOGOUT) == DIS_CONNECT_LOGOUT) {
            reason = newReason;
        } else {
            reason = DIS_CONNECT_NOT_NOTIFY;
        }
        // Both branches reset to STATE_NOT_CONNECTED. The net effect is that only
        // STATE_WRONG_USER_PSW survives a disconnect.
        if (fState == TCurrentStatus.STATE_CONNECTING) {
            fState = TCurrentStatus.STATE_NOT_CONNECTED;
        } else if (fState != TCurrentStatus.STATE_WRONG_USER_PSW) {
            fState = TCurrentStatus.STATE_NOT_CONNECTED;
        }
        // The LOGOUT bit always notifies, even together with NOT_NOTIFY. For example, 0x05 still
        // calls OnDisconnect.
        if (((reason & DIS_CONNECT_LOGOUT) == DIS_CONNECT_LOGOUT) || (reason & DIS_CONNECT_NOT_NOTIFY) != DIS_CONNECT_NOT_NOTIFY) {
            LoginLogicManager.getInstance().OnDisconnect(reason, logoutPrompt);
        }
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        final ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(EventType.ID_ON_NETWORK_STATE_CHANGE);
        return list;
    }

    @Override
    public void onNotify(Object ref, int type, Object... data) {
        switch (type) {
            case EventType.ID_ON_NETWORK_STATE_CHANGE:
                if (data[0] != null) fNetHandler.obtainMessage(MSG_ON_NETWORK_CHANGED, data[0]).sendToTarget();
                break;
        }
    }

    /**
     * Runs the whole connection state machine on the single HandlerThread looper. Socket events
     * from SocketEngineer and the service's own MSG_ codes are processed here one at a time, in
     * order.
     */
    private class NetHandler extends Handler {

        public NetHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SocketEngineer.MSG_ON_SOCKET_CREATE_SUCCESS: // socket created
                    Log.d(TAG, "MSG_ON_SOCKET_CREATE_SUCCESS");

                    // Records which domain the socket reached. It then sends the login packet with
                    // SEND_STRATEGY_LOGIN_PACKET, the only strategy that may write before login
                    // succeeds.
                    final DomainMonetObject info = (DomainMonetObject) msg.obj;
                    DomainManager.getIns().setDomainMonetObject(info);
                    fNetHandler.obtainMessage(MSG_SEND_PACKET, SEND_STRATEGY_LOGIN_PACKET, 0,
                            MoLoginPayload.genLoginPacket(String.valueOf(fUserId), fPlainPsw)).sendToTarget();
                    // Removing any older check first leaves exactly one login timeout pending, 60
                    // s from now.
                    fNetHandler.removeMessages(MSG_CHECK_LOGIN_RESULT);
                    fNetHandler.sendMessageDelayed(fNetHandler.obtainMessage(MSG_CHECK_LOGIN_RESULT, 0, 0), LOGIN_WAIT_INTERVAL);
                    break;
                case SocketEngineer.MSG_ON_SOCKET_CREATE_FAILURE: // socket creation failed
                    fState = TCurrentStatus.STATE_NOT_CONNECTED;
                    // Whether LoginLogicManager hears of this depends on netDisconnect: the reason
                    // is kept only while getSocket() still returns a socket.
                    netDisconnect(DIS_CONNECT_NO_NETWORK, null);
                    break;
                case SocketEngineer.MSG_ON_SOCKET_READ_EXCEPTION: // socket receive error
                    if (msg.obj instanceof Throwable) ((Throwable) msg.obj).printStackTrace();
                    // Read errors disconnect silently and retry after DELAY_B4_RECONNECT (5 s).
                    netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);
                    fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, DELAY_B4_RECONNECT);
                    break;
                case SocketEngineer.MSG_ON_SOCKET_RECV_PACKAGE: { // packet received
                    int connIndex = msg.arg1;
                    // obj holds the packet and a has-more-packets flag; arg1 is the connection index.
                    Object[] objects = (Object[]) msg.obj;
                    final MonetPacket pkt = (MonetPacket) objects[0];
                    boolean hasMorePackets = (boolean) objects[1];
                    // Any packet counts as a sign of life for the screen-on check, whatever its
                    // type.
                    mLastReceivePacketTime = System.currentTimeMillis();
                    // The ids are tested in this order, so if two configured ids were equal the
                    // earlier branch would win. Chat room packets are only logged, and the three
                    // chat types also receive the has-more flag.
                    if (SERVICE_ID_BROWSER == pkt.msgType) {
                        MoCommonAgent.processPacket(pkt);
                    } else if (SERVICE_ID_RANDOM_CHAT == pkt.msgType) {
                        PackageDispatcherManager.getInstance().processPacket(pkt, hasMorePackets);
                    } else if (SERVICE_ID_PRIVATE_CHAT == pkt.msgType) {
                        PackageDispatcherManager.getInstance().processPacket(pkt, hasMorePackets);
                    } else if (SERVICE_ID_SYSTEM_MSG == pkt.msgType) {
                        procSystemMessages(connIndex, pkt);
                    } else if (SERVICE_ID_SYS_INFO == pkt.msgType) {
                        MoSysInfoAgent.processPacket(pkt);
                    } else if (SERVICE_ID_GROUP_CHAT == pkt.msgType) {
                        PackageDispatcherManager.getInstance().processPacket(pkt, hasMorePackets);
                    } else if (SERVICE_ID_FRIEND_AIRDROP == pkt.msgType) {
                        MoAirdropAgent.processPacket(pkt);
                    } else if (pkt.msgType == Configs.GetChatRoomSvcID()) {
                        MoLog.i(TAG, "chat room packet pattern : " + pkt.msgType);
                    } else if (pkt.msgType == Configs.GetV2SvcID()) {
                        PackageDispatcherManager.getInstance().processPacket(pkt, hasMorePackets);
                    } else {
                        MoLog.i(TAG, "Unkown packet pattern : " + pkt.msgType);
                    }
                }
                break;
                case MSG_LOGOUT: {
                    // Credentials and queued packets are dropped first, so nothing is re-sent
                    // after a later login.
                    fUserId = 0;
                    fPlainPsw = "";
                    MoLog.d(TAG, "fPktQueue.clear(); 5");
                    fPktQueue.clear();
                    // A logged-in socket first receives a close-connection packet written
                    // directly, bypassing the queue. A STATE_WRONG_USER_PSW state is reset so a
                    // later login can proceed.
                    if (mSocketEngineer.isSocketAvailable() && fState == TCurrentStatus.STATE_LOGIN_SUCCEEDED) {
                        try {
                            mSocketEngineer.writePacket(MoLoginPayload.genCloseConnection());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (fState == TCurrentStatus.STATE_WRONG_USER_PSW) {
                        fState = TCurrentStatus.STATE_NOT_CONNECTED;
                    }
                    // DIS_CONNECT_LOGOUT makes netDisconnect notify LoginLogicManager even when no
                    // socket is open.
                    netDisconnect(DIS_CONNECT_LOGOUT, null);
                }
                break;
                // The last message the thread handles before its looper quits. It is posted by
                // onDestroy.
                case MSG_END:
                    MoLog.d(TAG, "fPktQueue.clear(); 4");
                    fPktQueue.clear();

                    netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);

                    if (fHandlerThread != null) {
                        fHandlerThread.quit();
                        fHandlerThread = null;
                    }
                    break;
                case MSG_ON_NETWORK_CHANGED: {
                    NetworkStateObject netState = (NetworkStateObject) msg.obj;
                    fNetworkType = netState.getNetworkType();
                    MoLog.i(TAG, "Network status changed: current good network = " + fNetworkType + "; getIsConnected = " + netState.getIsConnected());

                    // Any usable network triggers a silent reset and, with auto-login on and the
                    // app ready, an immediate reconnect. Losing the network reports
                    // DIS_CONNECT_NO_NETWORK, but only if a socket was open.
                    if (fNetworkType >= 0 && netState.getIsConnected()) {
                        netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);
                        if (Configs.IsAutoLoginEnabled() && CoreApp.IsReady()) {
                            fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                        }
                    } else {
                        netDisconnect(DIS_CONNECT_NO_NETWORK, null);
                    }
                }
                break;
                case MSG_UPDATE_USER_PSW: {
                    final int newUser = msg.arg1;
                    final String newPsw = (String) msg.obj;

                    Log.d(TAG, "newUser：" + newUser);
                    Log.d(TAG, "newPsw set：" + !Util.isNullOrEmpty(newPsw));

                    // Captured before the state is reset below. Only a service that was connecting
                    // or logged in reconnects with the new credentials.
                    boolean logining = fState == TCurrentStatus.STATE_CONNECTING ||
                            fState == TCurrentStatus.STATE_LOGIN_SUCCEEDED;
                    // Identical credentials change nothing, so a repeated setUser does not drop
                    // the connection.
                    if (newUser == fUserId && newPsw.equals(fPlainPsw)) break;
                    fUserId = newUser;
                    fPlainPsw = newPsw;
                    // For example, switching from user 5 to user 7 while logged in writes a
                    // close-connection packet, clears the queue, disconnects silently, then
                    // reconnects and calls HttpTokenManager.auth.
                    if (mSocketEngineer.isSocketAvailable() && fState == TCurrentStatus.STATE_LOGIN_SUCCEEDED) {
                        // logged in: tell the server to close the connection
                        try {
                            mSocketEngineer.writePacket(MoLoginPayload.genCloseConnection());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (fState == TCurrentStatus.STATE_WRONG_USER_PSW) {
                        fState = TCurrentStatus.STATE_NOT_CONNECTED;
                    }

                    MoLog.d(TAG, "fPktQueue.clear(); 6");
                    fPktQueue.clear();
                    netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);
                    if (logining && (newUser > 0 && !Util.isNullOrEmpty(newPsw))) {
                        fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                        HttpTokenManager.getIns().auth();
                    }
                }
                break;
                case MSG_SEND_PACKET:
                    // An unusable socket is dropped first so fState reads STATE_NOT_CONNECTED,
                    // unless it is STATE_WRONG_USER_PSW, and the branch below asks for a
                    // reconnect.
                    if (!mSocketEngineer.isSocketAvailable()) netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);

                    // A null obj marks a flush message that only drains the queue head. Packets
                    // sent with the NOT_QUEUE bit are never stored.
                    if ((msg.arg1 & SEND_STRATEGY_NOT_QUEUE) != SEND_STRATEGY_NOT_QUEUE && msg.obj != null) {
                        fPktQueue.offer((MonetPacket) msg.obj);
                    }
                    // In STATE_CONNECTING or STATE_WRONG_USER_PSW neither branch runs, so a NORMAL
                    // packet just waits in the queue. Login success flushes it.
                    if (fState == TCurrentStatus.STATE_NOT_CONNECTED) {
                        fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                    } else if (mSocketEngineer.isSocketAvailable() &&
                            (fState == TCurrentStatus.STATE_LOGIN_SUCCEEDED ||
                                    ((msg.arg1 & SEND_STRATEGY_LOGIN_PACKET) == SEND_STRATEGY_LOGIN_PACKET))) {
                        // A ping or login packet sends msg.obj itself; a normal send takes the
                        // queue head, which may differ from the packet just queued.
                        final MonetPacket pkt = (MonetPacket) (((msg.arg1 & SEND_STRATEGY_NOT_QUEUE) == SEND_STRATEGY_NOT_QUEUE) ? msg.obj : fPktQueue.poll());
                        if (pkt != null) {
                            try {
                                mSocketEngineer.writePacket(pkt);
                                // more packets queued: send the next one
                                if (fPktQueue.size() > 0) {
                                    // Each send posts one flush message for the next packet, so
                                    // the queue drains one packet per message and other messages
                                    // can run in between.
                                    fNetHandler.obtainMessage(MSG_SEND_PACKET, SEND_STRATEGY_NORMAL, 0).sendToTarget();
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);
                                fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, DELAY_B4_RECONNECT);
                                // After a write failure, the connection is retried in 5 s. Only
                                // packets marked reSend go back to the queue front to keep their
                                // order.
                                if (pkt.reSend) {
                                    fPktQueue.addFirst(pkt);
                                }
                            }
                        }
                    }
                    break;
                case MSG_ON_BEING_KICKED:
                    String reason;
                    boolean needDisconnect = true;
                    // Reason 1 or 2 shows a fixed prompt. Reason 5 or 6 updates membership and
                    // reconnects without reporting a disconnect. Every other reason, including 0,
                    // shows the ban prompt.
                    switch (msg.arg1) {
                        case KICKED_REASON_BY_ANOTHER:
                            reason = TSLProxy.trans("You have logged in from another device.");
                            break;
                        case KICKED_REASON_UNDER_MAINTENANCE:
                            reason = TSLProxy.trans("System under maintenance");
                            break;
                        case KICKED_REASON_ON_SUB:
                            LoginLogicManager.getInstance().notifyKickOnSub();
                            ContactsManager.getIns().setMyMemberShip(1);

                            needDisconnect = false;
                            reason = "";
                            break;
                        case KICKED_REASON_ON_UN_SUB:
                            LoginLogicManager.getInstance().notifyKickOnUnSub();
                            ContactsManager.getIns().setMyMemberShip(0);

                            needDisconnect = false;
                            reason = "";
                            break;
                        default:
                            reason = TSLProxy.trans("You've been banned, as your inappropriate actions have been reported by other users.");

                            break;
                    }
                    MoLog.d(TAG, "fPktQueue.clear(); 3");
                    // The queue is emptied for every reason, so packets queued before a kick are
                    // never sent.
                    fPktQueue.clear();
                    // DIS_CONNECT_BEEN_KICKED with a prompt is reported only if a socket was open,
                    // following netDisconnect's rule.
                    if (needDisconnect) netDisconnect(DIS_CONNECT_BEEN_KICKED, reason);
                    else fNetHandler.sendEmptyMessage(MSG_NET_CONNECT_AGAIN);
                    break;
                case MSG_NET_CONNECT_AGAIN:
                    // Removing the other pending reconnect requests collapses several into this
                    // one. Nothing connects while auto-login is disabled.
                    netDisconnect(DIS_CONNECT_NOT_NOTIFY, null);
                    fNetHandler.removeMessages(MSG_NET_CONNECT_AGAIN);
                    if (Configs.IsAutoLoginEnabled()) startNetConnectAsync();
                    break;
                case MSG_ON_LOGIN_RESULT_STATUS:
                    // A result arriving in any other state, for example after the login timeout
                    // fired, is ignored.
                    if (fState == TCurrentStatus.STATE_CONNECTING) {
                        if (msg.arg1 == 0) { // login succeeded
                            fState = TCurrentStatus.STATE_LOGIN_SUCCEEDED;
                            LoginLogicManager.getInstance().onLoginSuccess();
                            // Success starts the ping cycle and posts a flush if packets were
                            // queued before login.
                            fNetHandler.sendEmptyMessageDelayed(MSG_PING_PONG, PING_PONG_INTERVAL);
                            if (fPktQueue.size() > 0) {
                                fNetHandler.obtainMessage(MSG_SEND_PACKET, SEND_STRATEGY_NORMAL, 0).sendToTarget();
                            }
                        } else if (msg.arg1 == 1) { // device must be verified again
                            // Status 1 makes STATE_WRONG_USER_PSW sticky, and netDisconnect keeps
                            // it.
                            fState = TCurrentStatus.STATE_WRONG_USER_PSW;
                            MoLog.d(TAG, "fPktQueue.clear(); 1");
                            fPktQueue.clear();
                            netDisconnect(DIS_CONNECT_AUTH_FAILED | DIS_CONNECT_LOGOUT, (String) msg.obj);
                        } else {
                            // Any other non-zero status reports 0x14 with the server prompt, and
                            // later reconnect requests are allowed.
                            fState = TCurrentStatus.STATE_NOT_CONNECTED;
                            MoLog.d(TAG, "fPktQueue.clear(); 2");
                            fPktQueue.clear();
                            netDisconnect(DIS_CONNECT_AUTH_FAILED | DIS_CONNECT_LOGOUT, (String) msg.obj);
                        }
                    }
                    break;
                case MSG_ON_AUTH:
                    LoginLogicManager.getInstance().OnAuth(msg.arg1);
                    break;
                case MSG_CHECK_LOGIN_RESULT:
                    // Still STATE_CONNECTING 60 s after the socket opened means no login result
                    // arrived. DIS_CONNECT_AUTH_TIMEOUT is reported and the connection is retried
                    // in 5 s.
                    if (fState == TCurrentStatus.STATE_CONNECTING) {
                        netDisconnect(DIS_CONNECT_AUTH_TIMEOUT, null);
                        fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, DELAY_B4_RECONNECT);
                    }
                    break;
                case MSG_PING_PONG:
                    // The ping uses the NOT_QUEUE strategy, so it is dropped rather than queued if
                    // it cannot be written. Removing before re-posting keeps exactly one pong
                    // check and one next ping pending.
                    if (fState == TCurrentStatus.STATE_LOGIN_SUCCEEDED) {
                        fNetHandler.obtainMessage(MSG_SEND_PACKET, SEND_STRATEGY_NOT_QUEUE, 0, MoLoginPayload.getPingpong()).sendToTarget();
                        fNetHandler.removeMessages(MSG_CHECK_PONG_TIMEOUT);
                        fNetHandler.sendEmptyMessageDelayed(MSG_CHECK_PONG_TIMEOUT, WAIT_PONG_TIMEOUT);
                        fNetHandler.removeMessages(MSG_PING_PONG);
                        fNetHandler.sendEmptyMessageDelayed(MSG_PING_PONG, PING_PONG_INTERVAL);
                    }
                    break;
                case MSG_ON_PONG:
                    // elapsedRealtime is not affected by wall-clock changes, which keeps the pong
                    // comparison reliable.
                    fLastPongTime = SystemClock.elapsedRealtime();
                    break;

                case MSG_CHECK_PONG_TIMEOUT:
                    // For example, a ping at 1000 s with the previous pong at 880 s is checked at
                    // 1010 s. 1010 - 880 = 130 s > 10 s, so the service reconnects unless a pong
                    // arrived in between; a pong at 1002 s gives 8 s, which passes.
                    if (SystemClock.elapsedRealtime() - fLastPongTime > WAIT_PONG_TIMEOUT) {
                        // The next ping is cancelled before reconnecting at once, without the 5 s
                        // delay.
                        fNetHandler.removeMessages(MSG_PING_PONG);

                        fNetHandler.sendEmptyMessage(MSG_NET_CONNECT_AGAIN);
                    }
                    break;
                case MSG_CHECK_SOCKET_AVAILABLE:
                    // Pings only when the socket is usable and a packet arrived within the last 2
                    // minutes by wall clock. That ping still needs STATE_LOGIN_SUCCEEDED; any
                    // other case reconnects at once.
                    if (mSocketEngineer.isSocketAvailable() && System.currentTimeMillis() - mLastReceivePacketTime <= PING_PONG_INTERVAL)
                        sendPingPong();
                    else
                        fNetHandler.sendEmptyMessageDelayed(MSG_NET_CONNECT_AGAIN, 0);
                    break;
                case MSG_CLEAR_MESSAGE_PACKET_BY_REQUEST_ID:
                    final int reqId = (int) msg.obj;
                    // Iterating from the end keeps index-based removal from skipping the element
                    // that slides into a removed slot. Every matching packet is removed.
                    for (int i = fPktQueue.size() - 1; i >= 0; --i) {
                        if (fPktQueue.get(i).mReqId == reqId) fPktQueue.remove(i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
