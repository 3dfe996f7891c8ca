/*
 * Stand-in backend: one registered user as the store keeps it. Fields are guarded by the Store's
 * lock.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class User {
    final int id;
    final String phone;
    /** Found by search; handed out at registration. */
    final String pin;
    /** The password of the device that verified this number last. */
    String pwd;
    /** The current HTTP token; null until one is handed out, and after logout. */
    String token;

    String name = "";
    int gender;
    /** Seconds since 1970, as the app sends it. */
    String birthday = "";
    String tagline = "";
    JSONArray interests = new JSONArray();
    int occupation;
    String avatar = "";
    String fullAvatar = "";
    String cover = "";
    /** Profile version: changes whenever the profile does. */
    long ts;
    /** Privacy settings as profile/settings sends them. */
    final JSONObject settings = new JSONObject();
    /** The last clientInfo/reportClientInfo body. */
    JSONObject clientInfo;
    /** The bill is overdue: account/getOverdueInfo asks for the bill page. Nothing here takes payments. */
    boolean overdue;

    User(int id, String phone, String pin) throws JSONException {
        this.id = id;
        this.phone = phone;
        this.pin = pin;
        settings.put("hideName", 0).put("hideRecommend", 0).put("hidePin", 0).put("hidePhoneNumber", 0)
                .put("hideLastSeen", 0).put("friendRequestSetting", 1).put("friendRequestInPublicGroup", 0);
        touch();
    }

    /** Marks the profile changed. */
    void touch() {
        ts = Math.max(System.currentTimeMillis(), ts + 1);
    }

    boolean isProfileUnset() {
        return name.isEmpty();
    }

    /** The profile in profile/getProfiles' keys; the phone number goes to its owner only. */
    JSONObject profile(boolean self, boolean online) throws JSONException {
        JSONObject profile = new JSONObject().put("userId", id).put("name", name).put("pin", pin)
                .put("gender", gender).put("birthday", birthday).put("tagline", tagline)
                .put("interests", interests).put("occupation", occupation).put("avatar", avatar)
                .put("profileCover", cover).put("onlineStatus", online ? 1 : 0).put("membership", 0)
                .put("friendRequestSetting", settings.optInt("friendRequestSetting", 1)).put("ts", String.valueOf(ts))
                // every user runs this client, which has group chat (2) and public groups (0x100)
                .put("caps", 2 | 0x100);
        if (self) {
            profile.put("phoneNumber", phone);
        }
        return profile;
    }
}
