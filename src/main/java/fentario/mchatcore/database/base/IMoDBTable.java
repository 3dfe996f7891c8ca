/*
 * Contract for a table class: it supplies the helper it works through and creates its table on a
 * given database.
 */
package fentario.mchatcore.database.base;

import android.database.sqlite.SQLiteDatabase;

public interface IMoDBTable {
    MoDBHelperBase getDBHelper();
    void onCreate(SQLiteDatabase db);
}
