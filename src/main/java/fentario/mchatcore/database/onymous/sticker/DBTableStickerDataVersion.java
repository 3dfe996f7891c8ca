/*
 * Stores a single StickerDataVersion record as a blob row in the _dataversion table of the sticker
 * database. addOrUpdateData updates the row whose key matches the object, or inserts a new row and
 * writes the assigned key back into the object. loadData reads the first row, or returns an empty
 * StickerDataVersion when there is none. Both hold DBStickerHelper.gLock and reach the database
 * through DBStickerManager's current helper, so initDataBase must have run first.
 */
package fentario.mchatcore.database.onymous.sticker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.database.onymous.DBTableStoryNet;
import fentario.mchatcore.model.sticker.StickerDataVersion;
import fentario.mchatcore.util.MoLog;

public class DBTableStickerDataVersion implements IMoDBTable
{
    public static final String STICKER_SHOP_DATA_VERSION_PRIMARY_KEY = "primary_id";
    public static final String STICKER_SHOP_DATA_VERSION_BLOB        = "_blob";

    static final String TABLE_NAME_STICKER_DATA_VERSION = "_dataversion";
    private static final String TAG                     = "DBTableStickerDataVersion";

    private static DBTableStickerDataVersion _ins;

    /**
     * Lazy singleton; creation is guarded by the DBTableStoryNet class monitor.
     */
    public static DBTableStickerDataVersion getIns()
    {
        synchronized (DBTableStoryNet.class)
        {
            if (_ins == null)
                _ins = new DBTableStickerDataVersion();
        }
        return _ins;
    }

    private DBTableStickerDataVersion()
    {
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets this run against a database that already has the table. Because an
        // INTEGER PRIMARY KEY column is SQLite's rowid alias, a row inserted without a key value
        // gets one assigned.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_DATA_VERSION +
                "(" + STICKER_SHOP_DATA_VERSION_PRIMARY_KEY + "  INTEGER PRIMARY KEY, "
                + STICKER_SHOP_DATA_VERSION_BLOB + " BLOB" + ");");
    }

    public void addOrUpdateData(StickerDataVersion stickerDataversion)
    {
        Log.d("db_thread","160"+"thread id = "+Thread.currentThread().getId() +"thread name = "+Thread.currentThread().getName());
        synchronized (DBStickerHelper.gLock)
        {
            // The key is concatenated into the WHERE clause. Whether a row matches decides between
            // update and insert below.
            String selection = STICKER_SHOP_DATA_VERSION_PRIMARY_KEY + "=" + stickerDataversion.mDBPrimaryKey;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getWritableDatabase();
                cursor = db.query(TABLE_NAME_STICKER_DATA_VERSION, null, selection, null, null, null, null);
                // A row already exists for this key, so it is overwritten in place and the
                // object's key stays as it is.
                if (cursor != null && cursor.moveToNext())
                {
                    db.update(TABLE_NAME_STICKER_DATA_VERSION, StickerDataVersion.toContentValues(stickerDataversion), selection, null);
                }
                else
                {
                    // insert returns the new rowid, or -1 on failure; -1 skips the key read-back.
                    long newIndex = db.insert(TABLE_NAME_STICKER_DATA_VERSION, null, StickerDataVersion.toContentValues(stickerDataversion));
                    if (newIndex != -1)
                    {
                        // The lookup cursor is closed before the variable is reused, so the
                        // finally block only has to close the second cursor.
                        getDBHelper().closeCursor(cursor);
                        // primary_id aliases the rowid, so reading it by ROWID returns the key
                        // SQLite assigned. For example, newIndex 7 yields primary_id 7.
                        String sql = "SELECT " + STICKER_SHOP_DATA_VERSION_PRIMARY_KEY + " FROM " + TABLE_NAME_STICKER_DATA_VERSION + " WHERE " + "ROWID=" + newIndex + ";";
                        cursor = db.rawQuery(sql, null);
                        if (cursor.moveToNext())
                        {
                            stickerDataversion.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex(DBTableStickerDataVersion.STICKER_SHOP_DATA_VERSION_PRIMARY_KEY));
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Errors are logged and not rethrown; on failure the object's key is left
                // unchanged.
                MoLog.e(TAG, "addOrUpdateData " + ex.toString());
            }
            finally
            {
                getDBHelper().closeCursor(cursor);
                // With DBStickerHelper this call is a no-op, so the connection stays open.
                getDBHelper().closeDB(db);
            }
        }

    }


    public StickerDataVersion loadData()
    {
        Log.d("db_thread","161"+"thread id = "+Thread.currentThread().getId() +"thread name = "+Thread.currentThread().getName());
        synchronized (DBStickerHelper.gLock)
        {
            StickerDataVersion stickerDataVersion = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_STICKER_DATA_VERSION, null, null, null, null, null, null, null);
                // With no selection the query reads all rows, but only the first is mapped. An
                // empty table yields a default StickerDataVersion rather than null.
                stickerDataVersion = cursor != null && cursor.moveToNext() ? StickerDataVersion.cursor2StickerDataVersion(cursor) : new StickerDataVersion();
            }
            catch (Exception ex)
            {
                MoLog.e(TAG, "loadData " + ex.toString());
            }
            finally
            {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            // The result is null only if an exception was thrown before the assignment above.
            return stickerDataVersion;
        }

    }

    @Override
    public MoDBHelperBase getDBHelper()
    {
        return DBStickerManager.getIns().mDbHelper;
    }
}
