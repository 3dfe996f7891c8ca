/*
 * Keeps a set of blocked user ids in a one-column SQLite table, reached through a lazily built
 * singleton. Each public method first takes DBOnymousHelper.gLock, then opens the database through
 * the helper that getDBHelper returns, and closes the cursor and database in a finally block.
 * Exceptions are logged and swallowed, so callers get no error signal. loadAllData returns
 * whatever rows it managed to read.
 */
package fentario.mchatcore.database.onymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.util.MoLog;

public class DBTableBlock implements IMoDBTable {
    private static final String TAG = "DBTableBlock";
    static final String TABLE_NAME_BLOCK_DATA = "_block_user";
    static final String BLOCK_DATA_USER_ID = "block_data_user_id";

    private static DBTableBlock _ins;

    /**
     * Synchronized on the class, so threads racing on the first call still create only one
     * instance.
     */
    public static synchronized DBTableBlock getIns() {
        if (_ins == null)
            _ins = new DBTableBlock();
        return _ins;
    }

    private DBTableBlock() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps existing rows when onCreate runs again. The column has no key or
        // unique constraint, so only addData's lookup keeps ids from repeating.
        final String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BLOCK_DATA + " (" + BLOCK_DATA_USER_ID + " INTEGER);";
        db.execSQL(sql);
    }


    public void addData(int id) {
        Log.d("db_thread", "21" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            // The id is an int and is concatenated straight into the where clause, for example
            // "block_data_user_id=42".
            String idCondition = BLOCK_DATA_USER_ID + "=" + id;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getWritableDatabase();
                cursor = db.query(TABLE_NAME_BLOCK_DATA, null, idCondition, null, null, null, null);

                // When a matching row exists, the update writes the same value back. Adding 42
                // twice therefore still leaves one row for 42.
                if (cursor != null && cursor.moveToNext()) {
                    db.update(TABLE_NAME_BLOCK_DATA, toContentValues(id), idCondition, null);
                } else {
                    db.insert(TABLE_NAME_BLOCK_DATA, null, toContentValues(id));
                }
            } catch (Exception e) {
                MoLog.e(TAG, "addData: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * A null idList throws inside the try only after the delete has run. The table is then left
     * empty and the error is logged.
     */
    public void overwriteData(List<Integer> idList) {
        Log.d("db_thread", "22" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // A null where clause removes every row before the inserts. Nothing here wraps the
                // two steps in a transaction. Duplicate ids in idList become separate rows.
                db.delete(TABLE_NAME_BLOCK_DATA, null, null);
                for (Integer id : idList) {
                    db.insert(TABLE_NAME_BLOCK_DATA, null, toContentValues(id));
                }
            } catch (Exception e) {
                MoLog.e(TAG, "overwriteData: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    public void deleteData(int id) {
        Log.d("db_thread", "23" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String idCondition = BLOCK_DATA_USER_ID + "=" + id;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // Deleting an id that is not stored matches no rows and raises nothing.
                db.delete(TABLE_NAME_BLOCK_DATA, idCondition, null);
            } catch (Exception e) {
                MoLog.e(TAG, "deleteData: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    public ArrayList<Integer> loadAllData() {
        Log.d("db_thread", "24" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        ArrayList<Integer> blockDataList = new ArrayList<>();
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                // There is no filter or ordering, so rows come back in SQLite's order. Repeated
                // ids appear once per row.
                cursor = db.query(TABLE_NAME_BLOCK_DATA, null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    blockDataList.add(cursor.getInt(cursor.getColumnIndex(BLOCK_DATA_USER_ID)));
                }
            } catch (Exception e) {
                MoLog.e(TAG, "loadAllData: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        // The list is created before the try block, so it is returned empty or partly filled after
        // an error.
        return blockDataList;
    }

    private ContentValues toContentValues(int id) throws IOException {
        Log.d("db_thread", "25" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        ContentValues values = new ContentValues();
        values.put(BLOCK_DATA_USER_ID, id);
        return values;
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // Supplies the helper held by DBOnymousCommonManager's instance. Every open and close in
        // this class goes through it.
        return DBOnymousCommonManager.getIns().mDbHelper;
    }
}
