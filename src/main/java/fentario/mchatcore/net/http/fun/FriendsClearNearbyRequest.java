/*
 * Asks the server to clear nearby data for the current user through a signed POST to
 * friends/clearNearbyData whose body holds only the user id. getPostData builds and caches that
 * body, and genURL signs the same cached string. In debug builds both the URL and the body are
 * logged. The response is ignored.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class FriendsClearNearbyRequest extends AARequestWrapper
{
    private static final String TAG = "FriendsClearNearbyRequest";

    private static final String URL = "friends/clearNearbyData?";

    private String mPostData = null;

    public FriendsClearNearbyRequest(IRequestHandler nRequestHandler)
    {
        super(nRequestHandler, REQ_TYPE_CLEAR_NEARBY);
    }

    @Override
    protected String genURL(String nUrl)
    {
        String url = URL + "sig=" + HttpService.sig(getPostData());
        if (Configs.IsDebug()) MoLog.i(TAG, "url = " + url);
        return url;
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                JSONStringer jsonStringer = js.object();
                jsonStringer.key("userId").value(Configs.GetUserId());
                jsonStringer.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cached here, so later calls skip the rebuild as long as the string is neither null
            // nor empty.
            mPostData = js.toString();
        }

        // Runs on every call, not only on the first build, so a debug run also prints the body
        // each time genURL is called.
        if(Configs.IsDebug()) MoLog.i(TAG, "mPostData = " + mPostData);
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
