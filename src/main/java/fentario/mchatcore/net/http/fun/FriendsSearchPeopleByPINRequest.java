/*
 * Looks up one user by PIN with a signed POST. getPostData builds and caches a body with the user
 * id and the PIN, and genURL signs that cached string. parseData reads the whole response object
 * as a single peer profile, or returns null.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FriendsSearchPeopleByPINRequest extends AARequestWrapper
{
    private static final String URL = "friends/searchPeopleByPin?";
    /**
     * PIN sent in the body as given.
     */
    private String mPINNumber = null;
    private String mPostData = null;
    
    public FriendsSearchPeopleByPINRequest(IRequestHandler handler, String pin)
    {
        super(handler, REQ_TYPE_SEARCH_FRIEND_BY_PIN);
        mPINNumber = pin;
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
                js.key("pin").value(mPINNumber);
    
                js.endObject();
    
                mPostData = js.toString();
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
        // A null or empty buffer returns null without parsing.
        if(buf != null && buf.length > 0)
        {
        try
        {
            JSONObject resp = new JSONObject(Util.FromUTF8(buf));
            
            // The whole response object is the profile; no wrapper key is read.
            JSONObject ucpbObject = resp;
            
            return MonetPeerBuild.doParseJsonObject(ucpbObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }}
        
        return null;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
