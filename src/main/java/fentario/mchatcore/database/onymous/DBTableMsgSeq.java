/*
 * Keeps message sequence ranges, a start and an end seq per chat session, in a SQLite table; only
 * public group chats are written or loaded. The public insertOrUpdate puts a group id and a
 * MoChatMsgSeq into a MsgUpdateInfo message, wraps that in a one-item list and hands it to the
 * list overload. That overload finds the row by session type and id, then updates it or inserts a
 * new one. loadAllMsgSeqData turns rows back into MoChatMsgSeq objects. Both take
 * DBOnymousHelper.gLock, the lock DBTableMonetPeers also uses, and get their helper from
 * DBOnymousCommonManager.
 */
package fentario.mchatcore.database.onymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentario.proto.group.msg.MsgUpdateInfo;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.chat.MoChatMsgSeq;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.util.MoLog;

public class DBTableMsgSeq implements IMoDBTable
{
    private static final String TAG = "DBTablePublicGroupMsgSeq";
    private static final String TABLE_NAME_MSG_SEQ_DATA = "msg_seq_table";
    /**
     * primary_id is never set by the inserts here, so SQLite assigns it. Rows are found by
     * service_type plus session_id instead, and the schema puts no unique constraint on that pair.
     */
    private static final String MSG_SEQ_DATA_PRIMARY_KEY =  "primary_id";
    private static final String SESSION_TYPE = "service_type";
    private static final String SESSION_ID = "session_id";
    private static final String MSG_SEQ = "msg_seq";
    private static final String MSG_LOCAL_START_SEQ = "msg_start_seq";

    private static DBTableMsgSeq _ins;
    /**
     * Creates the instance under a lock on the class object, so concurrent first calls still
     * produce one instance.
     */
    public static DBTableMsgSeq getIns()
    {
        synchronized (DBTableMsgSeq.class)
        {
            if(_ins == null)
            {
                _ins = new DBTableMsgSeq();
            }
        }

        return _ins;
    }

    private DBTableMsgSeq(){}

    /**
     * session_id has REAL affinity, so an integer group id such as 7 is stored as 7.0. The numeric
     * comparison session_id=7 still matches it, and getInt reads it back as 7.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String s = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_MSG_SEQ_DATA
                + " ("
                + MSG_SEQ_DATA_PRIMARY_KEY + "  INTEGER PRIMARY KEY, "
                + SESSION_TYPE + " INTEGER, "
                + SESSION_ID + " REAL, "
                + MSG_SEQ + " INTEGER, "
                + MSG_LOCAL_START_SEQ + " INTEGER"
                + ");";
        db.execSQL(s);
    }

    /**
     * Works on the database handed in and neither takes gLock nor closes it, so the caller owns
     * that handle. MoDBHelperBase.safeCreateColumn is asked to add msg_start_seq to an existing
     * table.
     */
    public void onUpdateAddStartSeq(SQLiteDatabase db)
    {
        Log.d("db_thread", "49thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        MoDBHelperBase.safeCreateColumn(db, TABLE_NAME_MSG_SEQ_DATA, MSG_LOCAL_START_SEQ);
    }

    /**
     * Rows whose session type is not SESSION_TYPE_PUBLIC_GROUP_CHAT match no case of the switch
     * and are left out of the result. On an exception the list holds the entries built before it.
     */
    public ArrayList<MoChatMsgSeq> loadAllMsgSeqData()
    {
        Log.d("db_thread", "50thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        ArrayList<MoChatMsgSeq> res = new ArrayList<MoChatMsgSeq>();

        synchronized (DBOnymousHelper.gLock)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_MSG_SEQ_DATA, null, null, null, null, null, null, null);
                while (cursor.moveToNext())
                {
                    int primaryId = cursor.getInt(cursor.getColumnIndex(MSG_SEQ_DATA_PRIMARY_KEY));
                    TSessionType sessionType = TSessionType.parseInt(cursor.getInt(cursor.getColumnIndex(SESSION_TYPE)));
                    long endSeq = cursor.getLong(cursor.getColumnIndex(MSG_SEQ));
                    // The end of the range comes from msg_seq and the start from msg_start_seq;
                    // both are passed to MoChatMsgSeq in start, end order below.
                    long startSeq = cursor.getLong(cursor.getColumnIndex(MSG_LOCAL_START_SEQ));

                    switch (sessionType)
                    {
                        case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                        {
                            // Read as int only inside the public-group case, since only that
                            // session type is known to store a group id here.
                            int sessionId = cursor.getInt(cursor.getColumnIndex(SESSION_ID));
                            MsgOwnerPublicGroup msgOwnerPublicGroup = new MsgOwnerPublicGroup(sessionId, 0);

                            res.add(new MoChatMsgSeq(msgOwnerPublicGroup, startSeq, endSeq));

                            break;
                        }
                    }
                }

            }
            catch (Exception e)
            {
                MoLog.e(TAG, "loadAllMsgSeqData " + e.toString());
            }
            finally
            {

                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return res;
        }
    }

