/*
 * Deletes one or more pending friend requests through a signed POST to
 * friends/deleteFriendRequest, sending the current user id and a friendIds array. The ids are
 * copied in at construction, and getPostData turns them into a cached JSON body that genURL signs.
 * parseData ignores the response.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class FriendsDeleteFriendRequestRequest extends AARequestWrapper
{
    private static final String URL = "friends/deleteFriendRequest?";
    private String mPostData;

    private ArrayList<Integer> mDeleteIdArray = new ArrayList<Integer>();

    public FriendsDeleteFriendRequestRequest(IRequestHandler nRequestHandler, ArrayList<Integer> requestIdArray)
    {
        super(nRequestHandler, REQ_TYPE_DELETE_FRIEND_REQUESTS);
        this.mDeleteIdArray.clear();
        // Copies the caller's list, so changes to it after construction do not alter the request;
        // a null list throws NullPointerException here.
        this.mDeleteIdArray.addAll(requestIdArray);
    }

    @Override
    protected String genURL(String nUrl)
    {
        return URL +  "sig=" +  HttpService.sig(getPostData());
    }

    @Override
    public String getPostData()
    {
        JSONStringer sw = null;
        if (Util.isNullOrEmpty(mPostData)) {
            try {
                sw = new JSONStringer();
                sw.object();
                sw.key("userId").value(Configs.GetUserId());
                // Ids are written in list order and duplicates are kept, so [5,9,5] gives
                // "friendIds":[5,9,5] and an empty list gives "friendIds":[].
                sw.key("friendIds").array();
                for (Integer deleteId : mDeleteIdArray) {
                    sw.value(deleteId.intValue());
                }
                sw.endArray();
                sw.endObject();
                // Set only after the object closes cleanly, so a failed build leaves it null and
                // the next call builds again.
                mPostData = sw.toString();
                if (Configs.IsDebug()) MoLog.i("DeleteFriendRequests", mPostData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mPostData;
    }

    private ArrayList<Integer> getDeleteIDArray() {
        return this.mDeleteIdArray;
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
