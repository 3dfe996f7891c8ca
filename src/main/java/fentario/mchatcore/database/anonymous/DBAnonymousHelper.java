/*
 * Opens the shared database file with its schema version. The version-2 schema is built by
 * delegating table creation to each table's singleton. An upgrade from version 1 adds the three
 * tables introduced in version 2.
 */
package fentario.mchatcore.database.anonymous;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fentario.mchatcore.database.base.MoDBHelperBase;

class DBAnonymousHelper extends MoDBHelperBase {
	static final int DB_VERSION = 2;
	static final String DB_NAME = "shared_data.db";
    public static final Object gLock = new Object();

	public DBAnonymousHelper(Context context) {
		// Passes a null cursor factory along with the name and version to the base helper.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        DBTableAddressBook.getIns().onCreate(db);
        DBTableDomain.getIns().onCreate(db);
        DBTableStatisticsQuality.getIns().onCreate(db);
        DBTableSystemConfigAnonymous.getIns().onCreate(db);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact 1 to 2 step is handled; the address book table already exists in version
		// 1, so it is not recreated.
		if (oldVersion == 1 && newVersion == 2) {

            DBTableDomain.getIns().onCreate(db);
            DBTableStatisticsQuality.getIns().onCreate(db);
            DBTableSystemConfigAnonymous.getIns().onCreate(db);
		}
	}

	@Override
	public void closeDB(SQLiteDatabase db) {
	}

	@Override
	public void closeCursor(Cursor cursor) {
		if (null != cursor) {
			cursor.close();
		}
	}
}
