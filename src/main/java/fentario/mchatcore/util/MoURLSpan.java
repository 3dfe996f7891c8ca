/*
 * A clickable text span that holds one URL and opens it in a browser through CoreApp when tapped,
 * but only while MoLinkify allows clicks. The Parcel constructor and both write methods read and
 * write that same single string, so the span survives being written to and rebuilt from a Parcel.
 */
package fentario.mchatcore.util;

import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ClickableSpan;
import android.view.View;

import fentario.mchatcore.CoreApp;

public class MoURLSpan extends ClickableSpan implements ParcelableSpan
{
    private final String mURL;

    public MoURLSpan(String url)
    {
        mURL = url;
    }

    public MoURLSpan(Parcel param)
    {
        // The read order must match writeToParcel, which writes only the URL string.
        mURL = param.readString();
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mURL);
    }

    public void writeToParcelInternal(Parcel dest, int flags)
    {
        dest.writeString(mURL);
    }

    public int getSpanTypeId()
    {
        return 0;
    }

    public int getSpanTypeIdInternal()
    {
        return 0;
    }

    public int describeContents()
    {
        return 0;
    }

    public String getURL()
    {
        return mURL;
    }

    public void onClick(View widget)
    {
        // While MoLinkify.isEnableToClick() is false, a tap does nothing.
        if (MoLinkify.isEnableToClick())
            CoreApp.getInst().OpenBrowser(mURL);
    }
}
