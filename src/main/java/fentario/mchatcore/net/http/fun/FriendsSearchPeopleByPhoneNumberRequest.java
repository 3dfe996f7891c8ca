/*
 * Looks up one user by phone number with a signed POST. getPostData builds and caches a body with
 * the user id and the phone number, and genURL signs that cached string. parseData treats the
 * whole response object as a single peer and returns it, or null when the body is not valid JSON.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FriendsSearchPeopleByPhoneNumberRequest extends AARequestWrapper
{
    private static final String 	TAG        	= "FriendsSearchPeopleByPhoneNumberRequest";
    private static final String 	URL 		= "friends/searchPeopleByPhoneNumber?";
    private String 					mPostData;
    
    private String 					mPhoneNumber;

    /**
     * Takes the number first and the handler second, the reverse of the handler-first order in the
     * other requests here.
     */
    public FriendsSearchPeopleByPhoneNumberRequest(String mobileNumber, IRequestHandler handler)
    {
        super(handler, REQ_TYPE_SEARCH_FRIEND_BY_PHONE_NUMBER);
        this.mPhoneNumber = mobileNumber;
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
                // Phone number sent as given.
                js.key("phoneNumber").value(mPhoneNumber);

                js.endObject();

                mPostData = js.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                MoLog.e(TAG, e.toString());
            }
        }
        // Outside the cache check, so in debug builds this logs on every call, cache hits
        // included.
        if(Configs.IsDebug())
            MoLog.i(TAG, "mPostData = " + mPostData);
        return mPostData;
    }

    @Override
    public Object parseData(byte[] buf)
    {
        // Stays null when the body cannot be parsed as a JSON object.
        MonetPeerBuild friend = null;
        try
        {
            JSONObject response = new JSONObject(Util.FromUTF8(buf));
            // The response object itself is the profile, with no wrapper key.
            friend = MonetPeerBuild.doParseJsonObject(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return friend;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
