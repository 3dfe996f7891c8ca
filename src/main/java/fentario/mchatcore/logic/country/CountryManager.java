/*
 * Supplies country data from bundled resource arrays and can rebuild those arrays from the server.
 * getBuildingCountries and countryCName2FName read parallel resource arrays, in which the same
 * index in each array describes one country. getCountryListAsync sends one country-list request
 * per language. On success it serializes the returned list with countryInfoArrayToXmlString into
 * the same five arrays and writes the text to a per-language file. Name lookup tables are cached
 * in static fields on first use.
 */
package fentario.mchatcore.logic.country;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountGetCountryListRequest;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;

import org.xmlpull.v1.XmlSerializer;

/**
 * Singleton holder; the instance carries no state of its own, since every cached table is static.
 */
public class CountryManager
{
    private static final String TAG = "CountryManager";

    private static CountryManager _ins;

    /**
     * Display names from R.array.country_names, indexed like mCountryNames and filled lazily by
     * countryCName2FName.
     */
    private static volatile String[] mCountryFullName = null;
    /**
     * Maps each country id to its index in the resource arrays; when an id appears twice, the
     * later index wins.
     */
    private static HashMap<String, Integer> mCodeName2IndexMap;
    private static String[] mCountryNames = null;

    public synchronized static CountryManager getIns()
    {
        if(_ins == null)
            _ins = new CountryManager();
        return _ins;
    }

    /**
     * Builds one CountryInfo per entry of country_ids, taking element i from each of the five
     * arrays. Every other array must therefore be at least as long as country_ids, or the loop
     * throws ArrayIndexOutOfBoundsException. The resources are read anew on each call and nothing
     * is cached.
     */
    public static CountryInfo[] getBuildingCountries()
    {
        Resources r = CoreApp.getInst().getResources();

        String[] country_ids = r.getStringArray(R.array.country_ids);
        int[] country_codes = r.getIntArray(R.array.country_codes);
        String[] country_names = r.getStringArray(R.array.country_names);
        int[] country_msisdnlengths = r.getIntArray(R.array.country_msisdnlengths);
        String[] country_multimsisdnlengths = r.getStringArray(R.array.country_multimsisdnlengths);

        CountryInfo[] countries = new CountryInfo[country_ids.length];
        for(int i=0; i<countries.length; i++)
        {
            countries[i] = new CountryInfo(country_ids[i], country_codes[i], country_names[i],
                    country_msisdnlengths[i], country_multimsisdnlengths[i]);
        }

        return countries;
    }

    /**
     * Returns the display name for a country id, or an empty string when the id is not in the map.
     * Example: for the id stored at index 3 of country_ids, the map yields 3, and the result is
     * element 3 of country_names.
     */
    private static synchronized String countryCName2FName(String cname){
        if(mCountryFullName == null)
            mCountryFullName = CoreApp.getInst().getResources().getStringArray(R.array.country_names);
        // The id array and the index map are built together, so the map is non-null whenever
        // mCountryNames is.
        if(mCountryNames == null){
            mCountryNames = CoreApp.getInst().getResources().getStringArray(R.array.country_ids);
            mCodeName2IndexMap = new HashMap<String, Integer>();
            for(int i = 0; i < mCountryNames.length; i ++){
                mCodeName2IndexMap.put(mCountryNames[i], i);
            }
        }
        Integer index = mCodeName2IndexMap.get(cname);
        if(index != null){
            return mCountryFullName[index.intValue()];
        }else
            return "";

    }

