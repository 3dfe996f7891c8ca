/*
 * Turns push notifications for one group chat on or off for the current user through a signed
 * POST. getPostData builds and caches the body, genURL signs it, and the reply bytes are ignored.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatSettingsRequest extends AARequestWrapper
{
    private static final String URL = "groupChat/settings?sig=";
    private static final String TAG = "SetUserGroupChatSettings";

    private String groupId;
    /**
     * This flag is sent as the integer 1 for true and 0 for false, the same encoding
     * GroupChatGetSettingsRequest reads back.
     */
    private boolean allowPushMsg;
    private String mPostData = null;

    public GroupChatSettingsRequest(IRequestHandler handler, String groupId, boolean allowPushMsg)
    {
        super(handler, REQ_SET_USER_GROUP_CHAT_SETTINGS);
        this.groupId = groupId;
        this.allowPushMsg = allowPushMsg;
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
                j.put("groupChatId", groupId);
                j.put("allowPushMsg", ((allowPushMsg) ? 1 : 0));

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
        {
            MoLog.i(TAG, "resultData ok");
        }
        // A new empty Object is returned for every reply; nothing in the response is checked.
        return new Object();
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }
}
