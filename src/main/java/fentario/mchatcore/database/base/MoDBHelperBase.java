/*
 * Base SQLite helper that keeps the database name it was opened with, leaves cursor and database
 * release to subclasses, and offers a static step that adds an INTEGER column only when it is not
 * already present.
 */
package fentario.mchatcore.database.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fentario.mchatcore.util.MoLog;

/**
 * Abstract class for an sqlite helper.
 */
public abstract class MoDBHelperBase extends SQLiteOpenHelper {

    private static final String TAG = "MoDBHelperBase";
    /**
     * Managers compare this name to decide whether an existing helper already points at the
     * requested database.
     */
    public String mDatabaseName;

    public MoDBHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mDatabaseName = name;
    }

    /**
     * The lint suppression covers the SQLiteOpenHelper constructor that takes a
     * DatabaseErrorHandler, which newer API levels provide.
     */
    @SuppressLint("NewApi")
    public MoDBHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mDatabaseName = name;
    }

    public abstract void closeCursor(Cursor cursor);
    public abstract void closeDB(SQLiteDatabase db);


    private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still reports the table's column names. getColumnIndex
            // gives -1 for a missing name.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as a missing table, is logged and leads to false.
            MoLog.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return false;
    }

    public static void safeCreateColumn(SQLiteDatabase db, String tableName, String columnName) {
        // When the check fails because of an exception, false triggers the ALTER anyway, and that
        // ALTER can then throw to the caller.
        if (!checkColumnExists(db, tableName, columnName)) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + "  INTEGER");
        }
    }
}
