/*
 * Stores contact records (MonetPeer2) in one SQLite table keyed by user id, with a full read, bulk
 * insert, update, upsert and delete by id. Each read or write method takes DBOnymousHelper.gLock,
 * opens a database through getDBHelper(), and closes the cursor and database in a finally block,
 * so no handle outlives a call. Rows are turned into objects by MonetPeer2.parseCursor and back
 * into column values by toContentValues, so this class only chooses which rows to touch.
 * Exceptions are logged through MoLog and swallowed, so callers get no signal that a write failed.
 * The instance is a lazily created singleton reached through getIns().
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.MoLog;

public class DBTableMonetPeers implements IMoDBTable
{
    private static final String TAG = "DBTableMonetpeers";
    /**
     * Singleton instance, created on the first getIns() call; the method's static synchronization
     * keeps two threads from each creating one.
     */
    private static DBTableMonetPeers _ins;

    /**
     * user_id is the INTEGER PRIMARY KEY, so SQLite makes it the rowid alias and no two rows can
     * share it; update, insertOrUpdate and delete all find rows by this column.
     */
    public static final String MONET_PEER_USER_ID = "user_id";
    public static final String MONET_PEER_NAME = "_name";
    public static final String MONET_PEER_REMARK_NAME = "remark_name";
    public static final String MONET_PEER_GENDER = "_gender";
    private static final String MONET_PEER_FRIEND_SHIP_OLD = "_friend_ship";
    private static final String MONET_PEER_COUNTRY_ID_OLD = "_country_id";
    private static final String MONET_PEER_PICTRUE_COUNT_OLD = "pic_count";
    private static final String MONET_PEER_CAPS_OLD = "caps";
    private static final String MONET_PEER_BLOCK_STATUS_OLD = "_blockstatus";
    private static final String MONET_PEER_TIMESTAMP_OLD = "_ts";
    public static final String MONET_PEER_AVATAR = "_avatar";
    private static final String MONET_PEER_FULL_AVATAR_OLD = "_full_avatar";
    public static final String MONET_PEER_TAG_LINE = "_tag_line";
    private static final String MONET_PEER_EMAIL_OLD = "_email";
    public static final String MONET_PEER_PHONE_NUMBER = "_phone_number";
    public static final String MONET_PEER_RAW_NUMBER = "_raw_number";
    public static final String MONET_PEER_LOCAL_DELETE = "_local_delete";

    public static final String MONET_PEER_BLOB = "_blob";
    /**
     * Private so that callers go through getIns() and share the one instance.
     */
    private DBTableMonetPeers(){}

    static final String TABLE_NAME_MONET_PEERS = "_monet_peers";








    /**
     * IF NOT EXISTS means running this against a database that already has the table does nothing,
     * so the columns are not changed. The _ts column gets the text '0' when an insert leaves it
     * out.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME_MONET_PEERS+" ("
                +MONET_PEER_USER_ID+" INTEGER PRIMARY KEY, "
                +MONET_PEER_NAME+" TEXT, "
                +MONET_PEER_REMARK_NAME+" TEXT, "
                +MONET_PEER_GENDER+" INTEGER, "
                +MONET_PEER_FRIEND_SHIP_OLD+" INTEGER, "
                +MONET_PEER_COUNTRY_ID_OLD+" TEXT, "
                +MONET_PEER_PICTRUE_COUNT_OLD+" INTEGER, "
                +MONET_PEER_TIMESTAMP_OLD +" TEXT DEFAULT '0', "
                +MONET_PEER_AVATAR+ " TEXT, "
                +MONET_PEER_FULL_AVATAR_OLD+ " TEXT, "
                +MONET_PEER_TAG_LINE+ " TEXT, "
                +MONET_PEER_CAPS_OLD+" INTEGER, "
                +MONET_PEER_EMAIL_OLD+" TEXT,"
                +MONET_PEER_PHONE_NUMBER+" TEXT,"
                +MONET_PEER_RAW_NUMBER+" TEXT,"
                +MONET_PEER_LOCAL_DELETE+" INTEGER,"
                +MONET_PEER_BLOCK_STATUS_OLD +" INTEGER,"
                +MONET_PEER_BLOB+" BLOB"
                +");";

        db.execSQL(sql);

    }

    /**
     * Reads every row with no ORDER BY, so the list order is whatever SQLite returns. An empty
     * table gives an empty list. If opening, querying or parsing throws, the list holds the rows
     * parsed before the failure.
     */
    public ArrayList<MonetPeer2> getAllMonetPeers()
    {
        Log.d("db_thread", "42thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        // The same lock is taken by DBTableMsgSeq, so calls on the peer and sequence tables never
        // run at the same time from different threads.
        synchronized (DBOnymousHelper.gLock)
        {
            ArrayList<MonetPeer2> res = new ArrayList<MonetPeer2>();

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getReadableDatabase();

                String sql = "SELECT * FROM " + TABLE_NAME_MONET_PEERS +";";

                cursor = db.rawQuery(sql, null);
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        // A throw from parseCursor ends the loop; the catch below logs it and res
                        // is still returned.
                        MonetPeer2 monetPeer = MonetPeer2.parseCursor(cursor);
                        res.add(monetPeer);
                    }
                }

            }
            catch (Exception e)
            {
                MoLog.e(TAG, "getAllMonetPeers:" + e.toString());
            }
            finally
            {
                // Runs on both success and failure, so the cursor and database are released even
                // when the query throws.
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return res;
        }
    }


    /**
     * Inserts each peer as its own statement, with no transaction. SQLiteDatabase.insert reports a
     * constraint failure by returning -1 rather than throwing. So a peer whose user_id is already
     * stored is skipped and the old row is kept. An exception stops the loop, but rows already
     * inserted stay.
     */
    public void insert(List<MonetPeer2> pConts)
    {
        Log.d("db_thread", "43thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock)
        {
            // Null or empty input returns before any database is opened.
            if (pConts == null || pConts.size() == 0)
            {
                return;
            }

           SQLiteDatabase db = null;

            try
            {
                db = getDBHelper().getWritableDatabase();

                for (MonetPeer2 monetPeer : pConts)
                {
                    db.insert(TABLE_NAME_MONET_PEERS, null,
                              monetPeer.toContentValues());
                }

            }
            catch (Exception e)
            {
                MoLog.e(TAG, "insert:" + e.toString());
            }
            finally
            {

                getDBHelper().closeDB(db);
            }

        }
    }

    /**
     * Wraps one peer in a list and uses the list overload, which takes the lock itself.
     */
    public void update(MonetPeer2 pcont)
    {
        Log.d("db_thread", "44thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        List<MonetPeer2> moContList = new ArrayList<MonetPeer2>();
        moContList.add(pcont);

        update(moContList);
    }

    /**
     * Updates by user_id only. A peer with no stored row changes nothing and is not inserted,
     * which is the difference from insertOrUpdate. There is no transaction, so a failure partway
     * leaves earlier updates applied.
     */
    public void update(List<MonetPeer2> pConts)
    {
        Log.d("db_thread", "45thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock)
        {
            if (pConts == null || pConts.size() == 0)
            {
                return;
            }

            SQLiteDatabase db = null ;

            try
            {
                db = getDBHelper().getWritableDatabase();
                for (MonetPeer2 monetPeer : pConts)
                {
                    // The id is concatenated into the WHERE text; getMonetId() 1001 gives
                    // "user_id=1001".
                    String selection = MONET_PEER_USER_ID+"="+monetPeer.getMonetId();
                    db.update(TABLE_NAME_MONET_PEERS, monetPeer.toContentValues(), selection, null);
                }
            }
            catch (Exception e)
            {
                MoLog.e(TAG, "update:" + e.toString());
            }
            finally
            {
                getDBHelper().closeDB(db);
            }

        }
    }



    /**
     * Upserts the whole list in one transaction: for each peer, a SELECT by user_id decides
     * between update and insert. Since reads inside the transaction see its own writes, a list
     * holding id 1001 twice inserts on the first pass and updates on the second. Any exception
     * skips setTransactionSuccessful, so endTransaction rolls back every peer in the list.
     */
    public void insertOrUpdate(final List<MonetPeer2> pConts)
    {
        Log.d("db_thread", "46thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock)
        {
            if (pConts == null || pConts.size() == 0)
            {
                return;
            }

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getWritableDatabase();
                db.beginTransaction();

                for (MonetPeer2 pcont : pConts)
                {
                    String sql = "SELECT * FROM "+TABLE_NAME_MONET_PEERS+" WHERE "
                            +MONET_PEER_USER_ID+"="+pcont.getMonetId()+";";
                    cursor = db.rawQuery(sql, null);

                    if (cursor != null && cursor.getCount()>0)
                    {
                        db.update(TABLE_NAME_MONET_PEERS, pcont.toContentValues(),
                                MONET_PEER_USER_ID+"="+pcont.getMonetId(), null);
                    }
                    else
                    {
                        db.insert(TABLE_NAME_MONET_PEERS, null, pcont.toContentValues());
                    }
                    // Closed and nulled on every pass, so each SELECT's cursor is released before
                    // the next one opens, and finally does not close the same cursor twice.
                    getDBHelper().closeCursor(cursor);
                    cursor = null;
                }
                // Only reached when the loop finishes; endTransaction in finally then commits
                // instead of rolling back.
                db.setTransactionSuccessful();

            }
            catch (Exception e)
            {

                MoLog.e(TAG, "insertOrUpdate" + e.toString());
                e.printStackTrace();
            }
            finally
            {
                // db stays null when getWritableDatabase throws; then beginTransaction never ran,
                // so there is no transaction to end.
                if (db != null)
                {
                    db.endTransaction();
                }

                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }

    }


    /**
     * Deletes each id with its own statement and no transaction; an id with no row removes
     * nothing. A null element throws on intValue(), the catch logs it, and the ids before it stay
     * deleted.
     */
    public void delete(List<Integer> pIds)
    {
        Log.d("db_thread", "47thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock)
        {
            if (pIds == null || pIds.size() == 0)
            {
                return;
            }

            SQLiteDatabase db = null;

            try
            {
                db = getDBHelper().getWritableDatabase();

                for (Integer uid : pIds)
                {
                    String selection = MONET_PEER_USER_ID+"="+uid.intValue();
                    db.delete(TABLE_NAME_MONET_PEERS, selection, null);
                }

            }
            catch (Exception e)
            {
                MoLog.e(TAG, "delete:"+e.toString());
            }
            finally
            {

                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * A null WHERE clause makes SQLite delete every row of the table.
     */
    private void deleteAll()
    {
        Log.d("db_thread", "48thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock)
        {
            SQLiteDatabase db = null;
            try
            {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_MONET_PEERS, null, null);
            }
            catch (Exception e)
            {
                MoLog.e(TAG, "deleteAll: " + e.toString());
            }
            finally
            {

                getDBHelper().closeDB(db);
            }
        }
    }

    public static synchronized DBTableMonetPeers getIns()
    {
        if (_ins == null)
        {
            _ins = new DBTableMonetPeers();
        }

        return _ins;
    }

    /**
     * Looked up on every call rather than cached, so the table always works on the helper held by
     * DBOnymousCommonManager at that moment.
     */
    @Override
    public MoDBHelperBase getDBHelper()
    {
        return DBOnymousCommonManager.getIns().mDbHelper;
    }
}
