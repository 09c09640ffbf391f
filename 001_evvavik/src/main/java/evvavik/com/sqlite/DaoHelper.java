/*
 * Creates the card database for whichever DAO opens it first: each DAO subclass is its own
 * SQLiteOpenHelper over the same file name, and onCreate builds all three tables at once, so a
 * fresh install gets both card tables even when only one DAO is ever used. The subclasses share
 * closeCursor and getInteger for reading rows back.
 */
package evvavik.com.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the card database shared by the DAOs: the DdcRecords table and the two card tables it
 * points at by cardType and cardId. Times are stored as whole seconds.
 */
public class DaoHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ddc_records.db";
    private static final int DATABASE_VER = 1;

    /**
     * cardId and cardType are plain integer columns with no foreign key constraint, so nothing in
     * the schema stops a record from pointing at a card row that was deleted.
     */
    private static final String CREATE_TABLE_DDC_RECORDS =
            "create table DdcRecords ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "cardId INTEGER,"
                    + "cardType INTEGER,"
                    + "dccSn TEXT,"
                    + "measuredAt INTEGER,"
                    + "measuredAtBpm INTEGER,"
                    + "sysP INTEGER,"
                    + "diaP INTEGER,"
                    + "pulse INTEGER,"
                    + "ipd INTEGER,"
                    + "measuredAtTmm INTEGER,"
                    + "temp REAL,"
                    + "measuredAtBmi INTEGER,"
                    + "weight REAL,"
                    + "measuredAtGlu INTEGER,"
                    + "glucose INTEGER,"
                    + "acpc INTEGER"
                    + ");";

    private static final String CREATE_TABLE_HEALTH_CARDS =
            "create table HealthCards ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "firstName TEXT,"
                    + "lastName TEXT,"
                    + "cardId TEXT,"
                    + "gender INTEGER,"
                    + "height INTEGER,"
                    + "birthday TEXT"
                    + ");";

    private static final String CREATE_TABLE_INSURANCE_CARDS =
            "create table InsuranceCards ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "rocId TEXT,"
                    + "name TEXT,"
                    + "cardId TEXT,"
                    + "birthday TEXT"
                    + ");";

    public DaoHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, on the first getReadableDatabase or
        // getWritableDatabase call from any DAO.
        db.execSQL(CREATE_TABLE_DDC_RECORDS);
        db.execSQL(CREATE_TABLE_HEALTH_CARDS);
        db.execSQL(CREATE_TABLE_INSURANCE_CARDS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null-tolerant so findOne can call it from finally even when query threw before a cursor was
     * assigned.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A nullable Integer column: null when the stored value is SQL NULL.
     */
    protected Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // The isNull check matters because Cursor.getInt answers 0 for SQL NULL: a card saved with
        // no height reads back as null rather than as a height of 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
