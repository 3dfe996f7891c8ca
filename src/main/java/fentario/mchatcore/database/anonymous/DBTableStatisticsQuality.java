/*
 * Stores statistics quality records in SQLite, each identified by a text mark string used as the
 * primary key. onCreate creates a pv table and a quality table, and the public read and write
 * methods work on the quality table. addOrUpdate merges an incoming record with any stored record
 * of the same key inside one transaction. loadAllData rebuilds records from the key, type and
 * JSON-string columns, and deleteAll empties the quality table. Each call holds
 * DBAnonymousHelper.gLock, the lock the domain table also takes, and closes its cursor and
 * database before returning.
 */
package fentario.mchatcore.database.anonymous;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.QualityDBObject;
import fentario.mchatcore.util.MoLog;

/**
 * Database tables for statistics: quality and pv.
 */
public class DBTableStatisticsQuality implements IMoDBTable {
    static final String TABLE_NAME_QUALITY = "quality";
    static final String TABLE_NAME_PV = "pv";
    public static final String QUALITY_PRIMARY_KEY = "primary_id";
    /**
     * Column names are stored exactly as spelled here. CREATE TABLE IF NOT EXISTS never alters a
     * table that already exists, so renaming a constant would stop it matching the columns on
     * disk.
     */
    public static final String QUALITY_TYPE = "qulity_type";
    public static final String QUALITY_STRING = "qulity_string";
    public static final String QUALITY_BLOB = "_blob";
    static final String PV_PRIMARY_KEY = "primary_id";
    static final String PV_LOG_STRING = "setting_type";
    static final String PV_BLOB = "_blob";
    private static final String TAG = "DBTableStatisticsQuality";
    private static DBTableStatisticsQuality _ins;

    /**
     * Creates the single instance on the first call. The constructor is private, so every caller
     * shares it.
     */
    public static synchronized DBTableStatisticsQuality getIns() {
        if (_ins == null) {
            _ins = new DBTableStatisticsQuality();
        }
        return _ins;
    }

    private DBTableStatisticsQuality() {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String strCreateTablePv = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_PV
                + " (" + PV_PRIMARY_KEY + "  INTEGER PRIMARY KEY autoincrement, "
                + PV_LOG_STRING + " TEXT, "
                + PV_BLOB + " BLOB);";
        db.execSQL(strCreateTablePv);

        String strCreateTableQuality = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_QUALITY
                + " (" + QUALITY_PRIMARY_KEY + "  TEXT PRIMARY KEY, "
                + QUALITY_TYPE + " INTEGER, "
                + QUALITY_STRING + " TEXT, "
                + QUALITY_BLOB + " BLOB);";
        db.execSQL(strCreateTableQuality);
    }


