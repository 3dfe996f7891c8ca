/*
 * Stores sticker store data in six SQLite tables: full set records keyed by set id, banners, three
 * ordered lists of set ids (tab panel, shop main page, recommendations) and a usage history. Every
 * load and write takes DBStickerHelper.gLock, opens the database through getDBHelper(), and closes
 * the cursor and database in a finally block. Errors are logged and swallowed, so a load returns
 * whatever rows it had collected, possibly none. The overwrite methods and the history writer
 * first store the full set records through addOrUpdateDetailData, then replace their own list
 * table, which holds only set ids.
 */
package fentario.mchatcore.database.onymous.sticker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.sticker.StickerBannerObject;
import fentario.mchatcore.model.sticker.StickerSetHistoryObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.util.MoLog;

public class DBTableSticker implements IMoDBTable {

  private static final String TAG = "DBTableSticker";

  /**
   * Lazily created by getIns(); the constructor is private, so this is the only instance.
   */
  private static DBTableSticker _ins;

  private DBTableSticker() {
  }

  /**
   * The table name constants are package-private, while the column names are public.
   */
  static final String TABLE_NAME_STICKER_SHOP_DETAILS = "_details";
  public static final String STICKER_SHOP_DETAILS_BLOB = "_detail_blob";
  public static final String STICKER_SHOP_DETAILS_SET_ID = "_detail_setid";
  public static final String STICKER_SHOP_DETAILS_PRIMARY_KEY = "detail_primary_id";

  static final String TABLE_NAME_STICKER_SHOP_BANNERS = "_banner";
  public static final String STICKER_SHOP_BANNER_BLOB = "_blob";
  public static final String STICKER_SHOP_BANNER_SEQ = "_seq";
  public static final String STICKER_SHOP_BANNER_PRIMARY_KEY = "primary_id";

  static final String TABLE_NAME_STICKER_TAB_PANEL = "_tabpanel";
  public static final String STICKER_SHOP_SET_ID = "_setid";
  public static final String STICKER_SHOP_PRIMARY_KEY = "primary_id";

  static final String TABLE_NAME_STICKER_HISTORY = "_history";
  public static final String STICKER_SHOP_HISTORY_BLOB = "_history_blob";
  public static final String STICKER_SHOP_HISTORY_SET_ID = "_history_setid";
  public static final String STICKER_SHOP_HISTORY_PRIMARY_KEY = "history_primary_id";

  static final String TABLE_NAME_STICKER_SHOP_LIST = "_shoplist";  // sticker store main page

  static final String TABLE_NAME_STICKER_RECOMMEND = "_recommend";

  /**
   * Creation happens under the class lock, so threads calling this at the same time all receive
   * the same instance.
   */
  public static DBTableSticker getIns() {
    synchronized (DBTableSticker.class) {
      if (_ins == null) {
        _ins = new DBTableSticker();
      }
    }
    return _ins;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // IF NOT EXISTS makes repeated calls harmless. Each INTEGER PRIMARY KEY column is SQLite's
    // alias for ROWID, so a new row gets a key one above the current largest.
    String sqlTableDetailCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_SHOP_DETAILS +
      " (" + STICKER_SHOP_DETAILS_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + STICKER_SHOP_DETAILS_SET_ID + " TEXT, "
      + STICKER_SHOP_DETAILS_BLOB + " BLOB);";
    db.execSQL(sqlTableDetailCreate);
    String sqlTableBannerCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_SHOP_BANNERS +
      " (" + STICKER_SHOP_BANNER_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + STICKER_SHOP_BANNER_SEQ + " INTEGER, "
      + STICKER_SHOP_BANNER_BLOB + " BLOB);";
    db.execSQL(sqlTableBannerCreate);
    // The tab panel, shop list and recommend tables share one layout of a key plus a set id
    // string, built from the same two column constants.
    String sqlTableTabPanelCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_TAB_PANEL +
      " (" + STICKER_SHOP_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + STICKER_SHOP_SET_ID + " TEXT);";
    db.execSQL(sqlTableTabPanelCreate);
    String sqlTableHistoryCreate =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_HISTORY + " (" + STICKER_SHOP_HISTORY_PRIMARY_KEY
        + " INTEGER PRIMARY KEY, " + STICKER_SHOP_HISTORY_SET_ID + " TEXT, " + STICKER_SHOP_HISTORY_BLOB + " BLOB);";
    db.execSQL(sqlTableHistoryCreate);

    String sqlShopCreate =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_SHOP_LIST + " (" + STICKER_SHOP_PRIMARY_KEY
        + " INTEGER PRIMARY KEY, " + STICKER_SHOP_SET_ID + " TEXT);";
    db.execSQL(sqlShopCreate);

    String sqlRecommendCreate =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER_RECOMMEND + " (" + STICKER_SHOP_PRIMARY_KEY
        + " INTEGER PRIMARY KEY, " + STICKER_SHOP_SET_ID + " TEXT);";
    db.execSQL(sqlRecommendCreate);
  }

