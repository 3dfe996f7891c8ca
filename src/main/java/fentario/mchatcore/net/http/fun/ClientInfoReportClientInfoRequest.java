/*
 * Builds the signed POST that reports this client's push registration token, the user id, the user
 * agent and the message preview setting to clientInfo/reportClientInfo. getPostData builds the
 * JSON body once and caches it. genURL appends HttpService.sig of that cached body after the sig=
 * prefix that URL already holds. The request is constructed with a null handler, and parseData
 * ignores the response.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.pushnotification.PushClient;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoReportClientInfoRequest extends AARequestWrapper
{
    private static final String TAG = "ClientInfoReportClientInfoRequest";

    private static final String URL = "clientInfo/reportClientInfo?" + "sig=";

    private String mPostData = null;

    public ClientInfoReportClientInfoRequest()
    {
        super(null, REQ_TYPE_REPORT_CLIENT_INFORMATION);
    }

    @Override
    protected String genURL(String nUrl)
    {
        String url = URL + HttpService.sig(getPostData());
        if (Configs.IsDebug()) MoLog.i(TAG, "url = " + url);
        return url;
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONObject jObj = new JSONObject();
            try {
                JSONObject jObjDevice = new JSONObject();
                // The token and every other field are read only when the body is first built, so
                // later changes to the registration id or settings do not reach this instance.
                jObjDevice.put("token", PushClient.getInstance().getRegistrationId());
                jObjDevice.put("platform", 6);
                jObj.put("userId",Configs.GetUserId());
                jObj.put("deviceToken", jObjDevice);
                jObj.put("userAgent", Configs.GetUserAgent());
                // contentFlag is 1 when message preview is enabled and 0 otherwise.
                jObj.put("contentFlag", Configs.isMessagePreviewEnabled()? 1:0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPostData = jObj.toString();
        }

        // This sits outside the build branch, so in debug builds the body is logged on every call,
        // including the call made from genURL.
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
