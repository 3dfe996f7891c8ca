/*
 * Keeps a local SQLite list of group ids, one id column besides the row key, through one lazily
 * created shared instance. Loading returns every stored id. Adding skips ids already present, and
 * deleting removes rows by id. Every method locks DBOnymousHelper.gLock and closes the database in
 * finally. Only addMyGroupIdArray rethrows failures as IOException. Loading and deleting log
 * failures and carry on.
 */
package fentario.mchatcore.database.onymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.util.MoLog;

public class DBTablePublicGroupMineData implements IMoDBTable
{
	private static final String TAG = "DBTablePublicGroupMineData";

	private static final String PUBLIC_GROUP_MINE_DATA_PRIMARY_KEY = "primary_id";
	private static final String PUBLIC_GROUP_MINE_GROUP_ID = "public_group_id";
	private static final String TABLE_NAME_PUBLIC_GROUP_MINE_DATA = "_publicgroup_mine_data";

	private static DBTablePublicGroupMineData instance = null;

	public static synchronized DBTablePublicGroupMineData getIns() {
		if(instance == null)
		{
			instance = new DBTablePublicGroupMineData();
		}
		return instance;
	}

	private DBTablePublicGroupMineData()
	{

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME_PUBLIC_GROUP_MINE_DATA);

		sb.append(" (");
		sb.append(PUBLIC_GROUP_MINE_DATA_PRIMARY_KEY).append("  INTEGER PRIMARY KEY, ");
		// There is no unique constraint, so keeping ids distinct depends on the existence check in
		// addMyGroupIdArray.
		sb.append(PUBLIC_GROUP_MINE_GROUP_ID).append(" INTEGER");

		sb.append(");");
		db.execSQL(sb.toString());
	}

	// 加载all自己组id数组
	public ArrayList<Integer> loadAllMyGroupIdArray() {
		Log.d("db_thread", "64" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		ArrayList<Integer> myGroupArray = new ArrayList<Integer>();
		synchronized (DBOnymousHelper.gLock)
		{
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try
			{
				db = getDBHelper().getReadableDatabase();
				// There is no where or order clause, so every row comes back in whatever order
				// SQLite returns.
				cursor = db.query(TABLE_NAME_PUBLIC_GROUP_MINE_DATA, null, null, null, null, null, null, null);
				while (cursor.moveToNext())
				{
					int primaryId = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_MINE_DATA_PRIMARY_KEY));
					int groupId = cursor.getInt(cursor.getColumnIndex(PUBLIC_GROUP_MINE_GROUP_ID));
					// Any duplicate rows would appear as repeated ids in the result.
					myGroupArray.add(groupId);
				}
			}
			catch (Exception e)
			{
				MoLog.e(TAG, "loadAllMyGroupIdArray "+e.toString());
			}
			finally
			{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
		// Returns an empty list when the table is empty or the read failed before any row.
		return myGroupArray;
	}

	public void addMyGroupIdArray(ArrayList<MoPublicGroup> myGroupArray) throws IOException {
		Log.d("db_thread", "65" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				// One writable database is opened for the whole loop and closed once in finally.
				db = getDBHelper().getWritableDatabase();
				for (MoPublicGroup group : myGroupArray) {
					getDBHelper().closeCursor(cursor);
					// For a group whose id is 7, the check queries "public_group_id=7".
					cursor = db.query(TABLE_NAME_PUBLIC_GROUP_MINE_DATA, null, PUBLIC_GROUP_MINE_GROUP_ID + "=" + group.getGroupId(), null, null, null, null);
					// 只插入尚不存在的组id
					if (cursor == null || !cursor.moveToNext()) {
						// primary_id is omitted, so SQLite assigns it.
						ContentValues cv = new ContentValues();
						cv.put(PUBLIC_GROUP_MINE_GROUP_ID, group.getGroupId());
						db.insert(TABLE_NAME_PUBLIC_GROUP_MINE_DATA, null, cv);
					}
				}
			} catch (Exception e) {
				MoLog.e(TAG, "overWriteMyGroupIdArray "+e.toString());
				// Wrapping lets callers see the failure. Ids inserted before the error remain,
				// because the loop runs outside any transaction.
				throw new IOException(e);
			} finally {
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}

	public void deleteMyGroupIdArray(MoPublicGroup myGroup) throws IOException {
		Log.d("db_thread", "66" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		ArrayList<MoPublicGroup> myGroups = new ArrayList<>();
		myGroups.add(myGroup);
		// Delegates to the list form with a one-element list.
		deleteMyGroupIdArray(myGroups);
	}

	//删除指定的组id
	public void deleteMyGroupIdArray(ArrayList<MoPublicGroup> myGroupArray) throws IOException {
		Log.d("db_thread", "67" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			try {
				db = getDBHelper().getWritableDatabase();
				for (MoPublicGroup group : myGroupArray) {
					// Removes every row holding that id. An id that is not stored deletes nothing.
					db.delete(TABLE_NAME_PUBLIC_GROUP_MINE_DATA, PUBLIC_GROUP_MINE_GROUP_ID + "=" + group.getGroupId(),null);
				}
			} catch (Exception e) {
				// A failure stops the loop, so later groups in the list stay stored, and the
				// caller is not told.
				MoLog.e(TAG, "overWriteMyGroupIdArray "+e.toString());
			} finally {
				// No cursor is opened here, so only the database needs closing.
				getDBHelper().closeDB(db);
			}
		}
	}

	@Override
	public MoDBHelperBase getDBHelper()
	{
		return DBOnymousCommonManager.getIns().mDbHelper;
	}
}
