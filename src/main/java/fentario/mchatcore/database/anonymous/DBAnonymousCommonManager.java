/*
 * Lazily creates one shared manager, and through initDataBase one DBAnonymousHelper for the shared
 * database. Repeated initDataBase calls reuse the existing helper.
 */
package fentario.mchatcore.database.anonymous;

import android.content.Context;

import fentario.mchatcore.Configs;
import fentario.mchatcore.database.base.MoDBManagerBase;
import fentario.mchatcore.util.MoLog;

/// for shared DB.
/// the singleton keeps a single dbHelper instance.
public class DBAnonymousCommonManager extends MoDBManagerBase {
    private static final String TAG = "DBAnonymousCommonManager";
	private static DBAnonymousCommonManager _ins;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized DBAnonymousCommonManager getIns() {
        if (_ins == null) {
            _ins = new DBAnonymousCommonManager();
        }
        return _ins;
    }

    public void initDataBase(Context context) {
        if(Configs.IsDebug()){
            MoLog.i(TAG, "initDataBase db");
        }
        // The debug log above runs on every call, but the helper is built only once; the context
        // from later calls is ignored.
        if (null != mDbHelper) {
            return;
        }
        mDbHelper = new DBAnonymousHelper(context);
    }

}
