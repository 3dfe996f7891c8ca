/*
 * Resolves resource ids by name and type within the app's own package through
 * Resources.getIdentifier. Lookups depend on init first storing the context, package name and
 * resources in static fields. Each typed helper passes one of the type constants to the shared
 * lookup. The drawable lookup is the only public entry, and a private helper loads a drawable
 * bitmap by name through BitmapUtil.
 */
package fentario.mchatcore.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

public class ResourcesTool
{
    private static final String STRING = "string";
    private static final String ID = "id";
    private static final String LAYOUT = "layout";
    private static final String DRAWABLE = "drawable";
    private static final String STYLE = "style";
    private static final String COLOR = "color";
    private static final String RAW = "raw";

    static Context mContext = null;
    static Resources mResources = null;
    static String mPackageName = null;

    /**
     * Lookups return -1 until this is called; a later call replaces the stored context, package
     * name and resources.
     */
    public static void init(Context context)
    {
        mContext = context;
        mPackageName = mContext.getPackageName();
        mResources = mContext.getResources();
    }

    private static int getResourceId(String resourceName, String type)
    {
        // Returning -1 separates "not initialised" from getIdentifier's 0, which means no resource
        // matched.
        if (mResources == null) return -1;

        // For example, getResourceIdForDrawable("icon") asks for name "icon" of type "drawable" in
        // the stored package.
        int id = mResources.getIdentifier(resourceName, type, mPackageName);

        return id;
    }

    private static int getResourceIdForString(String resourceName)
    {
        return getResourceId(resourceName, STRING);
    }

    private static int getResourceIdForID(String resourceName)
    {
        return getResourceId(resourceName, ID);
    }

    private static int getResourceIdForLayout(String resourceName)
    {
        return getResourceId(resourceName, LAYOUT);
    }

    public static int getResourceIdForDrawable(String resourceName)
    {
        return getResourceId(resourceName, DRAWABLE);
    }

    private static int getResourceIdForStyle(String resourceName)
    {
        return getResourceId(resourceName, STYLE);
    }

    private static int getResourceIdForColor(String resourceName)
    {
        return getResourceId(resourceName, COLOR);
    }

    private static int getResourceIdForRaw(String resourceName)
    {
        return getResourceId(resourceName, RAW);
    }

    private static Bitmap getResourceBitmapForDrawable(String resourceName)
    {
        // The id is passed on unchecked, including -1 before init and 0 for an unknown name.
        return BitmapUtil.loadBitmap(mContext, getResourceIdForDrawable(resourceName));
    }
}
