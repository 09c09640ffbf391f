package evvavik.ou21010518;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hospital user ids: the "resultdata" table of the "userinfo" database holds one row per id
 * (UserName) waiting to be written to a device.
 */
public
class DBConnection4User extends SQLiteOpenHelper {

    String DATABASE_CREATE_TABLE =
            "create table resultdata ("
                    + "id INTEGER PRIMARY KEY,"
                    + "UserName String"
                    + ");";

    private final static int DATABASE_VER = 1;

    public DBConnection4User(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    public DBConnection4User(Context context, String dbName) {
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
     * dbName is the full file name (no user suffix). Returns the insert row id, or -1 on error.
     */
    public static long saveDb(
            Context context
            , ContentValues cv
            , String dbName
    ) {
        DBConnection4User dbhelper = new DBConnection4User(context, dbName);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        long r = db.insert("resultdata", null, cv);
        db.close();
        return r;
    }
}
