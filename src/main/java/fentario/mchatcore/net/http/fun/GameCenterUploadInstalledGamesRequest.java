/*
 * Sends a list of game ids with the current user id as a signed POST and does not read the reply.
 * getPostData builds the body once and caches it. genURL signs that same body and, in debug
 * builds, logs the URL.
 */
package fentario.mchatcore.net.http.fun;

import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterUploadInstalledGamesRequest extends AARequestWrapper
{
    private final static String URL = "GameCenter/uploadInstalledGames?sig=";
    private final static String TAG = "UploadInstalledGames";
    private String mPostData = null;
    /**
     * Each id is written as a JSON number in the given order, and duplicates are kept.
     */
    private List<Long> mGameIdArray = null;

    public GameCenterUploadInstalledGamesRequest(IRequestHandler handler, List<Long> gameIdArray)
    {
        super(handler, REQ_TYPE_UPLOAD_INSTALLED_GAMES);
        mGameIdArray = gameIdArray;
    }

    @Override
    protected String genURL(String host)
    {
        String url = URL + HttpService.sig(getPostData());
        if (Configs.IsDebug())
        {
            MoLog.i(TAG, url);
        }
        return url;
    }

    @Override
    public String getPostData()
    {
        // The body is built once. If the JSON step throws, mPostData stays null and the next call
        // tries again.
        if (Util.isNullOrEmpty(mPostData))
        {
            try
            {
                JSONObject j = new JSONObject();
                j.put("userId", Configs.GetUserId());
                JSONArray ids = new JSONArray();
                for (Long id : mGameIdArray)
                {
                    ids.put(id.longValue());
                }
                j.put("ids", ids);

                if (Configs.IsDebug())
                {
                    MoLog.i(TAG, j.toString());
                }
                mPostData = j.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                MoLog.e(TAG, e.toString());
            }
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data)
    {
        // The reply bytes are not read; a new empty Object is the result for any reply.
        return new Object();
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }

}
