/*
 * Keeps one SQLite database for the app behind a singleton, with three tables: accounts (data
 * string, icon, date), push messages, and a one-row settings store. The table names, column names
 * and CREATE statements are static fields filled from MyStrings in the constructor. The nested
 * DatabaseHelper reads those statics, so they must be set before open() builds the helper. Callers
 * add, find, reorder and delete accounts by their data string, record and answer messages, and
 * save or load the settings bundle. Every lookup goes through rawQuery and closes its cursor in a
 * finally block.
 */
package com.bravanex.irukey.doosan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.solvelin.rainpass.RainpassJNIWrapper;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * DB wrapper to have numerous functions
 */
public class Accdb {

    /**
     * Names and CREATE statements are static because DatabaseHelper is a static nested class that
     * reads them; they stay null until the first Accdb is constructed.
     */
    private static String TABLE_NAME;
    private static String COLUMN_ID;
    private static String COLUMN_DATA;
    private static String COLUMN_ICON;
    private static String COLUMN_DATE;
    private static String DATABASE_CREATE;

    private static String DATABASE_NAME;

    //TABLE_COLUMN - 메시지
    private static String MESSAGE_NAME;
    private static String MESSAGE_COLUMAPP;
    private static String MESSAGE_COLUMUSERID;
    private static String MESSAGE_COLUMPUSHERURL;
    private static String MESSAGE_COLUMPUSHERCD;
    private static String MESSAGE_COLUMRECEIVE;
    private static String MESSAGE_COLUMISACCEPT;
    private static String MESSAGE_COLUMANSWERTIME;
    private static String MESSAGE_COLUMISANSWER;
    private static String DATABASE_CREATE_MESSAGE;

    private static String SETTING_TABLE_NAME;
    private static String SETTING_TABLE_NO;
    private static String SETTING_TABLE_BUNDLE;
    private static String DATABASE_CREATE_SETTING;
    private static String SETTING_TABLE_NO_DEFALT;

    /**
     * Set to 1 in the constructor; onUpgrade is empty, so a higher version would change no table.
     */
    private static int DATABASE_VERSION;

    /**
     * Stays null when open() fails in the constructor; isInitialized() then reports false.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private Context context;
    private static Accdb instance_;
    private boolean initialized;

    /**
     * Builds the single instance on the first call with that Context and returns it afterwards;
     * later Context arguments are ignored, and synchronized keeps two threads from building two
     * instances.
     */
    public static synchronized Accdb getInstance(Context activity)
    {
        if (instance_ == null)
        {
            instance_ = new Accdb(activity);
        }
        return instance_;
    }

