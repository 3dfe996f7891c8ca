package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeerBuild;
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
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.net.monet.BaseMoTask;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.net.monet.fun1.MoLoginAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginPayload;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.net.monet.fun1.TaskV1NotifyPrivateAck;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users of the chat job tests, made in the running backend stand-in through the app's own requests:
 * registered with the code the stand-in prints, named, made friends, and signed in to the app as
 * WelcomeActivity does, with MonetService created as Android would. A peer talks over its own socket.
 */
public final class ChatUsers {

    /** Registers the Saudi number and names the user; its credentials (userId, pwd, token). */
    public static JSONObject register(String number, String name) throws Exception {
        until(() -> {
            try {
                return DomainManager.getIns().getChargeDomainApiArray().size() > 0;
            } catch (NullPointerException notYet) {
                return false;
            }
        });
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        JSONObject sent;
        try {
            sent = json(send(new AccountRequestVcodeRequest(null, "966", number, false)));
        } finally {
            System.setOut(stdout);
        }
        Matcher printed = Pattern.compile("\\+966" + number + "\\D*(\\d{4})").matcher(console.toString());
        assertTrue(console.toString(), printed.find());
        Configs.SavePhoneNumber("SA", 966, number);
        Configs.SetVerifySessionId(sent.getString("sessionId"));
        JSONObject user = json(send(new AccountVerifyPhoneNumberRequest(null, printed.group(1))));
        as(user);
        MonetPeerBuild me = new MonetPeerBuild(user.getInt("userId"));
        me.setName(name);
        assertEquals(Boolean.TRUE, send(new ProfileSetProfileRequest(null, me)));
        return user;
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
     * Signs the user in as WelcomeActivity.onAuth does after verifying, with auto-login on, then
     * creates MonetService from the intents the app sent it and waits until the socket login succeeded.
     * The address book is then synced as CoreApp's start does for a signed-in user, which fetches the friends.
     */
    public static void signIn(JSONObject user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone with its shared storage mounted, the app on screen as the user signs in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        WelcomeActivity.onAuth(user);
        // the profile is set (register named the user), as VerifySmsCodeActivity records it
        SharedPreferencesFactory.setHasSetNameGender(app, true);
        Configs.SetAutoLoginEnabled(true);
        ServiceController<MonetService> service = null;
        for (long end = System.currentTimeMillis() + 20000; !CoreApp.HaveLoginedSucceeded() && System.currentTimeMillis() < end; ) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null && MonetService.class.getName().equals(started.getComponent().getClassName())) {
                    service = Robolectric.buildService(MonetService.class, started).create().startCommand(0, 1);
                }
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("not logged in", CoreApp.HaveLoginedSucceeded());
        AddressBookManager.getIns().startUpdateObserver();
    }

    /** The next activity the app started (for a result or not) that is of the type; the ones before it are passed by. */
    public static Intent started(Class<? extends Activity> type) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Opens the private chat with the peer, as a tap on their chat or contact does. */
    public static ChatActivity openChat(JSONObject peer, String name) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("EXT_SESSION_NAME", name).putExtra("EXT_CHAT_MONET_ID", peer.getInt("userId"));
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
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
     * Runs the main looper until the condition holds (20 s at most); whether it holds. The app's clock
     * moves on with the real one, so delayed tasks of the app's threads come due.
     */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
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
     * stands after its header.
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
                        reader.readByte();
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
                answer.add(response);
            }
        };
        request.send();
        Object result = answer.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer to " + request.getClass().getSimpleName(), result);
        return result;
    }

    private static JSONObject json(Object body) throws Exception {
        return new JSONObject(new String((byte[]) body, StandardCharsets.UTF_8));
    }

    private ChatUsers() {
    }
}
