/*
 * Android SQLite open helper for a per-user message database at schema version 3. On first
 * creation it hands table setup to DBTableMessages, and on upgrade it runs the sequence-column
 * step for old versions 1 and 2. It also exposes gLock as a public lock object. closeCursor
 * ignores null, while closeDB does nothing.
 */
package fentario.mchatcore.database.onymous.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.util.MoLog;

class DBMessagesHelper extends MoDBHelperBase
{
    public static final  Object gLock                = new Object();
    final static /*   */ int    DB_VERSION_MESSAGE   = 3;


    public DBMessagesHelper(Context context, String databaseName)
    {
        super(context, databaseName, null, DB_VERSION_MESSAGE);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        MoLog.e("Database", "onCreate");
        DBTableMessages.getIns().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade from 1 or 2 to 3 or later adds the sequence column.
        switch (oldVersion)
        {
        case 1:
        case 2:
            // A target version above 3 also passes this check. An old version of 3 or more matches
            // no case and gets no change.
            if (newVersion >= 3)
                DBTableMessages.getIns().onUpdateAddMsgSeq(db);
            break;
        }
    }

    @Override
    public void closeCursor(Cursor cursor)
    {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Empty on purpose, so the connection from getWritableDatabase stays open between table calls.
     * The manager closes the whole helper when it switches users.
     */
    @Override
    public void closeDB(SQLiteDatabase db)
    {

    }

}