  /**
   * Returns every stored set record in the order the cursor yields it. A query failure gives an
   * empty or partial list, never null.
   */
  public ArrayList<StickerSetObject> loadAllSetObjectsData() {
    Log.d("db_thread","146thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    Cursor cursor = null;
    ArrayList<StickerSetObject> list = new ArrayList<>();
    // All reads and writes in this class serialize on this shared lock, so a reader never runs
    // during another method's delete-and-reinsert.
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      try {
        db = getDBHelper().getReadableDatabase();
        cursor = db.query(TABLE_NAME_STICKER_SHOP_DETAILS, null, null, null, null, null, null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            StickerSetObject setObject = StickerSetObject.cursor2SetDetailObject(cursor);
            list.add(setObject);
          }
        }
      } catch (Exception e) {
        MoLog.e(TAG, "loadAllSetObjectsData " + e.toString());
      } finally {
        // Runs on success and on failure; cursor may still be null here if the database could not
        // be opened.
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
    return list;
  }

  /**
   * Banner rows are decoded by StickerBannerObject.cursor2BannerObject; there is no ordering
   * clause, so the seq column does not sort the result here.
   */
  public ArrayList<StickerBannerObject> loadAllBannerObjectData() {

    Log.d("db_thread","147thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    Cursor cursor = null;
    ArrayList<StickerBannerObject> list = new ArrayList<>();
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      try {
        db = getDBHelper().getReadableDatabase();
        cursor = db.query(TABLE_NAME_STICKER_SHOP_BANNERS, null, null, null, null, null, null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            StickerBannerObject object = StickerBannerObject.cursor2BannerObject(cursor);
            list.add(object);
          }
        }
      } catch (Exception e) {
        MoLog.e(TAG, "loadAllBannerObjectData " + e.toString());
      } finally {
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
    return list;
  }

  /**
   * Returns only set ids. The full records for them are the ones addOrUpdateDetailData stored in
   * the details table when overwriteShopMainData ran.
   */
  public ArrayList<String> loadAllShopMainSetObjects() {
    Log.d("db_thread","148thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    ArrayList<String> list = new ArrayList<>();
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try {
        db = getDBHelper().getReadableDatabase();
        cursor = db.query(TABLE_NAME_STICKER_SHOP_LIST, null, null, null, null, null, null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            String id =
              cursor.getString(cursor.getColumnIndex(STICKER_SHOP_SET_ID));
            list.add(id);
          }
        }
      } catch (Exception e) {
        MoLog.e(TAG, "loadAllShopMainSetObjects " + e.toString());
      } finally {
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
    return list;
  }

  /**
   * Same shape as loadAllShopMainSetObjects, reading the recommend table written by
   * overwriteRecommendData.
   */
  public ArrayList<String> loadAllRecommendSetObjects() {
    Log.d("db_thread","149thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    ArrayList<String> list = new ArrayList<>();
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try {
        db = getDBHelper().getReadableDatabase();
        cursor = db.query(TABLE_NAME_STICKER_RECOMMEND, null, null, null, null, null, null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            String id =
              cursor.getString(cursor.getColumnIndex(STICKER_SHOP_SET_ID));
            list.add(id);
          }
        }
      } catch (Exception e) {
        MoLog.e(TAG, "loadAllRecommendSetObjects " + e.toString());
      } finally {
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
    return list;
  }

  /**
   * Each row is added at index 0, which reverses cursor order. If the cursor yields rows in
   * ascending key order, the entry written last by addOrUpdateHistoryTable comes first.
   */
  public ArrayList<StickerSetHistoryObject> loadAllHistorySetListObjectData() {
    Log.d("db_thread","150thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    Cursor cursor = null;
    ArrayList<StickerSetHistoryObject> list = new ArrayList<>();
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      try {
        db = getDBHelper().getReadableDatabase();
        cursor = db.query(TABLE_NAME_STICKER_HISTORY, null, null, null, null, null, null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            StickerSetHistoryObject setObject = StickerSetHistoryObject.cursor2StickerSetHistoryObject(cursor);
            // Example: rows with keys 1, 2, 3 for sets C, B, A are read as C, B, A and end up in
            // the list as A, B, C.
            list.add(0, setObject);
          }
        }
      } catch (Exception e) {
        MoLog.e(TAG, "loadAllHistorySetListObjectData " + e.toString());
      } finally {
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
    return list;
  }

  /**
   * Reads set ids from the tab panel table written by overwriteTabPanelTable, in cursor order.
   */
  public ArrayList<String> loadAllTabPanelSetListObjectData() {
    Log.d("db_thread","151thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    Cursor cursor = null;
    ArrayList<String> list = new ArrayList<>();
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;

      try {
        db = getDBHelper().getReadableDatabase();
        cursor = db.query(TABLE_NAME_STICKER_TAB_PANEL, null, null, null, null, null, null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(STICKER_SHOP_SET_ID));
            list.add(id);
          }
        }
      } catch (Exception e) {

        MoLog.e(TAG, "loadAllTabPanelSetListObjectData " + e.toString());
      } finally {
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
    return list;
  }


  /**
   * Replaces every banner row with the given list and writes each row's new key back into its
   * object. Delete and inserts are not in a transaction, so an exception partway leaves only the
   * banners inserted before it.
   */
  public void overwriteBannerData(ArrayList<StickerBannerObject> list) {
    Log.d("db_thread","152thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try {
        db = getDBHelper().getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TABLE_NAME_STICKER_SHOP_BANNERS, null, null);
        for (StickerBannerObject object : list) {
          long rowID = db.insert(TABLE_NAME_STICKER_SHOP_BANNERS, null, StickerBannerObject.toContentValues(object));
          //find the latest id in the table, update the Object's primary key.
          if (rowID != -1) {
            // Because the primary key column aliases ROWID, this reads back the value equal to
            // rowID. For example, insert returns 7, the query selects the row with ROWID 7, and
            // setDBPrimaryKey receives 7.
            cursor = db.rawQuery("SELECT " + STICKER_SHOP_BANNER_PRIMARY_KEY + " FROM " + TABLE_NAME_STICKER_SHOP_BANNERS
              + " WHERE ROWID=" + rowID + ";", null);
            if (cursor == null) {
              continue;
            }
            //only one row will be returned.
            if (cursor.moveToNext()) {
              object.setDBPrimaryKey(
                cursor.getInt(cursor.getColumnIndex(DBTableSticker.STICKER_SHOP_BANNER_PRIMARY_KEY)));
            }
            // Closed inside the loop because the next iteration reassigns cursor; the finally
            // block covers a cursor left open by an exception.
            getDBHelper().closeCursor(cursor);
          }
        }
      } catch (Exception e) {
        MoLog.e(TAG, "overwriteBannerData " + e.toString());
      } finally {
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
  }

  /**
   * Stores the full records first, under its own acquisition of the lock, then replaces the shop
   * list with just their set ids in list order. The lock is released between the two steps.
   */
  public void overwriteShopMainData(ArrayList<StickerSetObject> objects) {
    Log.d("db_thread","153thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    addOrUpdateDetailData(objects);
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      try {
        db = getDBHelper().getWritableDatabase();
        // Rows are inserted in list order after clearing, so their keys follow the order of
        // objects.
        db.delete(TABLE_NAME_STICKER_SHOP_LIST, null, null);
        for (StickerSetObject object : objects) {
          db.insert(TABLE_NAME_STICKER_SHOP_LIST, null, StickerSetObject.toSetIdTableContentValues(object));
        }
      } catch (Exception e) {
        MoLog.e(TAG, "overwriteShopMainData " + e.toString());
      } finally {
        getDBHelper().closeDB(db);
      }
    }
  }

  /**
   * Same two steps as overwriteShopMainData, applied to the recommend table.
   */
  public void overwriteRecommendData(ArrayList<StickerSetObject> objects) {
    Log.d("db_thread","154thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    addOrUpdateDetailData(objects);
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      try {
        db = getDBHelper().getWritableDatabase();
        db.delete(TABLE_NAME_STICKER_RECOMMEND, null, null);
        for (StickerSetObject object : objects) {
          db.insert(TABLE_NAME_STICKER_RECOMMEND, null, StickerSetObject.toSetIdTableContentValues(object));
        }
      } catch (Exception e) {
        MoLog.e(TAG, "overwriteRecommendData " + e.toString());
      } finally {
        getDBHelper().closeDB(db);
      }
    }
  }

  /**
   * Same two steps as overwriteShopMainData, applied to the tab panel table; accepts any List, not
   * only an ArrayList.
   */
  public void overwriteTabPanelTable(List<StickerSetObject> stickerSetObjects) {
    Log.d("db_thread","155thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    addOrUpdateDetailData(stickerSetObjects);
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      try {
        db = getDBHelper().getWritableDatabase();
        db.delete(TABLE_NAME_STICKER_TAB_PANEL, null, null);
        for (StickerSetObject setObject : stickerSetObjects) {
          db.insert(TABLE_NAME_STICKER_TAB_PANEL, null, StickerSetObject.toSetIdTableContentValues(setObject));
        }
      } catch (Exception e) {
        MoLog.e(TAG, "overwriteTabPanelTable " + e.toString());
      } finally {
        getDBHelper().closeDB(db);
      }
    }
  }

  /**
   * Wraps the single object in a one-element list so one code path handles both overloads.
   */
  public void addOrUpdateDetailData(StickerSetObject object) {
    Log.d("db_thread","156thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    ArrayList<StickerSetObject> list = new ArrayList<>();
    list.add(object);
    addOrUpdateDetailData(list);
  }

  /**
   * Performs an upsert per set id: a matching row is updated, and a missing row is inserted. An
   * input list holding the same set id twice inserts it once and then updates that row with the
   * later object. An exception stops the loop, and objects already processed keep their changes.
   */
  public void addOrUpdateDetailData(List<StickerSetObject> objects) {
    Log.d("db_thread","157thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try {
        db = getDBHelper().getWritableDatabase();
        for (StickerSetObject object : objects) {
          String setId = object.getSetId();
          String where = STICKER_SHOP_DETAILS_SET_ID + "=?";
          String whereArgs[] = { setId };
          // The query exists only to test whether any row carries this set id; its content is not
          // read.
          cursor = db.query(TABLE_NAME_STICKER_SHOP_DETAILS, null, where, whereArgs, null, null, null);
          if (cursor != null && cursor.moveToNext()) {
            //if already exists, update;
            db.update(TABLE_NAME_STICKER_SHOP_DETAILS, StickerSetObject.toContentValues(object), where, whereArgs);
            getDBHelper().closeCursor(cursor);
          } else {
            long rowID = db.insert(TABLE_NAME_STICKER_SHOP_DETAILS, null, StickerSetObject.toContentValues(object));
            // A failed insert is skipped after its cursor is closed.
            if (rowID == -1) {
              getDBHelper().closeCursor(cursor);
              continue;
            }
            getDBHelper().closeCursor(cursor);
          }
        }
      } catch (Exception e) {
        MoLog.e(TAG, "addOrUpdateDetailData" + e.toString());
      } finally {
        getDBHelper().closeCursor(cursor);
        getDBHelper().closeDB(db);
      }
    }
  }

  public void addOrUpdateHistoryTable(StickerSetHistoryObject stickerSetHistoryObject) {
    Log.d("db_thread","158thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    ArrayList<StickerSetHistoryObject> list = new ArrayList<>();
    list.add(stickerSetHistoryObject);
    addOrUpdateHistoryTable(list);
  }

  /**
   * Saves the embedded set records first, skipping entries without one, and then rewrites the
   * history rows. Entries are written from the last to the first, so the first entry in the
   * argument gets the largest key. Example: with [A, B, C], C is written first and A last, and
   * loadAllHistorySetListObjectData then returns A, B, C at the front.
   */
  public void addOrUpdateHistoryTable(List<StickerSetHistoryObject> stickerSetHistoryObject) {
    Log.d("db_thread","159thread id = " + Thread.currentThread().getId()  + "thread name = " + Thread.currentThread().getName());
    ArrayList<StickerSetObject> list = new ArrayList<>();
    for (StickerSetHistoryObject object : stickerSetHistoryObject) {
      if (object.getStickerSetObject() != null) {
        list.add(object.getStickerSetObject());
      }
    }
    // Runs before this method takes gLock; addOrUpdateDetailData acquires and releases the lock
    // itself.
    addOrUpdateDetailData(list);

    synchronized (DBStickerHelper.gLock) {
      SQLiteDatabase db = null;
      try {
        db = getDBHelper().getWritableDatabase();
        for (int i = stickerSetHistoryObject.size() - 1; i >= 0; i--) {
          StickerSetHistoryObject object = stickerSetHistoryObject.get(i);
          //delete existing, so that the newly inserted data will always have the largest primary key.
          String where = STICKER_SHOP_HISTORY_SET_ID + "=?";
          String whereArgs[] = { object.getSetId() };
          // Removing any older row for this set id first means the set appears only once in
          // history and moves to the newest position.
          db.delete(TABLE_NAME_STICKER_HISTORY, where, whereArgs);
          db.insert(TABLE_NAME_STICKER_HISTORY, null, StickerSetHistoryObject.toContentValues(object));
        }
      } catch (Exception e) {
        MoLog.e(TAG, "addOrUpdateHistoryTable " + e.toString());
      } finally {
        getDBHelper().closeDB(db);
      }
    }
  }

  /**
   * Every method in this class opens and closes the database through the helper held by
   * DBStickerManager's single instance.
   */
  @Override
  public MoDBHelperBase getDBHelper() {
    return DBStickerManager.getIns().mDbHelper;
  }
}
