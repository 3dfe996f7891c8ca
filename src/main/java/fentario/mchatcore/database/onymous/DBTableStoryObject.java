/*
 * Stores story feed entries in a single SQLite table, one row per story, with each story's likes
 * and comments kept inside its row. A lazily created singleton gets its helper from the shared
 * onymous manager. Every query or write runs inside a block synchronized on DBOnymousHelper.gLock,
 * opens the database, does its work and closes the cursor and database in finally. Rows are
 * decoded with StoryObject.cursor2StoryObject and encoded with StoryObject.toContentValues, so
 * changing one like or comment means reading, editing and rewriting the whole row. Exceptions are
 * logged and swallowed, so a failure shows up only as an unchanged table or an empty list.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

/**
 * Holds no per-instance data; all state lives in the table, and the shared lock serializes the
 * methods that touch it.
 */
public class DBTableStoryObject implements IMoDBTable {

    /**
     * Created on the first getIns call and reused for every later call.
     */
    private static DBTableStoryObject _ins;

    /**
     * Synchronized so two threads calling at the same moment cannot each see null and build
     * separate instances.
     */
    public static synchronized DBTableStoryObject getIns() {
        if (_ins == null)
            _ins = new DBTableStoryObject();
        return _ins;
    }

    /**
     * Private so the only way to obtain the table object is getIns.
     */
    private DBTableStoryObject()
    {

    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // Each method fetches the helper again through this call and closes the database it opens,
        // so no connection is held between operations.
        return DBOnymousCommonManager.getIns().mDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS makes a repeated onCreate call leave an existing table and its rows
        // untouched. The column names here must match the constants at the bottom of the class,
        // which the queries use.
        String sqlString = "CREATE TABLE IF NOT EXISTS _story (" +
                "primary_id  INTEGER PRIMARY KEY, local_id INTEGER, activity_id TEXT, item_timestamp TEXT, " +
                "time INTEGER, user_id INTEGER, user_name TEXT, user_avatar TEXT, is_liked INTEGER, " +
                "total_comments_counter INTEGER, total_likes_counter INTEGER, " +
                "content_object BLOB, like_list_it TEXT, likes_data BLOB, comment_list_it TEXT, " +
                "comments_data BLOB, is_readed INTEGER, privacy_setting BLOB);";
        db.execSQL(sqlString);

    }

