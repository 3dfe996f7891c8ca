/*
 * Stand-in backend: profiles, privacy settings and photo uploads (profile/*, photo/*). Uploaded
 * photos are kept in the store and served back under photos/.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class ProfileApi {
    /** The settings profile/settings takes. */
    private static final String[] SETTINGS = {"hideName", "hideRecommend", "hidePin", "hidePhoneNumber",
            "hideLastSeen", "friendRequestSetting", "friendRequestInPublicGroup"};
    /** Longest side of an avatar thumbnail, in pixels. */
    private static final int THUMBNAIL = 160;

    private final Store store;
    private final Monet monet;

    ProfileApi(Store store, Monet monet) {
        this.store = store;
        this.monet = monet;
    }

    void register(Http http) {
        http.route("profile/getSettings", Auth.SIGNED, this::getSettings);
        http.route("profile/settings", Auth.SIGNED, this::settings);
        http.route("profile/getProfiles", Auth.SIGNED, this::getProfiles);
        http.route("profile/setProfile", Auth.SIGNED, this::setProfile);
        http.route("photo/uploadPhoto", Auth.FILE, call -> new JSONObject().put("photo", keep(call, upload(call))));
        http.route("photo/uploadPhotoAsAvatar", Auth.FILE, this::uploadAvatar);
        http.route("photo/uploadProfileCover", Auth.FILE, this::uploadCover);
        http.route("photos/", Auth.NONE, this::photo);
    }

    private Object getSettings(Call call) throws Exception {
        synchronized (store) {
            // membership is offered (its page is AccountApi's membership/), though nobody buys it here
            return new JSONObject(call.user.settings.toString()).put("isSupportMembership", 1);
        }
    }

    private Object settings(Call call) throws Exception {
        JSONObject request = call.json();
        synchronized (store) {
            for (String key : SETTINGS) {
                if (request.has(key)) {
                    call.user.settings.put(key, request.optInt(key));
                }
            }
        }
        return new JSONObject().put("userId", call.user.id);
    }

    /** The profiles whose version differs from the one the app holds. */
    private Object getProfiles(Call call) throws Exception {
        JSONObject request = call.json();
        JSONArray ids = request.optJSONArray("requestIds");
        JSONArray timestamps = request.optJSONArray("timestamps");
        JSONArray profiles = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            User user = store.user(ids.optInt(i));
            if (user == null) {
                continue;
            }
            boolean online = monet.isOnline(user.id);
            synchronized (store) {
                if (timestamps == null || !String.valueOf(user.ts).equals(timestamps.optString(i))) {
                    profiles.put(user.profile(user == call.user, online));
                }
            }
        }
        return new JSONObject().put("profiles", profiles);
    }

    private Object setProfile(Call call) throws Exception {
        JSONObject request = call.json();
        User user = call.user;
        synchronized (store) {
            if (request.has("name")) {
                user.name = request.optString("name").trim();
            }
            if (request.has("gender")) {
                user.gender = request.optInt("gender");
            }
            if (request.has("birthday")) {
                user.birthday = request.optString("birthday");
            }
            if (request.has("tagline")) {
                user.tagline = request.optString("tagline");
            }
            if (request.optJSONArray("interests") != null) {
                user.interests = request.optJSONArray("interests");
            }
            if (request.has("occupation")) {
                user.occupation = request.optInt("occupation");
            }
            user.touch();
            return new JSONObject().put("userId", user.id).put("ts", String.valueOf(user.ts));
        }
    }

    private Object uploadAvatar(Call call) throws Exception {
        byte[] photo = upload(call);
        String full = keep(call, photo);
        String avatar = keep(call, thumbnail(photo));
        synchronized (store) {
            call.user.avatar = avatar;
            call.user.fullAvatar = full;
            call.user.touch();
        }
        return new JSONObject().put("avatar", avatar).put("fullavatar", full);
    }

    private Object uploadCover(Call call) throws Exception {
        String cover = keep(call, upload(call));
        synchronized (store) {
            call.user.cover = cover;
            call.user.touch();
        }
        return new JSONObject().put("profileCover", cover);
    }

    private Object photo(Call call) throws Exception {
        byte[] photo = store.photo(call.path.substring("photos/".length()));
        if (photo == null) {
            throw new Failure(404);
        }
        return photo;
    }

    private static byte[] upload(Call call) throws Failure {
        if (call.body.length == 0) {
            throw new Failure(400);
        }
        return call.body;
    }

    /** Stores the photo and gives its address on this server. */
    private String keep(Call call, byte[] photo) {
        return call.address() + "photos/" + store.putPhoto(photo);
    }

    /** The photo scaled down to THUMBNAIL, or as it is when it is small or not an image. */
    private static byte[] thumbnail(byte[] photo) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
            int side = image == null ? 0 : Math.max(image.getWidth(), image.getHeight());
            if (side <= THUMBNAIL) {
                return photo;
            }
            int width = Math.max(1, image.getWidth() * THUMBNAIL / side);
            int height = Math.max(1, image.getHeight() * THUMBNAIL / side);
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return photo;
        }
    }
}
