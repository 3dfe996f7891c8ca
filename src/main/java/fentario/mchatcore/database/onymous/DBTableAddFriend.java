/*
 * Keeps one row per contact id in the add-friend harass table on the onymous database. loadAllData
 * reads every row into AddFriendObject instances, and addOrUpdateData writes one object by looking
 * up its id and then updating or inserting. Both take DBOnymousHelper.gLock, use the helper that
 * DBOnymousCommonManager currently holds, and log and swallow errors. Cursors are released in
 * finally blocks.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.contact.AddFriendObject;
import fentario.mchatcore.util.MoLog;

public class DBTableAddFriend implements IMoDBTable {
    private final static String TAG = DBTableAddFriend.class.getSimpleName();
    private static DBTableAddFriend _ins;
    /**
     * Package-private, so only code in this package can build queries against the table by name.
     */
    static final String TABLE_NAME_ADD_FRIEND_HARASS = "_add_friend_harass";

    public final static String ADD_FRIEND_HARASS_PRIMARY_KEY = "primary_id";
    public final static String ADD_FRIEND_HARASS_MONET_ID = "_monet_id";
    public final static String ADD_FRIEND_HARASS_IS_SEND_FRIEND_REQUEST = "_has_send_friend_request";
    /**
     * The date is kept as TEXT, so any ordering or comparison on it works on strings, not numbers.
     */
    public final static String ADD_FRIEND_HARASS_DATE = "_date";
    public final static String ADD_FRIEND_HARASS_COUNTER = "_counter";

    public synchronized static DBTableAddFriend getIns() {
        if (_ins == null) {
            _ins = new DBTableAddFriend();
        }
        return _ins;
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // Read fresh on each call, so after the manager switches databases the table follows the
        // new helper.
        return DBOnymousCommonManager.getIns().mDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ADD_FRIEND_HARASS + " (";
        SQL += ADD_FRIEND_HARASS_PRIMARY_KEY + "  INTEGER PRIMARY KEY, ";
        SQL += ADD_FRIEND_HARASS_MONET_ID + " INTEGER, ";
        SQL += ADD_FRIEND_HARASS_IS_SEND_FRIEND_REQUEST + " INTEGER, ";
        SQL += ADD_FRIEND_HARASS_DATE + " TEXT, ";
        SQL += ADD_FRIEND_HARASS_COUNTER + " INTEGER";
        SQL += ");";
        db.execSQL(SQL);
    }

    /**
     * A private constructor means getIns is the only way to get an instance.
     */
    private DBTableAddFriend() {}

    /**
     * Returns an empty list on an error or an empty table. Otherwise it holds one object per row.
     */
    public ArrayList<AddFriendObject> loadAllData() {
        Log.d("db_thread", "19" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
        ArrayList<AddFriendObject> addFriendHarassObjectArrayList = new ArrayList<>();
        synchronized (DBOnymousHelper.gLock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_ADD_FRIEND_HARASS, null, null, null, null, null, null);
                // Checking for null in the loop condition turns a null cursor into an empty result
                // instead of an exception.
                while (cursor != null && cursor.moveToNext()) {
                    addFriendHarassObjectArrayList.add(AddFriendObject.cursor2AddFriendHarassObject(cursor));
                }
            } catch (Exception e) {
                MoLog.e(TAG, "loadAllData: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return addFriendHarassObjectArrayList;
        }
    }

    /**
     * Writes are keyed on mMonetId, not on primary_id, so saving the same id again replaces the
     * stored values instead of adding a row.
     */
    public void addOrUpdateData(AddFriendObject addFriendObject) {
        Log.d("db_thread", "20" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // The id is concatenated into the filter. For example, mMonetId 12345 gives
                // "_monet_id=12345".
                String whereClause = ADD_FRIEND_HARASS_MONET_ID + "=" + addFriendObject.mMonetId;
                cursor = db.query(TABLE_NAME_ADD_FRIEND_HARASS, null, whereClause, null, null, null, null);
                // One matching row is enough to update, and the update applies to every row with
                // that id. With no match, SQLite assigns a new primary_id on insert.
                if (cursor != null && cursor.moveToNext()) {
                    db.update(TABLE_NAME_ADD_FRIEND_HARASS, AddFriendObject.toContentValues(addFriendObject), whereClause, null);
                } else {
                    db.insert(TABLE_NAME_ADD_FRIEND_HARASS, null, AddFriendObject.toContentValues(addFriendObject));
                }
            } catch (Exception e) {
                // Errors are swallowed, so callers cannot tell whether the write took effect.
                MoLog.e(TAG, "addOrUpdateData: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }
}
