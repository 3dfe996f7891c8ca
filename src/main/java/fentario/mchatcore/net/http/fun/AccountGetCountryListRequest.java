/*
 * Anonymous POST that asks for the country list in a given language. The JSON body {"lang": lang}
 * is built on the first call to getPostData() and cached. The response is parsed into a two-item
 * array: the default country index and a list of CountryInfo.
 */
package fentario.mchatcore.net.http.fun;

import java.util.ArrayList;

import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AccountGetCountryListRequest extends AARequestWrapper {

    private static final String URL = "account/getCountryList";

    /**
     * Cache for the body; it stays null if building fails, so the next call tries again.
     */
    private String mPostData = null;
    String mLang = "";
    public AccountGetCountryListRequest(IRequestHandler handler, String lang) {
        super(handler, REQ_ACCOUNT_GET_COUNTRY_LIST);
        mLang = lang;
    }

    @Override
    public String getPostData() {
        // Rebuilt whenever the cache is null or empty.
        if (Util.isNullOrEmpty(mPostData)) {
            JSONStringer jsonStringer = new JSONStringer();
            try {
                JSONStringer jsonArray = jsonStringer.object();
                jsonArray.key("lang").value(mLang);
                jsonArray.endObject();
                mPostData = jsonStringer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mPostData;
    }

    @Override
    public Object parseData(byte[] data) {
        ArrayList<CountryInfo> infoArrayList = new ArrayList<CountryInfo>();
        int defaultCountryIndex = 0;
        try {
            JSONObject rootObject = new JSONObject(Util.FromUTF8(data));
            // A missing key gives -1, while a body that fails to parse leaves the initial 0, so
            // the caller gets {0, empty list}.
            defaultCountryIndex = rootObject.optInt("defaultIndex", -1);
            JSONArray jsonArray = rootObject.optJSONArray("countryList");
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // An element that is not an object throws; the catch keeps the countries added
                    // before it.
                    infoArrayList.add(new CountryInfo(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller must cast: index 0 is a boxed Integer and index 1 the country list.
        Object[] params = new Object[2];
        params[0] = defaultCountryIndex;
        params[1] = infoArrayList;
        return params;
    }

    @Override
    protected String genURL(String userID) {
        return URL;
    }

    @Override
    public byte getType() {
        return TYPE_POST_STRING_ANONYMOUS;
    }
}
