/*
 * Fetches sticker shop banners for the current user, domain and language, passing the version the
 * client already has. getPostData builds and caches the body that genURL signs. parseData returns
 * a two-element array: the version from the reply and the banners, sorted by StickerCompareUtil.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.sticker.StickerBannerObject;
import fentario.mchatcore.model.sticker.StickerCompareUtil;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StickerShopGetBanners extends AARequestWrapper {

    public StickerShopGetBanners(IRequestHandler fHandler, int version) {
        super(fHandler, REQ_TYPE_STICKER_SHOP_GET_BANNERS);
        this.mVersion = version;
    }

    @Override
    protected String genURL(String url) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        // Built once per request object; user, domain and language are read on that first call.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer s = new JSONStringer();
            try {
                s.object().key("userId").value(Configs.GetUserId())
                        .key("domain").value(Configs.GetDomain())
                        .key("platform").value(6L)
                        .key("lang").value(Configs.GetLanguage().getLanguage())
                        .key("version").value(mVersion).endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPostData = s.toString();
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] result) {
        ArrayList<StickerBannerObject> bannerObjectArrayList = new ArrayList<StickerBannerObject>();
        // Stays 0 when the reply has no version or is not valid JSON.
        int version = 0;
        try {
            JSONObject resultData = new JSONObject(Util.FromUTF8(result));
            version = resultData.optInt("version", 0);
            // A missing "banners" key throws here and leaves an empty list; a JSONException
            // partway through the loop keeps the banners parsed so far.
            JSONArray bannerArray = resultData.getJSONArray("banners");
            if (bannerArray.length() > 0) {
                for (int i = 0; i < bannerArray.length(); i++) {
                    StickerBannerObject banner = StickerBannerObject.doParse(bannerArray.optJSONObject(i));
                    bannerObjectArrayList.add(banner);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorting runs even after a parse error, so callers get a sorted list, which may be empty.
        StickerCompareUtil.sortBannerObjectArray(bannerObjectArrayList);
        // Callers read index 0 as the version Integer and index 1 as the banner list.
        return new Object[]{
                version,
                bannerObjectArrayList
        };
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    private String mPostData = null;
    private static final String URL = "stickerShop/getBanners?";
    private int mVersion = 0;
}
