/*
 * Stores chat sessions in a SQLite table where each row holds an auto-assigned local id, the
 * session type as an integer and the serialized session as a blob. insertAndSetLocalId writes
 * sessions and feeds the new id back into each build, and update and delete later find the row by
 * that id. getChatSessionAll rebuilds sessions through ChatSessionManager.createChatSession and
 * purges any row it cannot rebuild. Every database method holds DBOnymousHelper.gLock and opens
 * and closes the database within the call.
 */
package fentario.mchatcore.database.onymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionBaseBuild;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.util.MoLog;

/**
 * chat sessions
 */
public class DBTableSessions implements IMoDBTable {
    private static final String TAG = DBTableSessions.class.getSimpleName();
    /**
     * Created on the first call to getIns, which is synchronized on the class; the constructor is
     * private.
     */
    private static DBTableSessions _ins;
    static final String TABLE_NAME_SESSIONS = "session";
    static final String SESSION_ID = "_id";
    static final String SESSION_TYPE = "session_type";
    static final String SESSION_BLOB = "session_bob";

    private DBTableSessions() {

    }

    public static synchronized DBTableSessions getIns() {
        if (_ins == null) {
            _ins = new DBTableSessions();
        }
        return _ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means ids of deleted rows are not handed out again: if the largest id ever
        // used is 7 and row 7 is deleted, the next insert gets 8, so an old local id never points
        // at a newer session.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SESSIONS + " (" + SESSION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SESSION_TYPE + " INTEGER, " + SESSION_BLOB + " BLOB);");
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        return DBOnymousCommonManager.getIns().mDbHelper;
    }

    /**
     * Inserts each build's session and writes the id the table assigned back into that build with
     * setLocalId, which update and delete later use to find the row.
     */
    public void insertAndSetLocalId(List<? extends ChatSessionBaseBuild> list) {
        Log.d("db_thread", "79" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getWritableDatabase();
                for (ChatSessionBaseBuild build : list) {
                    // The per-item try stops one failing session, such as one whose serialize
                    // throws, from stopping the rest; that build's local id is then left unset.
                    try {
                        // insert returns -1 instead of throwing when the row cannot be written,
                        // and no id is read back in that case.
                        long rowID = db.insert(TABLE_NAME_SESSIONS, null, toContentValues(build.getChatSession()));
                        if (rowID != -1) {
                            // _id is an INTEGER PRIMARY KEY and so holds the same value as the
                            // rowid; for example, a row inserted at rowid 12 yields local id 12.
                            cursor = db.rawQuery("SELECT " + SESSION_ID + " FROM " + TABLE_NAME_SESSIONS + " WHERE ROWID=" + rowID + ";", null);
                            if (cursor.moveToNext()) {
                                build.setLocalId(cursor.getInt(0));
                            }
                        }
                    } catch (Exception e) {
                        MoLog.e(TAG, "insertAndSetLocalId : " + build.getChatSession().getName() + " : " + e.toString());
                    } finally {
                        // Closing here, once per item, keeps at most one cursor open while the
                        // loop runs.
                        getDBHelper().closeCursor(cursor);
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "insertAndSetLocalId: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Wraps a single build in a list so it goes through the same insert and id read-back path.
     */
    public void insertAndSetLocalId(ChatSessionBaseBuild build) {
        Log.d("db_thread", "80" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        List<ChatSessionBaseBuild> list = new ArrayList<ChatSessionBaseBuild>();
        list.add(build);
        insertAndSetLocalId(list);
    }

    /**
     * A row whose build comes back null from createChatSession is left out of the result and
     * deleted from the table, so it is not read again next time.
     */
    public List<ChatSessionBaseBuild> getChatSessionAll() {
        Log.d("db_thread", "81" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            List<ChatSessionBaseBuild> list = new ArrayList<ChatSessionBaseBuild>();
            List<Integer> needDeleteList = new ArrayList<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_SESSIONS + ";", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(SESSION_ID));
                        ChatSessionBaseBuild build = ChatSessionManager.createChatSession(id, TSessionType.parseInt(cursor.getInt(cursor.getColumnIndex(SESSION_TYPE))), cursor.getBlob(cursor.getColumnIndex(SESSION_BLOB)));
                        if (build != null) {
                            list.add(build);
                        } else {
                            needDeleteList.add(id);
                        }
                    }
                }
                // Deletes run only after the cursor has been read to the end; if an exception
                // comes earlier, the list built so far is returned and no row is deleted.
                for (int id : needDeleteList) {
                    String whereClause = SESSION_ID + "=" + id;
                    db.delete(TABLE_NAME_SESSIONS, whereClause, null);
                }
            } catch (Exception e) {
                MoLog.e(TAG, "getChatSessionAll: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return list;
        }
    }

    /**
     * Returns null when no row has this id, when createChatSession returns null, or when the read
     * fails.
     */
    private ChatSessionBaseBuild getChatSession(int sessionId) {
        Log.d("db_thread", "82" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            ChatSessionBaseBuild build = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_SESSIONS + " WHERE " + SESSION_ID + "=" + sessionId + ";", null);
                if (cursor != null && cursor.moveToNext()) {
                    build = ChatSessionManager.createChatSession(cursor.getInt(cursor.getColumnIndex(SESSION_ID)), TSessionType.parseInt(cursor.getInt(cursor.getColumnIndex(SESSION_TYPE))), cursor.getBlob(cursor.getColumnIndex(SESSION_BLOB)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MoLog.e(TAG, "getChatSession: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return build;
        }
    }

    /**
     * Removes the row whose _id equals the given local id; an id with no row deletes nothing.
     */
    public void delete(int sessionId) {
        Log.d("db_thread", "83" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_SESSIONS, SESSION_ID + "=" + sessionId, null);
            } catch (Exception e) {
                MoLog.e(TAG, "delete: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Empties the whole table; AUTOINCREMENT still remembers the largest id used, so new ids
     * continue above the old ones.
     */
    private void deleteAll() {
        Log.d("db_thread", "84" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_SESSIONS, null, null);
            } catch (Exception e) {
                MoLog.e(TAG, "deleteAll: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * The row is found by getLocalID, the id set by insertAndSetLocalId; the _id column is never
     * rewritten because toContentValues leaves it out, so only type and blob change.
     */
    public void update(ChatSessionBase chatSession) {
        Log.d("db_thread", "85" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.update(TABLE_NAME_SESSIONS, toContentValues(chatSession), SESSION_ID + "=" + chatSession.getLocalID(), null);
            } catch (Exception e) {
                MoLog.e(TAG, "update: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Leaves out SESSION_ID so that insert lets the table assign it and update keeps it; serialize
     * may throw IOException, which every caller catches and logs.
     */
    private ContentValues toContentValues(ChatSessionBase chatSession) throws IOException {
        ContentValues values = new ContentValues();
        values.put(SESSION_TYPE, chatSession.getSessionType().getIntValue());
        values.put(SESSION_BLOB, chatSession.serialize());
        return values;
    }

}
