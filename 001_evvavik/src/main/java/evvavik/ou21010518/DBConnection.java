/*
 * Opens per-name SQLite databases holding a resultdata table of timed readings plus two tables,
 * history and user, with identical columns. Its static helpers each build a fresh helper, open it
 * writable, do one job and close it. Most helpers append the integer stored under "userid" in
 * SharedPrefsUtil (0 when absent) to the database name, so each user gets a separate file; editDb
 * does so only when asked, and the four-argument saveDb never does. The insert helpers differ in
 * how they detect an existing reading first, and report that through the shared static exit flag.
 * Two static converters reformat timestamps stored in the two database patterns.
 */
package evvavik.ou21010518;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public
class DBConnection extends SQLiteOpenHelper {

    /**
     * Pattern of minute-precision timestamps that getDateTimeFormat expects as input.
     */
    public static String dbFmt = "yyyy-MM-dd HH:mm";
    /**
     * Second-precision variant parsed by getUploadDateTime.
     */
    public static String dbuploadFmt = "yyyy-MM-dd HH:mm:ss";

    /**
     * Schema for the readings. Because id is an INTEGER PRIMARY KEY, SQLite assigns it on insert
     * when the ContentValues leave it out, and that value is what saveDb returns. The columns
     * after mydatetime are the ones onUpgrade adds to older files.
     */
    String DATABASE_CREATE_TABLE =
            "create table resultdata ("
                    + "id INTEGER PRIMARY KEY,"
                    + "year int,"
                    + "month int,"
                    + "day int,"
                    + "hour int,"
                    + "minute int,"
                    + "second int,"
                    + "systonic int,"
                    + "diastonic int,"
                    + "heartrate int,"
                    + "ipd int,"
                    + "mydatetime datetime,"
                    + "uid text,"

                    + "temperature int,"
                    + "haveTemperature boolean,"
                    + "temperatureOpen boolean,"
                    + "cid String"
                    + ");";

    /**
     * history keeps the date fields down to the minute and has name, msg and Fid text columns
     * where resultdata has systonic and diastonic.
     */
    String DATABASE_CREATE_TABLE2 =
            "create table history ("
                    + "id INTEGER PRIMARY KEY,"
                    + "year int,"
                    + "month int,"
                    + "day int,"
                    + "hour int,"
                    + "minute int,"
                    + "name String,"
                    + "msg String,"
                    + "Fid String,"
                    + "heartrate int,"
                    + "ipd int,"
                    + "mydatetime datetime,"
                    + "uid text,"

                    + "temperature int,"
                    + "haveTemperature boolean,"
                    + "temperatureOpen boolean,"
                    + "cid String"
                    + ");";

    /**
     * Same column set as history under the table name user; onCreate and the upgrade path from
     * versions 4 and 5 create both tables together.
     */
    String DATABASE_CREATE_TABLE3 =
            "create table user ("
                    + "id INTEGER PRIMARY KEY,"
                    + "year int,"
                    + "month int,"
                    + "day int,"
                    + "hour int,"
                    + "minute int,"
                    + "name String,"
                    + "msg String,"
                    + "Fid String,"
                    + "heartrate int,"
                    + "ipd int,"
                    + "mydatetime datetime,"
                    + "uid text,"

                    + "temperature int,"
                    + "haveTemperature boolean,"
                    + "temperatureOpen boolean,"
                    + "cid String"
                    + ");";

    /**
     * Schema version passed by the two-argument constructor; SQLiteOpenHelper compares it with the
     * file's stored version to choose onCreate or onUpgrade.
     */
    private final static int DATABASE_VER = 6;
    /**
     * Kept so onUpgrade can delete the file by name.
     */
    private String DB_NAME;
    private Context context;

    public DBConnection(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
        this.context = context;
        DB_NAME = dbName;
    }

    public DBConnection(Context context, String dbName, int version) {
        this(context, dbName, null, version);
    }

