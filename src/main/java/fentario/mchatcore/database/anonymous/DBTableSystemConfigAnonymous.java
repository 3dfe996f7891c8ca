/*
 * Stores configuration objects in a SQLite table with one row per setting type, using whatever
 * helper the anonymous common manager holds at the time of each call. Reads and writes both run
 * inside the shared lock DBAnonymousHelper.gLock, so they never overlap with other code that takes
 * that lock. The single-object addOrUpdate wraps its argument in a list and uses the batch path,
 * which looks up each setting type and then updates or inserts. loadAllData turns every row back
 * into an object. Failures are logged and swallowed, and the cursor and database are always handed
 * back to the helper in finally blocks.
 */
package fentario.mchatcore.database.anonymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;
import fentario.mchatcore.util.MoLog;

public class DBTableSystemConfigAnonymous  implements IMoDBTable {
    private final static String TAG = DBTableSystemConfigAnonymous.class.getSimpleName();
    /**
     * Created lazily by getIns. Because getIns is synchronized, there is at most one instance.
     */
    private static DBTableSystemConfigAnonymous _ins;
    static final String TABLE_NAME_SYSTEM_CONFIG = "_system_config";

    public final static String SYSTEM_CONFIG_PRIMARY_KEY = "primary_id";
    public final static String SYSTEM_CONFIG_SETTING_TYPE = "setting_type";
    public final static String SYSTEM_CONFIG_VERSION = "version";
    public final static String SYSTEM_CONFIG_BLOB = "_blob";

    public synchronized static DBTableSystemConfigAnonymous getIns() {
        if (_ins == null) {
            _ins = new DBTableSystemConfigAnonymous();
        }
        return _ins;
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // The helper is fetched on every call rather than cached, so if the manager replaces its
        // helper, the next operation uses the new one.
        return DBAnonymousCommonManager.getIns().mDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again on a database that already has the table. setting_type
        // carries no unique constraint, so one row per type comes only from addOrUpdate's
        // look-up-then-write logic.
        String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SYSTEM_CONFIG + " (";
        SQL += SYSTEM_CONFIG_PRIMARY_KEY + "  INTEGER PRIMARY KEY, ";
        SQL += SYSTEM_CONFIG_SETTING_TYPE + " INTEGER, ";
        SQL += SYSTEM_CONFIG_VERSION + " INTEGER, ";
        SQL += SYSTEM_CONFIG_BLOB + " BLOB";
        SQL += ");";
        db.execSQL(SQL);
    }

    /**
     * Sending one object through the list overload means single and batch writes share the same
     * locking and update-or-insert logic.
     */
    public void addOrUpdate(ConfigBaseObject configBaseObject) {
        Log.d("db_thread", "16" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
        ArrayList<ConfigBaseObject> arrayList = new ArrayList<>();
        arrayList.add(configBaseObject);
        addOrUpdate(arrayList);
    }

    public void addOrUpdate(ArrayList<ConfigBaseObject> configBaseObjects) {
        Log.d("db_thread", "17" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
        synchronized (DBAnonymousHelper.gLock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                db = getDBHelper().getWritableDatabase();
                // A null list writes nothing, but the database is still opened here and released
                // in finally.
                if (configBaseObjects != null) {
                    for (ConfigBaseObject configBaseObject : configBaseObjects) {
                        // The filter is built by string concatenation of the type's integer. For
                        // example, a type whose getIntValue() is 3 gives "setting_type=3".
                        String whereClause = SYSTEM_CONFIG_SETTING_TYPE + "=" + configBaseObject.getSystemConfigSettingType().getIntValue();

                        cursor = db.query(TABLE_NAME_SYSTEM_CONFIG, null, whereClause, null, null, null, null);
                        // If any row has this type, every matching row is overwritten. Otherwise a
                        // new row is added, and because primary_id is an INTEGER PRIMARY KEY,
                        // SQLite assigns it.
                        if (cursor != null && cursor.moveToNext()) {
                            db.update(TABLE_NAME_SYSTEM_CONFIG, configBaseObject.toContentValues(), whereClause, null);
                        } else {
                            db.insert(TABLE_NAME_SYSTEM_CONFIG, null, configBaseObject.toContentValues());
                        }
                        getDBHelper().closeCursor(cursor);
                        // Nulling the cursor after closing it keeps the finally block from closing
                        // the same cursor a second time.
                        cursor = null;
                    }
                }
            } catch (Exception e) {
                // No transaction surrounds the loop, so an exception ends the batch and leaves the
                // objects already written in place.
                MoLog.e(TAG, "addOrUpdate " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public ArrayList<ConfigBaseObject> loadAllData() {
        Log.d("db_thread", "18" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
        ArrayList<ConfigBaseObject> configBaseObjects = new ArrayList<>();
        synchronized (DBAnonymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                // With no selection, this reads every row of the table.
                cursor = db.query(TABLE_NAME_SYSTEM_CONFIG, null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        configBaseObjects.add(ConfigBaseObject.cursor2ConfigBaseObject(cursor));
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "loadAllData " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            // Returning from inside the lock hands back a list that is empty on an error or an
            // empty table, and otherwise holds one object per row.
            return configBaseObjects;
        }
    }
}
