/*
 * Asks the server, for one transaction id, whether payment should continue, and returns the
 * reply's continueToPay value as an Integer.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StickerShopConfirmToPayRequest extends AARequestWrapper {

    public StickerShopConfirmToPayRequest(IRequestHandler fHandler, String transactionId) {
        super(fHandler, 44);
        mTransactionId = transactionId;
    }

    @Override
    protected String genURL(String url) {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData() {
        // The body holds only the user id and the transaction id and is built once, so the
        // signature that genURL computes matches the body that is posted.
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
        // Starts at 0, which is also the result for an absent field or an unparsable reply; for
        // {"continueToPay":1} the result is 1.
        Integer continueToPay = 0;
        try {
            JSONObject resultData = new JSONObject(Util.FromUTF8(result));
            continueToPay = resultData.optInt("continueToPay", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return continueToPay;
    }

    @Override
    public byte getType() {
        return 1;
    }

    private String mPostData = null;
    private String mTransactionId;
    private static final String URL = "stickerShop/confirmToPay?";
}
