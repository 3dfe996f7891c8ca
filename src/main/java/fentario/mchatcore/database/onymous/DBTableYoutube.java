/*
 * Keeps a bounded history of YouTube videos in a SQLite table and pages through it newest first.
 * Saving a video removes any row with the same URL, inserts it as a new row and then deletes rows
 * beyond a fixed cap; deleting removes by URL. Reading pages backwards by the autoincrement local
 * id, so a caller passes the smallest id of the previous page to get the next one. All methods
 * hold DBOnymousHelper.gLock and open and close the database through the helper from
 * DBOnymousCommonManager, logging errors instead of throwing them.
 */
package fentario.mchatcore.database.onymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.util.MoLog;

public class DBTableYoutube implements IMoDBTable {

    private static DBTableYoutube _ins;

    /**
     * Lazily created single instance; synchronized so concurrent first calls still build just one.
     */
    public static synchronized DBTableYoutube getIns(){
        if(_ins == null) {
            _ins = new DBTableYoutube();
        }
        return _ins;
    }
    @Override
    public MoDBHelperBase getDBHelper() {
        return DBOnymousCommonManager.getIns().mDbHelper;
    }

    static final String TABLE_NAME_YOUTUBE = "youtube";

    static final String YOUTUBE_LOCAL_ID = "_id";
    static final String YOUTUBE_URL = "url";
    static final String YOUTUBE_TIMESTAMP = "timestamp";
    static final String YOUTUBE_DURATION = "duration";
    static final String YOUTUBE_TITLE = "title";
    static final String YOUTUBE_VIDEO_ID = "video_id";
    static final String YOUTUBE_THUMBNAIL = "thumbnail";
    static final String YOUTUBE_DESCRIPTION = "description";