    /**
     * Constructor used by every static helper here, so they all open at DATABASE_VER.
     */
    public DBConnection(Context context, String dbName) {
        this(context, dbName, DATABASE_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("SQLite onCreate");
        db.execSQL(DATABASE_CREATE_TABLE);
        db.execSQL(DATABASE_CREATE_TABLE2);
        db.execSQL(DATABASE_CREATE_TABLE3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("SQLite onUpgrade oldVersion " + oldVersion + " newVersion " + newVersion);

        // No numbered case breaks before case 5, so an old file upgrades cumulatively. From
        // version 1 it gains uid, then the temperature columns, then cid, then the history and
        // user tables; from 4 or 5 it only gains the two tables. Any other old version takes the
        // default branch, which deletes the database file by name. The chain runs in one
        // transaction, committed when endTransaction follows setTransactionSuccessful.
        if (newVersion > oldVersion) {
            db.beginTransaction();
            switch (oldVersion) {
                default:
                    context.deleteDatabase(DB_NAME);
                    break;
                case 1:
                    System.out.println("1");
                    db.execSQL("alter table resultdata add uid text");
                case 2:
                    System.out.println("2");
                    db.execSQL("ALTER TABLE resultdata ADD COLUMN temperature int");
                    db.execSQL("ALTER TABLE resultdata ADD COLUMN haveTemperature boolean");
                    db.execSQL("ALTER TABLE resultdata ADD COLUMN temperatureOpen boolean");
                case 3:
                    System.out.println("3");
                    db.execSQL("ALTER TABLE resultdata ADD COLUMN cid String");
                case 4:
                case 5:
                    db.execSQL(DATABASE_CREATE_TABLE2);
                    db.execSQL(DATABASE_CREATE_TABLE3);
                    break;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Duplicate flag written by queryDb, queryDbThenSave and queryKdDbThenSave; being static, it
     * is shared by all callers and holds the result of the latest call.
     */
    static boolean exit;
    /**
     * Parses time with dbFmt and then formats it with the given pattern through the same
     * formatter. For example, a value in yyyy-MM-dd HH:mm with format HH:mm yields only hour and
     * minute. Text that does not parse is returned unchanged after the stack trace is printed.
     */
    public static String getDateTimeFormat(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(dbFmt, Locale.getDefault());

        try {
            Date date = sdf.parse(time);
            sdf.applyPattern(format);

            return sdf.format(date);
        }
        catch (ParseException e) {

            e.printStackTrace();
        }
        return time;
    }

    /**
     * Works like getDateTimeFormat, but the input must match dbuploadFmt, seconds included.
     */
    public static String getUploadDateTime(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(dbuploadFmt, Locale.getDefault());

        try {
            Date date = sdf.parse(time);
            sdf.applyPattern(format);

            return sdf.format(date);
        }
        catch (ParseException e) {

            e.printStackTrace();
        }
        return time;
    }

    public static long saveDb(
            Context context
            , ContentValues cv
            , String dbname
    ) {
        // A missing userid reads as 0, so with dbname "result" and no stored user the file is
        // "result0".
        int uid=SharedPrefsUtil.getValue(context,"userid",0);
        DBConnection dbhelper = new DBConnection(context, dbname + uid);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Returns the new row id, or -1 if SQLite rejects the insert.
        long r = db.insert("resultdata", null, cv);

        db.close();
        return r;
    }

    public static long saveDb(
            Context context
            , ContentValues cv
            , String dbName
            , String table
    ) {
        // Unlike the three-argument overload, this uses the name as given and lets the caller pick
        // the target table.
        DBConnection dbhelper = new DBConnection(context, dbName);
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        long r = db.insert(table, null, cv);
        db.close();
        return r;
    }

    public static void editDb(
            Context context
            , ContentValues cv
            , String dbname
            , long sid
            , boolean withUid
    ) {
        Log.v("ph", "editDb");
        // withUid selects the same per-user file that the other helpers use; without it the name
        // is taken as given.
        if (withUid) {
            int uid = SharedPrefsUtil.getValue(context, "userid", 0);
            dbname += "" + uid;
        }

        DBConnection dbhelper = new DBConnection(context, dbname);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Only the row whose id equals sid changes. If no row matches, the table is left as is,
        // and the update count is discarded.
        db.update("resultdata", cv, "id=?", new String[]{String.valueOf(sid)});
        db.close();

    }

    public static boolean queryDb(
            Context context
            , ContentValues cv
            , String dbname
    ) {
        exit=false;
        DBConnection dbhelper = new DBConnection(context, dbname + SharedPrefsUtil.getValue(context, "userid", 0));
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        // Candidates share the three integer readings and come newest first by mydatetime. cv must
        // hold Integer values under systonic, diastonic and heartrate for the casts to succeed.
        Cursor c = db.query("resultdata", null, "systonic = "
                                + (Integer)cv.get("systonic")+" AND "
                                + "diastonic = "
                                + (Integer)cv.get("diastonic")+" AND "
                                +"heartrate = "+(Integer) cv.get("heartrate")
                        , null, null, null, "mydatetime DESC");


        // Stops at the first candidate whose mydatetime text equals the one in cv.
        while (c.moveToNext() && !exit) {
            String mydatetime = c.getString(c.getColumnIndex("mydatetime"));
            exit = mydatetime
                    .equals((String) cv.get("mydatetime"));
        }

        // The insert happens only when no row matched, so a return of true means a duplicate was
        // found and nothing was stored.
        if (!exit) {
            db.insert("resultdata", null, cv);
        }
        c.close();
        db.close();
        return exit;
    }

    public static long queryDbThenSave(
            Context context
            , ContentValues cv
            , String dbname
    ) {
        long result = 0;
        exit=false;
        DBConnection dbhelper = new DBConnection(context, dbname + SharedPrefsUtil.getValue(context, "userid", 0));
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        // Exact match on time and all three readings, bound as text arguments, so mydatetime must
        // be stored in the same string form as in cv.
        Cursor c = db.query("resultdata", null, "mydatetime=? and systonic=? and diastonic=? and heartrate=?",
                new String[]{
                        (String)cv.get("mydatetime"),
                        ((Integer)cv.get("systonic")).toString(),
                        ((Integer)cv.get("diastonic")).toString(),
                        ((Integer)cv.get("heartrate")).toString()
                },
                null, null, null);

        int count=c.getCount();
        exit=count>0;
        // The database is closed before saveDb reopens the same per-user file through its own
        // helper.
        c.close();
        db.close();

        // Returns 0 when a duplicate exists, otherwise the saveDb result (the new row id or -1).
        if (!exit)
            result= saveDb(context, cv, dbname);
        return result;
    }
    /**
     * Same check as queryDbThenSave but heartrate is ignored, so two readings that differ only in
     * heartrate count as duplicates.
     */
    public static long queryKdDbThenSave(
            Context context
            , ContentValues cv
            , String dbname
    ) {
        long result = 0;
        exit=false;
        DBConnection dbhelper = new DBConnection(context, dbname + SharedPrefsUtil.getValue(context, "userid", 0));
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        Cursor c = db.query("resultdata", null, "mydatetime=? and systonic=? and diastonic=?",
                new String[]{
                        (String)cv.get("mydatetime"),
                        ((Integer)cv.get("systonic")).toString(),
                        ((Integer)cv.get("diastonic")).toString(),

                },
                null, null, null);

        int count=c.getCount();
        exit=count>0;
        c.close();
        db.close();

        if (!exit)
            result= saveDb(context, cv, dbname);
        return result;
    }

    /**
     * Logs the CREATE statement that SQLite stored for resultdata in the database at path, which
     * shows the columns actually present after upgrades.
     */
    public static void logDataTable(Context context, String path) {
        DBConnection4Lock dbhelper = new DBConnection4Lock(context, path);
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        Cursor c = db.rawQuery("select sql from sqlite_master WHERE type = 'table' AND tbl_name = 'resultdata'"
                , null);
        if (c.moveToNext()) {
            Log.v("ROB", "table" + c.getString(0) + "  ");
        }
        c.close();

        db.close();


    }
}
