/*
 * Fetches FAQ content for the current user's language through a signed POST to feedback/getFAQs.
 * The cached JSON body carries the user id, the language code and a fixed platform value, and
 * genURL signs that same cached string. parseData reduces the response to the JSON text of its
 * FAQs object and returns it as its result.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FeedbackGetFAQsRequest extends AARequestWrapper
{
    private static final String URL = "feedback/getFAQs?";
    private String mPostData;

    public FeedbackGetFAQsRequest(IRequestHandler nRequestHandler)
    {
        super(nRequestHandler, REQ_TYPE_GET_FAQ);

    }

    @Override
    protected String genURL(String nUrl)
    {
        return URL + "sig=" + HttpService.sig(getPostData());
    }

    @Override
    public String getPostData()
    {
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer sw = new JSONStringer();
            try {
                sw.object();
                sw.key("userId").value(Configs.GetUserId());
                sw.key("language").value(Configs.GetLanguage().getLanguage());
                sw.key("platform").value(6L);
                sw.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPostData = sw.toString();
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] buff)
    {
        String str = "";
        try {
            // Decodes the bytes as UTF-8 and requires a top-level FAQs object; for
            // {"FAQs":{"q1":"a1"},"x":1} the result is {"q1":"a1"}.
            JSONObject jObj = new JSONObject(Util.FromUTF8(buff));
            JSONObject faqs = jObj.getJSONObject("FAQs");
            if (Configs.IsDebug())
                MoLog.i("GetFAQ", jObj.toString());
            return faqs.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING;
    }
}