    private Accdb(Context c){
        // Gives the native wrapper a context if it has none yet; this runs before the MyStrings
        // lookups below.
        if(RainpassJNIWrapper.getInstance() == null) {
            RainpassJNIWrapper.initContext(c);
        }
        TABLE_NAME = MyStrings.TABLE_NAME();
        COLUMN_ID = MyStrings.COLUMN_ID();
        COLUMN_DATA = MyStrings.COLUMN_DATA();
        COLUMN_ICON = MyStrings.COLUMN_ICON();
        COLUMN_DATE = MyStrings.COLUMN_DATE();
        // The CREATE format receives the names in this order: table, id, data, icon, date.
        DATABASE_CREATE = String.format(MyStrings.DATABASE_CREATE(), TABLE_NAME, COLUMN_ID, COLUMN_DATA, COLUMN_ICON, COLUMN_DATE);
        DATABASE_NAME = Utils.DATABASE_NAME;
        DATABASE_VERSION = 1;

        //TABLE_COLUMN - 메시지
        MESSAGE_NAME = MyStrings.DB_MESSAGE_NAME();
        MESSAGE_COLUMAPP = MyStrings.DB_MESSAGE_COLUMAPP();
        MESSAGE_COLUMUSERID = MyStrings.DB_MESSAGE_COLUMUSERID();
        MESSAGE_COLUMRECEIVE = MyStrings.DB_MESSAGE_COLUMRECEIVE();
        MESSAGE_COLUMISACCEPT = MyStrings.DB_MESSAGE_COLUMISACCEPT();
        MESSAGE_COLUMANSWERTIME = MyStrings.DB_MESSAGE_COLUMANSWERTIME();
        MESSAGE_COLUMISANSWER = MyStrings.DB_MESSAGE_COLUMISANSWER();
        MESSAGE_COLUMPUSHERCD = MyStrings.DB_MESSAGE_COLUMPUSHERCD();
        MESSAGE_COLUMPUSHERURL = MyStrings.DB_MESSAGE_COLUMPUSERURL();
        // The message CREATE format takes the table name, then app, user id, pusher URL, pusher
        // code, received, accept, answer time and answered columns, in that order.
        DATABASE_CREATE_MESSAGE = String.format(MyStrings.DB_MESSAGE_SQL(),MESSAGE_NAME,MESSAGE_COLUMAPP,MESSAGE_COLUMUSERID, MESSAGE_COLUMPUSHERURL, MESSAGE_COLUMPUSHERCD,
                MESSAGE_COLUMRECEIVE,MESSAGE_COLUMISACCEPT,MESSAGE_COLUMANSWERTIME,MESSAGE_COLUMISANSWER);

        SETTING_TABLE_NAME = MyStrings.DB_SETTING_NAME();
        SETTING_TABLE_NO =  MyStrings.DB_SETTING_COLUMNO();
        SETTING_TABLE_BUNDLE = MyStrings.DB_SETTING_COLUMBUNDLE();
        SETTING_TABLE_NO_DEFALT = MyStrings.DB_SETTING_COLUMNO_DEFALT();
        DATABASE_CREATE_SETTING = String.format(MyStrings.DB_SETTING_SQL(), SETTING_TABLE_NAME, SETTING_TABLE_NO, SETTING_TABLE_BUNDLE);

        // context must be set before open(), which passes it to DatabaseHelper.
        context = c;
        // getWritableDatabase creates the file and runs onCreate on first use; on SQLiteException,
        // initialized stays false and only a toast reports it.
        try {
            open();
            initialized = true;
        } catch (SQLiteException e) {
            Toast.makeText(c, R.string.err_accdb1, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the shared database; the singleton stays cached, so getInstance returns this same
     * closed instance afterwards.
     */
    public void fini() { close(); }

    private void open() throws SQLiteException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes only if still open, so a second fini does nothing.
     */
    private void close() {
        if (db.isOpen())
            db.close();
    }

    /**
     * Returns -1 when app or pushercd already equals a data value; dataExists searches the account
     * table's data column. Otherwise it inserts a message row with the current time as received
     * date. It returns the new row id, or -1 if the insert fails. The accept, answer time and
     * answered columns are left to table defaults until updateMessageItem runs.
     */
    public long createMessageItem(String app, String userid, String pusherurl, String pushercd) {
        // create a new row of values to insert
        if(dataExists(app) == true) return -1;
        if(dataExists(pushercd) == true) return -1;
        ContentValues newValues = new ContentValues();
        newValues.put(MESSAGE_COLUMAPP, app);
        newValues.put(MESSAGE_COLUMUSERID, userid);
        newValues.put(MESSAGE_COLUMPUSHERURL, pusherurl);
        newValues.put(MESSAGE_COLUMPUSHERCD, pushercd);
        // Get current date
        Date now = new Date();
        // SimpleDateFormat is built per call with the default locale; the same pattern stamps
        // received, answer and account dates.
        SimpleDateFormat NOW_FORMAT = new SimpleDateFormat(MyStrings.DB_FORMAT_DATE());
        String dateStr = NOW_FORMAT.format(now);
        newValues.put(MESSAGE_COLUMRECEIVE, dateStr);
        long rowID = db.insert(MESSAGE_NAME, null, newValues);
        return rowID;
    }

    /**
     * Stamps the answer time and maps mStatus to the answered and accept flags: Timeout gives 0
     * and 2, Accept gives 1 and 1, Reject gives 1 and 0. Any other string, matched
     * case-sensitively, returns false before touching the database. The method returns true only
     * if a row with that no was updated; otherwise it logs and returns false.
     */
    public boolean updateMessageItem(int no, String mStatus) {
        boolean retval = true;
        ContentValues newValues = new ContentValues();
        Date now = new Date();
        SimpleDateFormat NOW_FORMAT = new SimpleDateFormat(MyStrings.DB_FORMAT_DATE());
        String dateStr = NOW_FORMAT.format(now);
        newValues.put(MESSAGE_COLUMANSWERTIME, dateStr);
        switch (mStatus) {
            case "Timeout":
                newValues.put(MESSAGE_COLUMISANSWER, 0);
                newValues.put(MESSAGE_COLUMISACCEPT, 2);
                break;
            case "Accept":
                newValues.put(MESSAGE_COLUMISANSWER, 1);
                newValues.put(MESSAGE_COLUMISACCEPT, 1);
                break;
            case "Reject":
                newValues.put(MESSAGE_COLUMISANSWER, 1);
                newValues.put(MESSAGE_COLUMISACCEPT, 0);
                break;
            default:
                return false;
        }
        // The row key column is the literal name no; since no is an int, it is concatenated
        // without escaping.
        String where = "no = " + String.valueOf(no);
        if(db.update(MESSAGE_NAME, newValues, where, null) > 0) {
            return retval;
        } else {
            LogWrapper.log("MessageItem Update Error");
            return false;
        }
    }

    /**
     * Clears only the answered flag to 0; the accept flag and answer time keep their values.
     * Returns true when a row with that no exists.
     */
    public boolean resetMessageItem(int no) {
        boolean retval = true;
        ContentValues newValues = new ContentValues();
        newValues.put(MESSAGE_COLUMISANSWER, 0);
        String where = "no = " + String.valueOf(no);
        if(db.update(MESSAGE_NAME, newValues, where, null) > 0) {
            return retval;
        } else {
            LogWrapper.log("resetMessageItem Error");
            return false;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns -1 without inserting when the same data string is already stored, so data acts as
     * the unique key for accounts. Otherwise it stores data, icon and the current date and returns
     * the new row id.
     */
    public long createAccount (String data, String icon) {
        // create a new row of values to insert
        if(true == dataExists(data)){
            return -1;
        }

        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_DATA, data);
        newValues.put(COLUMN_ICON, icon);
        // Get current date
        Date now = new Date();
        SimpleDateFormat NOW_FORMAT = new SimpleDateFormat(MyStrings.DB_FORMAT_DATE());
        String dateStr = NOW_FORMAT.format(now);
        newValues.put(COLUMN_DATE, dateStr);
        long rowID = db.insert(TABLE_NAME, null, newValues);
        return rowID;
    }

    /**
     * Deletes every account whose data equals the string; returns true if at least one row was
     * removed.
     */
    public boolean deleteAccount(String account) {
        return db.delete(TABLE_NAME, whereClause(COLUMN_DATA, account), null) > 0;
    }

    public boolean deleteAccount(int id) {
        // The int is quoted as a string literal, so id 7 becomes COLUMN_ID = '7'.
        String where = COLUMN_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    /**
     * A null where clause deletes all rows; the return value is the number removed.
     */
    public int deleteAllAccounts() {
        return db.delete(TABLE_NAME, null, null);
    }

    public int deleteAllMsg() {
        return db.delete(MESSAGE_NAME, null, null);
    }

    /**
     * Replaces the data string of every row holding account. Nothing happens if none matches, and
     * newData is not checked against existing values as createAccount does.
     */
    public void updateAccount(String account, String newData) {
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_DATA, newData);
        db.update(TABLE_NAME, newValues, whereClause(COLUMN_DATA, account), null);
    }

    /**
     * Writes star into the icon column of the row whose id matches; getAllData sorts by this
     * column, so this changes list order.
     */
    public void updateAccount_star(String id, String star) {
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_ICON, star);
        db.update(TABLE_NAME, newValues, whereClause(COLUMN_ID, id), null);
    }

    /**
     * Update-or-insert on one column of the account row matched by data; when no row matches, the
     * inserted row holds only that one column.
     */
    private void update(String account, String data, String column) {
        ContentValues newValues = new ContentValues();
        newValues.put(column, data);
        if (db.update(TABLE_NAME, newValues, whereClause(COLUMN_DATA, account), null) == 0) {
            db.insert(TABLE_NAME, null, newValues);
        }
    }

    /**
     * Keeps the settings table to one row keyed by SETTING_TABLE_NO_DEFALT. The first call updates
     * zero rows, so the key is added and the row inserted; later calls overwrite the bundle in
     * place.
     */
    public void updateSetting(String data) {
        ContentValues newValues = new ContentValues();
        newValues.put(SETTING_TABLE_BUNDLE, data);
        if(db.update(SETTING_TABLE_NAME, newValues, whereClause(SETTING_TABLE_NO, SETTING_TABLE_NO_DEFALT), null) == 0){
            newValues.put(SETTING_TABLE_NO, SETTING_TABLE_NO_DEFALT);
            db.insert(SETTING_TABLE_NAME, null, newValues);
        }
    }

    /**
     * Returns null when no settings row exists, which AppM.getBundle uses to fall back to
     * SharedPreferences. Returns "" for a stored null or empty bundle, otherwise the bundle
     * itself.
     */
    public String getSetting() {
        // DB_FORMAT_SQL is filled with the table and key column and takes one bound argument, here
        // the default key.
        String query = String.format(MyStrings.DB_FORMAT_SQL(), SETTING_TABLE_NAME, SETTING_TABLE_NO);
        Cursor cursor = db.rawQuery(query, new String[]{SETTING_TABLE_NO_DEFALT});
        try {
            if (!cursorIsEmpty(cursor)) {
                cursor.moveToFirst();
                String data = cursor.getString(cursor.getColumnIndex(SETTING_TABLE_BUNDLE));
                if (data == null || data.length() == 0) return "";
                return data;
            } else {
                return null;
            }
        } finally {
            tryCloseCursor(cursor);
        }
    }

    /**
     * Function to retrieve all the data of the table to put them on the view
     *
     * @param data A collection that the elements of the database are copied into
     * @return The number of elements in the table
     */
    public int getAllData(Collection<String> data) {
        // Rows come back ordered by the icon column, ascending as SQLite orders by default.
        String query = "select * from " + TABLE_NAME + " order by " + COLUMN_ICON +";";
        Cursor cursor = db.rawQuery(query, null);
        int count = -1;
        try {
            // An empty table returns 0 and adds nothing; the finally block still closes the
            // cursor.
            if (cursorIsEmpty(cursor)) return 0;
            count = cursor.getCount();
            int dataColumnIdx = cursor.getColumnIndex(COLUMN_DATA);
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String d = cursor.getString(dataColumnIdx);
                // Appends to the caller's collection without clearing it, so a reused collection
                // keeps its old entries.
                data.add(d);
            }
        } finally {
            tryCloseCursor(cursor);
        }
        return count;
    }

    public String getDate(String data) {
        return getItem(data, COLUMN_DATE);
    }

    /**
     * getItem returns null when no row matches and "" for an empty id, and Integer.parseInt throws
     * NumberFormatException for both, so callers must pass a stored data string.
     */
    public int getColumnId(String data) {
        String id = getItem(data, COLUMN_ID);
        return Integer.parseInt(id);
    }

    public String getIcon(String data) {
        return getItem(data, COLUMN_ICON);
    }

    /**
     * Looks up the first row whose data equals the argument and returns the requested column; null
     * means no row, and "" means the column is null or empty.
     */
    private String getItem(String data, String column) {
        String query = String.format(MyStrings.DB_FORMAT_SQL(), TABLE_NAME, COLUMN_DATA);
        Cursor cursor = db.rawQuery(query, new String[]{data});
        try {
            if (!cursorIsEmpty(cursor)) {
                cursor.moveToFirst();
                String date = cursor.getString(cursor.getColumnIndex(column));
                if (date == null || date.length() == 0) return "";
                return date;
            } else {
                return null;
            }
        } finally {
            tryCloseCursor(cursor);
        }
    }

    /**
     * True if any account row's data equals the string; createAccount and createMessageItem use it
     * to refuse duplicates.
     */
    public boolean dataExists(String data) {
        String query = String.format(MyStrings.DB_FORMAT_SQL(), TABLE_NAME, COLUMN_DATA);
        Cursor cursor = db.rawQuery(query, new String[]{data});
        try {
            return !cursorIsEmpty(cursor);
        } finally {
            tryCloseCursor(cursor);
        }
    }

    /**
     * String.valueOf turns null into "null", and sqlEscapeString wraps the value in quotes and
     * doubles inner single quotes, so account a'b gives column = 'a''b'.
     */
    private static String whereClause(String column, String account) {
        return column + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(account));
    }

    /**
     * A null cursor counts as empty, so callers need no separate null check.
     */
    private static boolean cursorIsEmpty(Cursor cursor) {
        return (cursor == null || cursor.getCount() == 0);
    }

    /**
     * Accepts null and already-closed cursors, so it can sit in every finally block.
     */
    private static void tryCloseCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) cursor.close();
    }

    /**
     * Static, so it reads the outer class's static names; an Accdb constructor must have run
     * first.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        // Creating the account, message and setting tables.
        @Override
        public void onCreate(SQLiteDatabase newdb) {
            // Runs only when the database file is first created, making the account, message and
            // setting tables in that order.
            newdb.execSQL(DATABASE_CREATE);
            newdb.execSQL(DATABASE_CREATE_MESSAGE);
            newdb.execSQL(DATABASE_CREATE_SETTING);
        }

        /**
         * With the version fixed at 1, this is not called.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // not implemented
        }
    }
}
