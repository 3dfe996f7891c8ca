/*
 * Keeps a persistent queue of pending story network operations in one SQLite table, one row per
 * node, matched mostly by local id, operation type and data type. Every public method except
 * hasInited holds the static DBOnymousHelper.gLock and opens the database through getDBHelper. It
 * builds SQL by joining integer values into strings, and in a finally block it closes both the
 * cursor and the database. Exceptions are only logged, so callers get an empty list, 0 or false
 * instead. Writers insert or update rows and copy the generated key back into the node. Other
 * methods mark rows as failed, load rows for auto resend, and build the UI list of pending story
 * adds.
 */
package fentario.mchatcore.database.onymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.story.StoryNetNode;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.util.MoLog;

/**
 * Singleton: the constructor is private, so the only instance comes from getIns.
 */
public class DBTableStoryNet implements IMoDBTable {
	
	/**
	 * Package-private name of the single table that every method here reads or writes.
	 */
	static final String TABLE_NAME_STORY_CACHE_NET_LOGIC = "_story_cache_net_logic";

	// 唯一主键
	public static final String STORY_CACHE_NET_LOGIC_PRIMARY_KEY = "primary_id";
	
	// 记录该项的发送状态
	public static final String STORY_CACHE_NET_SEND_STATUS = "send_status";
	
	// 标记该数据项是否支持auto resend
	public static final String STORY_CACHE_NET_SUPPORT_AUTO_RESEND_STATUS = "support_autoresend_status";
	

	// 标记该数据项是 add/remove
	public static final String STORY_CACHE_NET_OPERATION_TYPE = "operation_type";
	
	// 标记该数据项的数据类型
	public static final String STORY_CACHE_NET_OPERATION_DATA_TYPE = "operation_data_type";
	
	/**
	 * Compared with StoryNetNode.mLocalId. Together with operation type and data type it picks out
	 * a row in addOrUpdateData and removeData.
	 */
	public static final String STORY_CACHE_NET_LOCAL_ID = "local_id";
	
	// 时间, 载入UI数据时用于排序
	public static final String STORY_CACHE_NET_TIME = "time";
	
	
	// 数据内容
	public static final String STORY_CACHE_NET_DATA = "data";
	
	// 单例
	private static DBTableStoryNet _ins;
	/**
	 * Creates the instance lazily on first use. The method is synchronized so that concurrent
	 * first calls cannot build two instances.
	 */
	public static synchronized DBTableStoryNet getIns(){
		if (_ins == null){
			_ins = new DBTableStoryNet();
		}
		return _ins;
	}
	private static final String TAG = "DBTableStoryNet";
	private DBTableStoryNet(){
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// primary_id is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid.
		// Nothing in the schema makes the local id, operation type and data type triple unique.
		// Only the query-then-insert step in addOrUpdateData keeps it from repeating.
		String storyCacheSendTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STORY_CACHE_NET_LOGIC + " (" +
				STORY_CACHE_NET_LOGIC_PRIMARY_KEY + "  INTEGER PRIMARY KEY, " +
				STORY_CACHE_NET_SEND_STATUS + " INTEGER, " +
				STORY_CACHE_NET_SUPPORT_AUTO_RESEND_STATUS + " INTEGER, " +
				STORY_CACHE_NET_OPERATION_DATA_TYPE + " INTEGER, " + 
				STORY_CACHE_NET_OPERATION_TYPE + " INTEGER, " + 
				STORY_CACHE_NET_LOCAL_ID + " INTEGER, " + 
				STORY_CACHE_NET_TIME + " INTEGER, " + 
				STORY_CACHE_NET_DATA + " BLOB);" ;

		// IF NOT EXISTS makes this harmless to run on a database that already has the table.
		db.execSQL(storyCacheSendTable);
	}
	
