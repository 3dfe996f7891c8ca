/*
 * Keeps the recently used stickers as blob rows, with a type column, in the _recent table of the
 * sticker database. updateData can delete one given entry and then inserts the new one, writing
 * its assigned key back into the object. loadAllData returns every row, highest key first. Both
 * hold DBStickerHelper.gLock and use DBStickerManager's current helper.
 */
package fentario.mchatcore.database.onymous.sticker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.database.onymous.DBTableStoryNet;
import fentario.mchatcore.model.sticker.EmotionBase;
import fentario.mchatcore.util.MoLog;

public class DBTableStickerRecent implements IMoDBTable
{
    public static final String STICKER_RECENT_PRIMARY_KEY = "primary_id";
    public static final String STICKER_RECENT_BLOB        = "_blob";
    public static final String STICKER_RECENT_TYPE        = "_type";

    static final String TABLE_NAME_STICKER_RECENT = "_recent";
    private static final String TAG                   = "DBTableStickerRecent";

    private static DBTableStickerRecent _ins;

    public static DBTableStickerRecent getIns()
    {
        synchronized (DBTableStoryNet.class)
        {
            if (_ins == null)
                _ins = new DBTableStickerRecent();
        }
        return _ins;
    }

    private DBTableStickerRecent()
    {
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The type column is stored beside the blob. The rowid-aliased key gives each inserted row
        // its own id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_RECENT +
                "(" + STICKER_RECENT_PRIMARY_KEY + "  INTEGER PRIMARY KEY, "
                + STICKER_RECENT_TYPE + " INTEGER, "
                + STICKER_RECENT_BLOB + " BLOB" + ");");
    }

    /**
     * Always inserts a new row and never updates one. Re-adding a sticker that is already stored
     * adds a second row unless that row is passed as deletedEmotion.
     */
    public void updateData(EmotionBase emotion, EmotionBase deletedEmotion)
    {
        Log.d("db_thread","162"+"thread id = "+Thread.currentThread().getId() +"thread name = "+Thread.currentThread().getName());
        synchronized (DBStickerHelper.gLock)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getWritableDatabase();

                // Deletion runs first, on the same connection. A key that matches no row deletes
                // nothing.
                if (deletedEmotion != null)
                {
                    String whereClause = STICKER_RECENT_PRIMARY_KEY + "=" + deletedEmotion.mDBPrimaryKey;
                    db.delete(TABLE_NAME_STICKER_RECENT, whereClause, null);
                }

                // If insert returns -1, emotion.mDBPrimaryKey is left unchanged.
                long newIndex = db.insert(TABLE_NAME_STICKER_RECENT, null, EmotionBase.toContentValues(emotion));
                if (newIndex != -1)
                {
                    // The key is read back by ROWID, just as in the data version table.
                    String sql = "SELECT " + STICKER_RECENT_PRIMARY_KEY + " FROM " + TABLE_NAME_STICKER_RECENT + " WHERE " + "ROWID=" + newIndex + ";";
                    cursor = db.rawQuery(sql, null);
                    if (cursor != null && cursor.moveToNext())
                    {
                        emotion.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex(STICKER_RECENT_PRIMARY_KEY));
                    }
                }
            }
            catch (Exception ex)
            {
                MoLog.e(TAG, "updateData " + ex.toString());
            }
            finally
            {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    public ArrayList<EmotionBase> loadAllData()
    {
        Log.d("db_thread","163"+"thread id = "+Thread.currentThread().getId() +"thread name = "+Thread.currentThread().getName());
        synchronized (DBStickerHelper.gLock)
        {
            ArrayList<EmotionBase> arrayList = new ArrayList<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getReadableDatabase();
                // New rows normally get a key one above the current largest, so descending key
                // order puts the latest inserts first. For example, keys 3, 5 and 9 load as 9, 5,
                // 3.
                cursor = db.query(TABLE_NAME_STICKER_RECENT, null, null, null, null, null, STICKER_RECENT_PRIMARY_KEY + " DESC", null);
                while (cursor != null && cursor.moveToNext())
                {
                    arrayList.add(EmotionBase.cursor2EmotionBase(cursor));
                }
            }
            catch (Exception ex)
            {
                // Rows mapped before the failure stay in the list that is returned.
                MoLog.e(TAG, "loadAllData " + ex.toString());
            }
            finally
            {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }

            // The result is never null; it is empty when the table has no rows or the query failed
            // before any row was read.
            return arrayList;
        }
    }

    @Override
    public MoDBHelperBase getDBHelper()
    {
        return DBStickerManager.getIns().mDbHelper;
    }
}
