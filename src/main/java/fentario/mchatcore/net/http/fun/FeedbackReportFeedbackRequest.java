/*
 * Sends free-text user feedback with the current user id as a signed POST to
 * feedback/reportFeedback. getPostData builds and caches the JSON body and logs it in debug builds
 * when it is first built. genURL signs that cached string into the sig query. The server reply is
 * not parsed.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONStringer;

public class FeedbackReportFeedbackRequest extends AARequestWrapper
{
    private static final String URL = "feedback/reportFeedback?";
    private String mPostData;
    private String content;

    public FeedbackReportFeedbackRequest(IRequestHandler nRequestHandler, String content)
    {
        super(nRequestHandler, REQ_TYPE_REPORT_FEEDBACK);
        this.content = content;
    }
    @Override
    protected String genURL(String nUrl)
    {
        return URL + "sig=" +  HttpService.sig(getPostData());
    }
    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer sw = new JSONStringer();
            try {
                sw.object();
                sw.key("userId").value(Configs.GetUserId());
                // The stringer escapes the content, so quotes or newlines in the feedback still
                // produce valid JSON.
                sw.key("content").value(content);
                sw.endObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPostData = sw.toString();
            if (Configs.IsDebug())
                MoLog.i("ReportFeedback", mPostData);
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
