/*
 * Persists cached domain mappings in a SQLite table where each row is identified by the
 * combination of network type, network sub type and domain type. loadAllData reads every row into
 * a SparseArray keyed by each object's netHashCode. insertOrUpdate and delete find rows with a
 * WHERE clause built from those three integers. Every operation holds DBAnonymousHelper.gLock,
 * opens the database through the helper held by DBAnonymousCommonManager, and closes the cursor
 * and database in its finally block, so no connection stays open between calls. Exceptions are
 * logged and swallowed, so callers get no failure signal.
 */
package fentario.mchatcore.database.anonymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.domain.CacheDomainObject;
import fentario.mchatcore.util.MoLog;

public class DBTableDomain implements IMoDBTable {

    private final String TAG = "DBTableDomain";
    private static DBTableDomain _ins;
    /**
     * Package-private so other classes in this package can refer to the table by name.
     */
    static final String TABLE_NAME_DOMAIN_MAPPING = "_domain_mapping";
    public static final String DOMAIN_MAPPING_PRIMARY_KEY = "primary_id";/*primaryKey*/
    public static final String DOMAIN_MAPPING_DOMAIN_TYPE = "domain_type";/*typeof int*/
    public static final String DOMAIN_MAPPING_NETWORK_TYPE = "network_type";/*typeof int*/
    public static final String DOMAIN_MAPPING_NETWORK_SUB_TYPE = "network_sub_type";/*typeof Int*/
    public static final String DOMAIN_MAPPING_DOMAIN_CONTENT = "domain_content";

    public DBTableDomain() {
    }



    /**
     * Creates the shared instance lazily on the first call; synchronized so concurrent first calls
     * receive the same object.
     */
    public static synchronized DBTableDomain getIns() {
        if (_ins == null) {
            _ins = new DBTableDomain();
        }
        return _ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three lookup columns carry no UNIQUE constraint, so one row per combination is kept
        // only by the query-then-write sequence in insertOrUpdate running under the shared lock.
        String strCreateTable = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_DOMAIN_MAPPING
                + " (primary_id  INTEGER PRIMARY KEY, "
                + "network_type INTEGER, "
                + "network_sub_type INTEGER, "
                + "domain_type INTEGER, "
                + "domain_content TEXT "
                + ");";
        db.execSQL(strCreateTable);
    }

