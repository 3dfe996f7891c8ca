/*
 * Android SQLite open helper for a per-user sticker shop database at schema version 1. onCreate
 * builds the sticker, data version and recent tables in that order, each through its table
 * singleton. closeDB leaves the connection open.
 */
package fentario.mchatcore.database.onymous.sticker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fentario.mchatcore.database.base.MoDBHelperBase;

public class DBStickerHelper extends MoDBHelperBase
{
    /**
     * DBTableStickerDataVersion and DBTableStickerRecent hold this monitor around each read and
     * write, so their database work runs one call at a time.
     */
    public static final  Object gLock                              = new Object();
    final static /*   */ int  DB_VERSION_STICKER_SHOP              = 1;

    public DBStickerHelper(Context context, String databaseName)
    {
        super(context, databaseName, null, DB_VERSION_STICKER_SHOP);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        DBTableSticker.getIns().onCreate(db);
        DBTableStickerDataVersion.getIns().onCreate(db);
        DBTableStickerRecent.getIns().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public void closeCursor(Cursor cursor)
    {
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void closeDB(SQLiteDatabase db)
    {

    }

}
