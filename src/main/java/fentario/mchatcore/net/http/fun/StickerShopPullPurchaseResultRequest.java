/*
 * Asks for the result of one purchase transaction. getPostData caches a body with the user id and
 * the transaction id, and genURL signs it. parseData maps the reply's status, setId and message
 * onto a new PurchaseTransaction.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.billing.PurchaseTransaction;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StickerShopPullPurchaseResultRequest extends AARequestWrapper {
    public StickerShopPullPurchaseResultRequest(IRequestHandler fHandler, String transactionId) {
        super(fHandler, 45);
        mTransactionId = transactionId;
    }

    @Override
    protected String genURL(String url) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        // Built on the first call and reused, so the signed body and the posted body are the same
        // string.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer s = new JSONStringer();
            try {
                s.object()
                        .key("userId").value(Configs.GetUserId())
                        .key("transactionId").value(mTransactionId)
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
        // Stays null only if the reply is not valid JSON; otherwise a transaction is returned even
        // when fields are missing.
        PurchaseTransaction transaction = null;
        try {
            JSONObject checkPurchaseResultDataJson = new JSONObject(Util.FromUTF8(result));
            transaction = new PurchaseTransaction();
            // optInt gives 0 and optString gives an empty string for absent fields, so
            // {"status":2} yields status 2 with an empty setId and an empty message.
            transaction.setStatus(checkPurchaseResultDataJson.optInt("status"));
            transaction.setSetId(checkPurchaseResultDataJson.optString("setId"));
            transaction.setMessage(checkPurchaseResultDataJson.optString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transaction;
    }

    @Override
    public byte getType() {
        return 1;
    }

    private String mPostData;
    private String mTransactionId;
    private static final String URL = "stickerShop/pullPurchaseResult?";
}
