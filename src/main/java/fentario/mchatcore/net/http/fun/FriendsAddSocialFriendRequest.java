/*
 * Sends a signed friend request to friends/addSocialFriend carrying the target id, a greeting and
 * a numeric source, then records the friendship value the server returns. genURL signs the cached
 * body from getPostData. parseData stores the response's friendship field, which getFriendShip
 * exposes, and itself always returns an empty Object.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FriendsAddSocialFriendRequest extends AARequestWrapper {

    /**
     * Values meant for the source field; the constructor passes any int through without checking
     * it.
     */
    public static final int FRIEND_REQUEST_FROM_OTHER = 0;
    public static final int FRIEND_REQUEST_FROM_PUBLIC_GROUP = 1;

    private static final String URL = "friends/addSocialFriend?";

    private int mFriendId = 0;
    private String mGreetingMsg = null;
    /**
     * Starts at 0 and changes only when parseData reads a non-empty, parseable response.
     */
    private int mFriendShip = 0;
    private int mSource = FRIEND_REQUEST_FROM_OTHER;
    private String mPostData;

    public FriendsAddSocialFriendRequest(IRequestHandler nRequestHandler, int nFriendId,
            String greetingMsg, int source)
    {
        super(nRequestHandler, REQ_TYPE_ADD_SOCIAL_FRIEND);
        mGreetingMsg = greetingMsg;
        mFriendId = nFriendId;
        mSource = source;
    }

    @Override
    protected String genURL(String nUrl)
    {
        return URL + "sig=" +  HttpService.sig(getPostData());
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer sw = new JSONStringer();
            try {
                sw.object();
                sw.key("userId").value(Configs.GetUserId());
                sw.key("friendId").value(mFriendId);
                // The stringer writes a null greeting as JSON null.
                sw.key("greetingMsg").value(mGreetingMsg);
                sw.key("source").value(mSource);
                sw.endObject();

                mPostData = sw.toString();
                if (Configs.IsDebug()) MoLog.i("AddSocialFriend", "postData : " + mPostData);
            } catch (Exception e) {
                MoLog.e("AddSocialFriend", e.toString());
            }
        }

        return mPostData;
    }

    @Override
    public Object parseData(byte[] buff)
    {
        // Null or empty responses are skipped, which leaves mFriendShip unchanged.
        if(buff != null && buff.length > 0) {
            try {
                JSONObject jObj = new JSONObject(Util.FromUTF8(buff));
                if (Configs.IsDebug())
                    MoLog.i("AddSocialFriendRequest", jObj.toString());
                // optInt falls back to 0 when the key is absent or not convertible, so
                // {"friendship":2} stores 2 and {} stores 0.
                setFriendShip(jObj.optInt("friendship", 0));
            } catch (Exception e) {
                if (Configs.IsDebug())
                    MoLog.i("AddSocialFriendRequest", e.toString());
            }
        }
        return new Object();
    }

    @SuppressWarnings("unused")
    private int getFriendId()
    {
        return mFriendId;
    }

    public int getFriendShip() {
        return mFriendShip;
    }

    private void setFriendShip(int friendShip) {
        this.mFriendShip = friendShip;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }


}
