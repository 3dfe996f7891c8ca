/*
 * Holds a country's id, dialing code, name and allowed phone-number lengths, built from JSON, from
 * direct arguments or from a Parcel. The comma-separated length string drives phone validation: it
 * is parsed into integers on every call. Both the maximum-length query and the length check treat
 * an empty parse result as "no limit". Equality and hashing use only the id and the dialing code.
 */
package fentario.mchatcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfo implements Parcelable
{
    private String fCountryId;
    private int fCountryCode;
    private String fCountryName;
    private int fMsisdnLength;
    /**
     * Comma-separated list of allowed digit counts, for example "10,11"; an empty string means no
     * list was given.
     */
    private String fMultiMsisdnLength = "";

    public static final Parcelable.Creator<CountryInfo> CREATOR = new Parcelable.Creator<CountryInfo>()
    {
        public CountryInfo[] newArray(int size)
        {
            return new CountryInfo[size];
        }

        public CountryInfo createFromParcel(Parcel in)
        {
            return new CountryInfo(in);
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public CountryInfo(Parcel in)
    {
        fCountryId = in.readString();
        fCountryCode = in.readInt();
        fCountryName = in.readString();
        fMsisdnLength = in.readInt();
        fMultiMsisdnLength = in.readString();
    }

    public CountryInfo(String aCountryId, int aCountryCode, String aCountryName, int aMsisdnLength, String aMultiMsisdnLength)
    {
        fCountryId = aCountryId;
        fCountryCode = aCountryCode;
        fCountryName = aCountryName;
        fMsisdnLength = aMsisdnLength;
        fMultiMsisdnLength = aMultiMsisdnLength;
    }

    public CountryInfo(JSONObject jso) throws JSONException
    {
        fCountryId = jso.getString("countryId");
        fCountryCode = jso.getInt("countryCode");
        fCountryName = jso.getString("countryName");
        fMsisdnLength = jso.getInt("msisdnLength");
        // Only this key is optional. The other four throw JSONException when absent, and a missing
        // length list becomes an empty string.
        fMultiMsisdnLength = jso.optString("multiMsisdnLength", "");
    }

    public String getCountryId()
    {
        return fCountryId;
    }

    public int getCountryCode()
    {
        return fCountryCode;
    }

    public String getCountryName()
    {
        return fCountryName;
    }

    public int getMsisdnLength()
    {
        return fMsisdnLength;
    }

    public String getMultiMsisdnLength()
    {
        return fMultiMsisdnLength;
    }

    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other != null && other instanceof CountryInfo)
        {
            CountryInfo item = (CountryInfo) other;
            if (item.fCountryId.equals(fCountryId) && item.fCountryCode == fCountryCode)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so objects equal by id and code share
        // a hash.
        return (527 + fCountryId.hashCode()) * 31 + fCountryCode;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(fCountryId);
        out.writeInt(fCountryCode);
        out.writeString(fCountryName);
        out.writeInt(fMsisdnLength);
        out.writeString(fMultiMsisdnLength);
    }

    /**
     * Returns Integer.MAX_VALUE when no length parses, so callers that cap input see no limit; for
     * "10,11" the loop keeps 11.
     */
    public int getMaxMsisdnLength()
    {
        ArrayList<Integer> lengthArray = getMsisdnLengthArray();
        if (lengthArray.size() == 0)
        {
            return Integer.MAX_VALUE;
        }

        int maxLength = 0;
        for (int length: lengthArray)
        {
            if (maxLength > length)
                continue;

            maxLength = length;
        }
        return maxLength;
    }

    ///just check each msisdn length
    public boolean judgePhoneNumber(String number)
    {
        if (Util.isNullOrEmpty(number)) 
        {
            return false;
        }
        
        ArrayList<Integer> lengthArray = getMsisdnLengthArray();
        if (lengthArray.size() == 0)
        {
            // An empty length list accepts any non-empty number, matching the unlimited maximum
            // above.
            return true;
        }
        
        // Only the character count is compared, not the characters themselves; with "10,11" a
        // 10-character number passes and a 12-character one fails.
        for (int length: lengthArray)
        {
            if ((number.length() == length))
            {
                return true;
            }
        }
        
        return false;
    }

    private ArrayList<Integer> getMsisdnLengthArray()
    {
        {
            ArrayList<Integer> lengthArray = new ArrayList<Integer>();
            // Splitting an empty string yields one empty item, which fails parseInt and is
            // skipped, so an empty field gives an empty list. An item with spaces, such as " 11",
            // also fails and is dropped.
            String[] array = fMultiMsisdnLength.split(",");
            if (array != null && array.length > 0)
            {
                for (String item: array)
                {
                    try
                    {
                        lengthArray.add(Integer.parseInt(item));
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            return lengthArray;
        }
    }
}
