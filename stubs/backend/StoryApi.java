/*
 * Stand-in backend: stories (activity/*). A story has a text, photos (addresses of photos the
 * app uploaded before) and maybe a place; "friends only" stories (privacy level 1) are seen by the
 * friends of their owner, public ones (level 0) by everyone on the owner's page. The feed holds
 * the user's own stories and their friends'. Stories, likes and comments get increasing decimal
 * ids, which the app pages by ("it": newer than, or older than, the id given). Comments on a
 * user's stories and replies to them are that user's related comments; those written by others
 * since the user last marked them read are unread.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class StoryApi {
    /** The story is gone or not to be seen (the app's "story no longer exists"). */
    private static final int NO_STORY = 835;
    private static final int PUBLIC = 0;
    private static final int FRIENDS_ONLY = 1;
    private static final int MAX_PAGE = 100;
    /** The keys of a story's content the app sends and reads. */
    private static final String[] CONTENT = {"shoutFaceId", "shoutSmileyId", "text", "photos", "latitude", "longitude", "location"};

    /** A like or a comment. */
    private static final class Note {
        final long id;
        final long storyId;
        final int userId;
        final String content;
        final int replyTo;
        final long time = System.currentTimeMillis() / 1000;

        Note(long id, long storyId, int userId, String content, int replyTo) {
            this.id = id;
            this.storyId = storyId;
            this.userId = userId;
            this.content = content;
            this.replyTo = replyTo;
        }
    }

    private static final class Story {
        final long id;
        final int owner;
        final JSONObject content;
        final int level;
        final long time = System.currentTimeMillis() / 1000;
        /** Oldest first. */
        final List<Note> likes = new ArrayList<>();
        final List<Note> comments = new ArrayList<>();

        Story(long id, int owner, JSONObject content, int level) {
            this.id = id;
            this.owner = owner;
            this.content = content;
            this.level = level;
        }
    }

    private final Social social;
    /** Oldest first. */
    private final Map<Long, Story> stories = new LinkedHashMap<>();
    /** Per user: the id of the newest related comment they marked read. */
    private final Map<Integer, Long> readUpTo = new HashMap<>();
    private long lastId = System.currentTimeMillis();

    StoryApi(Social social) {
        this.social = social;
    }

    void register(Http http) {
        http.route("activity/createActivity", Auth.SIGNED, this::create);
        http.route("activity/delActivities", Auth.SIGNED, this::delete);
        http.route("activity/getNewActivities", Auth.SIGNED, call -> feed(call, true));
        http.route("activity/getOldActivities", Auth.SIGNED, call -> feed(call, false));
        http.route("activity/getUserActivities", Auth.SIGNED, this::userStories);
        http.route("activity/getActivitiesByIds", Auth.SIGNED, this::byIds);
        http.route("activity/likeActivity", Auth.SIGNED, this::like);
        http.route("activity/delLikes", Auth.SIGNED, call -> deleteNotes(call, "likes", "reqUserId", true));
        http.route("activity/getLikeList", Auth.SIGNED, call -> notes(call, true));
        http.route("activity/addComment", Auth.SIGNED, this::comment);
        http.route("activity/delComments", Auth.SIGNED, call -> deleteNotes(call, "comments", "commentId", false));
        http.route("activity/getComments", Auth.SIGNED, call -> notes(call, false));
        http.route("activity/getNewUnreadComments", Auth.SIGNED, call -> related(call, true, true));
        http.route("activity/getOldUnreadComments", Auth.SIGNED, call -> related(call, true, false));
        http.route("activity/getRelatedComments", Auth.SIGNED, call -> related(call, false, false));
        http.route("activity/tagCommentsRead", Auth.SIGNED, this::tagRead);
    }

    private synchronized Object create(Call call) throws Exception {
        JSONObject request = call.json();
        JSONObject activity = request.optJSONObject("activity");
        JSONObject content = new JSONObject();
        for (String key : CONTENT) {
            if (activity != null && activity.has(key)) {
                content.put(key, activity.get(key));
            }
        }
        if (!content.has("photos")) {
            content.put("photos", new JSONArray());
        }
        JSONObject privacy = request.optJSONObject("privacy");
        int level = privacy != null && privacy.optInt("level", FRIENDS_ONLY) == PUBLIC ? PUBLIC : FRIENDS_ONLY;
        Story story = new Story(++lastId, call.user.id, content, level);
        stories.put(story.id, story);
        return json(story, call.user.id, 0, 0);
    }

    private synchronized Object delete(Call call) throws Exception {
        JSONArray ids = call.json().optJSONArray("activityIds");
        JSONArray deleted = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Story story = stories.get(parseId(ids.optString(i)));
            if (story != null && story.owner == call.user.id) {
                stories.remove(story.id);
                deleted.put(String.valueOf(story.id));
            }
        }
        return new JSONObject().put("deleteIds", deleted);
    }

    /** The user's own stories and their friends', newer (or older) than "it", newest first. */
    private synchronized Object feed(Call call, boolean newer) throws Exception {
        JSONObject request = call.json();
        int me = call.user.id;
        long it = parseId(request.optString("it"));
        List<Story> found = new ArrayList<>();
        for (Story story : newestFirst()) {
            boolean inFeed = story.owner == me || (social.isFriendOf(me, story.owner) && canSee(me, story));
            boolean inRange = newer ? it == 0 || story.id > it : it == 0 || story.id < it;
            if (inFeed && inRange) {
                found.add(story);
            }
        }
        return page(found, request, me);
    }

    private synchronized Object userStories(Call call) throws Exception {
        JSONObject request = call.json();
        int me = call.user.id;
        int target = request.optInt("targetId");
        long it = parseId(request.optString("it"));
        List<Story> found = new ArrayList<>();
        for (Story story : newestFirst()) {
            if (story.owner == target && canSee(me, story) && (it == 0 || story.id < it)) {
                found.add(story);
            }
        }
        return page(found, request, me);
    }

    private synchronized Object byIds(Call call) throws Exception {
        JSONObject request = call.json();
        JSONArray ids = request.optJSONArray("activityIds");
        JSONArray found = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Story story = stories.get(parseId(ids.optString(i)));
            if (story != null && canSee(call.user.id, story)) {
                found.put(json(story, call.user.id, request.optInt("likeListSz"), request.optInt("commentsSz")));
            }
        }
        return new JSONObject().put("activities", found);
    }

    private synchronized Object like(Call call) throws Exception {
        Story story = visible(call, call.json().optString("activityId"));
        for (Note like : story.likes) {
            if (like.userId == call.user.id) {
                return new JSONObject().put("likeListCount", story.likes.size());
            }
        }
        story.likes.add(new Note(++lastId, story.id, call.user.id, "", 0));
        return new JSONObject().put("likeListCount", story.likes.size());
    }

    private synchronized Object comment(Call call) throws Exception {
        JSONObject request = call.json();
        Story story = visible(call, request.optString("activityId"));
        String text = request.optString("comment").trim();
        if (text.isEmpty()) {
            throw new Failure(400);
        }
        Note comment = new Note(++lastId, story.id, call.user.id, text, request.optInt("replyTo"));
        story.comments.add(comment);
        return note(comment, story, false);
    }

    /**
     * Likes: each entry names the story and the user whose like goes (their own, or any on the
     * caller's story). Comments: each names the story and the comment (the writer's, or any on
     * the caller's story).
     */
    private synchronized Object deleteNotes(Call call, String listKey, String idKey, boolean likes) throws Exception {
        JSONArray list = call.json().optJSONArray(listKey);
        int me = call.user.id;
        int deleted = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            Story story = entry == null ? null : stories.get(parseId(entry.optString("activityId")));
            if (story == null) {
                continue;
            }
            for (Iterator<Note> it = (likes ? story.likes : story.comments).iterator(); it.hasNext(); ) {
                Note note = it.next();
                boolean named = likes ? note.userId == entry.optInt(idKey) : String.valueOf(note.id).equals(entry.optString(idKey));
                if (named && (note.userId == me || story.owner == me)) {
                    it.remove();
                    deleted++;
                }
            }
        }
        return new JSONObject().put("deleted", deleted);
    }

    /** A page of a story's likes or comments older than "it", newest first. */
    private synchronized Object notes(Call call, boolean likes) throws Exception {
        JSONObject request = call.json();
        Story story = visible(call, request.optString("activityId"));
        List<Note> all = likes ? story.likes : story.comments;
        long it = parseId(request.optString("it"));
        int size = size(request.optInt("sz"));
        JSONArray page = new JSONArray();
        String next = "";
        for (int i = all.size() - 1; i >= 0 && page.length() < size; i--) {
            Note note = all.get(i);
            if (it == 0 || note.id < it) {
                page.put(note(note, story, likes));
                next = String.valueOf(note.id);
            }
        }
        return new JSONObject().put(likes ? "likeListCount" : "commentsCount", all.size())
                .put(likes ? "likeList" : "comments", page).put("it", next);
    }

    /**
     * The comments others wrote on the user's stories or in reply to them, newest first: unread
     * ones newer (or older) than "it", or all of them older than "it".
     */
    private synchronized Object related(Call call, boolean unread, boolean newer) throws Exception {
        JSONObject request = call.json();
        int me = call.user.id;
        long it = parseId(request.optString("it"));
        long read = readUpTo.getOrDefault(me, 0L);
        List<Note> found = new ArrayList<>();
        int unreadCount = 0;
        for (Story story : stories.values()) {
            for (Note comment : story.comments) {
                if (comment.userId != me && (story.owner == me || comment.replyTo == me)) {
                    boolean isUnread = comment.id > read;
                    unreadCount += isUnread ? 1 : 0;
                    boolean inRange = it == 0 || (newer ? comment.id > it : comment.id < it);
                    if ((!unread || isUnread) && inRange) {
                        found.add(comment);
                    }
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.id, a.id));
        JSONArray page = new JSONArray();
        for (Note comment : found.subList(0, Math.min(found.size(), size(request.optInt("sz"))))) {
            page.put(note(comment, stories.get(comment.storyId), false));
        }
        String next = page.length() == 0 ? request.optString("it")
                : page.getJSONObject(newer ? 0 : page.length() - 1).getString("commentId");
        return new JSONObject().put("commentsCount", unreadCount).put("comments", page).put("it", next);
    }

    private synchronized Object tagRead(Call call) throws Exception {
        readUpTo.put(call.user.id, lastId);
        return new JSONObject().put("userId", call.user.id);
    }

    // ---- helpers

    private boolean canSee(int viewer, Story story) {
        return story.owner == viewer || story.level == PUBLIC || social.isFriendOf(story.owner, viewer);
    }

    private Story visible(Call call, String id) throws Failure {
        Story story = stories.get(parseId(id));
        if (story == null || !canSee(call.user.id, story)) {
            throw new Failure(NO_STORY);
        }
        return story;
    }

    private List<Story> newestFirst() {
        List<Story> list = new ArrayList<>(stories.values());
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    private JSONObject page(List<Story> found, JSONObject request, int viewer) throws JSONException {
        JSONArray page = new JSONArray();
        for (Story story : found.subList(0, Math.min(found.size(), size(request.optInt("sz"))))) {
            page.put(json(story, viewer, request.optInt("likeListSz"), request.optInt("commentsSz")));
        }
        return new JSONObject().put("activities", page);
    }

    private static int size(int requested) {
        return requested <= 0 ? 20 : Math.min(MAX_PAGE, requested);
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A story in the keys StoryObject reads, with its newest likes and comments. */
    private JSONObject json(Story story, int viewer, int likeCount, int commentCount) throws JSONException {
        boolean liked = false;
        for (Note like : story.likes) {
            liked |= like.userId == viewer;
        }
        JSONObject json = person(new JSONObject(), story.owner).put("activityId", String.valueOf(story.id))
                .put("time", String.valueOf(story.time)).put("liked", liked ? 1 : 0)
                .put("commentsCount", story.comments.size()).put("likeListCount", story.likes.size())
                .put("content", story.content);
        JSONArray likes = new JSONArray();
        for (int i = story.likes.size() - 1; i >= 0 && likes.length() < likeCount; i--) {
            likes.put(note(story.likes.get(i), story, true));
        }
        JSONArray comments = new JSONArray();
        for (int i = story.comments.size() - 1; i >= 0 && comments.length() < commentCount; i--) {
            comments.put(note(story.comments.get(i), story, false));
        }
        return json.put("likeList", likes).put("likeListIt", last(likes)).put("comments", comments)
                .put("CommentsIt", last(comments));
    }

    private static String last(JSONArray notes) throws JSONException {
        return notes.length() == 0 ? "" : notes.getJSONObject(notes.length() - 1).getString("commentId");
    }

    /** A like or a comment in the keys StoryCommentObject reads. */
    private JSONObject note(Note note, Story story, boolean like) throws JSONException {
        JSONObject json = person(new JSONObject(), note.userId).put("type", like ? 1 : 0)
                .put("activityId", String.valueOf(story.id)).put("activityOwner", story.owner)
                .put("commentId", String.valueOf(note.id)).put("content", note.content)
                .put("time", String.valueOf(note.time));
        if (note.replyTo != 0) {
            json.put("replyToUser", person(new JSONObject(), note.replyTo));
        }
        return json;
    }

    /** The user's id, name and avatar. */
    private JSONObject person(JSONObject json, int userId) throws JSONException {
        User user = social.store.user(userId);
        json.put("userId", userId);
        if (user != null) {
            synchronized (social.store) {
                json.put("name", user.name).put("avatar", user.avatar);
            }
        }
        return json;
    }
}
