/*
 * Builds the signed POST that reports a user for abuse to feedback/abuseReport, sending the
 * current user id, the reported target id and a reason id. getPostData builds the JSON once and
 * caches it. genURL appends HttpService.sig of that body to the URL prefix, which already ends in
 * sig=. The response body is ignored.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAbuseReportRequest extends AARequestWrapper
{
    private static final String TAG = "FeedbackAbuseReportRequest";

    private static final String URL = "feedback/abuseReport?" + "sig=";

    private String mPostData = null;
    private int targetId;
    /**
     * Kept as a string, so it is sent as a JSON string, as in
     * {"userId":<id>,"targetId":17,"reasonId":"3"}; a null reason makes JSONObject.put drop the
     * key.
     */
    private String reasonId;

    public FeedbackAbuseReportRequest(IRequestHandler nRequestHandler, int targetId, String reasonId)
    {
        super(nRequestHandler, REQ_ABUSE_REPORT);
        this.targetId = targetId;
        this.reasonId = reasonId;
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
                jObj.put("userId",Configs.GetUserId());
                jObj.put("targetId", targetId);
                jObj.put("reasonId", reasonId);
                mPostData = jObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