    private static final String TAG = "DBTableYoutube";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes each new _id greater than any id used before, even after deletes,
        // which the newest-first paging and the re-save behaviour rely on.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME_YOUTUBE+" ("
                +YOUTUBE_LOCAL_ID+"  INTEGER primary key autoincrement, "
                +YOUTUBE_URL+" TEXT, "
                +YOUTUBE_TIMESTAMP+" TEXT, "
                +YOUTUBE_DURATION+" INTEGER, "
                +YOUTUBE_TITLE+" TEXT, "
                +YOUTUBE_VIDEO_ID+" TEXT, "
                +YOUTUBE_THUMBNAIL+" TEXT, "
                +YOUTUBE_DESCRIPTION+" TEXT);"
        );
    }

    private DBTableYoutube() {
    }

    /**
     * Row cap enforced after each save.
     */
    private final static int YOUTUBE_MAX_HISTORY_COUNT = 20;

    /**
     * Maps every column except _id, which SQLite assigns on insert.
     */
    private ContentValues getContentValues(YoutubeVideo youtubeVideo) {
        ContentValues values = new ContentValues();
        values.put(YOUTUBE_URL, youtubeVideo.getUrl());
        values.put(YOUTUBE_TIMESTAMP, youtubeVideo.getTimestamp());
        values.put(YOUTUBE_DURATION, youtubeVideo.getDuration());
        values.put(YOUTUBE_TITLE, youtubeVideo.getTitle());
        values.put(YOUTUBE_VIDEO_ID, youtubeVideo.getVideoID());
        values.put(YOUTUBE_THUMBNAIL, youtubeVideo.getThumbnail());
        values.put(YOUTUBE_DESCRIPTION, youtubeVideo.getDescription());
        return values;
    }

    public void saveYoutubeVideo(YoutubeVideo youtubeVideo) {
        Log.d("db_thread", "118"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            // A null video is ignored without opening the database.
            if (youtubeVideo != null) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = getDBHelper().getWritableDatabase();
                    // Removing the same URL first keeps one row per URL and, with the
                    // autoincrement id, moves a re-saved video to the front of the history.
                    db.delete(TABLE_NAME_YOUTUBE, YOUTUBE_URL + " = ?", new String[] { youtubeVideo.getUrl() });
                    db.insert(TABLE_NAME_YOUTUBE, null, getContentValues(youtubeVideo));
                    cursor = db.query(TABLE_NAME_YOUTUBE, null, null, null, null, null, null, null);
                    // trim the oldest rows so that at most YOUTUBE_MAX_HISTORY_COUNT remain
                    int cursorSize = cursor.getCount();
                    // With 23 rows after the insert the loop runs 23 - 20 = 3 times, deleting the
                    // first three rows of the query, which has no ORDER BY; with 20 or fewer rows
                    // it does not run.
                    for (int i = 0; i < cursorSize - YOUTUBE_MAX_HISTORY_COUNT; i++) {
                        cursor.moveToNext();
                        int localId = cursor.getInt(cursor.getColumnIndex(YOUTUBE_LOCAL_ID));
                        db.delete(TABLE_NAME_YOUTUBE, YOUTUBE_LOCAL_ID + "=" + localId, null);
                    }
                } catch (Exception e) {
                    MoLog.e(TAG, "saveYoutubeVideo: " + e.toString());
                } finally {
                    getDBHelper().closeCursor(cursor);
                    getDBHelper().closeDB(db);
                }
            }
        }
    }

    public void deleteYoutubeVideo(YoutubeVideo youtubeVideo) {
        Log.d("db_thread", "119"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            if (youtubeVideo != null) {
                SQLiteDatabase db = null;
                try {
                    db = getDBHelper().getWritableDatabase();
                    // Deletes every row whose URL matches, not just one.
                    db.delete(TABLE_NAME_YOUTUBE, YOUTUBE_URL + " = ?", new String[] { youtubeVideo.getUrl() });
                } catch (Exception e) {
                    MoLog.e(TAG, "deleteYoutubeVideo: " + e.toString());
                } finally {
                    getDBHelper().closeDB(db);
                }
            }
        }
    }

    /**
     * Get a list of youtube video data from local DB
     * @param offsetId the local id of the last video you get
     * @param count how many youtube video data you want
     */
    public List<YoutubeVideo> getYoutubeVideo(int offsetId, int count) {
        Log.d("db_thread", "120"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        synchronized (DBOnymousHelper.gLock) {
            // Only ids strictly below offsetId qualify, so the first page needs an offsetId larger
            // than every stored id.
            String selectCondition = YOUTUBE_LOCAL_ID+"<"+offsetId;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                // The limit "0,count" skips no rows and returns at most count; with offsetId 50
                // and count 10 the page holds ids 49 downward, up to ten rows.
                cursor = db.query(TABLE_NAME_YOUTUBE, null, selectCondition, null, null, null, YOUTUBE_LOCAL_ID+" DESC", "0,"+count);
                List<YoutubeVideo> youtubeVideoList = new ArrayList<>();

                while (cursor.moveToNext()) {
                    YoutubeVideo youtubeVideo = new YoutubeVideo();

                    youtubeVideo.setLocalId(cursor.getInt(cursor.getColumnIndex(YOUTUBE_LOCAL_ID)));
                    youtubeVideo.setUrl(cursor.getString(cursor.getColumnIndex(YOUTUBE_URL)));
                    youtubeVideo.setDescription(cursor.getString(cursor.getColumnIndex(YOUTUBE_DESCRIPTION)));
                    youtubeVideo.setDuration(cursor.getInt(cursor.getColumnIndex(YOUTUBE_DURATION)));
                    youtubeVideo.setThumbnail(cursor.getString(cursor.getColumnIndex(YOUTUBE_THUMBNAIL)));
                    youtubeVideo.setTimestamp(cursor.getString(cursor.getColumnIndex(YOUTUBE_TIMESTAMP)));
                    youtubeVideo.setTitle(cursor.getString(cursor.getColumnIndex(YOUTUBE_TITLE)));
                    youtubeVideo.setVideoID(cursor.getString(cursor.getColumnIndex(YOUTUBE_VIDEO_ID)));

                    // Duplicates are judged by YoutubeVideo's equals, so a row equal to one
                    // already collected is dropped and the page can hold fewer than count entries.
                    if (!youtubeVideoList.contains(youtubeVideo)) {
                        youtubeVideoList.add(youtubeVideo);
                    }
                }
                return youtubeVideoList;
            } catch (Exception e) {
                MoLog.e(TAG, "getYoutubeVideo: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            // Null is returned only after a logged failure; a query with no matching rows gives an
            // empty list.
            return null;
        }
    }
}
