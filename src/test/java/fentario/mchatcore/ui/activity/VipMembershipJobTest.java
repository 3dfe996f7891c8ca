package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.mozatjavascript.FentarioJavasScriptObject;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend offers VIP membership, so the ME tab shows the VIP row, which opens MyMemberShipActivity on
 * the backend's membership page for the user. A PIN the page reports to the app's script bridge is shown on the ME
 * tab (membership is not sold here, so the bridge is called as the page's script would after a change).
 */
@RunWith(RobolectricTestRunner.class)
public class VipMembershipJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void vipRowOpensTheMembershipPage() throws Exception {
        Steps.signedIn("500006101");
        ChatUsers.until("membership offered", () -> Configs.getSupportMemberShip() == 1
                && !SystemConfigManager.getIns().getConfigMemberShipObject().getUrl().isEmpty());
        MainActivitySP main = Steps.open(MainActivitySP.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class).putExtra("SHOW_TAB", 3));
        View vip = main.findViewById(R.id.sp_pg_vip_membership);
        assertEquals(View.VISIBLE, vip.getVisibility());
        vip.performClick();

        MyMemberShipActivity membership = Steps.open(MyMemberShipActivity.class, ChatUsers.started(MyMemberShipActivity.class));
        WebView page = membership.findViewById(R.id.web_view);
        String url = ChatUsers.until("the page loaded", () -> shadowOf(page).getLastLoadedUrl());
        assertTrue(url, url.startsWith("http://127.0.0.1:" + Backend.HTTP_PORT + "/membership/mine?"));
        assertEquals(String.valueOf(Configs.GetUserId()), Uri.parse(url).getQueryParameter("monetId"));

        ((FentarioJavasScriptObject) shadowOf(page).getJavascriptInterface("mozatjavasscript")).pinchanged("ANN2024");
        ChatUsers.until("the new PIN on ME", () -> "PIN: ANN2024".equals(((TextView) main.findViewById(R.id.me_pin_value)).getText().toString()));
    }
}
