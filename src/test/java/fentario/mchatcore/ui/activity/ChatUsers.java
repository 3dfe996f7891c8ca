package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.logic.friend.AddressBookManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountRequestVcodeRequest;
import fentario.mchatcore.net.http.fun.AccountVerifyPhoneNumberRequest;
import fentario.mchatcore.net.http.fun.FriendsAddSocialFriendRequest;
import fentario.mchatcore.net.http.fun.FriendsReplyFriendRequestRequest;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.net.monet.BaseMoTask;
import fentario.mchatcore.net.monet.fun1.MoLoginAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginPayload;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.net.monet.fun1.TaskV1NotifyPrivateAck;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users of the job tests, made in the running backend stand-in through the app's own requests:
 * registered with the code the stand-in prints, named, made friends, and signed in to the app as
 * WelcomeActivity does, with the services the app starts created as Android would. A peer talks over
 * its own socket. Also the steps all job tests share: the app's start, its requests, waiting on its looper.
 */
public final class ChatUsers {

    /** The services the app started, each created once in the application it runs in, as Android does. */
    private static final Map<String, Service> SERVICES = new HashMap<>();
    private static Application servicesApplication;

    /** Registers the Saudi number and names the user; its credentials (userId, pwd, token) and its PIN ("pin"). */
    public static JSONObject register(String number, String name) throws Exception {
        return register(number, name, null);
    }

    /** Registers the Saudi number and sets the name and, when given, the gender; its credentials and PIN. */
    public static JSONObject register(String number, String name, TMonetPeerGender gender) throws Exception {
        JSONObject user = json(send(new AccountVerifyPhoneNumberRequest(null, requestCode(number))));
        as(user);
        MonetPeerBuild me = new MonetPeerBuild(user.getInt("userId"));
        me.setName(name);
        if (gender != null) {
            me.setGender(gender);
        }
        assertEquals(Boolean.TRUE, send(new ProfileSetProfileRequest(null, me)));
        List<?> saved = (List<?>) send(new ProfileGetProfilesRequest(Collections.singletonList(user.getInt("userId")), Collections.singletonList("0"), null));
        return user.put("pin", ((MonetPeerBuild) saved.get(0)).getMonetPeer2().getPIN());
    }

    /**
     * Asks for a code for the Saudi number as the registration screen does, once the app has its server
     * addresses; the code the stand-in printed. The number and the verify session are kept, for verifying.
     */
    public static String requestCode(String number) throws Exception {
        serverAddresses();
        JSONObject[] sent = new JSONObject[1];
        String console = printedDuring(() -> sent[0] = json(send(new AccountRequestVcodeRequest(null, "966", number, false))));
        Matcher printed = Pattern.compile("\\+966" + number + "\\D*(\\d{4})").matcher(console);
        assertTrue(console, printed.find());
        Configs.SavePhoneNumber("SA", 966, number);
        Configs.SetVerifySessionId(sent[0].getString("sessionId"));
        return printed.group(1);
    }

