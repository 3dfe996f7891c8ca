/*
 * Holds the process-wide helper for the onymous database and swaps it when a different database
 * name is requested. A repeat call with the current name keeps the open helper. A new name closes
 * the old helper before it builds a DBOnymousHelper, so only one stays open.
 */
package fentario.mchatcore.database.onymous;

import android.content.Context;

import fentario.mchatcore.Configs;
import fentario.mchatcore.database.base.MoDBManagerBase;
import fentario.mchatcore.util.MoLog;

public class DBOnymousCommonManager extends MoDBManagerBase {

    private static final String TAG = "DBOnymousCommonManager";

    private static DBOnymousCommonManager _ins = null;
    private boolean mIsInited = false;

    public static synchronized DBOnymousCommonManager getIns() {
        if (_ins == null) {
            _ins = new DBOnymousCommonManager();
        }
        return _ins;
    }

    public void initDatabase(Context context, String dbName)
    {
        if(Configs.IsDebug())
        {
            MoLog.i(TAG, "initDatabase db name:" + dbName);
        }

        // If the name is unchanged, the existing helper and its open connection are reused.
        if (mDbHelper != null && dbName.equals(mDbHelper.mDatabaseName))
        {
            return;
        }

        if(mDbHelper != null)
        {
            mDbHelper.close();
            mDbHelper = null;
        }
        // Once set, this flag is never cleared, so hasInited reports whether any initialization
        // has happened, not which database is open.
        mIsInited = true;
        mDbHelper = new DBOnymousHelper(context, dbName);
    }

    public boolean hasInited()
    {
        return mIsInited;
    }
}
