/*
 * Fetches the block list from "block/getBlockList", paged by sz and the "it" cursor. getPostData
 * builds and caches the signed body, and parseData reads "blockList" either as profile objects or
 * as bare ids, using the same mIsHasProfile that set the flag, into a ResultData with the next
 * "it".
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 获取被拉黑用户列表
 * 
 * 该接口根据flag标识返回（1）被拉黑的用户profile列表（2）被拉黑用户的id列表
 * 
 */
public class BlockGetBlockListRequest extends AARequestWrapper {
    private static final String TAG = "BlockGetBlockListRequest";
    private static final String URL = "block/getBlockList?";
    private String mPostData = null;

    /** 拉取数量 */
    private int mSz = 0;
    private String mIt = null;
    /**
     * flag = 1 表示返回的blockList数组是用户profile，
     * flag = 0 表示blockList数组返回的是用户id列表
     */
    private boolean mIsHasProfile = true;

    /**
     * 
     * @param li
     * @param sz
     * @param it
     * @param isHasProfile
     *            该接口根据flag标识返回（1）被拉黑的用户profile列表（2）被拉黑用户的id列表
     */
    public BlockGetBlockListRequest(IRequestHandler li, int sz, String it, boolean isHasProfile) {
        super(li, REQ_BLOCK_MODEL_GET_BLOCK_LIST);
        mSz = sz;
        mIt = it;
        mIsHasProfile = isHasProfile;
    }

    @Override
    protected String genURL(String url) {
        // URL already ends in "?", so only "sig=" and the signature are added; the url argument is
        // ignored.
        return BlockGetBlockListRequest.URL + "sig=" + HttpService.sig(this.getPostData());
    }

    @Override
    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.key("sz").value(mSz);
                js.key("it").value(mIt == null ? "" : mIt);
                // Sent as a long 1 or 0; with sz 20, a null it and profiles wanted, the body is
                // {"userId":<user id>,"sz":20,"it":"","flag":1}.
                js.key("flag").value(mIsHasProfile ? 1L : 0L);
                js.endObject();
                // Set and logged only after the object is complete; on a JSONException the field
                // stays null and the next call rebuilds.
                mPostData = js.toString();
                MoLog.d(BlockGetBlockListRequest.TAG, "mPostData = " + mPostData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        ResultData resultData = new ResultData();
        try {
            String resultStr = Util.FromUTF8(data);
            MoLog.d(TAG, "resultStr = " + resultStr);
            JSONObject jsonObject = new JSONObject(resultStr);
            // optJSONArray gives null for a missing or non-array "blockList", which the check
            // below treats like an empty list.
            JSONArray atArray = jsonObject.optJSONArray("blockList");// 被拉黑用户列表
            if (null != atArray && atArray.length() > 0) {
                MonetPeerBuild peerBuild;
                for (int i = 0; i < atArray.length(); i++) {
                    if (mIsHasProfile) {
                        peerBuild = MonetPeerBuild.doParseJsonObject(atArray.getJSONObject(i));
                    } else {
                        // Each element is read as an int id; one that cannot be read that way
                        // throws, and the catch below keeps the entries parsed so far.
                        peerBuild = new MonetPeerBuild(atArray.getInt(i));
                    }
                    resultData.mMonetPeerBuildArray.add(peerBuild);
                }
            }
            // Passing null as the default makes mIt null when "it" is absent, unlike the activity
            // requests, where optString gives "".
            resultData.mIt = jsonObject.optString("it", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }

    /**
     * Returned even after an exception, holding whatever peers were parsed.
     */
    public class ResultData {
        public ArrayList<MonetPeerBuild> mMonetPeerBuildArray = new ArrayList<>();
        public String mIt = null;
    }
}
