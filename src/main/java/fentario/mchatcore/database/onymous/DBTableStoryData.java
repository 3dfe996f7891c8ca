/*
 * Persists one story-cache record in a SQLite table and reads it back as a
 * StoryControllerDataBuild. Both methods hold the DBOnymousHelper.gLock monitor, which the other
 * onymous tables also use. Each opens a database through the helper from DBOnymousCommonManager
 * and closes it before returning. Saving replaces the whole table content, so loading takes only
 * the first row, and failures are logged rather than passed to the caller.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.story.StoryControllerData;
import fentario.mchatcore.model.story.StoryControllerDataBuild;
import fentario.mchatcore.util.MoLog;

public class DBTableStoryData implements IMoDBTable {

	/**
	 * Lazily created single instance; getIns is synchronized so concurrent first calls still build
	 * just one.
	 */
	private static DBTableStoryData _ins;
	public static synchronized DBTableStoryData getIns(){
		if(_ins == null) {
			_ins = new DBTableStoryData();
		}
		return _ins;
	}
	private DBTableStoryData() {}

	private static final String TAG = "DBTableStoryData";
	static final String TABLE_NAME_STORY_CACHE_LOGIC = "_story_cache_logic";

	private static final String STORY_CACHE_LOGIC_PRIMARY_KEY = "primary_id";

	public static final String STORY_CACHE_LOGIC_STORY_READ_IT = "story_readed_it";
	public static final String STORY_CACHE_LOGIC_STORY_GET_NEW_IT = "story_get_new_it";
	public static final String STORY_CURRENT_COMMENTS_GET_NEW_IT = "comments_get_new_it";
	public static final String STORY_CURRENT_COMMENTS_UNREAD_COUNT = "comments_unread_counter";
	public static final String STORY_HAS_CACHED_LOCAL_STORY = "has_cached_local_story";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes repeated onCreate calls harmless; primary_id as INTEGER PRIMARY KEY
		// is filled in by SQLite when the inserted values leave it out.
		String createTable = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME_STORY_CACHE_LOGIC+" ("
				+STORY_CACHE_LOGIC_PRIMARY_KEY+"  INTEGER PRIMARY KEY, "
				+STORY_CACHE_LOGIC_STORY_READ_IT+" TEXT, "
				+STORY_CACHE_LOGIC_STORY_GET_NEW_IT+" TEXT, "
				+STORY_CURRENT_COMMENTS_UNREAD_COUNT+" INTEGER, "
				+STORY_CURRENT_COMMENTS_GET_NEW_IT+" TEXT, "
				+STORY_HAS_CACHED_LOCAL_STORY+" INTEGER);";

		db.execSQL(createTable);
	}

	/**
	 * load the story cache data from db
	 * @return the story cache data, or null if none is stored
	 */
	public StoryControllerDataBuild loadFromDB(){
		Log.d("db_thread", "87"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDBHelper().getReadableDatabase();
				// All rows are queried, but only the first one the cursor yields is converted; an
				// empty table leaves build null.
				cursor = db.query(TABLE_NAME_STORY_CACHE_LOGIC, null, null, null, null, null, null, null);
				StoryControllerDataBuild build = null;
				if (cursor != null &&cursor.moveToNext()) {
					build = StoryControllerDataBuild.cursor2StoryControllerDataBuild(cursor);
				}
				return build;
			} catch (Exception e) {
				MoLog.e(TAG, "loadFromDB " + e.toString());
			} finally {
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
			// Reached only after an exception was logged, so callers get null both for an empty
			// table and for a failed read.
			return null;
		}
	}

	/**
	 * save story cache data into db, replacing what is stored
	 * @param journalCacheLogicData which need to save into DB
	 */
	public void saveToDB(StoryControllerData journalCacheLogicData) throws IOException {
		Log.d("db_thread", "88"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;

			try {
				db = getDBHelper().getWritableDatabase();
				db.beginTransaction();
				try {
					// Delete and insert share one transaction: if insert returns -1 no success
					// mark is set, and endTransaction rolls back the delete too, keeping the
					// previous row.
					db.delete(TABLE_NAME_STORY_CACHE_LOGIC, null, null);
					if (db.insert(TABLE_NAME_STORY_CACHE_LOGIC, null, journalCacheLogicData.toContentValues()) != -1) {
						db.setTransactionSuccessful();
					}
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				MoLog.e(TAG, "saveToDB " + e.toString());
			} finally {
				getDBHelper().closeCursor(null);
				getDBHelper().closeDB(db);
			}
		}

	}

	@Override
	public MoDBHelperBase getDBHelper() {
		return DBOnymousCommonManager.getIns().mDbHelper;
	}
}
