/*
 * Describes a sticker bundle from JSON and builds sticker image URLs by filling a URL template
 * with the bundle id and a sticker id. The cover URL uses the same template with the cover id, and
 * the small variant inserts a size chosen from the screen width.
 */
package fentario.mchatcore.model.sticker;

import fentario.mchatcore.Configs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerBundleInfo {

    private String bundleId;
    private String fCoverId;
    private String[] stickerIds;
    private String stickerUrl;

    private enum StickerType {
        UNKNOWN, PNG, GIF
    }

    // stickerUrl is a template: "{1}" is replaced by the bundle id, "{2}" by the sticker id
    private StickerBundleInfo(JSONObject fromJsonBundle) {
        bundleId = fromJsonBundle.optString("bundleId");
        fCoverId = fromJsonBundle.optString("coverId");
        stickerUrl = fromJsonBundle.optString("stickerUrl");

        // The stickerIds array is required, because if it is absent optJSONArray gives null and
        // the next line throws. An entry that getString cannot read stays null.
        JSONArray strIds = fromJsonBundle.optJSONArray("stickerIds");
        stickerIds = new String[strIds.length()];
        for (int i = 0; i < strIds.length(); i++) {
            try {
                stickerIds[i] = strIds.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private StickerBundleInfo(String bundleId, String bundleCoverId, String[] bundleStickerIds, String bundleStickerUrl) {
        this.bundleId = bundleId;
        fCoverId = bundleCoverId;
        stickerIds = bundleStickerIds;
        stickerUrl = bundleStickerUrl;
    }

    private String getBundleId() {
        return bundleId;
    }

    private String getCoverUrl() {
        if (fCoverId == null || fCoverId.length() == 0) {
            return null;
        } else {
            return stickerUrl.replace("{1}", bundleId).replace("{2}", fCoverId);
        }
    }

    private String[] getStickerIds() {
        return stickerIds;
    }

    private String getStickerUrl(int index) {
        // index must lie within stickerIds.
        return stickerUrl.replace("{1}", bundleId).replace("{2}", stickerIds[index]);
    }

    private String getStickerSmallUrl(int index) {
        // Only the last '0' in the template is replaced with {size}, and a template with no '0'
        // makes substring(0, -1) throw. For example, "s/{1}/{2}/0.png" becomes
        // "s/{1}/{2}/{size}.png"; a screen width of 480 or more then gives size 120, and narrower
        // screens give 80.
        String smallStickerUrlTemplate = stickerUrl.substring(0, stickerUrl.lastIndexOf("0"))+"{size}"+stickerUrl.substring(stickerUrl.lastIndexOf("0")+1);
        String smallStickerUrl = smallStickerUrlTemplate.replace("{1}", bundleId).replace("{2}", stickerIds[index]);
        if (Configs.GetScreenWidth() >= 480){
            smallStickerUrl = smallStickerUrl.replace("{size}", "120");
        } else {
            smallStickerUrl = smallStickerUrl.replace("{size}", "80");

        }
        return smallStickerUrl;
    }

    private String getStickerUrl(String stickerid) {
        return stickerUrl.replace("{1}", bundleId).replace("{2}", stickerid);
    }
}
