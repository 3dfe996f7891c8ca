/*
 * Stores system configuration objects in a SQLite table, one row per setting type, and reads them
 * all back. Writes go through an upsert that looks for an existing row of the same type and then
 * updates it or inserts a new one. Every access holds DBOnymousHelper.gLock and opens and closes
 * the database through the helper from DBOnymousCommonManager. Errors are logged rather than
 * thrown, so callers cannot tell a failed write from a successful one.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;
import fentario.mchatcore.util.MoLog;

public class DBTableSystemConfigOnymous implements IMoDBTable {
	static final String TABLE_NAME_SYSTEM_CONFIG = "_system_config";

	private static DBTableSystemConfigOnymous _ins;
	private static final String TAG = "DBTableSystemConfigAnonymous";
	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls still build just
	 * one.
	 */
	public static synchronized DBTableSystemConfigOnymous getIns(){
		if(_ins == null) {
			_ins = new DBTableSystemConfigOnymous();
		}
		return _ins;
	}

	public static final String SYSTEM_CONFIG_PRIMARY_KEY = "primary_id";

	public static final String SYSTEM_CONFIG_SETTING_TYPE = "setting_type";
	public static final String SYSTEM_CONFIG_VERSION = "version";
	public static final String SYSTEM_CONFIG_BLOB = "_blob";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME_SYSTEM_CONFIG+" ("
				+SYSTEM_CONFIG_PRIMARY_KEY+"  INTEGER PRIMARY KEY, "
				+SYSTEM_CONFIG_SETTING_TYPE+" INTEGER, "
				+SYSTEM_CONFIG_VERSION+" INTEGER, "
				+SYSTEM_CONFIG_BLOB+" BLOB);"
		);
	}

	/**
	 * add or update system config data into local database
	 */
	public void addOrUpdate(ConfigBaseObject config) {
		Log.d("db_thread", "115"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
		ArrayList<ConfigBaseObject> configArrayList = new ArrayList<>();
		configArrayList.add(config);
		// Wraps the single object in a list so both overloads share one upsert path.
		addOrUpdate(configArrayList);
	}

	/**
	 * add or update system config data array into local database
	 */
	public void addOrUpdate(ArrayList<ConfigBaseObject> configArrayList){
		Log.d("db_thread", "116"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDBHelper().getWritableDatabase();
				if (configArrayList != null) {
					// No transaction spans the loop, so an exception on one item stops the rest
					// while earlier writes stay in the table.
					for (ConfigBaseObject config : configArrayList) {
						// The where clause matches the type's integer value, so a config whose
						// type maps to 3 updates the row with setting_type=3 if one exists and
						// inserts a new row otherwise.
						String whereClause = SYSTEM_CONFIG_SETTING_TYPE + "=" + config.getSystemConfigSettingType().getIntValue();
						cursor = db.query(TABLE_NAME_SYSTEM_CONFIG, null, whereClause, null, null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							db.update(TABLE_NAME_SYSTEM_CONFIG, config.toContentValues(), whereClause, null);
						} else {
							db.insert(TABLE_NAME_SYSTEM_CONFIG, null, config.toContentValues());
						}
						// The cursor is closed per item and nulled, so the finally block only sees
						// a cursor that an exception left open.
						getDBHelper().closeCursor(cursor);
						cursor = null;
					}
				}
			} catch (Exception e) {
				MoLog.e(TAG, "addOrUpdate " + e.toString());
			} finally {
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}

	/**
	 * load all the system config from db
	 * @return all the system config
	 */
	public ArrayList<ConfigBaseObject> loadAllData(){
		Log.d("db_thread", "117"+"thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName());
		ArrayList<ConfigBaseObject> rets = new ArrayList<>();
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDBHelper().getReadableDatabase();
				cursor = db.query(TABLE_NAME_SYSTEM_CONFIG, null, null, null, null, null, null);
				if (cursor != null) {
					// Each row becomes one ConfigBaseObject, in the order the query returns them.
					while (cursor.moveToNext()) {
						rets.add(ConfigBaseObject.cursor2ConfigBaseObject(cursor));
					}
				}
			} catch (Exception e) {
				MoLog.e(TAG, "loadAllData " + e.toString());
			} finally {
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}

			// Never null: an empty table or a failed read gives an empty list, and a failure part
			// way through keeps the rows already read.
			return rets;
		}
	}


	@Override
	public MoDBHelperBase getDBHelper() {
		return DBOnymousCommonManager.getIns().mDbHelper;
	}

}