    /**
     * Maps getEndSeq() to seq and getStartSeq() to start_seq, so the stored msg_seq is the end of
     * the range.
     */
    public void insertOrUpdate(int pPublicGroupId, MoChatMsgSeq msgSeq) throws IOException{
        Log.d("db_thread", "51thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        MsgUpdateInfo msgUpdateInfo = new MsgUpdateInfo.Builder()
                .group_id(pPublicGroupId)
                .seq(msgSeq.getEndSeq())
                .start_seq(msgSeq.getStartSeq())
                .build();
        insertOrUpdate(msgUpdateInfo);
    }

    private void insertOrUpdate(MsgUpdateInfo MsgUpdateInfo) throws IOException{
        Log.d("db_thread", "52thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        ArrayList<MsgUpdateInfo> msgSeqList = new ArrayList<MsgUpdateInfo>();
        msgSeqList.add(MsgUpdateInfo);

        insertOrUpdate(msgSeqList);
    }

    /**
     * Each item is a separate statement with no transaction. Null items and items without group_id
     * are skipped. The session type is fixed to public group chat whatever the item holds.
     */
    private void insertOrUpdate(ArrayList<MsgUpdateInfo> pMsgUpdateInfoList) throws IOException{
        Log.d("db_thread", "53thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getWritableDatabase();
                for (MsgUpdateInfo MsgUpdateInfo : pMsgUpdateInfoList)
                {
                    if(MsgUpdateInfo != null && MsgUpdateInfo.group_id != null)
                    {
                        int serviceType = TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT.getIntValue();
                        // Group 7 gives "service_type=<public group int> AND session_id=7", and
                        // the same text serves as the update's WHERE clause.
                        String selection = SESSION_TYPE + "=" + serviceType + " AND " +
                                SESSION_ID + "=" + MsgUpdateInfo.group_id;
                        cursor = db.query(TABLE_NAME_MSG_SEQ_DATA, null, selection, null, null, null, null);

                        // A first row means the session is stored. The update then rewrites every
                        // row matching the selection, so duplicate rows for one group all get the
                        // new values.
                        if (cursor != null && cursor.moveToNext())
                        {
                            ContentValues contentValuesItem = new ContentValues();
                            contentValuesItem.put(SESSION_TYPE, TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT.getIntValue());
                            contentValuesItem.put(SESSION_ID, MsgUpdateInfo.group_id);
                            // Only non-null fields are written, so an update keeps the old value
                            // of a missing field. A row with seq 100 and start 50, updated with
                            // seq 120 and a null start_seq, becomes seq 120, start 50.
                            if(MsgUpdateInfo.seq != null)
                            {
                                contentValuesItem.put(MSG_SEQ, MsgUpdateInfo.seq);
                            }
                            if(MsgUpdateInfo.start_seq != null)
                            {
                                contentValuesItem.put(MSG_LOCAL_START_SEQ, MsgUpdateInfo.start_seq);
                            }
                            db.update(TABLE_NAME_MSG_SEQ_DATA, contentValuesItem, selection, null);

                        }
                        else
                        {
                            ContentValues contentValuesItem = new ContentValues();
                            contentValuesItem.put(SESSION_TYPE, TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT.getIntValue());
                            contentValuesItem.put(SESSION_ID, MsgUpdateInfo.group_id);
                            if(MsgUpdateInfo.seq != null)
                            {
                                contentValuesItem.put(MSG_SEQ, MsgUpdateInfo.seq);
                            }
                            if(MsgUpdateInfo.start_seq != null)
                            {
                                contentValuesItem.put(MSG_LOCAL_START_SEQ, MsgUpdateInfo.start_seq);
                            }
                            // primary_id is left out, so SQLite picks the next rowid.
                            db.insert(TABLE_NAME_MSG_SEQ_DATA, null, contentValuesItem);
                        }

                    }
                }
            }
            catch (Exception e)
            {
                // Failures inside the try are logged, not rethrown, so callers do not see an
                // IOException raised there.
                MoLog.e(TAG, "insertOrUpdate " + e.toString());
            }
            finally
            {

                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        return DBOnymousCommonManager.getIns().mDbHelper;
    }
}
