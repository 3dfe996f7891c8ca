package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.util.MoLog;

/**
 * Singleton accessor for the friend_request table. Every operation holds DBOnymousHelper.gLock and
 * closes its cursor and database in finally.
 */
public class DBTableFriendRequest implements IMoDBTable {

    private static final String TAG = "DBTableFriendRequest";
    static final String TABLE_NAME_FRIEND_REQUEST = "friend_request";
    public static final String FRIEND_REQUEST_PRIMARY_ID = "primary_id";
    public static final String FRIEND_REQUEST_USER_ID = "user_id";
    public static final String FRIEND_REQUEST_TIMESTAMP = "timestamp";
    public static final String FRIEND_REQUEST_READ_STATE = "read_status";// 是否已读
    public static final String FRIEND_REQUEST_FLAG_STATE = "flag_status";// 是否处理

    public static final String FRIEND_REQUEST_BLOB = "extra";

    private static DBTableFriendRequest _ins = null;

    private DBTableFriendRequest() {
    }

    public static synchronized  DBTableFriendRequest getIns() {
        if (_ins == null)
            _ins = new DBTableFriendRequest();

        return _ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // primary_id as INTEGER PRIMARY KEY aliases SQLite's rowid. timestamp is stored as TEXT,
        // so ordering by it would compare strings.
        String create_table_sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIEND_REQUEST
                + " (" +
                FRIEND_REQUEST_PRIMARY_ID + " INTEGER PRIMARY KEY, " +
                FRIEND_REQUEST_USER_ID + " INTEGER, " +
                FRIEND_REQUEST_TIMESTAMP + " TEXT, " +
                FRIEND_REQUEST_READ_STATE + " INTEGER, " +
                FRIEND_REQUEST_FLAG_STATE + " INTEGER, " +
                FRIEND_REQUEST_BLOB + " BLOB);";
        db.execSQL(create_table_sql);
    }
    public void setAllUnReadToReadWithDB(int priId) {
        Log.d("db_thread","26thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        synchronized (DBOnymousHelper.gLock) {
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // The bound is inclusive. Rows with a primary_id above priId stay unread.
                String selection = FRIEND_REQUEST_READ_STATE + "=" + FriendRequest.TReadStatus.E_UNREAD.getIntValue() + " AND " + FRIEND_REQUEST_PRIMARY_ID + "<=" + priId;
                c = db.query(TABLE_NAME_FRIEND_REQUEST, null, selection, null, null, null, null);
                ArrayList<FriendRequest> requests = new ArrayList<>();
                if (c != null) {
                    while (c.moveToNext()) {
                        requests.add(FriendRequest.cursor2FriendRequest(c));
                    }
                }
                // All matching rows are read first, then each one is rewritten in full from its
                // content values with the read status changed. There is no transaction, so an
                // exception part way leaves the earlier rows already marked read.
                for (FriendRequest request : requests) {
                    request.setReadStatus(FriendRequest.TReadStatus.E_READED);
                    String selectionId = FRIEND_REQUEST_PRIMARY_ID + "=" + request.getPrimaryId();
                    db.update(TABLE_NAME_FRIEND_REQUEST, request.toContentValues(), selectionId, null);
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "setAllUnReadToReadWithDB: " + ex.toString());
            }finally {
                getDBHelper().closeCursor(c);
                getDBHelper().closeDB(db);
            }
        }
    }

    private void clearAllData() {
        Log.d("db_thread","27thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_FRIEND_REQUEST, null, null);
            } catch (Exception ex) {
                MoLog.e(TAG, "clearAllData: " + ex.toString());
            }finally {
                getDBHelper().closeDB(db);
            }
        }
    }


    public void addNewFriendRequests(List<FriendRequest> inviteFriendRequestEntityList) {
        Log.d("db_thread","28thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // Walks the list from last to first. If the values carry no primary_id, SQLite
                // gives each insert a rowid above the current maximum, so the first list element
                // gets the highest id and comes first in getFriendRequests' DESC order.
                int i = inviteFriendRequestEntityList.size() - 1;
                while (i >= 0) {
                    FriendRequest entityFriend = inviteFriendRequestEntityList.get(i);
                    // Deleting by user_id before inserting keeps at most one row per user through
                    // this path. A duplicate user id in the list leaves the earlier list element,
                    // since it is written last. An empty list writes nothing.
                    db.delete(TABLE_NAME_FRIEND_REQUEST, FRIEND_REQUEST_USER_ID + "=" + entityFriend.getUserId(), null);
                    db.insert(TABLE_NAME_FRIEND_REQUEST, null, entityFriend.toContentValues());
                    i--;
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "addNewFriendRequests: " + ex.toString());
            }finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    public int getAllUnreadCounter() {
        Log.d("db_thread","29thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        synchronized (DBOnymousHelper.gLock) {
            int tInviteFriendRequestUnreadCount = 0;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getDBHelper().getReadableDatabase();


                String selection = FRIEND_REQUEST_READ_STATE + "=" + FriendRequest.TReadStatus.E_UNREAD.getIntValue();
                c = db.query(TABLE_NAME_FRIEND_REQUEST, null, selection, null, null, null, null);
                if (c != null) {
                    tInviteFriendRequestUnreadCount = c.getCount();
                }
                return tInviteFriendRequestUnreadCount;
            } catch (Exception ex) {
                MoLog.e(TAG, "getAllUnreadCounter: " + ex.toString());
            } finally {
                getDBHelper().closeCursor(c);
                getDBHelper().closeDB(db);

            }
            // Reached only after an exception, so a failed query reports zero unread.
            return 0;
        }
    }

    /**
     * The argument is matched against user_id, not primary_id.
     */
    public void deleteFriendRequest(int id) {
        Log.d("db_thread","30thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.add(id);
        deleteFriendRequest(userIds);
    }

    public void deleteFriendRequest(FriendRequest request) {
        Log.d("db_thread","31thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.add(request.getUserId());
        deleteFriendRequest(userIds);
    }


    /**
     * The erasures differ (ArrayList against List), so this overload is legal. A call with an
     * ArrayList<Integer> still resolves to the List<Integer> version below.
     */
    private void deleteFriendRequest(ArrayList<FriendRequest> friendRequests) {
        Log.d("db_thread","32thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        ArrayList<Integer> userIds = new ArrayList<>();
        for (FriendRequest request : friendRequests) {
            userIds.add(request.getUserId());
        }
        deleteFriendRequest(userIds);
    }

    public void deleteFriendRequest(List<Integer> userIds) {
        Log.d("db_thread","33thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // Each id is its own DELETE with no transaction. An exception stops the remaining
                // ids, and an empty list does nothing.
                for (int id : userIds) {
                    db.delete(TABLE_NAME_FRIEND_REQUEST, FRIEND_REQUEST_USER_ID + "=" + id, null);
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "deleteFriendRequest: " + ex.toString());
            }finally {
                getDBHelper().closeDB(db);
            }
        }

    }

    public ArrayList<FriendRequest> getFriendRequests(int lastPrimaryId, int pagecount) {
        Log.d("db_thread","34thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        ArrayList<FriendRequest> friendRequests = new ArrayList<>();
        synchronized (DBOnymousHelper.gLock) {
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getReadableDatabase();
                String selection = FRIEND_REQUEST_PRIMARY_ID + "<" + lastPrimaryId;
                // Keyset paging: rows with primary_id strictly below lastPrimaryId, newest first,
                // at most pagecount rows ("0,N" is offset 0, count N). With ids 1..10,
                // lastPrimaryId 8 and pagecount 3, this returns 7, 6, 5; pass 5 to get the next
                // page.
                c = db.query(TABLE_NAME_FRIEND_REQUEST, null, selection, null, null, null, FRIEND_REQUEST_PRIMARY_ID + " DESC", "0," + pagecount);
                if (c != null) {
                    while (c.moveToNext()) {
                        friendRequests.add(FriendRequest.cursor2FriendRequest(c));
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "getFriendRequests: " + ex.toString());
            }finally {
                getDBHelper().closeCursor(c);
                getDBHelper().closeDB(db);
            }
        }
        return friendRequests;
    }

    /**
     * Returns the user_id column of every row, not primary ids. The method locks on this instance
     * as well as on gLock.
     */
    public synchronized  ArrayList<Integer> getAllFriendRequestIDs(){
        Log.d("db_thread","35thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        ArrayList<Integer> userIds = new ArrayList<>();
        synchronized (DBOnymousHelper.gLock) {
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getReadableDatabase();
                c = db.query(TABLE_NAME_FRIEND_REQUEST, new String[]{FRIEND_REQUEST_USER_ID}, null, null, null, null, null);
                if(c != null){
                    while (c.moveToNext()) {
                        userIds.add(c.getInt(0));
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "getFriendRequests: " + ex.toString());
            }finally {
                getDBHelper().closeCursor(c);
                getDBHelper().closeDB(db);
            }
        }
        return userIds;
    }

    public ArrayList<FriendRequest> getFriendRequestsByMonetId(int monetId) {
        Log.d("db_thread","36thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName() );
        ArrayList<FriendRequest> friendRequests = new ArrayList<>();
        synchronized (DBOnymousHelper.gLock) {
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getReadableDatabase();
                // Can return more than one row if rows for the same user were written other than
                // through addNewFriendRequests.
                c = db.query(TABLE_NAME_FRIEND_REQUEST, null, FRIEND_REQUEST_USER_ID + "=" + monetId, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        friendRequests.add(FriendRequest.cursor2FriendRequest(c));
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "getFriendRequests: " + ex.toString());
            }finally {
                getDBHelper().closeCursor(c);
                getDBHelper().closeDB(db);
            }
        }
        return friendRequests;
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // All methods open and close the database through this shared helper, so they must keep
        // doing so under gLock.
        return DBOnymousCommonManager.getIns().mDbHelper;
    }

}
