/*
 * Renames a group chat: a signed POST carries the user id, the group chat id and the new name.
 * getPostData builds the body once, and genURL reuses it for the sig value. The reply content is
 * not read.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatSetGroupChatProfileRequest extends AARequestWrapper
{
    private static final String URL = "groupChat/setGroupChatProfile?sig=";
    private static final String TAG = GroupChatSetGroupChatProfileRequest.class.getSimpleName();

    private String groupId;
    private String groupName;
    private String mPostData = null;

    public GroupChatSetGroupChatProfileRequest(IRequestHandler handler, String groupId, String groupName)
    {
        super(handler, REQ_SET_GROUP_CHAT_PROFILE);
        this.groupId = groupId;
        this.groupName = groupName;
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
                // The group id goes out as a JSON string, as the caller gave it, not as a number.
                j.put("groupChatId", groupId);
                j.put("groupChatName", groupName);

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
        if (Configs.IsDebug())
            MoLog.i(TAG, "resultData ok");
        // Any reply, whatever its bytes, becomes a new empty Object; only debug builds log that it
        // arrived.
        return new Object();
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }

}
