package fentario.mchatcore.logic.login;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountRequestVcodeRequest;
import fentario.mchatcore.net.http.fun.AccountVerifyPhoneNumberRequest;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.net.monet.fun1.MoLoginAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginPayload;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Registration and login against the backend stand-in, through the app's own request classes and
 * HttpService, the socket pool DomainManager builds from the settings, and the app's login packet.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationLoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void registersWithThePrintedCodeSetsTheProfileAndLogsIn() throws Throwable {
        for (long end = System.currentTimeMillis() + 20000; !poolsBuilt() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        DomainMonetObject monet = DomainManager.getIns().getChargeDomainMonetArray()[0];
        assertEquals(DomainMonetObject.TDomainMonetType.ESOCKET, monet.getConnectType());

        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        JSONObject sent;
        try {
            sent = json(send(new AccountRequestVcodeRequest(null, "966", "512345678", false)));
        } finally {
            System.setOut(stdout);
        }
        Matcher printed = Pattern.compile("\\+966512345678\\D*(\\d{4})").matcher(console.toString());
        assertTrue(console.toString(), printed.find());
        String code = printed.group(1);

        Configs.SavePhoneNumber("SA", 966, "512345678");
        Configs.SetVerifySessionId(sent.getString("sessionId"));
        assertEquals(811, send(new AccountVerifyPhoneNumberRequest(null, String.format("%04d", (Integer.parseInt(code) + 1) % 10000))));
        JSONObject verified = json(send(new AccountVerifyPhoneNumberRequest(null, code)));
        assertEquals(1, verified.getInt("isUnsetProfile"));
        int userId = verified.getInt("userId");
        String pwd = verified.getString("pwd");
        Configs.SetUserPsw(userId, pwd);
        HttpTokenManager.getIns().setTokenByRegister(verified.getString("token"));

        MonetPeerBuild me = new MonetPeerBuild(userId);
        me.setName("Ann");
        assertEquals(Boolean.TRUE, send(new ProfileSetProfileRequest(null, me)));
        List<?> profiles = (List<?>) send(new ProfileGetProfilesRequest(Collections.singletonList(userId), Collections.singletonList("0"), null));
        assertEquals("Ann", ((MonetPeerBuild) profiles.get(0)).getMonetPeer2().getName());

        assertEquals(0, login(monet, userId, pwd));
        assertEquals(1, login(monet, userId, pwd + "x"));
    }

    /** The address pools are built from the settings on the app's background thread, sockets first. */
    private static boolean poolsBuilt() {
        try {
            return DomainManager.getIns().getChargeDomainMonetArray().length > 0 && DomainManager.getIns().getChargeDomainApiArray().size() > 0;
        } catch (NullPointerException notInitYet) {
            return false;
        }
    }

    /** Sends the request; its answer, or the return code it failed with. */
    private static Object send(AARequestWrapper request) throws InterruptedException {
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

    /** The status of the login result (System service msgID 4) the socket answers. */
    private static int login(DomainMonetObject address, int userId, String pwd) throws Throwable {
        try (Socket socket = new Socket(address.getAddress(), address.getPort())) {
            new StreamWriter(socket.getOutputStream()).writePacket(MoLoginPayload.genLoginPacket(String.valueOf(userId), pwd));
            MonetPacket result = new StreamReader(socket.getInputStream()).readPacket(null);
            assertEquals(4, result.msgID);
            return MoLoginAgent.parseLoginResult(result.payload).status;
        }
    }
}
