/*
 * Keeps a local cache of public group topics in one SQLite table, where each row holds a topic id
 * and a blob. loadGroupTopics reads every row back into MoPublicGroupTopic objects, and overWrite
 * replaces the whole table with a given list. Both hold DBOnymousHelper.gLock, the lock shared
 * with the other tables of the same helper, and open and close the database within each call.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.util.MoLog;

public class DBTablePublicGroupTopicTypes implements IMoDBTable {

    /**
     * Created on the first call to getIns, but the constructor is public too, so other instances
     * can exist; all of them reach the same helper through getDBHelper.
     */
    private static DBTablePublicGroupTopicTypes _ins;
    private static final String TABLE_NAME_PUBLIC_GROUP_TOPIC_TYPES = "_publicgroup_topic_types";
    private static final String TAG = DBTablePublicGroupTopicTypes.class.getCanonicalName();

    public static final String PUBLIC_GROUP_TOPIC_ID = "public_group_topic_id";
    public static final String PUBLIC_GROUP_TOPIC_BLOB = "public_group_topic_blob";

    public static DBTablePublicGroupTopicTypes getIns() {
        synchronized (DBTablePublicGroupTopicTypes.class) {
            if (_ins == null) {
                _ins = new DBTablePublicGroupTopicTypes();
            }
        }
        return _ins;
    }

    public DBTablePublicGroupTopicTypes() {

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The topic id is an INTEGER PRIMARY KEY, so it is the rowid, and inserting a second topic
        // with the same id fails instead of adding a duplicate row.
        db.execSQL("CREATE TABLE IF NOT EXISTS _publicgroup_topic_types (" +
                PUBLIC_GROUP_TOPIC_ID + "  INTEGER PRIMARY KEY, " +
                PUBLIC_GROUP_TOPIC_BLOB + " BLOB);");
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        return DBOnymousCommonManager.getIns().mDbHelper;
    }

    public ArrayList<MoPublicGroupTopic> loadGroupTopics() {
        Log.d("db_thread", "77" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        ArrayList<MoPublicGroupTopic> groupList = new ArrayList<>();
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // On any exception the catch only logs, so the caller gets the topics collected so
                // far or an empty list, never null.
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_PUBLIC_GROUP_TOPIC_TYPES, null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    MoPublicGroupTopic topic = MoPublicGroupTopic.cursor2MoPublicGroupTopic(cursor);
                    groupList.add(topic);
                }
            } catch (Exception e) {
                MoLog.e(TAG, "loadAllCacheGroupIdArray " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        return groupList;
    }

    public void overWrite(List<MoPublicGroupTopic> idArray) {
        Log.d("db_thread", "78" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // Every row is removed before inserting, so the table ends up holding exactly the
                // given list. An empty list leaves it empty, and a null list throws only after
                // this delete, which also leaves the table empty.
                db.delete(TABLE_NAME_PUBLIC_GROUP_TOPIC_TYPES, null, null);
                for (MoPublicGroupTopic type : idArray) {
                    // insert reports a failure such as a duplicate id by returning -1 instead of
                    // throwing, so that topic is skipped and the loop goes on.
                    db.insert(TABLE_NAME_PUBLIC_GROUP_TOPIC_TYPES, null, type.toContentValues());
                }

            } catch (Exception e) {
                MoLog.e(TAG, "overWriteCacheGroupIdArray " + e.toString());
            } finally {
                getDBHelper().closeCursor(c);
                getDBHelper().closeDB(db);
            }
        }
    }

}
