package evvavik.ou21010518;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Known lock keys: the "resultdata" table holds one row per key serial (ksySN) that has had its
 * password set on this phone, with the name and info flags the user gave it.
 */
public
class DBConnection4Lock extends SQLiteOpenHelper {

    String DATABASE_CREATE_TABLE =
            "create table resultdata ("
                    + "id INTEGER PRIMARY KEY,"
                    + "ksySN text,"
                    + "name String,"
                    + "ipd int,"
                    + "mydatetime datetime"
                    + ");";

    private final static int DATABASE_VER = 1;

    public DBConnection4Lock(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    public DBConnection4Lock(Context context, String dbName) {
        this(context, dbName, null, DATABASE_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Whether a row with cv's "ksySN" exists. Nothing is written. A missing or empty serial is
     * never known.
     */
    public static boolean queryDb(
            Context context
            , ContentValues cv
            , String dbName
    ) {
        String serial = cv.getAsString("ksySN");
        if (serial == null || serial.isEmpty()) {
            return false;
        }
        DBConnection4Lock dbhelper = new DBConnection4Lock(context, dbName);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor c = db.query("resultdata", null, "ksySN=?", new String[]{serial}, null, null, null);
        boolean known = c.getCount() > 0;
        c.close();
        db.close();
        return known;
    }

    /**
     * Stores a key (cv holds at least "ksySN"). A serial already known is updated instead of
     * added twice. Returns the row id, or -1 on error.
     */
    public static long saveDb(
            Context context
            , ContentValues cv
            , String dbName
    ) {
        DBConnection4Lock dbhelper = new DBConnection4Lock(context, dbName);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        long r;
        Cursor c = db.query("resultdata", new String[]{"id"}, "ksySN=?", new String[]{cv.getAsString("ksySN")}, null, null, null);
        if (c.moveToFirst()) {
            r = c.getLong(0);
            db.update("resultdata", cv, "id=?", new String[]{String.valueOf(r)});
        } else {
            r = db.insert("resultdata", null, cv);
        }
        c.close();
        db.close();
        return r;
    }
}
