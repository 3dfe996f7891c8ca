package fentario.mchatcore.logic.login;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.http.fun.AccountVerifyPhoneNumberRequest;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.net.monet.fun1.MoLoginAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginPayload;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;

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
        ChatUsers.serverAddresses();
        DomainMonetObject monet = DomainManager.getIns().getChargeDomainMonetArray()[0];
        assertEquals(DomainMonetObject.TDomainMonetType.ESOCKET, monet.getConnectType());

        String code = ChatUsers.requestCode("512345678");
        assertEquals(811, ChatUsers.send(new AccountVerifyPhoneNumberRequest(null, String.format("%04d", (Integer.parseInt(code) + 1) % 10000))));
        JSONObject verified = ChatUsers.json(ChatUsers.send(new AccountVerifyPhoneNumberRequest(null, code)));
        assertEquals(1, verified.getInt("isUnsetProfile"));
        int userId = verified.getInt("userId");
        String pwd = verified.getString("pwd");
        ChatUsers.as(verified);

        MonetPeerBuild me = new MonetPeerBuild(userId);
        me.setName("Ann");
        assertEquals(Boolean.TRUE, ChatUsers.send(new ProfileSetProfileRequest(null, me)));
        List<?> profiles = (List<?>) ChatUsers.send(new ProfileGetProfilesRequest(Collections.singletonList(userId), Collections.singletonList("0"), null));
        assertEquals("Ann", ((MonetPeerBuild) profiles.get(0)).getMonetPeer2().getName());

        assertEquals(0, login(monet, userId, pwd));
        assertEquals(1, login(monet, userId, pwd + "x"));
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
