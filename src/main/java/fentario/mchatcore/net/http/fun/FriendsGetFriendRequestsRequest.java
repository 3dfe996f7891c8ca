/*
 * Fetches a page of pending friend requests together with the requesters' profiles. getPostData
 * builds and caches a JSON body holding the user id, a ts cursor and a count, and genURL signs
 * that cached string. parseData returns a two-element array: every request wrapped as a
 * FriendRequest, plus the profiles embedded in those requests that carry one.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FriendsGetFriendRequestsRequest extends AARequestWrapper
{
    private static final String URL = "friends/getFriendRequestsWithProfileConf?";
    private String mPostData;
    
    /**
     * Cursor sent as "ts"; null or empty is sent as "".
     */
    private String mTs;
    private int mCount;
    
    public FriendsGetFriendRequestsRequest(IRequestHandler handler, String ts, int count)
    {
        super(handler, REQ_TYPE_GET_FRIEND_REQUESTS);
        mTs = ts;
        mCount = count;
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
            try
            {
            JSONStringer js = new JSONStringer();
                js.object();
                js.key("userId").value(Configs.GetUserId());
                // Mapping null to "" keeps the field a JSON string.
                js.key("ts").value(Util.isNullOrEmpty(mTs) ? "" : mTs);
                js.key("count").value(mCount);
    
                js.endObject();
    
                mPostData = js.toString();
                if(Configs.IsDebug())
                    MoLog.i("FRsGetRequest ", mPostData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return mPostData;
    }

    @Override
    public Object parseData(byte[] buf)
    {
        List<FriendRequest> reqlist = new ArrayList<FriendRequest>();
        List<MonetPeerBuild> fuplist = new ArrayList<MonetPeerBuild>();

        try
        {
            JSONObject resp = new JSONObject(Util.FromUTF8(buf));

            // A missing key yields null here, so both result lists stay empty.
            JSONArray array = resp.optJSONArray("friendRequests");
            
            if(Configs.IsDebug())
                MoLog.i("FRsGetRequest ", resp.toString());
            
            // friend requests array
            JSONObject jObject = null;
            if(array != null && array.length() > 0)
            {
                for(int i = 0; i < array.length(); i++)
                {
                    jObject = array.getJSONObject(i);

                    // Each entry goes into reqlist whether or not it has a profile, so fuplist can
                    // be shorter and its indexes need not match reqlist. Example: three requests
                    // with profiles on the first and third give reqlist size 3 and fuplist size 2.
                    FriendRequest fr = new FriendRequest(jObject);
                    reqlist.add(fr);

                    JSONObject profile = jObject.optJSONObject("profile");
                    if(profile != null)
                    {
                        fuplist.add(MonetPeerBuild.doParseJsonObject(profile));
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Only printed; entries parsed before the failure are kept in both lists.
            e.printStackTrace();
        }

        // Index 0 holds the FriendRequest list and index 1 the MonetPeerBuild list; neither is
        // null, even when parsing threw.
        return new Object[] { reqlist, fuplist};
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
