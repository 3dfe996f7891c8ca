/*
 * Builds the signed POST that sends the current user's id with a list of target user ids to
 * block/unblockUsers. getPostData assembles the JSON body once and caches it, and genURL asks for
 * that same cached string to compute the sig query value, so the signature and the returned body
 * come from one build. The response is not read; parseData returns a fresh empty Object.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class BlockUnblockUsersRequest extends AARequestWrapper
{
    private static final String URL = "block/unblockUsers?";

    /**
     * Holds only the one id given to the constructor, but it is still sent as a JSON array.
     */
    private ArrayList<Integer> mTargetIdArray = new ArrayList<Integer>();
    private String mPostData = null;

    public BlockUnblockUsersRequest(IRequestHandler nRequestHandler, int nTargetId)
    {
        super(nRequestHandler, REQ_BLOCK_MODEL_UNBLOCK_USERS);

        mTargetIdArray.add(nTargetId);
    }

    @Override
    protected String genURL(String nUrl)
    {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            JSONStringer array = null;
            try {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                // array() hands back the same stringer, so endArray then endObject close the
                // nesting in order; for target 42 the body is {"userId":<current
                // id>,"targetIds":[42]}.
                array = js.key("targetIds").array();
                for (Integer targetId : mTargetIdArray) {
                    array.value(targetId.intValue());
                }
                array.endArray();
                js.endObject();
                // Set only after a complete build, so a JSONException leaves mPostData null and
                // the next call builds again.
                mPostData = js.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mPostData;
    }

    @Override
    public Object parseData(byte[] buff)
    {
        return new Object();
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }
}