    // Fetches the country list per language and dumps it as XML resource arrays.
    public void getCountryListAsync()
    {
        // The three requests run independently and each writes its own file; onFailed does
        // nothing, so a failed language simply produces no file.
        new AccountGetCountryListRequest(new IRequestHandler() {
            @Override
            @SuppressLint("SdCardPath")
            public void onSucceeded(int requestID, int statusCode, Object result, AARequestWrapper wrapper)
            {
                // The result must be an Object[] holding an Integer version and then an
                // ArrayList<CountryInfo>; any other shape throws ClassCastException inside the
                // callback.
                Object[] array = (Object[])result;
                int country_version = (Integer)array[0];
                ArrayList<CountryInfo> countries = (ArrayList<CountryInfo>)array[1];
                String xmlStr = countryInfoArrayToXmlString("ar", countries);
                FileUtil.writeString("/sdcard/Shabik/log/ar.log",xmlStr);
            }

            @Override
            public void onFailed(int requestID, int statusCode, int internalError, AARequestWrapper wrapper) {

            }
        }, "ar").send();

        new AccountGetCountryListRequest(new IRequestHandler() {
            @Override
            @SuppressLint("SdCardPath")
            public void onSucceeded(int requestID, int statusCode, Object result, AARequestWrapper wrapper)
            {
                Object[] array = (Object[])result;
                int country_version = (Integer)array[0];
                ArrayList<CountryInfo> countries = (ArrayList<CountryInfo>)array[1];
                String xmlStr = countryInfoArrayToXmlString("fa", countries);
                FileUtil.writeString("/sdcard/Shabik/log/fa.log",xmlStr);
            }

            @Override
            public void onFailed(int requestID, int statusCode, int internalError, AARequestWrapper wrapper) {

            }
        }, "fa").send();

        new AccountGetCountryListRequest(new IRequestHandler() {
            @Override
            @SuppressLint("SdCardPath")
            public void onSucceeded(int requestID, int statusCode, Object result, AARequestWrapper wrapper)
            {
                Object[] array = (Object[])result;
                int country_version = (Integer)array[0];
                ArrayList<CountryInfo> countries = (ArrayList<CountryInfo>)array[1];
                String xmlStr = countryInfoArrayToXmlString("en", countries);
                FileUtil.writeString("/sdcard/Shabik/log/en.log",xmlStr);
            }

            @Override
            public void onFailed(int requestID, int statusCode, int internalError, AARequestWrapper wrapper) {

            }
        }, "en").send();
    }

    /**
     * Writes five arrays in a fixed order: codes, ids, msisdn lengths, multi-msisdn lengths, then
     * names. Each walks the list in the same order, so item i of every array belongs to the same
     * country, as getBuildingCountries expects. Returns an empty string if serialization throws.
     */
    private static String countryInfoArrayToXmlString(String lang, ArrayList<CountryInfo> countries)
    {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream baos = null;

        try
        {
            baos = new ByteArrayOutputStream();
            serializer.setOutput(baos, "UTF-8");
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Passing true as the standalone flag adds standalone='yes' to the XML declaration.
            serializer.startDocument("UTF-8", true);
            // setPrefix binds a namespace prefix, so the serializer emits this pair as an
            // xmlns:lang declaration on the next start tag rather than as a plain attribute.
            serializer.setPrefix("lang", lang);
            serializer.startTag(null, "country_info");
            // This is likewise emitted as an xmlns:name declaration on the integer-array tag that
            // follows, and each later array repeats it with its own resource name.
            serializer.setPrefix("name", "country_codes");
            serializer.startTag(null, "integer-array");
            for(CountryInfo info : countries)
            {
                serializer.startTag(null, "item");
                // Numbers become text through string concatenation; text() escapes markup
                // characters in the string values.
                serializer.text(""+info.getCountryCode());
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "integer-array");

            serializer.setPrefix("name", "country_ids");
            serializer.startTag(null, "string-array");
            for(CountryInfo info : countries)
            {
                serializer.startTag(null, "item");
                serializer.text(info.getCountryId());
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "string-array");

            serializer.setPrefix("name", "country_msisdnlengths");
            serializer.startTag(null, "integer-array");
            for(CountryInfo info : countries)
            {
                serializer.startTag(null, "item");
                serializer.text(""+info.getMsisdnLength());
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "integer-array");

            serializer.setPrefix("name", "country_multimsisdnlengths");
            serializer.startTag(null, "string-array");
            for(CountryInfo info : countries)
            {
                serializer.startTag(null, "item");
                serializer.text(info.getMultiMsisdnLength());
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "string-array");

            serializer.setPrefix("name", "country_names");
            serializer.startTag(null, "string-array");
            for(CountryInfo info : countries)
            {
                serializer.startTag(null, "item");
                serializer.text(""+info.getCountryName());
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "string-array");

            serializer.endTag(null, "country_info");
            serializer.endDocument();
            // The finally block still runs after this return, flushing and closing the buffer once
            // its text has been taken.
            return baos.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            MoLog.d(TAG, "IOException write xml file failed!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MoLog.d(TAG, "Exception write xml file failed!");
        }
        finally
        {
            if (baos != null)
            {
                try
                {
                    baos.flush();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after one of the catch blocks, so callers get an empty string on failure
        // and still write it to the file.
        return "";
    }
}
