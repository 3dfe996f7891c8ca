/*
 * Removes one friend through a signed POST to friends/deleteFriend with the body
 * {"userId":<current id>,"friendId":<target>}. getPostData builds the body once and caches it, and
 * genURL computes the sig value from that cached string. The reply is not parsed.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class FriendsDeleteFriendRequest extends AARequestWrapper
{
    private static final String URL = "friends/deleteFriend?";
    private int mDelId;
    private String mPostData;


    public FriendsDeleteFriendRequest(IRequestHandler nRequestHandler, int targetId)
    {
        super(nRequestHandler, REQ_TYPE_DELETE_FRIENDS);
        // The constructor's targetId is sent under the friendId key.
        mDelId = targetId;
    }

    @Override
    protected String genURL(String nUrl)
    {
        return URL +  "sig=" +  HttpService.sig(getPostData());
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData)) {
            try {
                JSONStringer sw = new JSONStringer();
                sw.object();
                sw.key("userId").value(Configs.GetUserId());
                sw.key("friendId").value(mDelId);
                sw.endObject();
                // Cached only after a full build, so a JSONException leaves it null and a later
                // call tries again; the debug log also runs only after a successful build.
                mPostData = sw.toString();
                if(Configs.IsDebug()) MoLog.i("DeleteSocialFriend",mPostData);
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
