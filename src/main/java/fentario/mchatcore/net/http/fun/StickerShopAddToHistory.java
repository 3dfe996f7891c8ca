/*
 * Sends a batch of sticker set histories with their purchase data and marks each set as verified
 * or not from the reply. The constructor copies the given list and indexes it by set id.
 * getPostData builds a body whose purchaseDatas object maps each set id to its purchase JSON.
 * parseData reads the reply's "result" object, sets the verification flag on the matching objects,
 * and then returns the copied list.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.sticker.StickerSetHistoryObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StickerShopAddToHistory extends AARequestWrapper {

    public StickerShopAddToHistory(IRequestHandler fHandler, ArrayList<StickerSetHistoryObject> historys) {
        super(fHandler, REQ_TYPE_STICKER_SHOP_ADD_HISTORY);
        // Clearing before filling keeps the list and the map limited to this call's histories; if
        // two histories share a set id, both stay in the list, but the map, and so parseData,
        // holds only the later one.
        mHistoryObjectData.clear();
        mHistoryObjectData.addAll(historys);
        mHistoryObjectDataHashmap.clear();
        for (StickerSetHistoryObject historyObject : mHistoryObjectData) {
            mHistoryObjectDataHashmap.put(historyObject.getSetId(), historyObject);
        }
    }

    @Override
    protected String genURL(String url) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer s = new JSONStringer();
            try {
                s.object().key("userId").value(Configs.GetUserId())
                        .key("domain").value(Configs.GetDomain())
                        .key("platform").value(6L);
                JSONObject purchaseDatas = new JSONObject();
                for (StickerSetHistoryObject history : mHistoryObjectData) {
                    // A set without purchase data is still sent, with an empty string as its
                    // value, so every set id in the list appears in purchaseDatas.
                    if (history.getPurchaseDataObject() != null) {
                        purchaseDatas.put(history.getSetId(), history.getPurchaseDataObject().toJsonObject());
                        continue;
                    }
                    purchaseDatas.put(history.getSetId(), "");
                }
                s.key("purchaseDatas").value(purchaseDatas);
                s.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPostData = s.toString();
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] result) {

        try {
            JSONObject resultData = new JSONObject(Util.FromUTF8(result));
            JSONObject verificationResult = resultData.optJSONObject("result");
            // Each key of "result" is a set id and its value is a status code: 0 marks the set
            // verified and any other value marks it unverified, so {"a":0,"b":3} sets a to true
            // and b to false. Ids that were not sent in this request are ignored.
            JSONArray setIdArray = verificationResult.names();
            if (setIdArray != null) {
                for (int i = 0; i < setIdArray.length(); i++) {
                    String setId = setIdArray.getString(i);
                    if (mHistoryObjectDataHashmap.containsKey(setId)) {
                        int status = verificationResult.getInt(setId);
                        mHistoryObjectDataHashmap.get(setId).setIsVerificationSuccessful(status == 0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the copied list, whose elements are the same objects that were passed in and now
        // carry the flags; after a JSON error, ids not yet reached keep their earlier flags, and
        // the list is still returned.
        return mHistoryObjectData;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    private String mPostData = null;
    private ArrayList<StickerSetHistoryObject> mHistoryObjectData = new ArrayList<StickerSetHistoryObject>();
    private HashMap<String, StickerSetHistoryObject> mHistoryObjectDataHashmap = new HashMap<String, StickerSetHistoryObject>();
    private static final String URL = "stickerShop/addToHistory?";
}
