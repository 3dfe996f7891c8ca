/*
 * Stores one serialized public group per group id in a local SQLite table and reads groups back by
 * id. Every read and write holds DBOnymousHelper.gLock for its whole run, opens a database from
 * the helper that getDBHelper returns, and closes the cursor and database in finally. The
 * single-id load wraps the id in a list and delegates to the list load. The write upserts each
 * group: it checks whether the group's row exists, then updates or inserts. Errors are logged and
 * swallowed, so callers get partial or empty results instead of exceptions.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.util.MoLog;

public class DBTablePublicGroupLocalData implements IMoDBTable {
    public static final String PUBLIC_GROUP_LOCAL_GROUP_ID = "public_group_id";
    public static final String PUBLIC_GROUP_LOCAL_BLOB = "public_group_blob";
    private static final String TABLE_NAME_PUBLIC_GROUP_LOCAL_DATA = "_publicgroup_local_data";
    private static final String TAG = DBTablePublicGroupLocalData.class.getSimpleName();
    /**
     * Created lazily on first getIns call; getIns is synchronized, so concurrent first calls still
     * share one instance.
     */
    private static DBTablePublicGroupLocalData _ins = null;

    private DBTablePublicGroupLocalData() {
    }

    @SuppressWarnings("all")
    public static synchronized DBTablePublicGroupLocalData getIns() {
        if (null == _ins) {
            _ins = new DBTablePublicGroupLocalData();
        }
        return _ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql_cmd_creante_group_local_table = new StringBuilder();
        sql_cmd_creante_group_local_table.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME_PUBLIC_GROUP_LOCAL_DATA).append(" (");
        // Group id is the INTEGER PRIMARY KEY, so the table holds at most one row per group.
        sql_cmd_creante_group_local_table.append(PUBLIC_GROUP_LOCAL_GROUP_ID).append("  INTEGER PRIMARY KEY, ");
        sql_cmd_creante_group_local_table.append(PUBLIC_GROUP_LOCAL_BLOB).append(" BLOB);");
        db.execSQL(sql_cmd_creante_group_local_table.toString());

    }

    /**
     * Returns null both when no row matches and when the lookup failed, because the list load
     * yields an empty list in either case.
     */
    public MoPublicGroup loadPublicGroup(int groupId) {
        Log.d("db_thread", "54thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        ArrayList<Integer> idArray = new ArrayList<Integer>();
        idArray.add(groupId);
        ArrayList<MoPublicGroup> groupArray = loadPublicGroup(idArray);
        if (groupArray.size() > 0) {
            return groupArray.get(0);
        }
        return null;
    }

    /**
     * Results follow idArray's order and skip ids with no row; duplicate ids give duplicate
     * entries. For example, ids [5, 9, 5] with only 5 stored returns [group 5, group 5].
     */
    public ArrayList<MoPublicGroup> loadPublicGroup(ArrayList<Integer> idArray) {
        Log.d("db_thread", "55thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        ArrayList<MoPublicGroup> groupArray = new ArrayList<>();
        synchronized (DBOnymousHelper.gLock) {
            try {
                sqLiteDatabase = getDBHelper().getReadableDatabase();
                for (int id : idArray) {
                    String where = DBTablePublicGroupLocalData.PUBLIC_GROUP_LOCAL_GROUP_ID + "=" + id;
                    // Closes the previous id's cursor before the variable is reused; on the first
                    // pass it is still null.
                    getDBHelper().closeCursor(cursor);
                    cursor = sqLiteDatabase.query(DBTablePublicGroupLocalData.TABLE_NAME_PUBLIC_GROUP_LOCAL_DATA, null, where, null, null,
                            null, null, null);
                    // Only the first row is read, and the primary key allows no second one.
                    if (null != cursor && cursor.moveToNext()) {
                        MoPublicGroup publicGroup = MoPublicGroup.cursor2MoPublicGroup(cursor);
                        groupArray.add(publicGroup);
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "loadPublicGroupArray " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(sqLiteDatabase);
            }
            // Returned after finally, so if an exception hits midway the groups already collected
            // are still returned.
            return groupArray;
        }
    }

    /**
     * Each group gets its own try, so one failing group does not stop the rest; null entries are
     * skipped, and the database is opened and closed once per group.
     */
    public void overWriteCacheGroupIdArray(ArrayList<MoPublicGroup> groupArray) throws IOException {
        Log.d("db_thread", "56thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        synchronized (DBOnymousHelper.gLock) {
            for (MoPublicGroup group : groupArray) {
                if (null == group) {
                    continue;
                }
                try {
                    sqLiteDatabase = getDBHelper().getWritableDatabase();
                    String where = PUBLIC_GROUP_LOCAL_GROUP_ID + "=" + group.getGroupId();
                    // This existence check decides between update and insert. Updating with the
                    // same where clause keeps exactly one row per group id.
                    cursor = sqLiteDatabase.query(DBTablePublicGroupLocalData.TABLE_NAME_PUBLIC_GROUP_LOCAL_DATA, null, where, null, null,
                            null, null);
                    if (null != cursor && cursor.moveToNext()) {
                        sqLiteDatabase.update(TABLE_NAME_PUBLIC_GROUP_LOCAL_DATA, MoPublicGroup.toContentValues(group), where, null);
                    } else {
                        sqLiteDatabase.insert(TABLE_NAME_PUBLIC_GROUP_LOCAL_DATA, null, MoPublicGroup.toContentValues(group));
                    }
                } catch (Exception e) {
                    MoLog.e(TAG, "overWriteCacheGroupIdArray " + e.toString());
                } finally {
                    // Runs every iteration, so each group's cursor is closed before the next group
                    // is queried.
                    getDBHelper().closeCursor(cursor);
                    getDBHelper().closeDB(sqLiteDatabase);
                }
            }
        }
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        return DBOnymousCommonManager.getIns().mDbHelper;
    }
}
