/*
 * Fetches game center banners with a signed POST. getPostData builds and caches a body with the
 * user id, a fixed platform value and the configured language, and genURL signs that cached
 * string. parseData turns the "banners" array into a list of banner objects. The class is
 * package-private, so only code in this package can create it.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.GameCenterBannerObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class GameCenterGetBanners extends AARequestWrapper
{
    private static final String URL = "GameCenter/getBanners?";
    private String mPostData = null;
    
    public GameCenterGetBanners(IRequestHandler handler)
    {
        super(handler, REQ_TYPE_GAME_CENTER_GET_BANNERS);
    }

    @Override
    protected String genURL(String action)
    {
        return URL + "sig=" + HttpService.sig(getPostData());
    }
    
    @Override
    public String getPostData()
    {
        if(Util.isNullOrEmpty(mPostData))
        {
            JSONStringer js = new JSONStringer();
            try
            {
                js.object().key("userId").value(Configs.GetUserId());
                // Fixed platform value, sent as a long on every request.
                js.key("platform").value(6L);
                // Language taken from getLanguage() on the configured language object.
                js.key("lang").value(Configs.GetLanguage().getLanguage());
                js.endObject();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Assigned outside the try, so whatever the stringer holds is cached even when a step
            // above threw.
            mPostData = js.toString();
        }
        
        return mPostData;
    }

    @Override
    public Object parseData(byte[] buf)
    {
        ArrayList<GameCenterBannerObject> returnValue = new ArrayList<GameCenterBannerObject>();
        try
        {
            JSONObject resp = new JSONObject(Util.FromUTF8(buf));
            // getJSONArray throws when "banners" is missing; the catch below then leaves the list
            // empty.
            JSONArray array = resp.getJSONArray("banners");
            if(array.length() > 0)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // optJSONObject gives null for a non-object entry, and that null is passed to
                    // doParse as is.
                    returnValue.add(GameCenterBannerObject.doParse(array.optJSONObject(i)));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Never null; empty when the body has no banners or fails to parse.
        return returnValue;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
