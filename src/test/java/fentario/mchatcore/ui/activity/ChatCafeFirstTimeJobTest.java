package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first time: Chat Cafe (DISCOVER) asks Ann to complete her profile with interests (and an occupation) before the first match. */
@RunWith(RobolectricTestRunner.class)
public class ChatCafeFirstTimeJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void interestsAreChosenBeforeTheFirstMatch() throws Throwable {
        JSONObject ann = register("512344111", "Ann");
        signIn(ann);
        // the interests and occupations to choose from come with the random chat settings fetched at login
        assertTrue(until(() -> SystemConfigManager.getIns().getConfigRandomChatObject().getVersion() > 0));

        RandomChatMatchActivity match = DiscoverSteps.fromDiscover(R.id.sp_pg_discover_randomchat, RandomChatMatchActivity.class);
        assertTrue(match.isFinishing());
        ChatCafeGuideActivity guide = DiscoverSteps.open(ChatCafeGuideActivity.class, shadowOf(match).getNextStartedActivity());
        guide.findViewById(R.id.chat_cafe_guide_next_btn).performClick();
        ChatCafeProfileActivity profile = DiscoverSteps.open(ChatCafeProfileActivity.class, shadowOf(guide).getNextStartedActivity());

        // without interests Done only asks for them
        shadowOf(profile).clickMenuItem(R.id.dj_menu_save);
        assertEquals(null, shadowOf(profile).getNextStartedActivity());

        profile.findViewById(R.id.sp_chatcafe_profile_interests).performClick();
        Intent choose = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChooseInterestsActivity interests = DiscoverSteps.open(ChooseInterestsActivity.class, choose);
        ((ViewGroup) ((ViewGroup) interests.findViewById(R.id.interests_list)).getChildAt(1)).getChildAt(0).performClick(); // Cooking
        shadowOf(interests).clickMenuItem(R.id.dj_menu_save);
        assertTrue(until(interests::isFinishing));
        assertTrue(until(() -> "[2]".equals(ContactsManager.getIns().getMonetPeer(ann.getInt("userId")).getInterests())));
        shadowOf(profile).receiveResult(choose, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());

        profile.findViewById(R.id.sp_chatcafe_profile_occupation).performClick();
        choose = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChooseOccupationActivity occupation = DiscoverSteps.open(ChooseOccupationActivity.class, choose);
        ListView occupations = (ListView) occupation.findViewById(R.id.occupation_list);
        assertEquals("Engineer", ((TextView) occupations.getChildAt(1).findViewById(R.id.occupation_text)).getText().toString());
        occupations.performItemClick(occupations.getChildAt(1), 1, 0);
        assertTrue(until(occupation::isFinishing));
        assertTrue(until(() -> ContactsManager.getIns().getMonetPeer(ann.getInt("userId")).getOccupation() == 2));
        shadowOf(profile).receiveResult(choose, shadowOf(occupation).getResultCode(), shadowOf(occupation).getResultIntent());
        assertEquals("Engineer", ((TextView) profile.findViewById(R.id.occupation_text_sub)).getText().toString());

        shadowOf(profile).clickMenuItem(R.id.dj_menu_save);
        assertEquals(RandomChatMatchActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }
}
