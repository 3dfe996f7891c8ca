/*
 * Holds one query parameter as a key and a value, either parsed and URL-decoded from a raw
 * key=value pair or set directly. A flag records whether a value was present.
 */
package fentario.mchatcore.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class URLQueryNode {
    private String mKey = null;
    private String mValue = null;
    private boolean mIsHasValue = false;

    /**
     * Splits at the first =, so a=b=c gives key a and value b=c. A pair without =, or a null or
     * empty pair, gets an empty value and a false flag.
     */
    public URLQueryNode(String pair) throws UnsupportedEncodingException {
        if (Util.isNullOrEmpty(pair)) {
            mKey = "";
            mValue = "";
            mIsHasValue = false;
            return;
        }

        int nIndex = pair.indexOf("=");
        if (nIndex >= 0) {
            mIsHasValue = true;

            mKey = pair.substring(0, nIndex);
            mKey = decode(mKey);

            if(nIndex+1<pair.length()){
                mValue = pair.substring(nIndex + 1);
                mValue = decode(mValue);
            }else{
                mValue = "";
            }

        } else {
            mIsHasValue = false;

            mKey = pair;
            mKey = decode(mKey);

            mValue = ""; //set empty
        }
    }

    /**
     * Stores the arguments exactly as given, with no decoding, and the value may be null.
     */
    public URLQueryNode(String key, String value) {
        mKey = key;
        mValue = value;

        mIsHasValue = true;
    }

    public void setValue(String value) {
        mValue = value;
        mIsHasValue = true;
    }

    public String getKey() {
        return mKey;
    }

    //value may be null
    public String getValue() {
        return mValue;
    }

    private boolean getIsHasValue() {
        return mIsHasValue;
    }

    // Malformed percent escapes are kept as they are.
    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            // URLDecoder turns + into a space, so a literal plus must arrive as %2B.
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
