/*
 * SQLite helper for the onymous database at schema version 6. A fresh install creates every table
 * in onCreate. Upgrades run as a recursive chain in which each step creates the tables of one
 * version and then calls onUpgrade for the next version up, so older databases pass through every
 * later step. All table classes in this package synchronize on gLock, and closeDB leaves the
 * connection open for reuse.
 */
package fentario.mchatcore.database.onymous;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.util.MoLog;

class DBOnymousHelper extends MoDBHelperBase {
    /**
     * The upgrade chain handles only a target of 6. Raising this value without adding a branch
     * leaves onUpgrade doing nothing for that target.
     */
    static final int DB_VERSION = 6;

    /**
     * The single lock that table reads and writes in this package synchronize on, so their
     * database work runs one call at a time.
     */
    public static final Object gLock = new Object();

    public DBOnymousHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MoLog.e("Database", "onCreate");

        DBTableMonetPeers.getIns().onCreate(db);
        DBTableYoutube.getIns().onCreate(db);

        DBTableSessions.getIns().onCreate(db);

        DBTableBlock.getIns().onCreate(db);

        DBTableGameCenter.getIns().onCreate(db);

        DBTableStoryObject.getIns().onCreate(db);
        DBTableStoryData.getIns().onCreate(db);
        DBTableStoryNet.getIns().onCreate(db);

        DBTableAddFriend.getIns().onCreate(db);
        DBTableFriendRequest.getIns().onCreate(db);

        DBTablePublicGroupRequest.getIns().onCreate(db);
        DBTablePublicGroupMainCacheData.getIns().onCreate(db);
        DBTablePublicGroupLocalData.getIns().onCreate(db);
        DBTablePublicGroupMineData.getIns().onCreate(db);
        DBTablePublicGroupMemberData.getIns().onCreate(db);
        DBTablePublicGroupTopicTypes.getIns().onCreate(db);

        DBTableMsgSeq.getIns().onCreate(db);

        DBTableSystemConfigOnymous.getIns().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: going from 2 to 6 runs this block, then the 3, 4 and 5 blocks in turn through
        // the recursive calls. Any other pair, such as 1 to 6, matches no branch and changes
        // nothing.
        if(oldVersion == 2 && newVersion == 6)
        {
          DBTableBlock.getIns().onCreate(db);
          DBTableGameCenter.getIns().onCreate(db);

          DBTableStoryObject.getIns().onCreate(db);
          DBTableStoryData.getIns().onCreate(db);
          DBTableStoryNet.getIns().onCreate(db);

          DBTableAddFriend.getIns().onCreate(db);
          DBTableFriendRequest.getIns().onCreate(db);

            // Recursion instead of fall-through keeps each version's additions in exactly one
            // branch.
            onUpgrade(db, 3, 6);
        }
        else if(oldVersion == 3 && newVersion == 6) {
            DBTablePublicGroupRequest.getIns().onCreate(db);
            DBTablePublicGroupMainCacheData.getIns().onCreate(db);
            DBTablePublicGroupLocalData.getIns().onCreate(db);
            DBTablePublicGroupMineData.getIns().onCreate(db);
            DBTablePublicGroupMemberData.getIns().onCreate(db);
            DBTablePublicGroupTopicTypes.getIns().onCreate(db);

            DBTableMsgSeq.getIns().onCreate(db);

            onUpgrade(db, 4, 6);
        } else if(oldVersion == 4 && newVersion == 6) {
            DBTableSystemConfigOnymous.getIns().onCreate(db);

            onUpgrade(db, 5, 6);
        } else if (oldVersion == 5 && newVersion == 6) {
            // MsgSeq's onCreate runs again before onUpdateAddStartSeq so the table is there for
            // that call on every path that reaches this branch. The re-creation is harmless for
            // tables whose onCreate uses IF NOT EXISTS, as DBTableAddFriend's does.
            DBTableMsgSeq.getIns().onCreate(db);
            DBTableMsgSeq.getIns().onUpdateAddStartSeq(db);
        }
    }

    @Override
    public void closeCursor(Cursor cursor) {
        if(cursor != null)
        {
            cursor.close();
        }
    }

    @Override
    public void closeDB(SQLiteDatabase db) {
    }


}
