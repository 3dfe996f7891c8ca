/*
 * Stores group join-request notifications in a SQLite table and reads them back for display. The
 * query and update methods each take the shared DBOnymousHelper.gLock, open a database through the
 * helper from getDBHelper, do their work, and then pass the cursor and database to the helper's
 * closeCursor and closeDB in a finally block. Incoming Request protos become rows through
 * toContentValues, and rows become MoPublicGroupRequest models through cursor2MoGroupRequest. A
 * read flag stored as 1 or 0 drives the unread count and the mark-all-read pass. Exceptions are
 * logged and swallowed, so callers get empty, partial or zero results rather than an error.
 */
package fentario.mchatcore.database.onymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentario.proto.group.notify.center.Request;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.publicgroup.MoPublicGroupRequest;
import fentario.mchatcore.model.publicgroup.TRequestStatus;
import fentario.mchatcore.util.MoLog;

public class DBTablePublicGroupRequest implements IMoDBTable {
    private static final String TAG = DBTablePublicGroupRequest.class.getName();
    private static DBTablePublicGroupRequest _ins = null;

    /**
     * Lazily creates the single instance; the method is synchronized on the class, so two threads
     * calling it at once cannot create two instances.
     */
    public static synchronized DBTablePublicGroupRequest getIns() {
        if (_ins == null) {
            _ins = new DBTablePublicGroupRequest();
        }
        return _ins;
    }

    //DB TABLE
    private static final String TABLE_NAME_PUBLIC_GROUP_REQUESTS = "_public_group_requests";
    /**
     * Local autoincrement key, distinct from the server-side request_id; updateRequests(long) and
     * setAllRequestsToRead address rows by this key.
     */
    private static final String PUBLIC_GROUP_REQUEST_PRIMARY_KEY = "_id";
    /**
     * Stored as TEXT, so every lookup binds String.valueOf(req_id) as a string argument.
     */
    private static final String PUBLIC_GROUP_REQUEST_ID = "request_id";
    private static final String PUBLIC_GROUP_REQUEST_SENDER_ID = "sender_id";
    private static final String PUBLIC_GROUP_REQUEST_GROUP_ID = "group_id";
    private static final String PUBLIC_GROUP_REQUEST_TYPE = "request_type";
    private static final String PUBLIC_GROUP_REQUEST_READ = "request_readed";
    private static final String PUBLIC_GROUP_REQUEST_TIMESTAMP = "request_ts";
    private static final String PUBLIC_GROUP_REQUEST_MSG = "request_msg";

