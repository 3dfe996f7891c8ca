/*
 * Asks the server for updates to the user's group chats by sending each known group id with its
 * timestamp in a signed POST. The reply is split into group builds to add or refresh and ids of
 * groups the server lists as deleted, and the two are returned together in an Object array.
 * getPostData caches the body, so genURL signs exactly what is posted.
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

public class GroupChatGetGroupChatListRequest extends AARequestWrapper
{
    private static final String URL = "groupChat/getGroupChatList?sig=";
    private static final String TAG = "GetUserGroupChatList";

    /**
     * groupIds and tss are parallel lists: the entry at index i of tss is the timestamp for the
     * group at index i of groupIds.
     */
    private List<String> groupIds;
    private List<String> tss;
    private String mPostData = null;

    public GroupChatGetGroupChatListRequest(IRequestHandler handler, List<String> groupIds, List<String> tss)
    {
        super(handler, REQ_GET_USER_GROUP_CHAT);
        this.groupIds = groupIds;
        this.tss = tss;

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
        if (Util.isNullOrEmpty(mPostData))
        {
            try
            {
                JSONObject j = new JSONObject();
                j.put("userId", Configs.GetUserId());
                JSONArray groupIdsJsonArray = new JSONArray();
                JSONArray tssJsonArray = new JSONArray();
                // The loop runs over groupIds, so tss must have at least as many entries or get(i)
                // throws; extra timestamps are ignored. For ids ["7","8"] and tss ["100","250"],
                // groupChatIds becomes ["7","8"] and timestamps ["100","250"], keeping the pairing
                // by position.
                for (int i = 0; i < groupIds.size(); i++)
                {
                    groupIdsJsonArray.put(groupIds.get(i));
                    tssJsonArray.put(tss.get(i));
                }

                j.put("groupChatIds", groupIdsJsonArray);
                j.put("timestamps", tssJsonArray);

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
            ArrayList<ChatSessionGroupBuild> groupChatList = new ArrayList<ChatSessionGroupBuild>();
            ArrayList<Long> groupChatDeleteList = new ArrayList<Long>(); // deleted
                                                                         // session
                                                                         // id
                                                                         // from
                                                                         // server

            JSONObject resultData;
            resultData = new JSONObject(Util.FromUTF8(data));
            if (Configs.IsDebug())
                MoLog.i(TAG, "resultData = " + resultData.toString());

            // A missing groupChatList leaves the first list empty instead of failing.
            JSONArray ja = resultData.optJSONArray("groupChatList");
            if (ja != null)
            {
                for (int i = 0; i < ja.length(); i++)
                {
                    ChatSessionGroupBuild g = new ChatSessionGroupBuild(ja.optJSONObject(i));
                    groupChatList.add(g);
                }
            }

            JSONArray dj = resultData.optJSONArray("groupChatDeleteList");
            if (dj != null)
            {
                // Ids are read with optString and then parsed to Long, so the server may send them
                // as numbers or as numeric strings.
                for (int i = 0; i < dj.length(); i++)

                {
                    String id = dj.optString(i);
                    groupChatDeleteList.add(Long.parseLong(id));
                }
            }
            // Element 0 is the ArrayList of ChatSessionGroupBuild and element 1 the
            // ArrayList<Long> of deleted ids; either may be empty.
            Object[] array = new Object[]
            { groupChatList, groupChatDeleteList };
            return array;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            MoLog.e(TAG, e.toString());
        }
        // This line is reached only after a JSONException, for example when the reply is not a
        // JSON object.
        return null;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
