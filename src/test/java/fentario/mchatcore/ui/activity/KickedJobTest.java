package fentario.mchatcore.ui.activity;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.fun1.MoLoginAgent;
import fentario.mchatcore.net.monet.fun1.MoLoginPayload;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 68: when the same account logs in on another device, the server kicks this one; the app ends the session
 * and goes back through Splash to Welcome, which tells the user why.
 */
@RunWith(RobolectricTestRunner.class)
public class KickedJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void loginElsewhereLeadsBackToWelcomeWithThePrompt() throws Throwable {
        Steps.startServices();
        Steps.serverAddresses();
        JSONObject ann = StandInUsers.register("500006801", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        Steps.signedIn(ann);

        DomainMonetObject server = DomainManager.getIns().getChargeDomainMonetArray()[0];
        try (Socket otherDevice = new Socket(server.getAddress(), server.getPort())) {
            new StreamWriter(otherDevice.getOutputStream()).writePacket(MoLoginPayload.genLoginPacket(ann.getString("userId"), ann.getString("pwd")));
            MonetPacket result = new StreamReader(otherDevice.getInputStream()).readPacket(null);
            assertEquals(0, MoLoginAgent.parseLoginResult(result.payload).status);

            String prompt = "You have logged in from another device.";
            Intent splash = Steps.started(SplashActivity.class);
            assertEquals(prompt, splash.getStringExtra("EXTRA_PROMPT"));
            assertEquals(0, Configs.GetUserId());
            Steps.open(SplashActivity.class, splash);
            Steps.open(WelcomeActivity.class, Steps.started(WelcomeActivity.class));
            Steps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && prompt.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        }
    }
}