    /**
     * Wraps one record in a list so it goes through the batch path and its transaction.
     */
    public void addOrUpdate(QualityDBObject qualityDBObject) {
        Log.d("db_thread", "11thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        List<QualityDBObject> list = new ArrayList<>();
        list.add(qualityDBObject);
        addOrUpdate(list);
    }

    private void addOrUpdatePre(List<QualityDBObject> qualityDBObjects) {
        Log.d("db_thread", "12thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBAnonymousHelper.gLock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.beginTransaction();
                if (qualityDBObjects != null) {
                    for (QualityDBObject qualityDBObject : qualityDBObjects) {
                        String where = DBTableStatisticsQuality.QUALITY_PRIMARY_KEY + "=?";
                        String[] whereArgs = new String[]{String.valueOf(qualityDBObject.getMarkString())};
                        cursor = db.query(TABLE_NAME_QUALITY, null, where, whereArgs, null, null, null);
                        if (cursor != null && cursor.moveToNext()) {
                            db.update(TABLE_NAME_QUALITY, qualityDBObject.toContentValues(), where, whereArgs);
                        } else {
                            db.insert(TABLE_NAME_QUALITY, null, qualityDBObject.toContentValues());
                        }
                        getDBHelper().closeCursor(cursor);
                        cursor = null;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                MoLog.e(TAG, "addOrUpdate " + ex.toString());
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * All objects are written in one transaction. setTransactionSuccessful is reached only when
     * the loop finishes, so an exception makes endTransaction roll back every row of the batch. A
     * null list commits an empty transaction. If two objects share a new mark string, the first is
     * inserted and the second finds it inside the same transaction and is merged with it.
     */
    public void addOrUpdate(List<QualityDBObject> qualityDBObjects) {
        Log.d("db_thread", "13thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBAnonymousHelper.gLock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.beginTransaction();
                if (qualityDBObjects != null) {
                    for (QualityDBObject qualityDBObject : qualityDBObjects) {
                        String where = DBTableStatisticsQuality.QUALITY_PRIMARY_KEY + "=?";
                        // The key is passed as a bound argument, so its text is never parsed as
                        // SQL.
                        String[] whereArgs = new String[]{String.valueOf(qualityDBObject.getMarkString())};
                        cursor = db.query(TABLE_NAME_QUALITY, null, where, whereArgs, null, null, null);
                        boolean updateSingle = false;
                        if (cursor != null && cursor.moveToNext()) {
                            int primaryIdIndex = cursor.getColumnIndex(QUALITY_PRIMARY_KEY);
                            int qualityTypeIndex = cursor.getColumnIndex(QUALITY_TYPE);
                            int qualityStringIndex = cursor.getColumnIndex(QUALITY_STRING);
                            // If any of the three columns is missing, updateSingle stays false and
                            // the record is inserted instead.
                            if (primaryIdIndex >= 0 && qualityTypeIndex >= 0 && qualityStringIndex >= 0) {
                                // The temporary object carries only the key, JSON string and type;
                                // the blob column is not read, so the merge sees no stored blob
                                // data.
                                QualityDBObject objectTemp = new QualityDBObject();
                                objectTemp.setMarkString(cursor.getString(primaryIdIndex));
                                objectTemp.setJsonString(cursor.getString(qualityStringIndex));
                                objectTemp.setType(cursor.getInt(qualityTypeIndex));
                                // merge the stored record into the new one before updating
                                qualityDBObject.mergeQualityDBObject(objectTemp);
                                // The update writes qualityDBObject after the merge, so its
                                // toContentValues decides the stored values.
                                db.update(TABLE_NAME_QUALITY, qualityDBObject.toContentValues(), where, whereArgs);
                                updateSingle = true;
                            }
                        }
                        if (!updateSingle) {
                            db.insert(TABLE_NAME_QUALITY, null, qualityDBObject.toContentValues());
                        }
                        // Closing and nulling the cursor on each iteration leaves finally to close
                        // only a cursor still open when an exception was thrown.
                        getDBHelper().closeCursor(cursor);
                        cursor = null;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                MoLog.e(TAG, "addOrUpdate " + ex.toString());
            } finally {
                // endTransaction commits or rolls back. It is guarded because a failing
                // getWritableDatabase leaves db null and no transaction begun.
                if (db != null) {
                    db.endTransaction();
                }
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Returns null when a required column is absent from the result. It returns an empty list when
     * the table has no rows or the read throws. Otherwise it returns one record per row in cursor
     * order.
     */
    public List<QualityDBObject> loadAllData() {
        Log.d("db_thread", "14thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        List<QualityDBObject> qualityDBObjects = new ArrayList<>();
        synchronized (DBAnonymousHelper.gLock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_QUALITY, null, null, null, null, null, null);
                if (cursor != null) {
                    int primaryIdIndex = cursor.getColumnIndex(QUALITY_PRIMARY_KEY);
                    int qualityTypeIndex = cursor.getColumnIndex(QUALITY_TYPE);
                    int qualityStringIndex = cursor.getColumnIndex(QUALITY_STRING);
                    if (primaryIdIndex >= 0 && qualityTypeIndex >= 0 && qualityStringIndex >= 0) {
                        while (cursor.moveToNext()) {
                            QualityDBObject object = new QualityDBObject();
                            object.setMarkString(cursor.getString(primaryIdIndex));
                            object.setJsonString(cursor.getString(qualityStringIndex));
                            object.setType(cursor.getInt(qualityTypeIndex));
                            qualityDBObjects.add(object);
                        }
                    } else {
                        // Returning here still runs finally, so the cursor and database are closed
                        // before the lock is released.
                        return null;
                    }
                }
            } catch (Exception ex) {
                MoLog.e(TAG, "loadAllData " + ex.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        return qualityDBObjects;
    }

    /**
     * Removes every quality row and leaves the pv table untouched. Errors are only logged, so
     * callers cannot tell whether the delete happened.
     */
    public void deleteAll() {
        Log.d("db_thread", "15thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBAnonymousHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_QUALITY, null, null);
            } catch (Exception ex) {
                MoLog.e(TAG, "clearAllQualityLog: " + ex.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }


    /**
     * Returns the same helper field that DBTableDomain uses, so both tables open and close their
     * database through one helper.
     */
    @Override
    public MoDBHelperBase getDBHelper() {
        return DBAnonymousCommonManager.getIns().mDbHelper;
    }


}
