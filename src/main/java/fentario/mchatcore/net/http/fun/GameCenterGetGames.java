/*
 * Requests one page of game-center games for the current user as a signed POST and turns the reply
 * into a list of game objects. getPostData builds the JSON body once and caches it in mPostData.
 * genURL calls getPostData, so the sig query value is computed from the same body that is sent.
 * parseData reads the games array of the reply.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.GameCenterGameObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GameCenterGetGames extends AARequestWrapper
{
    private static final String URL = "GameCenter/getGames?";

    /**
     * Both defaults are always replaced by the constructor's arguments; fPageNumber goes out as pn
     * and fSize as sz.
     */
    private int fSize = 20;
    private int fPageNumber = 0;
    private String mPostData = null;
    
    public GameCenterGetGames(IRequestHandler handler, int pageSize, int pageNumber)
    {
        super(handler, REQ_TYPE_GAME_CENTER_GET_GAMES);
        this.fSize = pageSize;
        this.fPageNumber = pageNumber;
    }

    @Override
    protected String genURL(String host)
    {
        // Calling getPostData here builds the body if it is not built yet, so the signature and
        // the posted body are the same string.
        return URL + "sig=" + HttpService.sig(getPostData());
    }
    
    @Override
    public String getPostData()
    {
        // The body is built on first use only. User id and language are read at that moment, so
        // later changes to Configs do not reach a request that is already built.
        if (Util.isNullOrEmpty(mPostData))
        {
            JSONStringer writer = new JSONStringer();
            try
            {
                // platform is sent as the fixed long 6, and lang as the language code of the
                // configured locale.
                writer.object().key("userId").value(Configs.GetUserId()).key("platform").value(6L).key("lang")
                        .value(Configs.GetLanguage().getLanguage()).key("pn").value(fPageNumber).key("sz").value(fSize)
                        .endObject();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            mPostData = writer.toString();
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data)
    {
        // On a JSONException, including a reply with no games key, whatever was added so far is
        // returned instead of null, so callers get an empty list rather than an error.
        ArrayList<GameCenterGameObject> list = new ArrayList<GameCenterGameObject>();
        try
        {
            JSONObject object = new JSONObject(Util.FromUTF8(data));
            JSONArray array = object.getJSONArray("games");
            if (array.length() > 0)
            {
                for (int i = 0; i < array.length(); ++i)
                {
                    GameCenterGameObject obj = GameCenterGameObject.doParse(array.optJSONObject(i));
                    list.add(obj);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }

}