    /** What the process printed while the step ran: the backend stand-in prints what it texts and receives. */
    public static String printedDuring(Callable<?> step) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            step.call();
        } finally {
            System.setOut(stdout);
        }
        return console.toString();
    }

    /** The first asks, the second accepts. */
    public static void befriend(JSONObject asker, JSONObject accepter) throws Exception {
        as(asker);
        assertTrue(send(new FriendsAddSocialFriendRequest(null, accepter.getInt("userId"), "hi", 0)) != null);
        as(accepter);
        assertTrue(!(send(new FriendsReplyFriendRequestRequest(null, asker.getInt("userId"), FriendRequest.TAcceptType.E_ACCEPT)) instanceof Integer));
    }

    /** The app acts as this user over HTTP. */
    public static void as(JSONObject user) throws Exception {
        Configs.SetUserPsw(user.getInt("userId"), user.getString("pwd"));
        HttpTokenManager.getIns().setTokenByRegister(user.getString("token"));
    }

    /**
     * Signs the user in as WelcomeActivity does after verifying (onAuth, then the login), with auto-login on,
     * creating and starting the services the app starts, until the socket login succeeded and the user's own
     * profile came.
     * The address book is then synced as CoreApp's start does for a signed-in user, which fetches the friends.
     */
    public static void signIn(JSONObject user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone with its shared storage mounted, the app on screen as the user signs in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        appOnTop();
        WelcomeActivity.onAuth(user);
        // the profile is set (register named the user), as VerifySmsCodeActivity records it
        SharedPreferencesFactory.setHasSetNameGender(app, true);
        Configs.SetAutoLoginEnabled(true);
        CoreApp.getInst().Login();
        until("the app logs in", () -> {
            serveStartedServices();
            return CoreApp.HaveLoginedSucceeded() && ContactsManager.getIns().getMonetPeer(user.getInt("userId")) != null;
        });
        AddressBookManager.getIns().startUpdateObserver();
    }

    /** The app's task is the device's top task, as ActivityManager tells an app the user has on screen. */
    static void appOnTop() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Lets the app start: until CoreApp is ready, each service the app starts is created once, as Android
     * does, and handed each start command (as the start launcher AppStart does).
     */
    public static void startServices() throws Exception {
        until("the app ready", () -> {
            serveStartedServices();
            return CoreApp.IsReady();
        });
    }

    /** Hands each service intent the app sent since the last call to its service, created at the first. */
    public static void serveStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesApplication != app) {
            SERVICES.clear();
            servicesApplication = app;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!SERVICES.containsKey(name)) {
                SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
            }
            SERVICES.get(name).onStartCommand(intent, 0, SERVICES.size());
        }
    }

    /** Until the app has built its server address pools from the settings (sockets first, on its background thread). */
    public static void serverAddresses() throws Exception {
        until("the address pools", () -> {
            try {
                return DomainManager.getIns().getChargeDomainMonetArray().length > 0
                        && DomainManager.getIns().getChargeDomainApiArray().size() > 0;
            } catch (NullPointerException notBuiltYet) {
                return false;
            }
        });
    }

    /** The next activity the app starts (for a result or not, from any screen) that is of the type; the ones before it are passed by. */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return until(type.getSimpleName() + " started", () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
    }

    /** Opens the private chat with the peer, as a tap on their chat or contact does. */
    public static ChatActivity openChat(JSONObject peer, String name) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("EXT_SESSION_NAME", name).putExtra("EXT_CHAT_MONET_ID", peer.getInt("userId"));
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    /** The user picks the item (the layout id of its row) of the chat's attach menu. */
    public static void attach(ChatActivity chat, int item) {
        MenuBuilder menu = new MenuBuilder(chat);
        chat.onCreateOptionsMenu(menu);
        assertTrue(chat.onOptionsItemSelected(menu.findItem(R.id.dj_menu_attach)));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The position of the user's contact in a contact list (rows of PIN-yin nodes), or -1. */
    public static int row(ListView list, JSONObject user) throws Exception {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof BasePinyinAdapterNode && ((BasePinyinAdapterNode<?>) item).getContent() instanceof MoContact
                    && ((MoContact) ((BasePinyinAdapterNode<?>) item).getContent()).getMonetId() == user.getInt("userId")) {
                return i;
            }
        }
        return -1;
    }

    /** From now on the microphone hears a 440 Hz tone, 8 kHz 16-bit, in real time. */
    public static void microphoneTone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size / 16); // 16 bytes of 8 kHz 16-bit audio per millisecond
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The messages the chat shows, oldest first. */
    public static List<AChatMessage2> messages(ChatActivity chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pg_chat_page_pull_refresh_list)).getRefreshableView();
        List<AChatMessage2> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AChatMessage2) {
                shown.add((AChatMessage2) list.getAdapter().getItem(i));
            }
        }
        return shown;
    }

    /** The last message the chat shows, or null. */
    public static AChatMessage2 last(ChatActivity chat) {
        List<AChatMessage2> shown = messages(chat);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /**
     * Runs the main looper until the value is there (neither null nor false), 20 s at most; the value, else the
     * last one. The app's clock moves on with the real one, so delayed tasks of the app's threads come due.
     */
    public static <T> T until(Callable<T> value) throws Exception {
        return poll(value, 20, 20, 20000);
    }

    /** As until(value), but failing, with the dialog and note shown last, when the value does not come. */
    public static <T> T until(String what, Callable<T> value) throws Exception {
        return expect(what, until(value));
    }

    /**
     * As until(what, value), for 30 s at most, with the app's clock ten times as fast as the real one: for timed
     * countdowns and animations.
     */
    public static <T> T untilFastClock(String what, Callable<T> value) throws Exception {
        return expect(what, poll(value, 100, 10, 30000));
    }

    /** Runs the main looper for the time, the app's clock moving on with the real one. */
    public static void runFor(long millis) throws Exception {
        poll(() -> false, 20, 20, millis);
    }

    private static <T> T poll(Callable<T> value, long clockStepMillis, long sleepMillis, long limitMillis) throws Exception {
        for (long end = System.currentTimeMillis() + limitMillis; System.currentTimeMillis() < end; Thread.sleep(sleepMillis)) {
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            T got = value.call();
            if (got != null && !Boolean.FALSE.equals(got)) {
                return got;
            }
        }
        return value.call();
    }

    private static <T> T expect(String what, T got) {
        if (got == null || Boolean.FALSE.equals(got)) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            throw new AssertionError("timed out: " + what + "; last dialog: " + (shown == null ? null
                    : shadowOf(shown).getTitle() + " / " + shadowOf(shown).getMessage()) + "; last note: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowLooper.idleMainLooper();
        return got;
    }

    /** A peer's own socket, logged in. */
    public static Socket peer(JSONObject user) throws Throwable {
        DomainMonetObject address = DomainManager.getIns().getChargeDomainMonetArray()[0];
        Socket socket = new Socket(address.getAddress(), address.getPort());
        socket.setSoTimeout(20000);
        new StreamWriter(socket.getOutputStream()).writePacket(
                MoLoginPayload.genLoginPacket(String.valueOf(user.getInt("userId")), user.getString("pwd")));
        StreamReader reader = new StreamReader(socket.getInputStream());
        MonetPacket result;
        do { // the login result (System service, msgID 4) may follow packets pushed at login
            result = reader.readPacket(null);
        } while (result.msgType != 0 || result.msgID != 4);
        assertEquals(0, MoLoginAgent.parseLoginResult(result.payload).status);
        return socket;
    }

    /** The peer acknowledges a MoChat message it received, as the app's own ack does. */
    public static void ack(Socket socket, int from, long msgId) throws Throwable {
        send(socket, new TaskV1NotifyPrivateAck(from, msgId, TaskV1NotifyPrivateAck.ACK_SEND_MESSAGE));
    }

    /** The peer sends the packet the app's own task builds, as the app on the peer's device would. */
    public static void send(Socket socket, BaseMoTask task) throws Throwable {
        Method genPacket = BaseMoTask.class.getDeclaredMethod("genPacket");
        genPacket.setAccessible(true);
        new StreamWriter(socket.getOutputStream()).writePacket((MonetPacket) genPacket.invoke(task));
    }

    /** The peer sends a text to the user. */
    public static void say(Socket socket, JSONObject to, String text) throws Throwable {
        send(socket, new TaskV1MessageSendText(new MoChatTextMessage(new MsgOwnerPrivate(to.getInt("userId"), false),
                text, 0, (byte) 0, System.currentTimeMillis(), System.nanoTime())));
    }

    /**
     * Reads the peer's packets of the service until one of the action, while the app runs; the reader
     * stands after its header (on the group chat service, one byte shorter).
     */
    public static BytesReader next(Socket socket, int service, int action) throws Throwable {
        BlockingQueue<Object> read = new LinkedBlockingQueue<>();
        new Thread(() -> {
            try {
                StreamReader in = new StreamReader(socket.getInputStream());
                while (true) {
                    MonetPacket packet = in.readPacket(null);
                    if (packet.msgType == service) {
                        BytesReader reader = new BytesReader(packet.payload);
                        reader.readInt();
                        int act = reader.readByte();
                        if (service != Configs.GetGroupChatSvcID()) {
                            reader.readByte(); // the flag byte, which group packets don't carry
                        }
                        if (act == action) {
                            read.add(reader);
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                read.add(e);
            }
        }).start();
        assertTrue("nothing read", until(() -> !read.isEmpty()));
        Object got = read.poll();
        if (got instanceof Throwable) {
            throw (Throwable) got;
        }
        return (BytesReader) got;
    }

    /** Sends the request; its answer, or the return code it failed with. */
    public static Object send(AARequestWrapper request) throws InterruptedException {
        final BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        request.fHandler = new IRequestHandler() {
            @Override
            public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
                answer.add(responseCode);
            }

            @Override
            public void onSucceeded(int reqId, int reqType, Object response, AARequestWrapper wrapper) {
                answer.add(response == null ? wrapper : response);
            }
        };
        request.send();
        Object result = answer.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer to " + request.getClass().getSimpleName(), result);
        return result;
    }

    /** The JSON object of an answer's body. */
    public static JSONObject json(Object body) throws Exception {
        return new JSONObject(new String((byte[]) body, StandardCharsets.UTF_8));
    }

    private ChatUsers() {
    }
}
