package fentario.mchatcore.ui.activity;

import android.widget.ListView;

import com.fentario.proto.group.msg.ImgMsg;
import com.fentario.proto.group.msg.MsgBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo sent to the group is in its gallery, which a member opens from the group's info (DISCOVER, Public Groups) and likes. Ann runs the app; Bob acts over his own socket. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupGalleryJobTest {
    private static final String PHOTO = "http://127.0.0.1:" + Backend.HTTP_PORT + "/photos/gate.jpg";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theGalleryShowsAPhotoSentToTheGroup() throws Throwable {
        JSONObject ann = register("512343141", "Ann");
        JSONObject bob = register("512343142", "Bob");
        signIn(ann);
        try (V2Peer owner = new V2Peer(bob)) {
            int groupId = owner.createGroup("Photo Walks", "Old town", 5);
            owner.add(groupId, ann.getInt("userId"));
            owner.send(groupId, new MsgBody.Builder().img_msg(new ImgMsg.Builder().urls(Collections.singletonList(PHOTO))
                    .flag(0).length(Collections.singletonList(640)).height(Collections.singletonList(480)).build()).build());
            DiscoverSteps.member(groupId);
            PublicGroupInfoActivity info = DiscoverSteps.groupInfo("Photo Walks");

            info.findViewById(R.id.gallery).performClick();
            PublicGroupGalleriesActivity gallery = DiscoverSteps.open(PublicGroupGalleriesActivity.class, shadowOf(info).getNextStartedActivity());
            ListView photos = ((PullToRefreshListView) gallery.findViewById(R.id.latest_container).findViewById(R.id.pull_refresh_list)).getRefreshableView();
            assertTrue(until(() -> DiscoverSteps.find(photos, item -> item instanceof MoPublicGroupGalleryData) >= 0));
            int at = DiscoverSteps.find(photos, item -> item instanceof MoPublicGroupGalleryData);
            MoPublicGroupGalleryData photo = (MoPublicGroupGalleryData) photos.getItemAtPosition(at);
            assertEquals(PHOTO, photo.getMediaId());
            assertEquals(bob.getInt("userId"), (int) photo.getUserId());
            photos.getAdapter().getView(at, null, photos).findViewById(R.id.do_like_operation_imageview).performClick();
            assertTrue(until(() -> owner.gallery(groupId).get(0).like_count == 1));
        }
    }
}
