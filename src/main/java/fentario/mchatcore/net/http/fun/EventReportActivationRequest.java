/*
 * Builds a POST to event/reportActivation whose JSON body carries only the user agent. Unlike the
 * signed requests, genURL returns the bare path with no sig query, and getType reports
 * TYPE_POST_STRING_ANONYMOUS. The body is built once and cached in mPostData, and parseData hands
 * back the raw response bytes.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class EventReportActivationRequest extends AARequestWrapper {

    private static final String URL = "event/reportActivation";

    private String mPostData = null;

    public EventReportActivationRequest(IRequestHandler nRequestHandler) {
        super(nRequestHandler, REQ_EVENT_REPORT_ACTIVATION);
    }

    @Override
    protected String genURL(String nUrl) {
        return URL;
    }

    @Override
    public String getPostData() {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer js = new JSONStringer();
            try {
                JSONStringer object = js.object();
                // Produces a body of the form {"userAgent":"<value of Configs.GetUserAgent()>"}.
                object.key("userAgent").value(Configs.GetUserAgent());
                object.endObject();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPostData = js.toString();
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] buff) {
        return buff;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING_ANONYMOUS;
    }
}