    /**
     * toContentValues only ever writes one of these two values, and cursor2MoGroupRequest treats
     * any value other than REQUEST_READ as unread.
     */
    private static final int REQUEST_READ = 1;
    private static final int REQUEST_UNREAD = 0;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onCreate run again without failing. No unique constraint is placed on
        // request_id, so duplicates can exist and the lookup methods must handle several rows with
        // one id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PUBLIC_GROUP_REQUESTS + " ("
                + PUBLIC_GROUP_REQUEST_PRIMARY_KEY + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PUBLIC_GROUP_REQUEST_ID + " TEXT, "
                + PUBLIC_GROUP_REQUEST_SENDER_ID + " INTEGER,"
                + PUBLIC_GROUP_REQUEST_GROUP_ID + " INTEGER,"
                + PUBLIC_GROUP_REQUEST_TYPE + " INTEGER,"
                + PUBLIC_GROUP_REQUEST_READ + " INTEGER,"
                + PUBLIC_GROUP_REQUEST_TIMESTAMP + " INTEGER,"
                + PUBLIC_GROUP_REQUEST_MSG + " TEXT);");
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // Every method here opens its database through the helper held by DBOnymousCommonManager's
        // singleton.
        return DBOnymousCommonManager.getIns().mDbHelper;
    }

    /**
     * Upserts each request, but only against stored rows that still have the EUnApply type. A
     * matching row is deleted when is_deleted is set and overwritten otherwise. Rows with the id but
     * another type are left as they are. With no row for the id, the request is inserted, whether
     * or not is_deleted is set.
     */
    public void addRequests(List<Request> requests, boolean setToRead) {
        Log.d("db_thread", "68" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The lock is held for the whole batch, so other code synchronizing on gLock cannot write
        // between one request's lookup and its delete, update or insert.
        synchronized (DBOnymousHelper.gLock) {
            for (Request request : requests) {
                try {
                    // The database is opened and handed to closeDB once per request, so an
                    // exception on one request is logged and the loop moves on to the next.
                    db = getDBHelper().getWritableDatabase();
                    // The id is bound as an argument while the EUnApply type value is concatenated
                    // into the SQL as a number.
                    String whereClause = PUBLIC_GROUP_REQUEST_ID + "=? AND "
                            + PUBLIC_GROUP_REQUEST_TYPE + "=" + TRequestStatus.EUnApply.getRequestType();
                    String[] whereArgs = {String.valueOf(request.req_id)};
                    cursor = db.query(TABLE_NAME_PUBLIC_GROUP_REQUESTS, null, PUBLIC_GROUP_REQUEST_ID + "=?", whereArgs, null, null, null);
                    boolean updated = false;
                    if (cursor != null) {
                        // The query matches on the id alone. The delete or update also filters on
                        // the type, so the first pass already changes every matching row. Later
                        // passes repeat it on the same or no rows. Any row with the id is enough
                        // to skip the insert.
                        while (cursor.moveToNext()) {
                            if(request.is_deleted){
                                MoLog.i(TAG, "publicGroupRequests addRequests request.toString() = "
                                        + request.toString()+" request "+request.req_id);
                                db.delete(TABLE_NAME_PUBLIC_GROUP_REQUESTS,whereClause,whereArgs);
                            } else {
                                db.update(TABLE_NAME_PUBLIC_GROUP_REQUESTS, toContentValues(request, setToRead), whereClause,whereArgs);
                            }
                            updated = true;
                        }
                    }
                    if (!updated) {
                        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a
                        // failed insert shows up only as rowId -1 in this log line.
                        long rowId = db.insert(TABLE_NAME_PUBLIC_GROUP_REQUESTS, null, toContentValues(request, setToRead));
                        MoLog.i(TAG, "publicGroupRequests addRequests rowId = " + rowId+" request "+request.req_id);
                    }
                } catch (Exception e) {
                    MoLog.e(TAG, "addRequests " + e.toString());
                } finally {
                    getDBHelper().closeCursor(cursor);
                    getDBHelper().closeDB(db);
                }
            }
        }
    }

    /**
     * The local _id is never put, so an insert gets a fresh autoincrement key and an update keeps
     * the row's existing key. Every other column is overwritten, including the read flag: updating
     * an already-read row with setToRead false marks it unread again.
     */
    private ContentValues toContentValues(Request request, boolean setToRead) {
        Log.d("db_thread", "69" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        ContentValues contentValues = new ContentValues();
        contentValues.put(PUBLIC_GROUP_REQUEST_ID, request.req_id);
        contentValues.put(PUBLIC_GROUP_REQUEST_SENDER_ID, request.sender);
        contentValues.put(PUBLIC_GROUP_REQUEST_GROUP_ID, request.group_id);
        contentValues.put(PUBLIC_GROUP_REQUEST_TIMESTAMP, request.timestamp);
        contentValues.put(PUBLIC_GROUP_REQUEST_TYPE, request.request_type);
        contentValues.put(PUBLIC_GROUP_REQUEST_MSG, request.message);
        // The read flag comes from the caller's argument, not from anything in the Request.
        if (setToRead) {
            contentValues.put(PUBLIC_GROUP_REQUEST_READ, REQUEST_READ);
        } else {
            contentValues.put(PUBLIC_GROUP_REQUEST_READ, REQUEST_UNREAD);
        }
        return contentValues;
    }


    /**
     * Finds the keys of all unread rows, then sets the flag to read one row at a time by key. The
     * end state matches a single update whose clause is request_readed=0.
     */
    public void setAllRequestsToRead() {
        Log.d("db_thread", "70" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String[] columns = {PUBLIC_GROUP_REQUEST_PRIMARY_KEY};
            try {
                db = getDBHelper().getWritableDatabase();
                String whereClause = PUBLIC_GROUP_REQUEST_READ + "=" + REQUEST_UNREAD;
                cursor = db.query(TABLE_NAME_PUBLIC_GROUP_REQUESTS, columns, whereClause, null, null, null, null);
                if (cursor != null) {
                    // The values are the same for every row, so one ContentValues is built before
                    // the loop and reused.
                    ContentValues cv = new ContentValues();
                    cv.put(PUBLIC_GROUP_REQUEST_READ, REQUEST_READ);
                    while (cursor.moveToNext()) {
                        // The projection holds only _id, so getColumnIndex finds it at index 0.
                        long id = cursor.getLong(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_PRIMARY_KEY));
                        String rowWhereClause = PUBLIC_GROUP_REQUEST_PRIMARY_KEY + "=" + id;
                        db.update(TABLE_NAME_PUBLIC_GROUP_REQUESTS, cv, rowWhereClause, null);
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "setAllRequestsToRead: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }

    }

    /**
     * Counts unread rows by querying only the key column and taking the cursor's row count. If the
     * query throws, count keeps its starting value and 0 is returned.
     */
    public int getUnReadCount() {
        Log.d("db_thread", "71" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            String[] columns = {PUBLIC_GROUP_REQUEST_PRIMARY_KEY};
            try {
                db = getDBHelper().getReadableDatabase();
                String whereClause = PUBLIC_GROUP_REQUEST_READ + "=" + REQUEST_UNREAD;
                cursor = db.query(TABLE_NAME_PUBLIC_GROUP_REQUESTS, columns, whereClause, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                MoLog.e(TAG, "setAllRequestsToRead: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return count;
        }
    }

    /**
     * Pages through requests newest first. A page of rows is returned, at most limit long, all
     * older than fromTimestamp.
     */
    public ArrayList<MoPublicGroupRequest> loadGroupRequestsFromDB(long fromTimestamp, int limit) {
        Log.d("db_thread", "72" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        // The list is created before the lock and returned even when an exception stops the loop,
        // so rows added before the failure are kept.
        ArrayList<MoPublicGroupRequest> requests = new ArrayList<MoPublicGroupRequest>();
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                // Passing 0 means start from the newest request: Long.MAX_VALUE makes the strict
                // less-than match every row. Example with limit 20: a first call with 0 might
                // return timestamps 900 down to 500, and passing 500 next returns rows below 500.
                // Because the bound is exclusive, a row whose timestamp equals fromTimestamp is
                // not returned.
                long timestamp = fromTimestamp == 0 ? Long.MAX_VALUE : fromTimestamp;
                String whereClause = PUBLIC_GROUP_REQUEST_TIMESTAMP + "<" + timestamp;
                // The limit string "0," + limit becomes SQL LIMIT 0,limit, meaning offset 0 and at
                // most limit rows after sorting by timestamp descending.
                cursor = db.query(TABLE_NAME_PUBLIC_GROUP_REQUESTS, null, whereClause, null, null, null, PUBLIC_GROUP_REQUEST_TIMESTAMP + " DESC", "0," + limit);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        requests.add(cursor2MoGroupRequest(cursor));
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "loadGroupRequestsFromDB: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }

        return requests;
    }

    /**
     * Reads every column by name, so the cursor must come from a query with all columns;
     * loadGroupRequestsFromDB passes a null projection, which selects them all. A stored read flag
     * of 1 becomes true.
     */
    private MoPublicGroupRequest cursor2MoGroupRequest(Cursor cursor) {
        Log.d("db_thread", "73" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        long id = cursor.getLong(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_PRIMARY_KEY));
        String reqID = cursor.getString(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_ID));
        String message = cursor.getString(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_MSG));
        int groupId = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_GROUP_ID));
        int senderId = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_SENDER_ID));
        int type = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_TYPE));
        int readed = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_READ));
        long timeStamp = cursor.getLong(cursor.getColumnIndex(PUBLIC_GROUP_REQUEST_TIMESTAMP));
        return new MoPublicGroupRequest(id, reqID, message, groupId, senderId, type, readed == REQUEST_READ, timeStamp);
    }

    /**
     * Sets the type of the row with local key id to EApproved when accept is true and to ERejected
     * otherwise. The query only checks that the row exists. Since _id is the primary key, at most
     * one row matches and the update runs at most once.
     */
    public void updateRequests(long id, boolean accept) {
        Log.d("db_thread", "74" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            String whereClause = PUBLIC_GROUP_REQUEST_PRIMARY_KEY + "=" + id;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String[] columns = {PUBLIC_GROUP_REQUEST_PRIMARY_KEY};
            try {
                db = getDBHelper().getWritableDatabase();
                cursor = db.query(TABLE_NAME_PUBLIC_GROUP_REQUESTS, columns, whereClause, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The values depend only on accept, so every pass builds the same
                        // ContentValues.
                        ContentValues cv = new ContentValues();
                        if (accept) {
                            cv.put(PUBLIC_GROUP_REQUEST_TYPE, TRequestStatus.EApproved.getRequestType());
                        } else {
                            cv.put(PUBLIC_GROUP_REQUEST_TYPE, TRequestStatus.ERejected.getRequestType());
                        }
                        db.update(TABLE_NAME_PUBLIC_GROUP_REQUESTS, cv, whereClause, null);
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "setAllRequestsToRead: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }


    }

    /**
     * Works like the key-based updateRequests but selects rows by request_id, so every stored row
     * sharing that id gets the new type.
     */
    private void updateRequests(String id, boolean accept) {
        Log.d("db_thread", "75" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            String whereClause = PUBLIC_GROUP_REQUEST_ID + "=?";
            String[] whereArgs = {String.valueOf(id)};
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String[] columns = {PUBLIC_GROUP_REQUEST_ID};
            try {
                db = getDBHelper().getWritableDatabase();
                cursor = db.query(TABLE_NAME_PUBLIC_GROUP_REQUESTS, columns, whereClause, whereArgs, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        if (accept) {
                            cv.put(PUBLIC_GROUP_REQUEST_TYPE, TRequestStatus.EApproved.getRequestType());
                        } else {
                            cv.put(PUBLIC_GROUP_REQUEST_TYPE, TRequestStatus.ERejected.getRequestType());
                        }
                        // The clause matches all rows with the id, so the first pass already
                        // updates them all. Later passes, one per extra duplicate row, write the
                        // same values again.
                        db.update(TABLE_NAME_PUBLIC_GROUP_REQUESTS, cv, whereClause, whereArgs);
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "setAllRequestsToRead: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Unlike addRequests, no type filter is applied and is_deleted is ignored. Any stored row with
     * the request's id is overwritten in full, including its type and read flag. Only when no row
     * has that id is a new row inserted.
     */
    public void addOrUpdateRequests(List<Request> requests, boolean setToRead) {
        Log.d("db_thread", "76" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        Cursor cursor = null;
        SQLiteDatabase db = null;
        synchronized (DBOnymousHelper.gLock) {
            for (Request request : requests) {
                String whereClause = PUBLIC_GROUP_REQUEST_ID + "=?";
                String[] whereArgs = {String.valueOf(request.req_id)};
                try {
                    db = getDBHelper().getWritableDatabase();
                    cursor = db.query(TABLE_NAME_PUBLIC_GROUP_REQUESTS, null, whereClause, whereArgs, null, null, null);
                    // moveToNext is true only when at least one row has the id. The update then
                    // applies to every such row, not only the first.
                    if (cursor != null && cursor.moveToNext()) {
                        db.update(TABLE_NAME_PUBLIC_GROUP_REQUESTS, toContentValues(request, setToRead), whereClause, whereArgs);
                    } else {
                        db.insert(TABLE_NAME_PUBLIC_GROUP_REQUESTS, null, toContentValues(request, setToRead));
                    }
                } catch (Exception e) {
                    MoLog.e(TAG, "addRequests " + e.toString());
                } finally {
                    getDBHelper().closeCursor(cursor);
                    getDBHelper().closeDB(db);
                }
            }
        }

    }

}