    /**
     * Returns an empty array, never null, when the table is empty or reading fails. Rows with an
     * equal netHashCode overwrite each other in the SparseArray, so the last one read wins.
     */
    public SparseArray<CacheDomainObject> loadAllData() {
        Log.d("db_thread", "7thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        SparseArray<CacheDomainObject> ret = new SparseArray<>();

        MoLog.d(TAG, ">>>>>>>>>>>>>> loadAllData begin");

        Cursor cursor = null;
        SQLiteDatabase db = null;
        // gLock is also taken by the quality statistics table, so this read never overlaps writes
        // made through either table.
        synchronized (DBAnonymousHelper.gLock) {

            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_DOMAIN_MAPPING, null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Builds the object from the cursor's current row, so it must run after
                        // moveToNext and before the next advance.
                        CacheDomainObject cacheDomainObject = CacheDomainObject.cursor2CacheDomainObject(cursor);

                        MoLog.d(TAG, "getNetworkType = " + cacheDomainObject.getNetworkType() +
                                "; getNetworkSubType = " + cacheDomainObject.getNetworkSubType() +
                                "; getDomainType = " + cacheDomainObject.getDomainType().getIntValue() +
                                "; getDomainObjectBase = " + cacheDomainObject.getDomainObjectBase().toString()
                        );

                        ret.put(cacheDomainObject.netHashCode(), cacheDomainObject);
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "loadAllData " + ex.toString());
            } finally {
                // Both close in finally, so the cursor and database are released even when the
                // query or the row conversion throws.
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        MoLog.d(TAG, "<<<<<<<<<<<< loadAllData end");

        return ret;
    }


    /**
     * Wraps the single object in a list so single and batch writes follow the same path and lock.
     */
    public void insertOrUpdate(CacheDomainObject cacheDomainObject) {
        Log.d("db_thread", "8thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        ArrayList<CacheDomainObject> list = new ArrayList<>();
        list.add(cacheDomainObject);
        insertOrUpdate(list);
    }

    /**
     * Writes are not wrapped in a transaction. If one object throws, the loop stops, rows written
     * before it stay, and the remaining objects are not written.
     */
    public void insertOrUpdate(ArrayList<CacheDomainObject> cacheDomainObjectList) {
        Log.d("db_thread", "9thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBAnonymousHelper.gLock) {
            MoLog.d(TAG, ">>>>>>>>>>>>>> insertOrUpdate begin");

            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                for (CacheDomainObject list : cacheDomainObjectList) {


                    // Example: network type 1, sub type 13 and domain type 2 give "network_type=1
                    // AND network_sub_type=13 AND domain_type=2". The values are ints concatenated
                    // directly, so no quoting or bound arguments are used.
                    String where = DOMAIN_MAPPING_NETWORK_TYPE + "=" + + list.getNetworkType()
                            + " AND " + DOMAIN_MAPPING_NETWORK_SUB_TYPE + "=" + list.getNetworkSubType()
                            + " AND " + DOMAIN_MAPPING_DOMAIN_TYPE + "=" + list.getDomainType().getIntValue();

                    MoLog.d(TAG, "getNetworkType = " + list.getNetworkType() +
                            "; getNetworkSubType = " + list.getNetworkSubType() +
                            "; getDomainType = " + list.getDomainType().getIntValue() +
                            "; getDomainObjectBase = " + list.getDomainObjectBase().toString()
                    );

                    // IP domains are not stored
                    if (list.getDomainObjectBase().getIsIPDomain()) {
                        // Skipping means neither the lookup nor the write runs, so an IP domain
                        // row already in the table is left unchanged.
                        continue;
                    }

                    // Closes the cursor from the previous iteration before the variable is reused;
                    // the last cursor is closed in finally.
                    getDBHelper().closeCursor(cursor);
                    cursor = db.query(TABLE_NAME_DOMAIN_MAPPING,
                            null,
                            where,
                            null,
                            null,
                            null,
                            null);

                    // A match updates every row with this key combination; otherwise a new row is
                    // inserted.
                    if (cursor != null && cursor.moveToNext()) {
                        db.update(TABLE_NAME_DOMAIN_MAPPING, CacheDomainObject.toContentValues(list), where, null);
                    } else {
                        db.insert(TABLE_NAME_DOMAIN_MAPPING, null, CacheDomainObject.toContentValues(list));
                    }
                }

            } catch (Exception ex) {
                MoLog.e(TAG, "loadAllData " + ex.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }

            MoLog.d(TAG, "<<<<<<<<<<<< insertOrUpdate end");
        }
    }

    /**
     * Deletes every row matching each object's three key values, and it does not filter out IP
     * domains. Like insertOrUpdate it uses no transaction, so a failure partway through keeps the
     * deletions already made.
     */
    public void delete(ArrayList<CacheDomainObject> cacheDomainObjectList) {
        Log.d("db_thread", "10thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBAnonymousHelper.gLock) {
            MoLog.d(TAG, ">>>>>>>>>>>>>> delete begin");

            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                for (CacheDomainObject list : cacheDomainObjectList) {


                    String where = DOMAIN_MAPPING_NETWORK_TYPE + "=" + + list.getNetworkType()
                            + " AND " + DOMAIN_MAPPING_NETWORK_SUB_TYPE + "=" + list.getNetworkSubType()
                            + " AND " + DOMAIN_MAPPING_DOMAIN_TYPE + "=" + list.getDomainType().getIntValue();

                    MoLog.d(TAG, "getNetworkType = " + list.getNetworkType() +
                            "; getNetworkSubType = " + list.getNetworkSubType() +
                            "; getDomainType = " + list.getDomainType().getIntValue() +
                            "; getDomainObjectBase = " + list.getDomainObjectBase().toString()
                    );


                    db.delete(TABLE_NAME_DOMAIN_MAPPING, where, null);

                }

            } catch (Exception ex) {
                MoLog.e(TAG, "loadAllData " + ex.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }

            MoLog.d(TAG, "<<<<<<<<<<<< delete end");
        }
    }


    /**
     * Looks up the helper from DBAnonymousCommonManager's shared instance on each call, so the
     * database is opened and closed through the same helper.
     */
    @Override
    public MoDBHelperBase getDBHelper() {
        return DBAnonymousCommonManager.getIns().mDbHelper;
    }

}
