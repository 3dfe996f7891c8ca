/*
 * Sends the client's current recommended, history and owned sticker sets and reads back the
 * server's lists. The constructor copies the three lists, with null counting as empty. getPostData
 * sends each list as an object mapping set id to timestamp, built through paraseFromStickers.
 * parseData returns the server's recommended, history and update sets as three sorted lists. The
 * body is built once and used both by genURL, which signs it, and by the post itself.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.sticker.StickerCompareUtil;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerShopGetSettings extends AARequestWrapper {

    public StickerShopGetSettings(IRequestHandler fHandler, List<StickerSetObject> currentRecommendSets, List<StickerSetObject> currentHistorySets, List<StickerSetObject> currentOwnedSets) {
        super(fHandler, REQ_TYPE_STICKER_SHOP_GET_SETTINGS);

        // The three lists are copied, so later edits to the caller's lists do not reach the body;
        // the copies are public fields, so edits to them before the first getPostData call do.
        mCurrentRecommendSets.clear();
        if (currentRecommendSets != null) {
            mCurrentRecommendSets.addAll(currentRecommendSets);
        }

        mCurrentHistorySets.clear();
        if (currentHistorySets != null) {
            mCurrentHistorySets.addAll(currentHistorySets);
        }

        mCurrentOwnedSets.clear();
        if (currentOwnedSets != null) {
            mCurrentOwnedSets.addAll(currentOwnedSets);
        }
    }

    @Override
    protected String genURL(String url) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        // Only the first call builds the body; once mPostData is set, a later edit to the public
        // lists has no effect.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONObject jsonRequest = new JSONObject();
            try {
                JSONObject currentRecommendSets = paraseFromStickers(mCurrentRecommendSets);
                JSONObject currentHistorySets = paraseFromStickers(mCurrentHistorySets);
                JSONObject currentOwnedSets = paraseFromStickers(mCurrentOwnedSets);
                jsonRequest.put("userId", Configs.GetUserId())
                        .put("domain", Configs.GetDomain())
                        .put("lang", Configs.GetLanguage().getLanguage())
                        .put("platform", 6)
                        .put("currentRecommendSets", currentRecommendSets)
                        .put("currentHistorySets", currentHistorySets)
                        .put("currentOwnedSets", currentOwnedSets);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPostData = jsonRequest.toString();
        }
        return mPostData;
    }

    // Maps each set id to its timestamp.
    private JSONObject paraseFromStickers(List<StickerSetObject> sets) throws JSONException {
        // Null entries are skipped, and a null or empty list gives {}; when two sets share an id,
        // the later timestamp replaces the earlier one. Ids a with ts 5 and b with ts 9 give
        // {"a":5,"b":9}.
        JSONObject ret = new JSONObject();
        if (sets != null && sets.size() > 0) {
            for (StickerSetObject setObject : sets) {
                if (setObject != null) {
                    ret.put(setObject.getSetId(), setObject.getTs());
                }
            }
        }
        return ret;
    }

    @Override
    public Object parseData(byte[] result) {
        ArrayList<StickerSetObject> recommendSets = new ArrayList<StickerSetObject>();
        ArrayList<StickerSetObject> historySets = new ArrayList<StickerSetObject>();
        ArrayList<StickerSetObject> ownedSets = new ArrayList<StickerSetObject>();
        try {
            JSONObject resultData = new JSONObject(Util.FromUTF8(result));
            // Parsing stops at the first missing key; lists already filled are kept and the rest
            // stay empty.
            JSONArray recommendSetArray = resultData.getJSONArray("recommendSets");
            if (recommendSetArray.length() > 0) {
                for (int i = 0; i < recommendSetArray.length(); i++) {
                    StickerSetObject setObject = StickerSetObject.doParse(recommendSetArray.optJSONObject(i));
                    recommendSets.add(setObject);
                }
            }
            JSONArray historySetArray = resultData.getJSONArray("historySets");
            if (historySetArray.length() > 0) {
                for (int i = 0; i < historySetArray.length(); i++) {
                    StickerSetObject setObject = StickerSetObject.doParse(historySetArray.optJSONObject(i));
                    historySets.add(setObject);
                }
            }
            // The third list is read from the reply's "updateSets" key; it fills ownedSets and is
            // returned third.
            JSONArray ownedSetArray = resultData.getJSONArray("updateSets");
            if (ownedSetArray.length() > 0) {
                for (int i = 0; i < ownedSetArray.length(); i++) {
                    StickerSetObject setObject = StickerSetObject.doParse(ownedSetArray.optJSONObject(i));
                    ownedSets.add(setObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each list is sorted on its own with StickerCompareUtil, even after a parse error.
        StickerCompareUtil.sortsetDetailObjectArray(recommendSets);
        StickerCompareUtil.sortsetDetailObjectArray(historySets);
        StickerCompareUtil.sortsetDetailObjectArray(ownedSets);

        // Index 0 holds the recommended sets, index 1 the history sets and index 2 the update
        // sets.
        return new Object[]{
                recommendSets,
                historySets,
                ownedSets
        };
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    private String mPostData = null;
    private static final String URL = "stickerShop/getStickerShopSettings?";
    /**
     * Public and filled in the constructor; getPostData reads these three lists once, when it
     * first builds the body.
     */
    public ArrayList<StickerSetObject> mCurrentRecommendSets = new ArrayList<StickerSetObject>();
    public ArrayList<StickerSetObject> mCurrentHistorySets = new ArrayList<StickerSetObject>();
    public ArrayList<StickerSetObject> mCurrentOwnedSets = new ArrayList<StickerSetObject>();
}
