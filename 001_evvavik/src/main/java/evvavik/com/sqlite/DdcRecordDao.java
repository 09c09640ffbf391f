/*
 * Stores and loads DdcRecord rows in the "DdcRecords" SQLite table through the helper's readable
 * and writable databases. save sends a record without an id to an insert and any other record to
 * an update. The two finders run a query and turn each row into a DdcRecord with
 * createDdcRecordFromCursorData. createContentValues and that cursor reader mirror each other:
 * timestamps go in as whole seconds and come back as Dates, and each optional group (Bpm, Tmm,
 * Bmi, Glu) is written and read only when its own timestamp is present. Every cursor is closed in
 * a finally block, even when mapping a row throws.
 */
package evvavik.com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DdcRecordDao extends DaoHelper {
    private static final String TAG = "DdcRecordDao";

    public DdcRecordDao(Context context) {
        super(context);
    }

    // We need to create 2 methods, one for creating new DdcRecord and another for updating existing DdcRecord
    public DdcRecord save(DdcRecord ddc) {
        if (ddc.getId() == null) {
            return createNewDdcRecord(this.getWritableDatabase(), ddc);
        }
        else {
            return updateExistingDdcRecord(this.getWritableDatabase(), ddc);
        }
    }

    // We just need 1 method for deleting items, just create the condition and execute
    public void delete(DdcRecord ddcRecord) {
        // A record without an id has no row, so nothing is deleted and no error is raised.
        if (ddcRecord.getId() != null) {
            Log.d(TAG, "Delete DdcRecord with id of '" + ddcRecord.getId() + "'");
            this.getWritableDatabase().delete("DdcRecords", "_id = ?", new String[] { ddcRecord.getId().toString() });
        }
    }

    // We need a method for pulling DdcRecords from the database, Create the condition and execute
    public DdcRecord findById(Long id) {
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().query("DdcRecords",
                    null,
                    "_id = ?",
                    new String[] { id.toString() },
                    null,
                    null,
                    null);
            // Any count other than exactly one matching row yields null.
            if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                return createDdcRecordFromCursorData(cursor);
            }
            else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    // We need to return a list of DdcRecords.  Create the query and iterate over the cursor adding each DdcRecord
    public List<DdcRecord> findAll() {
        Cursor cursor = null;
        List<DdcRecord> readRecords = new ArrayList<DdcRecord>();
        try {
            // Rows come back newest first, ordered by the stored measuredAt seconds in descending
            // order. No rows gives an empty list, never null.
            cursor = this.getReadableDatabase().query("DdcRecords", null, null, null, null, null, "measuredAt desc");
            while (cursor.moveToNext()) {
                DdcRecord ddcRecord = createDdcRecordFromCursorData(cursor);
                readRecords.add(ddcRecord);
            }
        } finally {
            closeCursor(cursor);
        }
        Log.d(TAG, "Found " + readRecords.size() + " readRecords");
        return readRecords;
    }

    // Helper method needed for creating new DdcRecords.  Get values and then save
    private DdcRecord createNewDdcRecord(SQLiteDatabase db, DdcRecord c) {
        Log.d(TAG, "Creating new DdcRecord with id of '" + c.getId() + "'");
        // The row id SQLite assigns is returned only inside the new DdcRecord, so callers learn
        // the id from the return value of save.
        long ddcRecordId = db.insert("DdcRecords", null, createContentValues(c));
        return new DdcRecord(ddcRecordId, c);
    }

    // helper method needed for updating existing DdcRecords.
    private DdcRecord updateExistingDdcRecord(SQLiteDatabase db, DdcRecord c) {
        Log.d(TAG, "Update DdcRecord with id of '" + c.getId() + "'");
        long rc = db.update("DdcRecords", createContentValues(c), "_id=?", new String[] { String.valueOf(c.getId()) });
        // db.update returns the number of rows changed. Zero means no row has this id, and that is
        // reported as IllegalArgumentException rather than turned into an insert.
        if (rc < 1) {
            throw new IllegalArgumentException("DdcRecord id must exist in db");
        }
        return c;
    }

    // Get the DdcRecord data ready for saving
    private ContentValues createContentValues(DdcRecord c) {
        ContentValues values = new ContentValues();
        values.put("cardId", c.getCardId());
        values.put("cardType", c.getCardType());
        values.put("dccSn", c.getDccSn());

        // Times are stored as whole seconds, so a Date at 1,700,000,000,500 ms is saved as
        // 1,700,000,000 and the sub-second part is lost on a round trip. measuredAt must be
        // non-null or getTime throws.
        long millis = c.getMeasuredAt().getTime();
        values.put("measuredAt", TimeUnit.MILLISECONDS.toSeconds(millis));

        // A group's columns are put only when its timestamp is set. On insert the omitted columns
        // are given no value. On update they are left untouched, so setting a group's timestamp to
        // null in the object does not clear that group in the row.
        if (c.getMeasuredAtBpm() != null) {
            millis = c.getMeasuredAtBpm().getTime();
            values.put("measuredAtBpm", TimeUnit.MILLISECONDS.toSeconds(millis));
            values.put("sysP", c.getSysP());
            values.put("diaP", c.getDiaP());
            values.put("pulse", c.getPulse());
            // The Boolean is stored as 1 or 0 and read back as true only for 1.
            values.put("ipd", c.getIpd() ? 1 : 0);
        }

        if (c.getMeasuredAtTmm() != null) {
            millis = c.getMeasuredAtTmm().getTime();
            values.put("measuredAtTmm", TimeUnit.MILLISECONDS.toSeconds(millis));
            values.put("temp", c.getTemp());
        }

        if (c.getMeasuredAtBmi() != null) {
            millis = c.getMeasuredAtBmi().getTime();
            values.put("measuredAtBmi", TimeUnit.MILLISECONDS.toSeconds(millis));
            values.put("weight", c.getWeight());
        }

        if (c.getMeasuredAtGlu() != null) {
            millis = c.getMeasuredAtGlu().getTime();
            values.put("measuredAtGlu", TimeUnit.MILLISECONDS.toSeconds(millis));
            values.put("glucose", c.getGlucose());
            values.put("acpc", c.getAcpc());
        }
        
        return values;
    }

    // Use this in findById and findAll queries to unwrap the data
    private DdcRecord createDdcRecordFromCursorData(Cursor cursor) {

        // Columns are located by name, so the query must return every column; findById and findAll
        // pass null for the projection.
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        Long cardId = cursor.getLong(cursor.getColumnIndex("cardId"));
        Integer cardType = cursor.getInt(cursor.getColumnIndex("cardType"));
        String dccSn = cursor.getString(cursor.getColumnIndex("dccSn"));
        // The stored seconds are read with getInt and scaled back to milliseconds, the inverse of
        // createContentValues.
        Date measuredAt = new Date(TimeUnit.SECONDS.toMillis(cursor.getInt(cursor.getColumnIndex("measuredAt"))));
        Date measuredAtBpm = null;
        Integer sysP = null;
        Integer diaP = null;
        Integer pulse = null;
        Boolean ipd = null;
        Date measuredAtTmm = null;
        Float temp = null;
        Date measuredAtBmi = null;
        Float weight = null;
        Date measuredAtGlu = null;
        Integer glucose = null;
        Integer acpc = null;

        // When a group's timestamp column is null, its value columns are not read and the whole
        // group stays null, matching how createContentValues skipped it.
        if (!cursor.isNull(cursor.getColumnIndex("measuredAtBpm"))) {
            measuredAtBpm = new Date(TimeUnit.SECONDS.toMillis(cursor.getInt(cursor.getColumnIndex("measuredAtBpm"))));
            sysP = cursor.getInt(cursor.getColumnIndex("sysP"));
            diaP = cursor.getInt(cursor.getColumnIndex("diaP"));
            pulse = cursor.getInt(cursor.getColumnIndex("pulse"));
            ipd = cursor.getInt(cursor.getColumnIndex("ipd")) == 1;
        }

        if (!cursor.isNull(cursor.getColumnIndex("measuredAtTmm"))) {
            measuredAtTmm = new Date(TimeUnit.SECONDS.toMillis(cursor.getInt(cursor.getColumnIndex("measuredAtTmm"))));
            temp = cursor.getFloat(cursor.getColumnIndex("temp"));
        }

        if (!cursor.isNull(cursor.getColumnIndex("measuredAtBmi"))) {
            measuredAtBmi = new Date(TimeUnit.SECONDS.toMillis(cursor.getInt(cursor.getColumnIndex("measuredAtBmi"))));
            weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        }

        if (!cursor.isNull(cursor.getColumnIndex("measuredAtGlu"))) {
            measuredAtGlu = new Date(TimeUnit.SECONDS.toMillis(cursor.getInt(cursor.getColumnIndex("measuredAtGlu"))));
            glucose = cursor.getInt(cursor.getColumnIndex("glucose"));
            acpc = cursor.getInt(cursor.getColumnIndex("acpc"));
        }

        DdcRecord ddcRecord = new DdcRecord(id, cardId, cardType, dccSn, measuredAt, measuredAtBpm, sysP, diaP, pulse, ipd,
                                            measuredAtTmm, temp,
                                            measuredAtBmi, weight,
                                            measuredAtGlu, glucose, acpc);

        return ddcRecord;
    }
}
