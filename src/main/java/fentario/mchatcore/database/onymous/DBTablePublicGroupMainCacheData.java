/*
 * Keeps, for each order type, a cached list of public group ids as rows of (order type, group id),
 * with a row key assigned by SQLite. A write replaces every row of one order type with the ids of
 * the given groups, and a read returns the ids stored for one order type. Only ids are kept here,
 * not group contents. Both operations hold DBOnymousHelper.gLock, use the helper from getDBHelper,
 * close the database in finally, and log errors instead of throwing them.
 */
package fentario.mchatcore.database.onymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentario.proto.group.info.OrderType;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.util.MoLog;

public class DBTablePublicGroupMainCacheData implements IMoDBTable {
    private final static String PUBLIC_GROUP_CACHE_DATA_PRIMARY_KEY = "primary_id";
    private final static String PUBLIC_GROUP_CACHE_GROUP_ORDER_TYPE = "public_group_order_type";
    private final static String PUBLIC_GROUP_CACHE_GROUP_ID = "public_group_id";
    private static final String TABLE_NAME_PUBLIC_GROUP_CACHE_DATA = "_publicgroup_main_cache_data";
    private static final String TAG = "DBTablePublicGroupCacheData";
    private static DBTablePublicGroupMainCacheData _ins = null;

    private DBTablePublicGroupMainCacheData() {
    }

    @SuppressWarnings("all")
    public static synchronized DBTablePublicGroupMainCacheData getIns() {
        if (null == _ins) {
            _ins = new DBTablePublicGroupMainCacheData();
        }
        return _ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql_cmd_creante_group_table = new StringBuilder();
        sql_cmd_creante_group_table.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_PUBLIC_GROUP_CACHE_DATA).append(" (");
        // The write never sets this column, so SQLite assigns it on each insert.
        sql_cmd_creante_group_table.append(PUBLIC_GROUP_CACHE_DATA_PRIMARY_KEY).append("  INTEGER PRIMARY KEY, ");
        sql_cmd_creante_group_table.append(PUBLIC_GROUP_CACHE_GROUP_ORDER_TYPE).append(" INTEGER, ");
        sql_cmd_creante_group_table.append(PUBLIC_GROUP_CACHE_GROUP_ID).append(" INTEGER);");
        db.execSQL(sql_cmd_creante_group_table.toString());
    }

    public ArrayList<Integer> loadAllCacheGroupIdArray(OrderType type) {
        Log.d("db_thread", "57thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        ArrayList<Integer> idArray = new ArrayList<Integer>();
        // Filters on the order type's numeric value, so ids come back only for the type that wrote
        // them.
        String where = PUBLIC_GROUP_CACHE_GROUP_ORDER_TYPE + "=" + type.getValue();
        synchronized (DBOnymousHelper.gLock) {
            try {
                sqLiteDatabase = getDBHelper().getReadableDatabase();
                // No ordering argument is passed, so the id order is whatever SQLite yields, not
                // one the query fixes.
                cursor = sqLiteDatabase.query(TABLE_NAME_PUBLIC_GROUP_CACHE_DATA, null, where, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int primary_id = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_CACHE_DATA_PRIMARY_KEY));
                    int group_id = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_CACHE_GROUP_ID));
                    idArray.add(group_id);
                }
            } catch (Exception e) {
                MoLog.e(TAG, "loadAllCacheGroupIdArray " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(sqLiteDatabase);
            }
            // Empty when the type has no rows or when the query failed.
            return idArray;
        }
    }

    /**
     * The delete and the inserts run without a transaction. If the loop throws, for example on a
     * null group, the old rows stay deleted and only the ids inserted before the failure remain.
     */
    public void overWriteCacheGroupIdArray(OrderType type, ArrayList<MoPublicGroup> groupArray) throws IOException {
        Log.d("db_thread", "58thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        SQLiteDatabase sqLiteDatabase = null;
        synchronized (DBOnymousHelper.gLock) {
            try {
                sqLiteDatabase = getDBHelper().getWritableDatabase();
                String where = PUBLIC_GROUP_CACHE_GROUP_ORDER_TYPE + "=" + type.getValue();
                // Clears every id of this type first, so afterwards the stored list equals
                // groupArray. For example, writing [3, 7] over [1, 2, 3] leaves [3, 7].
                sqLiteDatabase.delete(TABLE_NAME_PUBLIC_GROUP_CACHE_DATA, where, null);
                for (MoPublicGroup group : groupArray) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(PUBLIC_GROUP_CACHE_GROUP_ORDER_TYPE, type.getValue());
                    contentValues.put(PUBLIC_GROUP_CACHE_GROUP_ID, group.getGroupId());
                    // Nothing enforces uniqueness of group id, so a group that appears twice in
                    // groupArray is stored twice and read back twice.
                    sqLiteDatabase.insert(TABLE_NAME_PUBLIC_GROUP_CACHE_DATA, null, contentValues);
                }
            } catch (Exception e) {
                MoLog.e(TAG, "overWriteCacheGroupIdArray " + e.toString());
            } finally {
                getDBHelper().closeCursor(null);
                getDBHelper().closeDB(sqLiteDatabase);
            }
        }
    }


    @Override
    public MoDBHelperBase getDBHelper() {
        return DBOnymousCommonManager.getIns().mDbHelper;
    }
}
