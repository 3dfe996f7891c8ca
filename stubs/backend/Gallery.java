/*
 * Stand-in backend: the photo gallery of public groups (GROUP_GALLERY over the V2 service). A
 * photo sent to a group as an image message is added to its gallery under its address, which is
 * the media id the app shows; members may also add one directly. Members like and unlike photos;
 * the sender, the owner and the admins delete them. Lists come newest first or most liked first,
 * a page at a time after the media id given. Guarded by the public groups' lock.
 */
package backend;

import com.fentario.proto.group.gallery.CMD;
import com.fentario.proto.group.gallery.HomeMedia;
import com.fentario.proto.group.gallery.Media;
import com.fentario.proto.group.gallery.ReqAddMedia;
import com.fentario.proto.group.gallery.ReqGroupGallery;
import com.fentario.proto.group.gallery.RespAddMedia;
import com.fentario.proto.group.gallery.RespDeleteMedia;
import com.fentario.proto.group.gallery.RespGetHottestMedia;
import com.fentario.proto.group.gallery.RespGetHottestMediaBatch;
import com.fentario.proto.group.gallery.RespGetLatestMedia;
import com.fentario.proto.group.gallery.RespGroupGallery;
import com.fentario.proto.group.gallery.RespLikeMedia;
import com.fentario.proto.group.gallery.RespUnlikeMedia;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.V2Service.Call;
import backend.V2Service.Unsupported;

final class Gallery {
    static final String NAME = com.fentario.proto.group.gallery.SERVICE_NAME.GROUP_GALLERY.name();
    /** Media type of a photo. */
    private static final int PHOTO = 1;
    private static final int DEFAULT_PAGE = 20;
    private static final int MAX_PAGE = 100;
    /** The call adding one photo: the envelope's req_add_media tag, which the app's CMD does not name. */
    private static final int ADD_MEDIA = 6;
    /** Photos per group in a batch of hottest photos (the group lists' previews). */
    private static final int BATCH_SIZE = 4;

    private static final class Photo {
        final String id;
        final int creator;
        final int type;
        final long createTime;
        final int width;
        final int height;
        final long messageId;
        final Set<Integer> likers = new HashSet<>();

        Photo(String id, int creator, int type, long createTime, int width, int height, long messageId) {
            this.id = id;
            this.creator = creator;
            this.type = type;
            this.createTime = createTime;
            this.width = width;
            this.height = height;
            this.messageId = messageId;
        }
    }

    private static final Comparator<Photo> LATEST = Comparator.comparingLong((Photo p) -> -p.createTime);
    private static final Comparator<Photo> HOTTEST = Comparator.comparingInt((Photo p) -> -p.likers.size()).thenComparing(LATEST);

    private final Store store;
    private final PublicGroups groups;
    /** Group id to its photos, oldest first. */
    private final Map<Integer, List<Photo>> photos = new HashMap<>();

    Gallery(Store store, PublicGroups groups) {
        this.store = store;
        this.groups = groups;
    }

    /** A photo sent to the group in a message. */
    void add(int groupId, int creator, String url, int width, int height, Long messageId, long time) {
        synchronized (groups) {
            List<Photo> list = photos.computeIfAbsent(groupId, id -> new ArrayList<>());
            list.removeIf(p -> p.id.equals(url));
            list.add(new Photo(url, creator, PHOTO, time, width, height, messageId == null ? 0 : messageId));
        }
    }

    void dropGroup(int groupId) {
        synchronized (groups) {
            photos.remove(groupId);
        }
    }

