/*
 * Fetches full sticker set data in one call for three groups of set ids: tab, list and detail. The
 * constructor copies each id list and treats null as empty. getPostData sends the three lists as
 * JSON arrays along with user, domain and language. parseData reads the three matching arrays from
 * the reply, sorts each with StickerCompareUtil, and returns them in an array in the same order.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.sticker.StickerCompareUtil;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerShopGetSetFromIds extends AARequestWrapper {

    public StickerShopGetSetFromIds(IRequestHandler fHandler, ArrayList<String> tabSetIds,
                                    ArrayList<String> listSetIds, ArrayList<String> detialSetIds) {
        super(fHandler, REQ_TYPE_STICKER_SHOP_GET_SET_FROM_IDS);
        // Clearing and then copying gives the request its own lists, so later changes to the
        // caller's lists do not alter the body.
        mTabSetIds.clear();
        if (tabSetIds != null) {
            mTabSetIds.addAll(tabSetIds);
        }
        mListSetIds.clear();
        if (listSetIds != null) {
            mListSetIds.addAll(listSetIds);
        }
        mDetailSetIds.clear();
        if (detialSetIds != null) {
            mDetailSetIds.addAll(detialSetIds);
        }
    }

    @Override
    protected String genURL(String url) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONObject data = new JSONObject();
            try {
                // Each id list becomes a JSON array in its original order; an empty list is sent
                // as [] rather than left out.
                JSONArray jTabSetIds = new JSONArray();
                for (String tabSetId : mTabSetIds) {
                    jTabSetIds.put(tabSetId);
                }
                JSONArray jListSetIds = new JSONArray();
                for (String listSetId : mListSetIds) {
                    jListSetIds.put(listSetId);
                }
                JSONArray jDetailSetIds = new JSONArray();
                for (String detailSetId : mDetailSetIds) {
                    jDetailSetIds.put(detailSetId);
                }
                // The put calls can be chained because JSONObject.put returns the same object;
                // platform is sent here as the int 6.
                data.put("userId", Configs.GetUserId())
                        .put("domain", Configs.GetDomain())
                        .put("lang", Configs.GetLanguage().getLanguage())
                        .put("platform", 6)
                        .put("tabSetIds", jTabSetIds)
                        .put("listSetIds", jListSetIds)
                        .put("detailSetIds", jDetailSetIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPostData = data.toString();
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] result) {
        ArrayList<StickerSetObject> tabSets = new ArrayList<StickerSetObject>();
        ArrayList<StickerSetObject> listSets = new ArrayList<StickerSetObject>();
        ArrayList<StickerSetObject> detailSets = new ArrayList<StickerSetObject>();
        try {
            JSONObject resultData = new JSONObject(Util.FromUTF8(result));
            // The three arrays are read in the order tab, list, detail. If a key is missing,
            // getJSONArray throws: groups already read are kept and the groups after it stay
            // empty. For example, a reply with two tabSets entries and no listSets key gives two
            // tab sets and two empty lists.
            JSONArray tabSetArray = resultData.getJSONArray("tabSets");
            if (tabSetArray.length() > 0) {
                for (int i = 0; i < tabSetArray.length(); i++) {
                    StickerSetObject setObject = StickerSetObject.doParse(tabSetArray.optJSONObject(i));
                    tabSets.add(setObject);
                }
            }
            JSONArray listSetArray = resultData.getJSONArray("listSets");
            if (listSetArray.length() > 0) {
                for (int i = 0; i < listSetArray.length(); i++) {
                    StickerSetObject setObject = StickerSetObject.doParse(listSetArray.optJSONObject(i));
                    listSets.add(setObject);
                }
            }
            JSONArray detailSetArray = resultData.getJSONArray("detailSets");
            if (detailSetArray.length() > 0) {
                for (int i = 0; i < detailSetArray.length(); i++) {
                    StickerSetObject setObject = StickerSetObject.doParse(detailSetArray.optJSONObject(i));
                    detailSets.add(setObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each group is sorted on its own, after parsing and even after an error, so the server's
        // order is not kept.
        StickerCompareUtil.sortsetDetailObjectArray(tabSets);
        StickerCompareUtil.sortsetDetailObjectArray(listSets);
        StickerCompareUtil.sortsetDetailObjectArray(detailSets);

        // Index 0 holds the tab sets, index 1 the list sets and index 2 the detail sets, matching
        // the order of the constructor's arguments.
        return new Object[]{
                tabSets,
                listSets,
                detailSets
        };
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    private String mPostData = null;
    private static final String URL = "stickerShop/getStickerSetFromIds?";
    private ArrayList<String> mTabSetIds = new ArrayList<String>();
    private ArrayList<String> mListSetIds = new ArrayList<String>();
    private ArrayList<String> mDetailSetIds = new ArrayList<String>();
}
