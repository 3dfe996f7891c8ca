/*
 * Requests one page of people near a location, filtered by gender. The constructor picks the
 * request type from the page number, getPostData builds and caches a JSON body with the
 * coordinates, page number and fixed page size, and genURL signs that cached string. parseData
 * turns the response's "people" array into a list of peers.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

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

public class FriendsGetNearbyPeopleRequest extends AARequestWrapper
{
    private static final String URL 			= "friends/getNearbyPeople?";
    /**
     * Page size sent as "sz" on every request, whatever the page.
     */
    private static final int	SIZE			= 20;
    private String 				mPostData;

    /**
     * Coordinates as passed to the constructor, sent as strings in the body.
     */
    private double 				longtitude;
    private double 				latitude;
    private int 				mGender;
    private int 				mPage;

    public FriendsGetNearbyPeopleRequest(IRequestHandler handler,
            double longtitude, double latitude, int gender, int pageno)
    {
        // Page 0 passes REQ_TYPE_NEARBY_LIST to the base class and any other page passes
        // REQ_TYPE_NEARBY_MORE.
        super(handler, pageno == 0 ? REQ_TYPE_NEARBY_LIST : REQ_TYPE_NEARBY_MORE);

        this.longtitude = longtitude;
        this.latitude = latitude;
        this.mGender = gender;
        this.mPage = pageno;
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
                js.key("gender").value(mGender);
                // String concatenation sends the coordinates as JSON strings, not numbers: 31.5
                // goes out as "31.5". The key is spelled "longtitude" exactly as written here.
                js.key("latitude").value( latitude + "");
                js.key("longtitude").value(longtitude + "");
                // Page number sent as given; the size is always SIZE.
                js.key("pn").value(mPage);
                js.key("sz").value(SIZE);
                
                js.endObject();

                mPostData = js.toString();
                if(Configs.IsDebug())
                    MoLog.i("GetNearbyPeople mPostData", mPostData);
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
        // Never null: empty when "people" is missing or parsing fails, and holding the entries
        // read so far when a later entry throws.
        List<MonetPeerBuild> nearbylist = new ArrayList<MonetPeerBuild>();
        try
        {
            JSONObject resp = new JSONObject(Util.FromUTF8(buf));
            JSONObject jObject = null;
            
            JSONArray array = resp.optJSONArray("people");
            if(null != array && array.length() > 0)
            {
                for(int i = 0; i < array.length(); i++)
                {
                    jObject = array.getJSONObject(i);
                    // Each entry is parsed by the shared peer builder with no filtering.
                    nearbylist.add(MonetPeerBuild.doParseJsonObject(jObject));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return nearbylist;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
