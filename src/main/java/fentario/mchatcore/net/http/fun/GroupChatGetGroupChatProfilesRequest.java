/*
 * Fetches profile data for a set of group chats in a signed POST whose body holds the user id and
 * the requested group ids. getPostData builds and caches the body, genURL signs it, and parseData
 * turns each entry of the reply's groupChatList into a ChatSessionGroupBuild. Debug builds log the
 * URL, the body and the reply.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatGetGroupChatProfilesRequest extends AARequestWrapper
{

    private static final String URL = "groupChat/getGroupChatProfiles?sig=";
    private static final String TAG = GroupChatGetGroupChatProfilesRequest.class.getSimpleName();

    /**
     * Ids are sent as JSON strings in list order, and the list must not be null when the body is
     * first built.
     */
    private List<String> groupIds;
    private String mPostData = null;

    public GroupChatGetGroupChatProfilesRequest(IRequestHandler handler, List<String> groupIds)
    {
        super(handler, REQ_GET_GROUP_CHAT_PROFILES);
        this.groupIds = groupIds;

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
        // The body is cached after the first success, so the signature from genURL and the posted
        // body stay the same string.
        if (Util.isNullOrEmpty(mPostData))
        {
            try
            {
                JSONObject j = new JSONObject();
                j.put("userId", Configs.GetUserId());
                JSONArray groupIdsJsonArray = new JSONArray();
                for (String group : groupIds)
                {
                    groupIdsJsonArray.put(group);
                }

                j.put("groupChatIds", groupIdsJsonArray);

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
        try
        {
            JSONObject resultData = new JSONObject(Util.FromUTF8(data));
            if (Configs.IsDebug())
                MoLog.i(TAG, "resultData = " + resultData.toString());
            // The list holds one build per groupChatList entry. A reply without that key gives an
            // empty list, which differs from the null returned for unparsable JSON.
            List<ChatSessionGroupBuild> builds = new ArrayList<ChatSessionGroupBuild>();
            JSONArray ja = resultData.optJSONArray("groupChatList");
            if (ja != null)
            {
                for (int i = 0; i < ja.length(); i++)
                {
                    ChatSessionGroupBuild g = new ChatSessionGroupBuild(ja.optJSONObject(i));
                    builds.add(g);
                }
            }
            return builds;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            MoLog.e(TAG, e.toString());
        }
        // Null here means the reply could not be parsed as a JSON object.
        return null;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