    public void addOrUpdateStoryObjectByLocalId(StoryObject storyObject)
    {
        Log.d("db_thread", "102"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        // All methods lock the same object, so a read here cannot interleave with a rewrite of the
        // same row from another thread.
        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Despite the method name, rows are matched by activity id through a bound argument,
            // not by local id.
            String arg = STORY_ACTIVITY_ID + "=?";
            String[] argValues = new String[]{String.valueOf(storyObject.mActivityId)};
            try {
                db = getDBHelper().getWritableDatabase();
                // Only whether a row exists matters here; its contents are not read before the
                // update overwrites them.
                cursor = db.query(TABLE_NAME_APP, null, arg, argValues, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    db.update(TABLE_NAME_APP, StoryObject.toContentValues(storyObject), arg, argValues);
                } else {
                    // insert returns -1 when the row could not be written, in which case
                    // mDBPrimaryKey is left as it was.
                    long _rowid = db.insert(TABLE_NAME_APP, null, StoryObject.toContentValues(storyObject));
                    if (_rowid != -1) {
                        // The existence-check cursor is closed before the variable is reused,
                        // otherwise it would stay open because finally only sees the second
                        // cursor.
                        getDBHelper().closeCursor(cursor);
                        // In SQLite an INTEGER PRIMARY KEY column is an alias of ROWID, so this
                        // lookup returns the new row's primary_id, which is stored back into the
                        // caller's object.
                        cursor = db.rawQuery("SELECT " + STORY_PRIMARY_KEY +" FROM " + TABLE_NAME_APP + " WHERE ROWID=" + _rowid + ";", null);
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                storyObject.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex(STORY_PRIMARY_KEY));
                            }

                        }
                    }
                }

            } catch (Exception e) {
                MoLog.e(TAG, "addOrUpdateStoryObjectByLocalId " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public void removeStoryObjectByLocalId(StoryObject storyObject)
    {
        Log.d("db_thread", "103"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // The local id is concatenated into the clause rather than bound; every row with
                // that local id is deleted, and none if no row matches.
                String whereClause = STORY_LOCAL_ID+"="+storyObject.mLocalId;
                db.delete(TABLE_NAME_APP, whereClause , null);
            } catch (Exception e) {
                MoLog.e(TAG, "removeStoryObjectByLocalId " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    public void addOrUpdateStoryCommentByActivityId(String mActivityId, StoryCommentObject storyCommentObject)
    {
        Log.d("db_thread", "104"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            String arg = STORY_ACTIVITY_ID + "=?";
            String[] argValues = new String[]{String.valueOf(mActivityId)};

            MoLog.d(TAG, "addOrUpdateStoryCommentByActivityId mActivityId = "+ mActivityId
                    + "; storyCommentObject.mLocalId = " + storyCommentObject.mLocalId);

            try {

                db = getDBHelper().getWritableDatabase();

                cursor = db.query(TABLE_NAME_APP, null, arg, argValues, null, null, null);

                // Only the first row with this activity id is read and rewritten; if no row
                // exists, the comment is not stored anywhere.
                if (cursor != null && cursor.moveToNext()) {
                    StoryObject storyObject = StoryObject.cursor2StoryObject(cursor);

                    boolean isHasOldSame = false;

                    // The first existing comment with the same local id is replaced in place,
                    // keeping its position. For example, comments with local ids [7, 5] and an
                    // incoming 5 give [7, new 5].
                    for(int i = 0; i < storyObject.mComments.size(); i++){
                        StoryCommentObject storyCommentObjectTemp = storyObject.mComments.get(i);
                        if(storyCommentObjectTemp.mLocalId == storyCommentObject.mLocalId){
                            storyObject.mComments.set(i, storyCommentObject);
                            isHasOldSame = true;
                            break;
                        }
                    }

                    MoLog.d(TAG, "addOrUpdateStoryCommentByActivityId isHasOldSame = "+isHasOldSame);

                    if(!isHasOldSame) {
                        // A comment with no match is put at index 0, so the newest additions sit
                        // at the front of the stored list.
                        storyObject.mComments.add(0, storyCommentObject);
                    }

                    // The whole row is rewritten, including likes and counters, from the decoded
                    // object.
                    db.update(TABLE_NAME_APP, StoryObject.toContentValues(storyObject), arg, argValues);
                }

            } catch (Exception e) {
                MoLog.e(TAG, "addOrUpdateStoryCommentByActivityId " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public void deleteStoryCommentByActivityId(StoryCommentObject storyCommentObject)
    {
        Log.d("db_thread", "105"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            String arg = STORY_ACTIVITY_ID + "=?";
            String[] argValues = new String[]{String.valueOf(storyCommentObject.mActivityId)};

            MoLog.d(TAG, "deleteStoryCommentByActivityId mActivityId = "+ storyCommentObject.mActivityId
                    + "; storyCommentObject.mLocalId = " + storyCommentObject.mLocalId);

            try {

                db = getDBHelper().getWritableDatabase();

                cursor = db.query(TABLE_NAME_APP, null, arg, argValues, null, null, null);

                if (cursor != null && cursor.moveToNext()) {
                    StoryObject storyObject = StoryObject.cursor2StoryObject(cursor);

                    boolean isHasOldSame = false;

                    for(int i = 0; i < storyObject.mComments.size(); i++){
                        StoryCommentObject storyCommentObjectTemp = storyObject.mComments.get(i);
                        // A comment matches either by local id or by a non-empty server comment
                        // id. The emptiness check keeps two comments that both lack a comment id
                        // from matching on that field alone.
                        if(storyCommentObjectTemp.mLocalId == storyCommentObject.mLocalId
                                || (!Util.isNullOrEmpty(storyCommentObjectTemp.mCommentId)
                                &&
                                storyCommentObjectTemp.mCommentId.equals(storyCommentObject.mCommentId))){
                            // Only the first match is removed, because the loop breaks straight
                            // after.
                            storyObject.mComments.remove(storyCommentObjectTemp);
                            isHasOldSame = true;
                            break;
                        }
                    }

                    MoLog.d(TAG, "deleteStoryCommentByActivityId isHasOldSame = "+isHasOldSame);

                    // Runs even when nothing matched, rewriting the row with its decoded contents
                    // unchanged.
                    db.update(TABLE_NAME_APP, StoryObject.toContentValues(storyObject), arg, argValues);
                }

            } catch (Exception e) {
                MoLog.e(TAG, "deleteStoryCommentByActivityId " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public void addOrUpdateStoryLikeByActivityId(String mActivityId, StoryCommentObject storyCommentObject)
    {
        Log.d("db_thread", "106"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            String arg = STORY_ACTIVITY_ID + "=?";
            String[] argValues = new String[]{String.valueOf(mActivityId)};

            MoLog.d(TAG, "addOrUpdateStoryLikeByActivityId mActivityId = "+ mActivityId
                    + "; storyCommentObject.mLocalId = " + storyCommentObject.mLocalId);

            try {

                db = getDBHelper().getWritableDatabase();

                cursor = db.query(TABLE_NAME_APP, null, arg, argValues, null, null, null);

                if(cursor != null && cursor.moveToNext()){
                    StoryObject storyObject = StoryObject.cursor2StoryObject(cursor);

                    boolean isHasOldSame = false;

                    for(int i = 0; i < storyObject.mLikes.size(); i++){
                        StoryCommentObject storyCommentObjectTemp = storyObject.mLikes.get(i);
                        // Likes are matched by local id when adding, which differs from the
                        // user-id match used when deleting a like.
                        if(storyCommentObjectTemp.mLocalId == storyCommentObject.mLocalId){
                            storyObject.mLikes.set(i, storyCommentObject);
                            isHasOldSame = true;
                            break;
                        }
                    }

                    MoLog.d(TAG, "addOrUpdateStoryLikeByActivityId isHasOldSame = "+isHasOldSame);

                    if(!isHasOldSame){
                        // A new like is placed at the front, mirroring how comments are added.
                        storyObject.mLikes.add(0, storyCommentObject);
                    }

                    db.update(TABLE_NAME_APP, StoryObject.toContentValues(storyObject), arg, argValues);
                }

            } catch (Exception e) {
                MoLog.e(TAG, "addOrUpdateStoryLikeByActivityId " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public void deleteStoryLikeByActivityId(StoryCommentObject storyCommentObject)
    {
        Log.d("db_thread", "107"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            String arg = STORY_ACTIVITY_ID + "=?";
            String[] argValues = new String[]{String.valueOf(storyCommentObject.mActivityId)};

            MoLog.d(TAG, "deleteStoryLikeByActivityId mActivityId = "+ storyCommentObject.mActivityId
                    + "; storyCommentObject.mLocalId = " + storyCommentObject.mLocalId);

            try {

                db = getDBHelper().getWritableDatabase();

                cursor = db.query(TABLE_NAME_APP, null, arg, argValues, null, null, null);

                if(cursor != null && cursor.moveToNext()){
                    StoryObject storyObject = StoryObject.cursor2StoryObject(cursor);

                    boolean isHasOldSame = false;

                    for(int i = 0; i < storyObject.mLikes.size(); i++){
                        StoryCommentObject storyCommentObjectTemp = storyObject.mLikes.get(i);
                        // The first like whose user id equals the given one is removed. This lets
                        // a like be withdrawn by user even when its local id differs from the
                        // stored copy.
                        if(storyCommentObjectTemp.mUserId == storyCommentObject.mUserId){
                            storyObject.mLikes.remove(storyCommentObjectTemp);
                            isHasOldSame = true;
                            break;
                        }
                    }

                    MoLog.d(TAG, "deleteStoryLikeByActivityId isHasOldSame = "+isHasOldSame);

                    // As with comments, the row is rewritten whether or not a like was found.
                    db.update(TABLE_NAME_APP, StoryObject.toContentValues(storyObject), arg, argValues);
                }

            } catch (Exception e) {
                MoLog.e(TAG, "deleteStoryLikeByActivityId " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public void setAllStoriesAsReaded()
    {
        Log.d("db_thread", "108" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            // The unread status value is concatenated into the clause, so only rows stored with
            // exactly that integer are selected.
            String arg = STORY_IS_READ + "=" + StoryObject.TReadStatus.ENotRead.getIntValue();
            try {

                db = getDBHelper().getWritableDatabase();

                cursor = db.query(TABLE_NAME_APP, null, arg, null, null, null, null);
                if (cursor != null) {
                    // Each unread row is decoded, marked read and written back by primary key
                    // while the selecting cursor is still being walked.
                    while (cursor.moveToNext()) {
                        StoryObject storyObject = StoryObject.cursor2StoryObject(cursor);

                        storyObject.mReadStatus = StoryObject.TReadStatus.EReaded;

                        // Rows are updated by primary key, so a decoded object must carry the key
                        // read from its row.
                        String whereClause = STORY_PRIMARY_KEY + "=" + storyObject.mDBPrimaryKey;

                        db.update(TABLE_NAME_APP, StoryObject.toContentValues(storyObject), whereClause, null);
                    }
                }

            } catch (Exception e) {
                MoLog.e(TAG, "setAllStoriesAsReaded " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public ArrayList<StoryObject> getUnreadStories()
    {
        Log.d("db_thread", "110" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        ArrayList<StoryObject> storyObjectArray = new ArrayList<StoryObject>();

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            // The current user's own stories are excluded by comparing against Configs.GetUserId
            // at call time, so unread stories posted by that user are never returned.
            String arg = STORY_IS_READ + "=" + StoryObject.TReadStatus.ENotRead.getIntValue()+ " AND "
                    +STORY_USER_ID + "<>" + Configs.GetUserId();
            try {

                // A readable database is enough because nothing is written.
                db = getDBHelper().getReadableDatabase();

                // No ORDER BY is given, so the list comes back in whatever order SQLite returns
                // the rows.
                cursor = db.query(TABLE_NAME_APP, null, arg, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        StoryObject storyObject = StoryObject.cursor2StoryObject(cursor);

                        storyObjectArray.add(storyObject);
                    }
                }

            } catch (Exception e) {
                MoLog.e(TAG, "getUnreadStories " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }

        // Empty if no row matches or if the query threw.
        return storyObjectArray;
    }

    public List<StoryObject> overwriteRealStoryObjectArray(List<StoryObject> updatedStoryObjectArray, int maxStoryObjectNumberToKeep)
    {
        Log.d("db_thread", "111" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            ArrayList<StoryObject> storyObjectArrayTemp = new ArrayList<StoryObject>();

            try {

                db = getDBHelper().getWritableDatabase();

                // With an empty input list the table is left as it was and an empty list is
                // returned; otherwise every stored story is deleted before the new ones go in.
                if (updatedStoryObjectArray.size() > 0) {
                    db.delete(TABLE_NAME, null, null);

                    // The temporary list is still empty here, so number equals
                    // maxStoryObjectNumberToKeep. For example, a limit of 3 and an input of 5
                    // stories inserts indexes 0 to 2 and stops at 3.
                    int number = maxStoryObjectNumberToKeep - storyObjectArrayTemp.size();
                    for(int i = 0; i < updatedStoryObjectArray.size(); i++) {
                        StoryObject storyObject = updatedStoryObjectArray.get(i);
                        // The input is not sorted here, so the first stories in the caller's order
                        // are the ones kept.
                        if(i >= number){
                            break;
                        }

                        long _rowid = db.insert(TABLE_NAME, null, StoryObject.toContentValues(storyObject));
                        if (_rowid != -1) {
                            // Reads back the key of the row just inserted and copies it into the
                            // caller's own object. The cursor is then closed and nulled so the
                            // next iteration and the finally block do not close it twice.
                            cursor = db.rawQuery("SELECT " + STORY_PRIMARY_KEY + " FROM " + TABLE_NAME + " WHERE ROWID=" + _rowid + ";", null);
                            if (cursor != null) {
                                if (cursor.moveToNext()) {
                                    storyObject.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex(STORY_PRIMARY_KEY));
                                }
                                getDBHelper().closeCursor(cursor);
                                cursor = null;
                            }
                        }

                        // Added even when insert returned -1, so the returned list can hold
                        // objects whose key was not set by this call.
                        storyObjectArrayTemp.add(storyObject);
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "overwriteRealStoryObjectArray " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }

            // Returned from inside the lock, so the caller receives exactly the objects written,
            // in insert order.
            return storyObjectArrayTemp;
        }
    }

    public void addNewRealStoryObjectArray(List<StoryObject> newAddedStoryObjectArray, int maxStoryObjectNumberToKeep)
    {
        Log.d("db_thread", "112" + "thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        // Reads the stored stories under the lock, then releases it; the merge and sort below run
        // unlocked before the write phase takes the lock again.
        ArrayList<StoryObject> storyObjectArrayTemp = loadRealStoryData();

        // Stored rows and new objects are merged without removing duplicates, so a story passed in
        // again that already has a row appears twice in the list.
        storyObjectArrayTemp.addAll(newAddedStoryObjectArray);

        // After sorting, the index of each entry is its rank by time, newest first, which the
        // limit check below relies on.
        sortStoryObjectArray(storyObjectArrayTemp);

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {

                db = getDBHelper().getWritableDatabase();

                for(int i = 0; i < storyObjectArrayTemp.size(); i++) {

                    StoryObject storyObject = storyObjectArrayTemp.get(i);

                    // Stories past the limit are dropped from the table
                    if(i >= maxStoryObjectNumberToKeep){
                        // Only entries with a positive key have a row to delete. A new entry past
                        // the limit is simply skipped, so it is never written. For example, with 4
                        // stored, 2 new and a limit of 5, the oldest of the 6 is dropped and
                        // deleted only if it came from the table.
                        if(storyObject.mDBPrimaryKey > 0){
                            db.delete(TABLE_NAME, STORY_PRIMARY_KEY+"="+storyObject.mDBPrimaryKey , null);
                        }
                        continue;
                    }

                    // A non-negative key is treated as an existing row and updated in place; a
                    // negative key means the story has no row yet and is inserted.
                    if(storyObject.mDBPrimaryKey >= 0)
                    {
                        db.update(TABLE_NAME, StoryObject.toContentValues(storyObject), STORY_PRIMARY_KEY +"="+ storyObject.mDBPrimaryKey, null);
                    }
                    else {

                        long _rowid = db.insert(TABLE_NAME, null, StoryObject.toContentValues(storyObject));
                        if (_rowid != -1) {
                            cursor = db.rawQuery("SELECT " + STORY_PRIMARY_KEY + " FROM " + TABLE_NAME + " WHERE ROWID=" + _rowid + ";", null);
                            if (cursor != null) {
                                if (cursor.moveToNext()) {
                                    // The new row's key is written back into the object so later
                                    // calls can update or delete it by primary key.
                                    storyObject.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex(STORY_PRIMARY_KEY));
                                }
                                getDBHelper().closeCursor(cursor);
                                cursor = null;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                MoLog.e(TAG, "addNewRealStoryObjectArray " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public ArrayList<StoryObject> loadRealStoryData()
    {
        Log.d("db_thread", "113"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        ArrayList<StoryObject> storyObjectArray = new ArrayList<StoryObject>();

        synchronized (DBOnymousHelper.gLock) {
            String TABLE_NAME_APP = TABLE_NAME_STORY;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {

                db = getDBHelper().getReadableDatabase();

                cursor = db.query(TABLE_NAME_APP,	null,null, null, null, null,
                        STORY_TIME + " DESC", null);
                if (cursor != null) {
                    while (cursor.moveToNext())
                        storyObjectArray.add(StoryObject.cursor2StoryObject(cursor));
                }

            } catch (Exception e) {
                MoLog.e(TAG, "loadRealStoryData " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }

        // Empty if the table has no rows or the query threw.
        return storyObjectArray;
    }

    /**
     * Sorts the list in place; the caller's list is reordered rather than copied.
     */
    private void sortStoryObjectArray(ArrayList<StoryObject> storyObjectArray){
        Log.d("db_thread", "114"+"thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        // Newest first
        Collections.sort(storyObjectArray, new Comparator<StoryObject>()
        {
            public int compare(StoryObject msg1, StoryObject msg2)
            {
                // Equal times return 0, and Collections.sort is stable, so stories with the same
                // time keep their merged order.
                if (msg1.mTime == msg2.mTime)
                {
                    return 0;
                }
                else
                {
                    if (msg1.mTime < msg2.mTime)
                    {
                        // Returning 1 when the first time is smaller puts larger times first. For
                        // example, times 100, 300 and 200 sort to 300, 200, 100.
                        return 1;
                    }
                    return -1;
                }
            }
        });
    }

    private static final String TAG = "DBTableStoryObject";
    /**
     * Package-private, so other classes in this package can refer to the table by name.
     */
    static final String TABLE_NAME_STORY = "_story";

    /**
     * The queries build their clauses from these constants, so renaming one without also changing
     * the CREATE TABLE statement would make those queries fail.
     */
    public static final String STORY_PRIMARY_KEY = "primary_id";
    public static final String STORY_LOCAL_ID = "local_id";
    public static final String STORY_USER_ID = "user_id";
    public static final String STORY_NAME = "user_name";
    public static final String STORY_AVATAR = "user_avatar";
    public static final String STORY_IS_LIKED = "is_liked";
    public static final String STORY_CONTENT_OBJECT = "content_object";
    public static final String STORY_TOTAL_COMMENTS_COUNTER = "total_comments_counter";
    public static final String STORY_TOTAL_LIKES_COUNTER = "total_likes_counter";
    public static final String STORY_LIKES_DATA = "likes_data";
    public static final String STORY_LIKE_LIST_IT = "like_list_it";
    public static final String STORY_COMMENTS_DATA = "comments_data";
    public static final String STORY_COMMENT_LIST_IT = "comment_list_it";
    public static final String STORY_ACTIVITY_ID = "activity_id";
    public static final String STORY_ITEM_TIMESTAMP = "item_timestamp";
    /**
     * Used as the ordering column when loading stories.
     */
    public static final String STORY_TIME = "time";
    /**
     * Compared with TReadStatus integer values when selecting or marking unread stories.
     */
    public static final String STORY_IS_READ = "is_readed";
    public static final String STORY_PRIVACY_SETTING = "privacy_setting";

}
