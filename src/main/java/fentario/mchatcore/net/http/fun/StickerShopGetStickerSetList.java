/*
 * Fetches one page of the sticker set list. The constructor stores the page size, the page number
 * and the client's version. getPostData caches a body with those values plus user, domain and
 * language, and genURL signs that body. parseData returns the reply's version and its sticker sets
 * as a two-element array, with the sets kept in server order.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StickerShopGetStickerSetList extends AARequestWrapper {

    public StickerShopGetStickerSetList(IRequestHandler fHandler, int pageSize, int pageNumber, int version) {
        super(fHandler, REQ_TYPE_STICKER_SHOP_GET_STICKER_SET_LIST);
        fSize = pageSize;
        fPageNumber = pageNumber;
        mVersion = version;
    }

    @Override
    protected String genURL(String url) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        // Built once; pn and sz go to the server exactly as passed, with no range check here.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer s = new JSONStringer();
            try {
                s.object().key("userId").value(Configs.GetUserId())
                        .key("domain").value(Configs.GetDomain())
                        .key("lang").value(Configs.GetLanguage().getLanguage())
                        .key("platform").value(6L)
                        .key("pn").value(fPageNumber)
                        .key("sz").value(fSize)
                        .key("version").value(mVersion)
                        .endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPostData = s.toString();
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] result) {
        ArrayList<StickerSetObject> list = new ArrayList<StickerSetObject>();
        // Stays 0 when the reply has no version or cannot be parsed.
        int version = 0;
        try {
            JSONObject resultData = new JSONObject(Util.FromUTF8(result));
            version = resultData.optInt("version", 0);
            // A missing "stickerSets" key throws here and gives an empty list; unlike the banner
            // and set-id requests, this list is returned unsorted.
            JSONArray setArray = resultData.getJSONArray("stickerSets");
            if (setArray.length() > 0) {
                for (int i = 0; i < setArray.length(); i++) {
                    StickerSetObject setObject = StickerSetObject.doParse(setArray.optJSONObject(i));
                    list.add(setObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Object[]{version, list};
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    /**
     * The defaults 20 and 0 are always replaced by the constructor arguments.
     */
    private int fSize = 20;
    private int fPageNumber = 0;
    private String mPostData = null;
    private static final String URL = "stickerShop/getStickerSetList?";
    private int mVersion;
}
