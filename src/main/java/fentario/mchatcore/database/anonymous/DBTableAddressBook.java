/*
 * Stores phone-book contacts in the address_book SQLite table, one row per raw phone number
 * holding a names blob and an integer monet id. One shared instance creates the table, then writes
 * and reads rows. Each public operation takes the instance monitor and then
 * DBAnonymousHelper.gLock, always in that order. It opens the database through getDBHelper() and
 * closes the cursor and database before returning, so calls from different threads run one at a
 * time.
 */
package fentario.mchatcore.database.anonymous;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.PhoneNumberContact;
import fentario.mchatcore.util.MoLog;

public class DBTableAddressBook implements IMoDBTable {

    /**
     * Lazily created singleton, set only inside the synchronized getIns().
     */
    private static DBTableAddressBook _ins;

    private static final String TAG = "DBTableAddressBook";

    private DBTableAddressBook() {
    }

    public static synchronized DBTableAddressBook getIns() {
        if (_ins == null) {
            _ins = new DBTableAddressBook();
        }
        return _ins;
    }

    /**
     * Makes the raw number the primary key, so it holds at most one row per number. Both indexes
     * use IF NOT EXISTS, so running this again on an existing schema does nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_ADDRESS_BOOK);
        db.execSQL("CREATE INDEX IF NOT EXISTS ADDRESS_BOOK_CONTACT_RAW_NUMBER "
                + "ON address_book (" + ADDRESS_BOOK_CONTACT_RAW_NUMBER + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS ADDRESS_BOOK_CONTACT_MONET_ID "
                + "ON address_book (" + ADDRESS_BOOK_CONTACT_MONET_ID + ")");
    }

    // Updates the row of each contact that already exists, inserts the others.
    public synchronized void insert(List<PhoneNumberContact> list) {
        // The digit prefix differs in each method (0 to 4, and 6), so these thread log lines show
        // which operation ran.
        Log.d("db_thread", "0thread id = "+ Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName()+"");
        if(list == null || list.size() == 0){
            return;
        }
        // Nested inside the instance monitor, this also serializes with any other code
        // synchronizing on DBAnonymousHelper.gLock.
        synchronized (DBAnonymousHelper.gLock) {

        SQLiteDatabase db = getDBHelper().getWritableDatabase();
        Cursor cursor = null;
        for (PhoneNumberContact phoneNumberContact : list) {
            // The try sits inside the loop, so a failing contact is logged and the remaining
            // contacts are still written. For contacts "123" (already stored) and "456" (new), the
            // first query finds a row and updates it, and the second finds none and inserts.
            try {
                String whereClause = ADDRESS_BOOK_CONTACT_RAW_NUMBER + "=?";
                String[] whereArgs = new String[]{phoneNumberContact.getRawPhoneNumber()};
                cursor = db.query(TABLE_NAME_ADDRESS_BOOK, null, whereClause, whereArgs, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    db.update(TABLE_NAME_ADDRESS_BOOK, toContentValues(phoneNumberContact), whereClause, whereArgs);
                } else {
                    db.insert(TABLE_NAME_ADDRESS_BOOK, null, toContentValues(phoneNumberContact));
                }
            } catch (Exception e) {
                MoLog.e(TAG, "insert: " + e.toString());
                MoLog.e(TAG, "insert: list.get(i).toString() = " + phoneNumberContact.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                // Reset so the finally of a later iteration cannot close this cursor a second time
                // if the next query throws before assigning it.
                cursor = null;
            }

        }
        // Closed once after the whole batch rather than per contact.
        getDBHelper().closeDB(db);
    }
    }

    public synchronized void update(List<PhoneNumberContact> list) {
        Log.d("db_thread", "1thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName()+"");
        if(list == null||list.size() == 0){
            return;
        }
        synchronized (DBAnonymousHelper.gLock) {

        SQLiteDatabase db = null;
        try {
            db = getDBHelper().getWritableDatabase();
            // Only rows that already exist change; a contact with no matching row is not added.
            // One try wraps the loop, so an exception skips the rest of the list, but the database
            // is still closed.
            for (PhoneNumberContact phoneNumberContact : list) {
                db.update(TABLE_NAME_ADDRESS_BOOK, toContentValues(phoneNumberContact), ADDRESS_BOOK_CONTACT_RAW_NUMBER + "=?", new String[]{phoneNumberContact.getRawPhoneNumber()});
            }
        } catch (Exception e) {
            MoLog.e(TAG, "update: " + e.toString());
        } finally {
            getDBHelper().closeDB(db);
        }
    }
    }

    public synchronized void delete(List<PhoneNumberContact> list) {
        Log.d("db_thread", "2thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName()+"");
        if(list == null||list.size() == 0){
            return;
        }
        synchronized (DBAnonymousHelper.gLock) {

        SQLiteDatabase db = null;
        try {
            db = getDBHelper().getWritableDatabase();
            for (PhoneNumberContact phoneNumberContact : list) {
                // Rows are matched by raw phone number alone; the contact's names and monet id
                // play no part in the match.
                db.delete(TABLE_NAME_ADDRESS_BOOK, ADDRESS_BOOK_CONTACT_RAW_NUMBER + "=?", new String[]{phoneNumberContact.getRawPhoneNumber()});
            }
        } catch (Exception e) {
            MoLog.e(TAG, "delete: " + e.toString());
        } finally {
            getDBHelper().closeDB(db);
        }
    }
    }

    /**
     * Returns an empty list when the table has no rows or a read fails partway, keeping whatever
     * rows were added before the failure.
     */
    public synchronized ArrayList<PhoneNumberContact> getAllContacts() {
        Log.d("db_thread", "3thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName()+"");
        ArrayList<PhoneNumberContact> list = new ArrayList<PhoneNumberContact>();
        synchronized (DBAnonymousHelper.gLock) {

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getDBHelper().getReadableDatabase();
            c = db.query(TABLE_NAME_ADDRESS_BOOK, null, null, null, null, null, null);
            if (c != null) {
                int ADDRESS_BOOK_CONTACT_RAW_NUMBER_INDEX = c.getColumnIndex(ADDRESS_BOOK_CONTACT_RAW_NUMBER);
                int ADDRESS_BOOK_CONTACT_NAMES_INDEX = c.getColumnIndex(ADDRESS_BOOK_CONTACT_NAMES);
                int ADDRESS_BOOK_CONTACT_MONET_ID_INDEX = c.getColumnIndex(ADDRESS_BOOK_CONTACT_MONET_ID);
                // A missing column returns null instead of a list, and the finally block still
                // closes the cursor and database.
                if (ADDRESS_BOOK_CONTACT_RAW_NUMBER_INDEX < 0 || ADDRESS_BOOK_CONTACT_NAMES_INDEX < 0 || ADDRESS_BOOK_CONTACT_MONET_ID_INDEX < 0) {
                    return null;
                }
                while (c.moveToNext()) {
                    String rawPhoneNumber = c.getString(ADDRESS_BOOK_CONTACT_RAW_NUMBER_INDEX);
                    // The names come back as the raw blob stored by toContentValues, passed
                    // straight to the PhoneNumberContact constructor.
                    PhoneNumberContact phoneNumberContact = new PhoneNumberContact(rawPhoneNumber, c.getBlob(ADDRESS_BOOK_CONTACT_NAMES_INDEX));
                    phoneNumberContact.setMonetId(c.getInt(ADDRESS_BOOK_CONTACT_MONET_ID_INDEX));
                    list.add(phoneNumberContact);
                }
            }
        } catch (Exception e) {
            MoLog.e(TAG, "getAllContacts: " + e.toString());
        } finally {
            getDBHelper().closeCursor(c);
            getDBHelper().closeDB(db);
        }
    }
        return list;
    }