    Message handle(Call call, int cmd, byte[] bytes) throws Exception {
        ReqGroupGallery req = V2Service.WIRE.parseFrom(bytes, ReqGroupGallery.class);
        RespGroupGallery.Builder resp = new RespGroupGallery.Builder().err_no(PublicGroups.OK).err_msg("");
        int me = call.userId;
        synchronized (groups) {
            if (cmd == ADD_MEDIA) {
                return addMedia(me, req.req_add_media, resp);
            }
            switch (PublicGroups.cmd(CMD.values(), NAME, cmd)) {
                case CMD_GET_LATEST_MEDIA:
                case CMD_GET_HOTTEST_MEDIA: {
                    boolean latest = cmd == CMD.CMD_GET_LATEST_MEDIA.getValue();
                    Integer groupId = latest ? req.req_get_latest_media.group_id : req.req_get_hottest_media.group_id;
                    String start = latest ? req.req_get_latest_media.start : req.req_get_hottest_media.start;
                    Integer limit = latest ? req.req_get_latest_media.limit : req.req_get_hottest_media.limit;
                    if (groupId == null || groups.group(groupId) == null) {
                        return resp.err_no(PublicGroups.NO_GROUP).build();
                    }
                    List<Photo> sorted = sorted(groupId, latest ? LATEST : HOTTEST);
                    int from = 0;
                    for (int i = 0; start != null && !start.isEmpty() && i < sorted.size(); i++) {
                        from = sorted.get(i).id.equals(start) ? i + 1 : from;
                    }
                    int size = limit == null || limit <= 0 ? DEFAULT_PAGE : Math.min(MAX_PAGE, limit);
                    List<Media> page = new ArrayList<>();
                    for (int i = from; i < Math.min(sorted.size(), from + size); i++) {
                        page.add(media(sorted.get(i), me));
                    }
                    boolean end = from + size >= sorted.size();
                    String next = page.isEmpty() ? "" : page.get(page.size() - 1).media_id;
                    if (latest) {
                        return resp.resp_get_latest_media(new RespGetLatestMedia.Builder().next(next).end(end).media(page).build()).build();
                    }
                    return resp.resp_get_hottest_media(new RespGetHottestMedia.Builder().next(next).end(end).media(page).build()).build();
                }
                case CMD_GET_HOTTEST_MEDIA_BATCH: {
                    List<HomeMedia> homes = new ArrayList<>();
                    for (int groupId : req.req_get_hottest_media_batch.group_id) {
                        List<Media> top = new ArrayList<>();
                        for (Photo p : sorted(groupId, HOTTEST)) {
                            if (top.size() < BATCH_SIZE) {
                                top.add(media(p, me));
                            }
                        }
                        homes.add(new HomeMedia.Builder().group_id(groupId).media(top).build());
                    }
                    return resp.resp_get_hottest_media_batch(new RespGetHottestMediaBatch.Builder().home_media(homes).build()).build();
                }
                case CMD_LIKE_MEDIA:
                case CMD_UNLIKE_MEDIA: {
                    boolean like = cmd == CMD.CMD_LIKE_MEDIA.getValue();
                    Photo photo = like ? find(req.req_like_media.group_id, req.req_like_media.media_id)
                            : find(req.req_unlike_media.group_id, req.req_unlike_media.media_id);
                    if (photo == null) {
                        return resp.err_no(PublicGroups.NO_GROUP).build();
                    }
                    if (like) {
                        photo.likers.add(me);
                        return resp.resp_like_media(new RespLikeMedia()).build();
                    }
                    photo.likers.remove(me);
                    return resp.resp_unlike_media(new RespUnlikeMedia()).build();
                }
                case CMD_DELETE_MEDIA: {
                    Integer groupId = req.req_delete_media.group_id;
                    Photo photo = find(groupId, req.req_delete_media.media_id);
                    if (photo == null) {
                        return resp.err_no(PublicGroups.NO_GROUP).build();
                    }
                    if (photo.creator != me && PublicGroups.role(groups.group(groupId), me) > PublicGroups.ADMIN) {
                        return resp.err_no(PublicGroups.NOT_ALLOWED).build();
                    }
                    photos.get(groupId).remove(photo);
                    return resp.resp_delete_media(new RespDeleteMedia()).build();
                }
                default:
                    throw new Unsupported(NAME, cmd);
            }
        }
    }

    /** A member adds one photo directly (the batch form carries no photos). */
    private Message addMedia(int me, ReqAddMedia add, RespGroupGallery.Builder resp) {
        PublicGroups.Group group = add == null || add.group_id == null || add.media_id == null ? null : groups.group(add.group_id);
        if (group == null) {
            return resp.err_no(PublicGroups.NO_GROUP).build();
        }
        if (!group.members.containsKey(me)) {
            return resp.err_no(PublicGroups.NOT_ALLOWED).build();
        }
        add(group.id, me, add.media_id, value(add.width), value(add.length), add.message_id,
                add.create_date == null ? System.currentTimeMillis() : add.create_date);
        return resp.resp_add_media(new RespAddMedia()).build();
    }

    private List<Photo> sorted(int groupId, Comparator<Photo> order) {
        List<Photo> list = new ArrayList<>(photos.getOrDefault(groupId, new ArrayList<>()));
        list.sort(order);
        return list;
    }

    private Photo find(Integer groupId, String mediaId) {
        for (Photo p : photos.getOrDefault(groupId, new ArrayList<>())) {
            if (p.id.equals(mediaId)) {
                return p;
            }
        }
        return null;
    }

    /** The photo as the app reads it: its length field carries the height. */
    private Media media(Photo p, int viewer) {
        User creator = store.user(p.creator);
        String name = "";
        String avatar = "";
        if (creator != null) {
            synchronized (store) {
                name = creator.name;
                avatar = creator.avatar;
            }
        }
        return new Media.Builder().media_id(p.id).creator_id(p.creator).type(p.type).like_count(p.likers.size())
                .create_time(p.createTime).is_liked(p.likers.contains(viewer)).avatar(avatar).user_name(name)
                .length(p.height).width(p.width).membership(0).message_id(p.messageId).build();
    }

    private static int value(Integer i) {
        return i == null ? 0 : i;
    }
}
