/*
 * Sends the user id and a target user id to "block/isblocked", signing the JSON body into the URL;
 * the reply content is not read, so the parsed result is a plain object.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

/***
 * 检查用户是否被拉黑
 * 
 */
class BlcokIsBlockedRequest extends AARequestWrapper {

    static private final String URL = "block/isblocked?";
    private String mPostData = null;
    int mTargetId = 0;

    public BlcokIsBlockedRequest(IRequestHandler li, int targetId) {
        super(li, REQ_BLOCK_MODEL_IS_BLOCKED);
        mTargetId = targetId;
    }

    @Override
    protected String genURL(String url) {
        // URL ends with "?", so appending "sig=" and the signature completes the query string.
        return BlcokIsBlockedRequest.URL + "sig=" + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.key("targetId").value(mTargetId);
                js.endObject();
                // Assigned only when the whole object was written, so after a JSONException
                // mPostData stays null and the next call tries again.
                this.mPostData = js.toString();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        return new Object();
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

}