	/**
	 * Upsert keyed on the triple. If a row already matches, every matching row is overwritten with
	 * data's values and data.mDBPrimaryKey is left unchanged. Otherwise a new row is inserted and
	 * its generated key is stored back into data.mDBPrimaryKey, which removeByPrimaryKey later
	 * uses.
	 */
	public void addOrUpdateData(StoryNetNode data){
		Log.d("db_thread","89" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		// The lookup and the following insert run under one lock hold. Without it, two threads
		// could both find no row and both insert the same triple.
		synchronized (DBOnymousHelper.gLock) {
			String selection = STORY_CACHE_NET_LOCAL_ID + "=" + data.mLocalId + 
					" AND " + STORY_CACHE_NET_OPERATION_TYPE + "=" + data.mOperationType.getIntValue() + 
					" AND " + STORY_CACHE_NET_OPERATION_DATA_TYPE + "=" + data.mOperationDataType.getIntValue();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getWritableDatabase();
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, selection, null, null, null, null);
				if (cursor != null && cursor.moveToNext()){
					db.update(TABLE_NAME_STORY_CACHE_NET_LOGIC, StoryNetNode.toContentValues(data), selection, null);
				}else{
					long rowId = db.insert(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, StoryNetNode.toContentValues(data));
					// SQLiteDatabase.insert returns -1 on failure. In that case mDBPrimaryKey
					// keeps whatever value it had.
					if (rowId != -1){
						// The first cursor is closed before the variable is reused. Otherwise
						// finally would close only the second cursor.
						getDBHelper().closeCursor(cursor);
						// Because primary_id aliases the rowid, this reads back the same number.
						// For example, rowId 7 gives mDBPrimaryKey 7.
						cursor = db.rawQuery("SELECT " + STORY_CACHE_NET_LOGIC_PRIMARY_KEY + " FROM " + TABLE_NAME_STORY_CACHE_NET_LOGIC + " WHERE ROWID=" + rowId + ";", null);
						if (cursor.moveToNext()){
							data.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex(STORY_CACHE_NET_LOGIC_PRIMARY_KEY));
						}
					}
				}
			}catch (Exception e) {
				MoLog.e(TAG, "addOrUpdateData " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}
	
	/**
	 * Runs the same upsert for each node on one database handle and one lock hold, without a
	 * transaction. An exception stops the loop, so nodes already handled stay written and the rest
	 * are skipped.
	 */
	public void addOrUpdateData(ArrayList<StoryNetNode> datas){
		Log.d("db_thread","90" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try{
				db = getDBHelper().getWritableDatabase();
				for (StoryNetNode data : datas){
					String selection = STORY_CACHE_NET_LOCAL_ID + "=" + data.mLocalId + 
							" AND " + STORY_CACHE_NET_OPERATION_TYPE + "=" + data.mOperationType.getIntValue() + 
							" AND " + STORY_CACHE_NET_OPERATION_DATA_TYPE + "=" + data.mOperationDataType.getIntValue();
					cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, selection, null, null, null, null);
					if (cursor != null && cursor.moveToNext()){
						db.update(TABLE_NAME_STORY_CACHE_NET_LOGIC, StoryNetNode.toContentValues(data), selection, null);
						// Each cursor is closed and nulled inside its own iteration, so cursors do
						// not pile up across nodes and finally does not close one twice.
						getDBHelper().closeCursor(cursor);
						cursor = null;
					}else{
						getDBHelper().closeCursor(cursor);
						cursor = null;
						long rowId = db.insert(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, StoryNetNode.toContentValues(data));
						if (rowId != -1){
							cursor = db.rawQuery("SELECT " + STORY_CACHE_NET_LOGIC_PRIMARY_KEY + " FROM " + TABLE_NAME_STORY_CACHE_NET_LOGIC + " WHERE ROWID=" + rowId + ";", null);
							if (cursor != null){
								if (cursor.moveToNext()){
									data.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex(STORY_CACHE_NET_LOGIC_PRIMARY_KEY));
								}
								getDBHelper().closeCursor(cursor);
								cursor = null;
							}
						}
					}
				}
			}catch (Exception e) {
				MoLog.e(TAG, "addOrUpdateData " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}
	
	/**
	 * Matches only local id and operation type, not data type, so rows of several data types can
	 * all be overwritten with data's values. When nothing matches, nothing is inserted.
	 */
	public void syncCacheNodeDataByLocalId(StoryNetNode data){
		Log.d("db_thread","91" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			//update where local_id && operation_type
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String selection = STORY_CACHE_NET_LOCAL_ID + "=" + data.mLocalId + 
					" AND " + STORY_CACHE_NET_OPERATION_TYPE + "=" + data.mOperationType.getIntValue();
			try{
				db = getDBHelper().getWritableDatabase();
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, selection, null, null, null, null);
				if (cursor != null && cursor.moveToNext()){
					db.update(TABLE_NAME_STORY_CACHE_NET_LOGIC, StoryNetNode.toContentValues(data), selection, null);
				}
			}catch (Exception e) {
				MoLog.e(TAG, "syncCacheNodeDataByLocalId " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}
	
	/**
	 * Deletes every row matching the node's triple. When nothing matches, it has no effect.
	 */
	public void removeData(StoryNetNode node){
		Log.d("db_thread","92" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			String selection = STORY_CACHE_NET_LOCAL_ID + "=" + node.mLocalId + 
					" AND " + STORY_CACHE_NET_OPERATION_TYPE + "=" + node.mOperationType.getIntValue()+
					" AND " + STORY_CACHE_NET_OPERATION_DATA_TYPE + "=" + node.mOperationDataType.getIntValue();
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getWritableDatabase();
				db.delete(TABLE_NAME_STORY_CACHE_NET_LOGIC, selection, null);
			}catch (Exception e) {
				MoLog.e(TAG, "removeData " + e.toString());
			}finally{
				getDBHelper().closeDB(db);
			}
		}
	}
	
	/**
	 * Deletes by the key that addOrUpdateData's insert path wrote into mDBPrimaryKey. A node that
	 * never went through that path carries whatever key value it already had.
	 */
	public void removeByPrimaryKey(StoryNetNode node){
		Log.d("db_thread","93" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			String selection = STORY_CACHE_NET_LOGIC_PRIMARY_KEY + "=" + node.mDBPrimaryKey;
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getWritableDatabase();
				db.delete(TABLE_NAME_STORY_CACHE_NET_LOGIC, selection, null);
			}catch (Exception e) {
				MoLog.e(TAG, "removeByPrimaryKey " + e.toString());
			}finally{
				getDBHelper().closeDB(db);
			}
		}
	}
	
	/**
	 * Returns every row flagged as supporting auto resend, in any operation or data type. There is
	 * no ORDER BY, so the row order is whatever SQLite returns.
	 */
	public ArrayList<StoryNetNode> loadAutoResendData(){
		Log.d("db_thread","94" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			String selection = STORY_CACHE_NET_SUPPORT_AUTO_RESEND_STATUS + "=" + StoryNetNode.TSupportAutoResendStatus.ESupport.getIntValue() ;
			ArrayList<StoryNetNode> datas = new ArrayList<StoryNetNode>();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getReadableDatabase();
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, selection, null, null, null, null, null);
				if (cursor != null){
					while (cursor.moveToNext()){
						StoryNetNode node = StoryNetNode.cursor2StoryCacheNode(cursor);
						datas.add(node);
					}
				}
			}catch (Exception e) {
				MoLog.e(TAG, "loadAutoResendData " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
			return datas;
		}
	}
	
	/**
	 * Takes the first row with the node's local id, whatever its operation or data type. It sets
	 * the caller's node to ESendFailed, then writes the whole node over that row by primary key,
	 * so the row's other columns take the node's values too.
	 */
	public void tagSendFailedByLocalId(StoryNetNode node){
		Log.d("db_thread","95" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			String selection = STORY_CACHE_NET_LOCAL_ID + "=" + node.mLocalId;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try{
				db = getDBHelper().getReadableDatabase();
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, selection, null, null, null, null, null);
				if (cursor != null && cursor.moveToNext()){
					StoryNetNode result = StoryNetNode.cursor2StoryCacheNode(cursor);
					node.mSendStatus = StoryNetNode.TSendStatus.ESendFailed;
					db.update(TABLE_NAME_STORY_CACHE_NET_LOGIC, StoryNetNode.toContentValues(node), STORY_CACHE_NET_LOGIC_PRIMARY_KEY + "=" + result.mDBPrimaryKey, null);
				}
			}catch (Exception e) {
				MoLog.e(TAG, "tagSendFailedByLocalId " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}
	
	/**
	 * Every row still waiting or sending is marked failed. Each row is read into a node and
	 * written back by its own primary key, and the update runs while the query cursor is still
	 * open.
	 */
	public void tagAllSendFailed(){
		Log.d("db_thread","96" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			String selection = STORY_CACHE_NET_SEND_STATUS + "=" + StoryNetNode.TSendStatus.EWaitingForSend.getIntValue() + 
					" OR " + STORY_CACHE_NET_SEND_STATUS + "=" + StoryNetNode.TSendStatus.ESending.getIntValue();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try{
				db = getDBHelper().getReadableDatabase();
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, selection, null, null, null, null, null);
				if (cursor != null){
					while (cursor.moveToNext()){
						StoryNetNode node = StoryNetNode.cursor2StoryCacheNode(cursor);
						node.mSendStatus = StoryNetNode.TSendStatus.ESendFailed;
						db.update(TABLE_NAME_STORY_CACHE_NET_LOGIC, StoryNetNode.toContentValues(node), STORY_CACHE_NET_LOGIC_PRIMARY_KEY + "=" + node.mDBPrimaryKey, null);
					}
				}
			}catch (Exception e) {
				MoLog.e(TAG, "tagAllSendFailed " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
		}
	}
	
	// UI显示新feed前的载入数据
	public ArrayList<StoryObject> loadSendingAndFailedStoryData(){
		// Reads all story rows newest first, then keeps each add whose story is not cancelled by a
		// remove further down the list. The pairing runs after the database is closed but still
		// inside the lock.
		Log.d("db_thread","97" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			ArrayList<StoryNetNode> serverDatas = new ArrayList<StoryNetNode>();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getReadableDatabase();
				// Sorting by time DESC puts the newest row at index 0. The pairing below depends
				// on that order.
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, 
						STORY_CACHE_NET_OPERATION_DATA_TYPE + "=" + StoryNetNode.TOperationDataType.EStory.getIntValue(), 
						null, null, null, STORY_CACHE_NET_TIME + " DESC", null);
				if (cursor != null){
					while (cursor.moveToNext()){
						StoryNetNode data = StoryNetNode.cursor2StoryCacheNode(cursor);
						serverDatas.add(data);
					}
				}
			}catch (Exception e) {
				MoLog.e(TAG, "loadSendingAndFailedStoryData " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
			
			// A remove cancels an add only if it comes later in the list, meaning its time is not
			// newer. For example, take [Add L5 t=30, Remove L5 t=20, Add L6 t=10]: L5 is dropped
			// and L6 is kept. With [Remove L5 t=30, Add L5 t=20], L5 is kept.
			ArrayList<StoryObject> result = new ArrayList<StoryObject>();
			for (int i=0; i<serverDatas.size(); ++i){
				if (serverDatas.get(i).mOperationType == StoryNetNode.TOperationType.EAdd){
					// These casts run outside the try block, so an exception from them reaches the
					// caller instead of being logged.
					StoryObject addData = (StoryObject)serverDatas.get(i).mData;

					boolean hasRemove = false;
					for(int j=i+1; j<serverDatas.size(); j++){
						if (serverDatas.get(j).mOperationType == StoryNetNode.TOperationType.ERemove){
							StoryObject delData = (StoryObject)serverDatas.get(j).mData;
							// Pairs the two by the payload StoryObject's mLocalId, not by the
							// row's local_id column.
							if (addData.mLocalId == delData.mLocalId){
								hasRemove = true;
								break;
							}
						}
					}
					if (hasRemove){
						continue;
					}
					// 未配对的需要放到UI
					result.add(addData);
				}
			}
			return result;
		}
	}
	
	// 需要人工重发的列表
	public ArrayList<StoryObject> loadNeedManuallyResendStoryData(){
		// Failed story adds, newest first, returned as their StoryObject payloads for the user to
		// resend by hand.
		Log.d("db_thread","98" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			ArrayList<StoryObject> result = new ArrayList<StoryObject>();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getReadableDatabase();
				String where = STORY_CACHE_NET_SEND_STATUS + "=" + StoryNetNode.TSendStatus.ESendFailed.getIntValue() + 
						" AND " +STORY_CACHE_NET_OPERATION_TYPE + "=" + StoryNetNode.TOperationType.EAdd.getIntValue() +
						" AND " + STORY_CACHE_NET_OPERATION_DATA_TYPE + "=" + StoryNetNode.TOperationDataType.EStory.getIntValue(); 
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, where, 
						null, null, null, STORY_CACHE_NET_TIME + " DESC", null);
				if (cursor != null){
					while (cursor.moveToNext()){
						StoryNetNode node = StoryNetNode.cursor2StoryCacheNode(cursor);
						result.add((StoryObject)node.mData);
					}
				}
			}catch (Exception e) {
				MoLog.e(TAG, "loadNeedManuallyResendStoryData " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
			return result;	
		}
	}
	
	/**
	 * Uses the same filter as loadNeedManuallyResendStoryData, so the count equals that list's
	 * size.
	 */
	public int getUnSendStoryCounter(){
		Log.d("db_thread","99" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getReadableDatabase();
				String where = STORY_CACHE_NET_SEND_STATUS + "=" + StoryNetNode.TSendStatus.ESendFailed.getIntValue() + 
						" AND " +STORY_CACHE_NET_OPERATION_TYPE + "=" + StoryNetNode.TOperationType.EAdd.getIntValue() +
						" AND " + STORY_CACHE_NET_OPERATION_DATA_TYPE + "=" + StoryNetNode.TOperationDataType.EStory.getIntValue(); 
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, where, null, null, null, null, null);
				if (cursor != null){
					// The finally block still closes the cursor and the database after this value
					// is computed and before it is returned.
					return cursor.getCount();
				}
			}catch (Exception e) {
				MoLog.e(TAG, "getUnSendStoryCounter " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
			// Reached only when the query throws or returns a null cursor.
			return 0;
		}
	}
	
	/**
	 * Looks at the first add row for localID, of any data type. It returns true only when that
	 * row's status is ESendFailed. No row or an exception gives false.
	 */
	public boolean isAddSendFailed(int localID){
		Log.d("db_thread","100" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		synchronized (DBOnymousHelper.gLock) {
			StoryNetNode.TSendStatus status = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try{
				db = getDBHelper().getReadableDatabase();
				String where = STORY_CACHE_NET_LOCAL_ID+"="+localID+
						" AND " +STORY_CACHE_NET_OPERATION_TYPE + "=" + StoryNetNode.TOperationType.EAdd.getIntValue(); 
				cursor = db.query(TABLE_NAME_STORY_CACHE_NET_LOGIC, null, where, null, null, null, null, null);
				if (cursor != null && cursor.moveToNext()){
					// Maps the stored integer back to its enum constant so it can be compared with
					// ESendFailed.
					status = StoryNetNode.TSendStatus.mapIntToValue(cursor.getInt(cursor.getColumnIndex(DBTableStoryNet.STORY_CACHE_NET_SEND_STATUS)));
					if (status == StoryNetNode.TSendStatus.ESendFailed){
						return true;
					}else{
						return false;
					}
				}
			}catch (Exception e) {
				MoLog.e(TAG, "isAddSendFailed " + e.toString());
			}finally{
				getDBHelper().closeCursor(cursor);
				getDBHelper().closeDB(db);
			}
			return false;
		}
	}
	
	@Override
	public MoDBHelperBase getDBHelper() {
		// Every method here gets its database through this shared helper and closes it at the end
		// of each call.
		return DBOnymousCommonManager.getIns().mDbHelper;
	}
	
	/**
	 * Delegates to DBOnymousCommonManager. Unlike the other public methods, it does not take
	 * gLock.
	 */
	public boolean hasInited(){
		Log.d("db_thread","101" + "thread id = " + Thread.currentThread().getId()+ "thread name = " + Thread.currentThread().getName());
		return DBOnymousCommonManager.getIns().hasInited();
	}
}
