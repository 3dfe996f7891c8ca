/*
 * Sends the user's answer to one friend request as a signed POST. getPostData builds and caches a
 * body with the user id, the friend id and the accept type's int value, and genURL signs that
 * cached string. The response body is not read.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONStringer;

public class FriendsReplyFriendRequestRequest extends AARequestWrapper
{
    private static final String URL = "friends/replyFriendRequest?";
    private String mPostData;
    private int mFriendId;
    /**
     * Default E_NONE is replaced by the constructor's argument; its int value is what gets sent.
     */
    private FriendRequest.TAcceptType mAcceptType = FriendRequest.TAcceptType.E_NONE;

    public FriendsReplyFriendRequestRequest(IRequestHandler handler,
            int friendId, FriendRequest.TAcceptType acceptType)
    {
        super(handler, REQ_TYPE_REPLY_FRIEND_REQUESTS);
        this.mFriendId = friendId;
        this.mAcceptType = acceptType;
    }

    @Override
    protected String genURL(String action)
    {
        return (URL + "sig=" + HttpService.sig(getPostData()));
    }

    @Override
    public String getPostData()
    {
        if(Util.isNullOrEmpty(mPostData))
        {
            JSONStringer js = new JSONStringer();
            try
            {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                js.key("friendId").value(mFriendId);
                // The enum's int value, not its name, goes into "isAccept".
                js.key("isAccept").value(mAcceptType.getIntValue());
                js.endObject();
                mPostData = js.toString();
                 
                if(Configs.IsDebug())
                    MoLog.i("ReplyFriendRequest", "postData : " + mPostData);
            }
            catch (Exception e)
            {
                MoLog.e("ReplyFriendRequest", e.toString());
            }
        }

        return mPostData;
    }

    @Override
    public Object parseData(byte[] buf)
    {
        // Returns a fresh empty Object whatever buf holds, so callers get nothing from the body.
        return new Object();
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
