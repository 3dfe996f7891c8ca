/*
 * Creates a group chat with a name and member ids through a signed POST and parses the reply into
 * a group session build plus the ids the server refused. getPostData builds the body once, and
 * genURL reuses it for the signature. parseData fills the failIds field from deniedIds and returns
 * both results together in an Object array.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatCreateGroupChatRequest extends AARequestWrapper
{
    private static final String URL = "groupChat/createGroupChat?sig=";
    private static final String TAG = GroupChatCreateGroupChatRequest.class.getSimpleName();

    private String groupName;
    private List<Integer> memberIds;
    /**
     * Collects the deniedIds of the reply; the same list object is returned as the second element
     * of parseData's array.
     */
    private List<Integer> failIds = new ArrayList<Integer>();
    private String mPostData = null;

    public GroupChatCreateGroupChatRequest(IRequestHandler handler, String groupName, List<Integer> memberIds)
    {
        super(handler, REQ_CREATE_GROUP_CHAT);
        this.groupName = groupName;
        this.memberIds = memberIds;
    }

    @Override
    protected String genURL(String host)
    {
        String url = URL + HttpService.sig(getPostData());
        if (Configs.IsDebug())
            MoLog.i(TAG, "url = " + url);
        return url;
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData))
        {
            JSONObject jsonObj = new JSONObject();
            try
            {
                jsonObj.put("userId", Configs.GetUserId());
                jsonObj.put("groupChatName", groupName);
                JSONArray jsonArray = new JSONArray();
                // Each member id is unboxed to an int, so memberIds must hold no null entries.
                for (int id : memberIds)
                {
                    jsonArray.put(id);
                }
                jsonObj.put("memberIds", jsonArray);
                mPostData = jsonObj.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                MoLog.i(TAG, e.toString());
            }
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data)
    {
        ChatSessionGroupBuild b = null;
        try
        {
            JSONObject resultData = new JSONObject(Util.FromUTF8(data));
            if (Configs.IsDebug())
                MoLog.i(TAG, "resultData = " + resultData.toString());
            // deniedIds is optional: when it is missing, failIds is left as it is. Entries that
            // are not numbers become 0 through optInt.
            JSONArray jsonArray = resultData.optJSONArray("deniedIds");
            if (jsonArray != null)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    failIds.add(jsonArray.optInt(i));
                }
            }

            b = new ChatSessionGroupBuild(resultData);
            // The build's timestamp comes from the new group's create time, a string parsed as a
            // long, so it must be a decimal number.
            b.setTimestamp(Long.parseLong(((ChatSessionGroup) b.getChatSession()).getGroupCreateTime()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            MoLog.i(TAG, e.toString());
            // Malformed reply JSON yields null rather than a partial array.
            return null;
        }
        // Result shape: element 0 is the ChatSessionGroupBuild and element 1 the List<Integer> of
        // denied ids. For example, deniedIds [5,9] gives {build, [5, 9]}.
        Object[] array = new Object[]
        { b, failIds };
        return array;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
