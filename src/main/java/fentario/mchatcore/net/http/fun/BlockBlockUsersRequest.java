/*
 * Blocks a user by calling "block/blockUsers" with the user id and a "targetIds" array; the
 * constructor puts one id in that array, the body is built once and signed into the URL, and the
 * reply is not read.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

/** 拉黑用户 */
public class BlockBlockUsersRequest extends AARequestWrapper {
    private static final String URL = "block/blockUsers?";
    /**
     * Holds only the id given to the constructor, so the sent array has one element.
     */
    private ArrayList<Integer> mTargetIdArray = new ArrayList<>();

    private String mPostData = null;

    public BlockBlockUsersRequest(IRequestHandler li, int targetId) {
        super(li, REQ_BLOCK_MODEL_BLOCK_USERS);
        mTargetIdArray.add(targetId);
    }

    @Override
    protected String genURL(String url) {
        return BlockBlockUsersRequest.URL + "sig=" + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                // array() returns the same stringer, so the values, endArray and endObject must
                // follow in this order; for target 42 the body is {"userId":<user
                // id>,"targetIds":[42]}.
                JSONStringer jsonbarray = js.key("targetIds").array();
                for (Integer integer : mTargetIdArray) {
                    jsonbarray.value((int) integer);
                }
                jsonbarray.endArray();
                js.endObject();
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
