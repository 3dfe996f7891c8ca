/*
 * Stores public group members in a local SQLite table, one row per group id and member user id,
 * through one lazily created shared instance. Each read or write takes the DBOnymousHelper.gLock
 * monitor, opens the database through getDBHelper, and closes the cursor and database in a finally
 * block. Rows are converted to and from MoPublicGroupContact by that class's
 * cursor2MoPublicGroupMember and toContentValues. Errors inside these blocks are logged and not
 * rethrown, so callers get no signal of a failed write.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.publicgroup.MoPublicGroupContact;
import fentario.mchatcore.util.MoLog;

public class DBTablePublicGroupMemberData implements IMoDBTable
{
	private static final String TAG = "DBTablePublicGroupMemberData";
	/**
	 * These four column names are public, while the key column and table name stay private to this
	 * class.
	 */
	public static final String PUBLIC_GROUP_MEMBER_GROUP_ID = "public_group_id";
	public static final String PUBLIC_GROUP_MEMBER_USER_ID = "public_group_member_userid";
	public static final String PUBLIC_GROUP_MEMBER_ADD_TIME = "public_group_member_add_time";
	public static final String PUBLIC_GROUP_MEMBER_ROLE_TYPE = "public_group_member_role_type";
	
	private static final String PUBLIC_GROUP_MEMBER_DATA_PRIMARY_KEY = "primary_id";
	private static final String TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA = "_publicgroup_member_data";

	private static DBTablePublicGroupMemberData instance = null;

	/**
	 * Synchronized so that two threads calling at once cannot each build their own instance.
	 */
	public static synchronized DBTablePublicGroupMemberData getIns() {
		if(instance == null)
		{
			instance = new DBTablePublicGroupMemberData();
		}
		return instance;
	}

	private DBTablePublicGroupMemberData()
	{

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA);

		sb.append(" (");
		// An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserts that leave it out get a
		// new id. The schema has no uniqueness rule on group and user, so addOrUpdateMemberIdArray
		// queries first to avoid duplicate members.
		sb.append(PUBLIC_GROUP_MEMBER_DATA_PRIMARY_KEY).append("  INTEGER PRIMARY KEY, ");
		sb.append(PUBLIC_GROUP_MEMBER_GROUP_ID).append(" INTEGER, ");
		sb.append(PUBLIC_GROUP_MEMBER_USER_ID).append(" INTEGER, ");
		sb.append(PUBLIC_GROUP_MEMBER_ADD_TIME).append(" TEXT, ");
		sb.append(PUBLIC_GROUP_MEMBER_ROLE_TYPE).append(" INTEGER");

		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	// 根据公共群id获取对应的成员列表
	public ArrayList<MoPublicGroupContact> loadMemberIdArray(int groupId) {
		Log.d("db_thread", "59" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		ArrayList<MoPublicGroupContact> memberIdArray = new ArrayList<MoPublicGroupContact>();
		// The same lock object guards the other tables' methods, so database work from different
		// tables never overlaps.
		synchronized (DBOnymousHelper.gLock)
		{
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try
			{
				db = getDBHelper().getReadableDatabase();
				// The int id is concatenated into the where clause, for example groupId 12 gives
				// "public_group_id=12". A null projection returns every column for the row
				// converter.
				cursor = db.query(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA, null, PUBLIC_GROUP_MEMBER_GROUP_ID + "=" + groupId, null, null, null, null, null);
				// A group with no rows gives an empty list, never null.
				while (cursor.moveToNext())
				{
					MoPublicGroupContact groupMember = MoPublicGroupContact.cursor2MoPublicGroupMember(cursor);
					memberIdArray.add(groupMember);
				}
			}
			catch (Exception e)
			{
				// If reading fails partway, the rows already collected are still returned.
				MoLog.e(TAG, "loadMemberIdArray "+e.toString());
			}
			finally
			{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
		return memberIdArray;
	}
	
	//覆盖式写入
	public void overWriteMemberIdArray(int groupId, ArrayList<MoPublicGroupContact> memberIdArray) throws IOException {
		Log.d("db_thread", "60" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			try {
				db = getDBHelper().getWritableDatabase();
				// Deleting first means a full run leaves exactly the given list for this group. An
				// empty list just clears the group.
				db.delete(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA, PUBLIC_GROUP_MEMBER_GROUP_ID + "="
						+ groupId, null);
				for (MoPublicGroupContact groupMember : memberIdArray) {
					// The group id written comes from toContentValues, not from the groupId
					// parameter, which only scopes the delete.
					db.insert(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA, null, MoPublicGroupContact.toContentValues(groupMember));
				}
			} catch (Exception e) {
				MoLog.e(TAG, "overWriteMemberIdArray "+e.toString());
			} finally {
				getDBHelper().closeCursor(null);
				getDBHelper().closeDB(db);
			}
		}
	}

	//成员已存在则更新，否则插入
	public void addOrUpdateMemberIdArray(int groupId, ArrayList<MoPublicGroupContact> memberIdArray) throws IOException {
		Log.d("db_thread", "61" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				for (MoPublicGroupContact groupMember : memberIdArray) {
					db = getDBHelper().getWritableDatabase();
					// Matches on group and the member's monet id, for example group 3 and id 42
					// give "public_group_id=3 AND public_group_member_userid=42".
					String where = PUBLIC_GROUP_MEMBER_GROUP_ID + "=" + groupId + " AND " + PUBLIC_GROUP_MEMBER_USER_ID + "=" + groupMember.getMonetPeer().getMonetId();
					// Closes the previous iteration's cursor before reassigning it. The last
					// cursor is closed in finally.
					getDBHelper().closeCursor(cursor);
					cursor = db.query(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA, null, where, null, null, null, null);
					// If any row matches, every matching row is overwritten with the new values.
					// Otherwise a new row is inserted.
					if (cursor != null && cursor.moveToNext()) {
						db.update(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA, MoPublicGroupContact.toContentValues(groupMember), where, null);
					} else {
						db.insert(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA, null, MoPublicGroupContact.toContentValues(groupMember));
					}
				}
			} catch (Exception e) {
				MoLog.e(TAG, "addMemberIdArray "+e.toString());
			} finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}

	/**
	 * Wraps one id in a list so the single and batch removals share one code path.
	 */
	public void removeMemberIdArray(int groupId, int memberId) throws IOException {
		Log.d("db_thread", "62" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		ArrayList<Integer> memberIds = new ArrayList<>();
		memberIds.add(memberId);
		removeMemberIdArray(groupId, memberIds);
	}
	
	public void removeMemberIdArray(int groupId, ArrayList<Integer> memberIds) throws IOException {
		Log.d("db_thread", "63" + "thread id = "+Thread.currentThread().getId()+ "thread name = "+Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			try {
				// Each id gets its own delete. An empty list deletes nothing.
				for (int memberId : memberIds) {
					db = getDBHelper().getWritableDatabase();
					db.delete(TABLE_NAME_PUBLIC_GROUP_MEMBER_DATA, PUBLIC_GROUP_MEMBER_GROUP_ID + "=" + groupId + " AND " + PUBLIC_GROUP_MEMBER_USER_ID + "=" + memberId,
							null);
				}
			} catch (Exception e) {
				MoLog.e(TAG, "removeMemberIdArray "+e.toString());
			} finally {
				getDBHelper().closeCursor(null);
				getDBHelper().closeDB(db);
			}
		}
	}


	@Override
	public MoDBHelperBase getDBHelper()
	{
		// The member and group-id tables share the helper held by DBOnymousCommonManager.
		return DBOnymousCommonManager.getIns().mDbHelper;
	}
}
