package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryContentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.model.story.StoryPrivacySetting;
import fentario.mchatcore.net.http.fun.ActivityAddCommentRequest;
import fentario.mchatcore.net.http.fun.ActivityCreateActivityRequest;
import fentario.mchatcore.net.http.fun.ActivityGetCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetLikeListRequest;
import fentario.mchatcore.net.http.fun.ActivityGetUserActivitiesRequest;
import fentario.mchatcore.net.http.fun.ActivityLikeActivityRequest;
import fentario.mchatcore.model.story.StoryNetNode;

import static fentario.mchatcore.ui.activity.ChatUsers.as;
import static fentario.mchatcore.ui.activity.ChatUsers.befriend;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stories: Ann runs the app, her friend Bob acts through the app's request classes. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** A public story with a photo, made from the Stories menu, reaches the server; a friend likes and comments it. */
    @Test
    public void aPhotoStoryIsPostedAndAFriendLikesAndCommentsIt() throws Throwable {
        JSONObject ann = register("512342101", "Ann");
        JSONObject bob = register("512342102", "Bob");
        befriend(bob, ann);
        signIn(ann);
        StoryLocalActivity stories = open(StoryLocalActivity.class, new Intent());

        shadowOf(stories).clickMenuItem(R.id.dj_menu_add_new_story);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.story_add_image_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Choose Existing
        Intent gallery = shadowOf(stories).getNextStartedActivityForResult().intent;
        PhotoData photo = new PhotoData();
        photo.mPhotoPath = jpeg();
        shadowOf(stories).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("EXT_PHOTO_PATH", photo));

        Intent next = shadowOf(stories).getNextStartedActivityForResult().intent;
        assertEquals(StoryCreateActivity.class.getName(), next.getComponent().getClassName());
        StoryCreateActivity create = open(StoryCreateActivity.class, next);
        assertTrue(create.findViewById(R.id.pg_image_view_layout).getVisibility() == View.VISIBLE);
        ((EditText) create.findViewById(R.id.pg_edit_input_content)).setText("Sunrise over the dunes");
        create.findViewById(R.id.privacy_setting).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Public
        shadowOf(create).clickMenuItem(R.id.dj_menu_share);
        assertTrue(create.isFinishing());
        StoryObject posted = (StoryObject) shadowOf(create).getResultIntent().getSerializableExtra(StoryCreateActivity.CREATE_STORY_RESPONSE_BUNDLE_STR);
        shadowOf(stories).receiveResult(next, Activity.RESULT_OK, shadowOf(create).getResultIntent());

        // the feed shows the story until the server has it
        final ListView feed = list(stories);
        assertTrue(until(() -> {
            StoryObject shown = find(feed, posted.mLocalId);
            return shown != null && shown.isHasActivityId() && shown.mSendStatus == StoryNetNode.TSendStatus.ESendSuccess;
        }));

        as(bob);
        @SuppressWarnings("unchecked")
        ArrayList<StoryObject> annStories = (ArrayList<StoryObject>) send(new ActivityGetUserActivitiesRequest(null, ann.getInt("userId"), "", 20, 10, 10));
        assertEquals(1, annStories.size());
        StoryObject seen = annStories.get(0);
        assertEquals("Sunrise over the dunes", seen.mStoryContentObject.mText);
        assertEquals(1, seen.mStoryContentObject.mPhotos.size());
        assertTrue(seen.mStoryContentObject.mPhotos.get(0).mPhotoBaseUrl.startsWith("http://127.0.0.1"));
        assertFalse(send(new ActivityLikeActivityRequest(null, seen.mActivityId)) instanceof Integer);
        assertTrue(send(new ActivityAddCommentRequest(null, StoryCommentObject.createTemp(seen, "Beautiful!", null))) instanceof StoryCommentObject);
        as(ann);

        // Ann pulls the feed: Bob's like and comment are on her story
        stories.getActivities(StoryLocalActivity.TGetLocalStoryWay.ERefreshData);
        assertTrue(until(() -> {
            StoryObject shown = find(feed, posted.mLocalId);
            return shown != null && shown.mTotalLikesCounter == 1 && shown.mComments.size() == 1
                    && "Beautiful!".equals(shown.mComments.get(0).mContent);
        }));
    }

    /** In the Stories feed Ann sees her friend's story, likes it and comments on it. */
    @Test
    public void theFeedShowsAFriendsStoryToLikeAndComment() throws Throwable {
        JSONObject ann = register("512342111", "Ann");
        JSONObject bob = register("512342112", "Bob");
        befriend(bob, ann);
        as(bob);
        StoryPrivacySetting friendsOnly = new StoryPrivacySetting();
        friendsOnly.mLevel = 1;
        StoryObject story = (StoryObject) send(new ActivityCreateActivityRequest(null, new StoryContentObject(null, 0, 0, "Camping tonight"), friendsOnly));
        signIn(ann);

        StoryLocalActivity stories = open(StoryLocalActivity.class, new Intent());
        final ListView feed = list(stories);
        assertTrue(until(() -> position(feed, story.mActivityId) >= 0));
        View row = feed.getAdapter().getView(position(feed, story.mActivityId), null, feed);
        row.findViewById(R.id.do_like_operation_imageview).performClick();
        row.findViewById(R.id.do_comment_operation_imageview).performClick();
        View input = stories.findViewById(R.id.comment_input_widget);
        assertTrue(input.getVisibility() == View.VISIBLE);
        ((EditText) input.findViewById(R.id.inputBarInputBox)).setText("Have fun!");
        input.findViewById(R.id.inputBarSend).performClick();
        assertTrue(until(() -> {
            StoryObject shown = ((StoryObjectUINode) feed.getItemAtPosition(position(feed, story.mActivityId))).mStoryObject;
            // likes and comments go out in turn: the comment's id from the server comes after the like
            return shown.mLiked == 1 && shown.mComments.size() == 1 && !shown.mComments.get(0).mCommentId.isEmpty();
        }));

        as(bob);
        ActivityGetCommentsRequest.StoryGetCommentsRequestResult comments =
                (ActivityGetCommentsRequest.StoryGetCommentsRequestResult) send(new ActivityGetCommentsRequest(null, story.mActivityId, 20, ""));
        assertEquals("Have fun!", comments.mStoryCommentObjectArrayList.get(0).mContent);
        assertEquals(ann.getInt("userId"), comments.mStoryCommentObjectArrayList.get(0).mUserId);
        ActivityGetLikeListRequest.StoryGetLikesRequestResult likes =
                (ActivityGetLikeListRequest.StoryGetLikesRequestResult) send(new ActivityGetLikeListRequest(null, story.mActivityId, 20, ""));
        assertEquals(ann.getInt("userId"), likes.mStoryCommentObjectArrayList.get(0).mUserId);
        as(ann);
    }

    /** Another user's page lists their public stories. */
    @Test
    public void anotherUsersPageListsTheirStories() throws Throwable {
        JSONObject ann = register("512342121", "Ann");
        JSONObject cat = register("512342122", "Cat");
        as(cat);
        StoryPrivacySetting everyone = new StoryPrivacySetting();
        everyone.mLevel = 0;
        StoryObject story = (StoryObject) send(new ActivityCreateActivityRequest(null, new StoryContentObject(null, 0, 0, "Open to all"), everyone));
        signIn(ann);

        StoryOtherUserActivity page = open(StoryOtherUserActivity.class, new Intent()
                .putExtra(StoryOtherUserActivity.STORY_OTHER_USER_ID_KEY, cat.getInt("userId"))
                .putExtra(StoryOtherUserActivity.STORY_OTHER_USER_NAME_KEY, "Cat"));
        final ListView list = list(page);
        assertTrue(until(() -> position(list, story.mActivityId) >= 0));
        StoryObject shown = ((StoryObjectUINode) list.getItemAtPosition(position(list, story.mActivityId))).mStoryObject;
        assertEquals("Open to all", shown.mStoryContentObject.mText);
    }

    /** Back on a story being written asks before the draft is dropped, and keeps it. */
    @Test
    public void backOnADraftAsksAndKeepsIt() throws Throwable {
        signIn(register("512342131", "Ann"));
        StoryCreateActivity create = open(StoryCreateActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.pg_edit_input_content)).setText("Half a thought");
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Cancel posting this Story?", StandInUsers.alert());
        assertFalse(create.isFinishing());
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pg_social_activities_pull_refresh_list)).getRefreshableView();
    }

    private static int position(ListView list, String activityId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof StoryObjectUINode && activityId.equals(((StoryObjectUINode) item).mStoryObject.mActivityId)) {
                return i;
            }
        }
        return -1;
    }

    private static StoryObject find(ListView list, int localId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof StoryObjectUINode && ((StoryObjectUINode) item).mStoryObject.mLocalId == localId) {
                return ((StoryObjectUINode) item).mStoryObject;
            }
        }
        return null;
    }

    /** A photo as the gallery leaves it. */
    static String jpeg() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dunes.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE0A040);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
