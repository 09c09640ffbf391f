package evvavik.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.ki.KiRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DBConnection4Lock;

/**
 * Changes the info flags (the "ipd" column) of a record already saved, in the database its
 * product saved it to.
 */
public class DataEdit {
    private final Context context;

    public DataEdit(Context context) {
        this.context = context;
    }

    /**
     * Record id of the product selectType (a PID ordinal), in the current user's database for the
     * product's current mode, as SaveResult stored it. OUWATCH stands for the product it reads.
     * A product without result records changes nothing.
     */
    public void changeTo(int selectType, long id, int info) {
        PID pid = PID.values()[selectType];
        if (pid == PID.OUWATCH) {
            pid = KwRef.getCurPid();
        }
        String dbname;
        switch (pid) {
            case KP:
                dbname = "result_data_db_";
                break;
            case KD:
                dbname = KdRef.getDatabaseName();
                break;
            case KI:
                dbname = "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString();
                break;
            case KE:
                dbname = "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode].toString();
                break;
            case KG:
                dbname = "kg_result_data_db_";
                break;
            case KB:
                dbname = "kb_result_data_db_";
                break;
            default:
                return;
        }
        ContentValues cv = new ContentValues();
        cv.put("ipd", info);
        DBConnection.editDb(context, cv, dbname, id, true);
    }

    /**
     * The lock key just read (ProductRef.key_serial): its info flags and the name the user gave it.
     * Only a key already known is changed; this never adds one.
     */
    public void changeTo(int info, String name) {
        if (ProductRef.key_serial == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("ipd", info);
        cv.put("name", name);
        SQLiteDatabase db = new DBConnection4Lock(context, "result_data_db_key").getWritableDatabase();
        db.update("resultdata", cv, "ksySN=?", new String[]{ProductRef.key_serial});
        db.close();
    }
}