    /**
     * Returns null when no row matches or an exception occurs.
     */
    public synchronized PhoneNumberContact getContactsByNumber(String rawPhoneNumber) {
        Log.d("db_thread", "4thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName()+"");
        synchronized (DBAnonymousHelper.gLock) {

            PhoneNumberContact phoneNumberContact = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getDBHelper().getReadableDatabase();
                c = db.query(TABLE_NAME_ADDRESS_BOOK, null, ADDRESS_BOOK_CONTACT_RAW_NUMBER + "=?", new String[]{rawPhoneNumber}, null, null, null);
                if (c != null) {
                    int ADDRESS_BOOK_CONTACT_RAW_NUMBER_INDEX = c.getColumnIndex(ADDRESS_BOOK_CONTACT_RAW_NUMBER);
                    int ADDRESS_BOOK_CONTACT_NAMES_INDEX = c.getColumnIndex(ADDRESS_BOOK_CONTACT_NAMES);
                    int ADDRESS_BOOK_CONTACT_MONET_ID_INDEX = c.getColumnIndex(ADDRESS_BOOK_CONTACT_MONET_ID);
                    // Rows are read only when all three columns are present; otherwise the result
                    // stays null.
                    if (ADDRESS_BOOK_CONTACT_RAW_NUMBER_INDEX > -1 && ADDRESS_BOOK_CONTACT_NAMES_INDEX > -1 && ADDRESS_BOOK_CONTACT_MONET_ID_INDEX > -1) {
                        String number;
                        while (c.moveToNext()) {
                            number = c.getString(ADDRESS_BOOK_CONTACT_RAW_NUMBER_INDEX);
                            // The query already filters on this number; the loop checks it again
                            // and keeps the first match.
                            if (number.equals(rawPhoneNumber)) {
                                byte[] nameBlob = c.getBlob(ADDRESS_BOOK_CONTACT_NAMES_INDEX);
                                phoneNumberContact = new PhoneNumberContact(number, nameBlob);
                                phoneNumberContact.setMonetId(c.getInt(ADDRESS_BOOK_CONTACT_MONET_ID_INDEX));
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                MoLog.e(TAG, "getContactsByNumber: " + e.toString());
            } finally {
                getDBHelper().closeCursor(c);
                getDBHelper().closeDB(db);
            }
            return phoneNumberContact;
        }
    }

    /**
     * Builds all three columns, the key included, so insert and update each rewrite the whole row
     * with the contact's current values.
     */
    private ContentValues toContentValues(PhoneNumberContact phoneNumberContact) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ADDRESS_BOOK_CONTACT_NAMES, phoneNumberContact.getNames());
        contentValues.put(ADDRESS_BOOK_CONTACT_RAW_NUMBER, phoneNumberContact.getRawPhoneNumber());
        contentValues.put(ADDRESS_BOOK_CONTACT_MONET_ID, phoneNumberContact.getMonetId());
        return contentValues;

    }

    /**
     * Removes every row at once, because delete is given no where clause, under the same two locks
     * as the public operations.
     */
    private synchronized void deleteAll() {
        Log.d("db_thread", "6thread id = "+Thread.currentThread().getId()+"thread name = "+Thread.currentThread().getName()+"");
        synchronized (DBAnonymousHelper.gLock) {

        SQLiteDatabase db = null;
        try {
            db = getDBHelper().getWritableDatabase();
            db.delete(TABLE_NAME_ADDRESS_BOOK, null, null);
        } catch (Exception e) {
            MoLog.e(TAG, "deleteAll: " + e.toString());
        } finally {
            getDBHelper().closeDB(db);
        }
    }
    }

    @Override
    public MoDBHelperBase getDBHelper() {
        // All operations share the helper held by the DBAnonymousCommonManager singleton, so
        // opening and closing go through that one object.
        return DBAnonymousCommonManager.getIns().mDbHelper;
    }


    /**
     * Column and table names are package-visible, so other classes in this package can build
     * queries against the same schema.
     */
    final static String TABLE_NAME_ADDRESS_BOOK = "address_book";


    final static String ADDRESS_BOOK_CONTACT_RAW_NUMBER = "address_phone";
    final static String ADDRESS_BOOK_CONTACT_NAMES = "address_names";
    static final String ADDRESS_BOOK_CONTACT_MONET_ID = "address_monet_id";

    /**
     * The names column is a BLOB, which matches the byte[] read by getBlob in the two read
     * methods.
     */
    private static final String DATABASE_CREATE_ADDRESS_BOOK =
            "CREATE TABLE IF NOT EXISTS address_book (" + ADDRESS_BOOK_CONTACT_RAW_NUMBER + " TEXT PRIMARY KEY, " + ADDRESS_BOOK_CONTACT_MONET_ID + " INTEGER, " + ADDRESS_BOOK_CONTACT_NAMES + " BLOB" + ");";

}
