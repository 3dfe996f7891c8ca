/*
 * Pages through recommended people using a server-issued cursor. getPostData builds and caches a
 * body with the user id, page size and cursor, and genURL signs that cached string. parseData
 * returns the peers, the cursor for the next call and a flag telling whether a full page came
 * back.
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

public class FriendsGetRecommendPeopleRequest extends AARequestWrapper
{
    private static final String URL = "friends/getRecommendList?";
    private String mPostData;
    
    /**
     * The default of 20 is replaced by the constructor's count; it is also the threshold for the
     * more-pages flag.
     */
    private int mPageSize = 20;
    /**
     * Cursor sent as "it", as passed to the constructor.
     */
    private String mIt;

    public FriendsGetRecommendPeopleRequest(IRequestHandler handler, String startPlace, int count)
    {
        super(handler, REQ_TYPE_RECOMMEND_LIST);
        mIt = startPlace;
        mPageSize = count;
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
                js.key("sz").value(mPageSize);
                js.key("it").value(mIt);

                js.endObject();

                mPostData = js.toString();
                
                if(Configs.IsDebug())
                    MoLog.i("GetRecommendPeople mPostData", mPostData);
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
        List<MonetPeerBuild> recommendlist = new ArrayList<MonetPeerBuild>();
        String it = null;
        String result = Util.FromUTF8(buf);
        if(Configs.IsDebug())
            MoLog.i("GetRecommendPeople get ", result);
        // An empty or null result skips parsing, giving an empty list and a null cursor.
        if (!Util.isNullOrEmpty(result))
        try
        {
            JSONObject resp = new JSONObject(result);

            JSONArray array = resp.optJSONArray("recommendList");
            JSONObject jObject = null;
            
            if(null != array && array.length() > 0)
            {
                for(int i = 0; i < array.length(); i++)
                {
                    jObject = array.getJSONObject(i);
                    recommendlist.add(MonetPeerBuild.doParseJsonObject(jObject));
                }
            }

            // "it" is required: getString throws when it is missing, leaving the cursor null while
            // the parsed list is kept.
            it = resp.getString("it");
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Index 0 is the list, 1 the cursor and 2 a Boolean that is true when the list reaches the
        // page size. Example: with mPageSize 20, 20 entries give true and 13 give false.
        return new Object[] {recommendlist, it, recommendlist.size() >= mPageSize};
    }

    @Override
    protected TCurrentReadTimeoutType getReadTimeoutType() {
        // Uses the common read timeout.
        return TCurrentReadTimeoutType.ETimeOutCommon;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
