/*
 * Stores game-center game and banner lists in two SQLite tables and reads them back; each table
 * has an integer primary key, a local id and a blob column. One shared instance from getIns
 * creates the tables in onCreate, and every data method gets its database through the helper held
 * by DBOnymousCommonManager. Each data method takes DBOnymousHelper.gLock, opens the database,
 * does its work, then closes the cursor and database in finally, so these calls run one at a time
 * across threads. overwriteData replaces both tables and writes the generated keys back into the
 * caller's objects. The other methods read all rows, or rewrite one game row found by local_id.
 * Exceptions are logged through MoLog and swallowed, so callers see an empty or partial list, or
 * no change, rather than an error.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.GameCenterBannerObject;
import fentario.mchatcore.model.GameCenterGameObject;
import fentario.mchatcore.util.MoLog;

public class DBTableGameCenter implements IMoDBTable {

    private static final String TAG = "DBTableGameCenter";
    /**
     * Created on the first getIns call; the method is synchronized on the class, so concurrent
     * first calls still produce a single instance.
     */
    private static DBTableGameCenter _ins = null;

    synchronized public static DBTableGameCenter getIns() {
        if (_ins == null) {
            _ins = new DBTableGameCenter();
        }
        return _ins;
    }

    private DBTableGameCenter() {
    }


    static final String TABLE_NAME_GAME_CENTER_GAMES = "_game";
    static final String TABLE_NAME_GAME_CENTER_BANNERS = "_banner";

    /**
     * The game and banner column constants hold identical strings, so both tables have the same
     * three column names.
     */
    public static final String GAME_CENTER_GAME_PRIMARY_KEY = "primary_id";
    public static final String GAME_CENTER_GAME_LOCAL_ID = "local_id";
    public static final String GAME_CENTER_GAME_BLOB = "_blob";

    public static final String GAME_CENTER_BANNER_PRIMARY_KEY = "primary_id";
    public static final String GAME_CENTER_BANNER_LOCAL_ID = "local_id";
    public static final String GAME_CENTER_BANNER_BLOB = "_blob";


    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated onCreate harmless. A column declared INTEGER PRIMARY KEY
        // is SQLite's alias for ROWID, so it is assigned automatically when an insert leaves it
        // out.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GAME_CENTER_GAMES +
                " (" +
                GAME_CENTER_GAME_PRIMARY_KEY + "  INTEGER PRIMARY KEY, " +
                GAME_CENTER_GAME_LOCAL_ID + " INTEGER, " +
                GAME_CENTER_GAME_BLOB + " BLOB" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GAME_CENTER_BANNERS +
                " (" +
                GAME_CENTER_BANNER_PRIMARY_KEY + "  INTEGER PRIMARY KEY, " +
                GAME_CENTER_BANNER_LOCAL_ID + " INTEGER, " +
                GAME_CENTER_BANNER_BLOB + " BLOB" +
                ");");
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // Both tables therefore live in the database owned by the DBOnymousCommonManager helper.
        return DBOnymousCommonManager.getIns().mDbHelper;
    }


    /**
     * Deletes every row of each table, then inserts the given objects in list order. A null list
     * leaves its table empty. The deletes and inserts are separate statements with no transaction
     * here, so an exception partway keeps whatever was already deleted or inserted.
     */
    public void overwriteData(final ArrayList<GameCenterGameObject> gameList, final ArrayList<GameCenterBannerObject> bannerList) {
        Log.d("db_thread","37thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBOnymousHelper.gLock) {
            try {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_GAME_CENTER_GAMES, null, null);
                if (gameList != null) {
                    for (GameCenterGameObject obj : gameList) {
                        long rowId = db.insert(TABLE_NAME_GAME_CENTER_GAMES, null, GameCenterGameObject.toContentValues(obj));
                        // insert returns -1 on failure; that object's mDBPrimaryKey is then left
                        // as it was, and the loop moves on to the next object.
                        if (rowId != -1) {
                            // Because primary_id aliases ROWID, this reads back the same number.
                            // For example, an insert returning 5 runs WHERE ROWID=5 and stores 5
                            // in mDBPrimaryKey, narrowed to int by getInt.
                            String query = "SELECT " + GAME_CENTER_GAME_PRIMARY_KEY +
                                    " FROM " + TABLE_NAME_GAME_CENTER_GAMES +
                                    " WHERE ROWID=" + rowId + ";";
                            cursor = db.rawQuery(query, null);
                            if (cursor != null) {
                                if (cursor.moveToNext()) {
                                    int primaryID = cursor.getInt(cursor.getColumnIndex(GAME_CENTER_GAME_PRIMARY_KEY));
                                    obj.mDBPrimaryKey = primaryID;
                                }
                                // The cursor is closed after every row and set to null, so the
                                // next row does not leak it and finally does not close it twice.
                                getDBHelper().closeCursor(cursor);
                                cursor = null;
                            }
                        }
                    }
                }
                // Banners are replaced only after all games are done; an exception in the game
                // loop jumps to catch, so the banner table keeps its old rows.
                db.delete(TABLE_NAME_GAME_CENTER_BANNERS, null, null);
                if (bannerList != null) {
                    for (GameCenterBannerObject obj : bannerList) {
                        long rowId = db.insert(TABLE_NAME_GAME_CENTER_BANNERS, null, GameCenterBannerObject.toContentValues(obj));
                        if (rowId != -1) {
                            String query = "SELECT " + GAME_CENTER_BANNER_PRIMARY_KEY +
                                    " FROM " + TABLE_NAME_GAME_CENTER_BANNERS +
                                    " WHERE ROWID=" + rowId + ";";
                            cursor = db.rawQuery(query, null);
                            if (cursor != null) {
                                if (cursor.moveToNext()) {
                                    int primaryID = cursor.getInt(cursor.getColumnIndex(GAME_CENTER_BANNER_PRIMARY_KEY));
                                    obj.mDBPrimaryKey = primaryID;
                                }
                                getDBHelper().closeCursor(cursor);
                                cursor = null;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "overwriteData: " + ex.toString());
            } finally {
                // Closes a cursor left open by an exception, if any, and always closes the
                // database opened above.
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Returns every game row, converted by cursor2GameObject, in whatever order the query yields,
     * since none is given. An error midway returns the rows read so far; an error before reading
     * returns an empty list.
     */
    public ArrayList<GameCenterGameObject> loadAllGameObjectData() {
        Log.d("db_thread","38thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        ArrayList<GameCenterGameObject> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBOnymousHelper.gLock) {
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_GAME_CENTER_GAMES, null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(GameCenterGameObject.cursor2GameObject(cursor));
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "loadAllGameObjectData: " + ex.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        return list;
    }

    /**
     * Banner counterpart of loadAllGameObjectData, with the same empty or partial result on error.
     */
    private ArrayList<GameCenterBannerObject> loadAllBannerObjectData() {
        Log.d("db_thread","39thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        ArrayList<GameCenterBannerObject> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBOnymousHelper.gLock) {
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_GAME_CENTER_BANNERS, null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(GameCenterBannerObject.cursor2BannerObject(cursor));
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "loadAllBannerObjectData: " + ex.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        return list;
    }

    /**
     * Only obj.mLocalId is read; for mLocalId 42 the filter is "local_id=42". The stored row is
     * loaded, its mIsNew set to 0, and written back, so the other fields of the passed object
     * never reach the table. Nothing changes when no row matches. The update hits every row with
     * that local_id, using values from the first one found.
     */
    public void setGameObjectNotNew(GameCenterGameObject obj) {
        Log.d("db_thread","40thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBOnymousHelper.gLock) {
            try {
                db = getDBHelper().getWritableDatabase();
                String queryLocalID = "local_id=" + obj.mLocalId;
                cursor = db.query(TABLE_NAME_GAME_CENTER_GAMES, null, queryLocalID, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        GameCenterGameObject queryObject = GameCenterGameObject.cursor2GameObject(cursor);
                        queryObject.mIsNew = 0;
                        db.update(TABLE_NAME_GAME_CENTER_GAMES, GameCenterGameObject.toContentValues(queryObject), queryLocalID, null);
                    }
                }
                // The cursor is closed only after the update, then nulled, so finally skips it on
                // the normal path.
                getDBHelper().closeCursor(cursor);
                cursor = null;
            } catch (Exception ex) {
                MoLog.e(TAG, "setGameObjectNotNew: " + ex.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Writes every field of obj over the rows whose local_id matches. The query first checks that
     * such a row exists, so a missing game is not inserted and the call does nothing.
     */
    private void updateGameObject(GameCenterGameObject obj) {
        Log.d("db_thread","41thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBOnymousHelper.gLock) {
            try {
                db = getDBHelper().getWritableDatabase();
                String queryLocalID = "local_id=" + obj.mLocalId;
                cursor = db.query(TABLE_NAME_GAME_CENTER_GAMES, null, queryLocalID, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        db.update(TABLE_NAME_GAME_CENTER_GAMES, GameCenterGameObject.toContentValues(obj), queryLocalID, null);
                    }
                }
                getDBHelper().closeCursor(cursor);
                cursor = null;
            } catch (Exception ex) {
                MoLog.e(TAG, "updateGameObject: " + ex.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }
}
