/*
 * Holds a lazily created, process-wide manager for the per-user sticker shop database. The sticker
 * table classes fetch its current helper through getDBHelper. initDataBase builds the database
 * name from a fixed prefix and the user id. Calling it again for the same user keeps the existing
 * helper, while a different user closes it and opens a fresh DBStickerHelper.
 */
package fentario.mchatcore.database.onymous.sticker;

import android.content.Context;

import fentario.mchatcore.Configs;
import fentario.mchatcore.database.base.MoDBManagerBase;
import fentario.mchatcore.util.MoLog;

public class DBStickerManager extends MoDBManagerBase
{
    final static String DB_NAME_STICKER_SHOP_PREFIX = "stickershop_";
    private static final String TAG                 = "DBStickerManager";
    private static       DBStickerManager _ins;

    public static DBStickerManager getIns()
    {
        // The class monitor covers both the null check and the creation, so concurrent first calls
        // build only one instance.
        synchronized (DBStickerManager.class)
        {
            if (_ins == null)
            {
                _ins = new DBStickerManager();
            }
        }
        return _ins;
    }

    public void initDataBase(Context context, String userId)
    {
        String db_name = DB_NAME_STICKER_SHOP_PREFIX + userId;
        if(Configs.IsDebug())
            MoLog.i(TAG, "initDataBase db name:" + db_name);

        if (mDbHelper != null && db_name.equals(mDbHelper.mDatabaseName))
            return;
        if (mDbHelper != null)
        {

            // The previous user's helper is closed before it is replaced, so its connection is not
            // left open once the table classes move to the new database.
            mDbHelper.close();
            mDbHelper = null;
        }
        mDbHelper = new DBStickerHelper(context, db_name);
    }
}
