/*
 * Saves, finds and deletes insurance cards in the InsuranceCards table that DaoHelper creates.
 * save chooses insert or update from the card's id, writing the columns built by
 * createContentValues, and the two finders share findOne, which maps the first matching row with
 * createInsuranceCardFromCursorData. Lookups answer null when no row matches, while a failed
 * insert or an update of a missing id throws.
 */
package evvavik.com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Stores InsuranceCard rows in the "InsuranceCards" table.
 */
public class InsuranceCardDao extends DaoHelper {
    private static final String TAG = "InsuranceCardDao";

    public InsuranceCardDao(Context context) {
        super(context);
    }

    /**
     * A card without an id is inserted and comes back with its new row id; any other card updates
     * its row.
     */
    public InsuranceCard save(InsuranceCard card) {
        if (card.getId() == null) {
            return createNewInsuranceCard(this.getWritableDatabase(), card);
        } else {
            return updateExistingInsuranceCard(this.getWritableDatabase(), card);
        }
    }

    public void delete(InsuranceCard card) {
        // Without an id there is no row to remove, so the call is a silent no-op.
        if (card.getId() != null) {
            Log.d(TAG, "Delete InsuranceCard with id of '" + card.getId() + "'");
            this.getWritableDatabase().delete("InsuranceCards", "_id = ?", new String[]{card.getId().toString()});
        }
    }

    public InsuranceCard findById(Long id) {
        return findOne("_id = ?", new String[]{String.valueOf(id)});
    }

    public InsuranceCard findByRocId(String rocId) {
        // A null rocId is answered at once, since a null selection argument cannot be bound to the
        // query.
        if (rocId == null) {
            return null;
        }
        return findOne("rocId = ?", new String[]{rocId});
    }

    private InsuranceCard findOne(String selection, String[] args) {
        Cursor cursor = null;
        try {
            // rocId carries no unique constraint; sorting by _id means the earliest saved row wins
            // when several share a rocId.
            cursor = this.getReadableDatabase().query("InsuranceCards", null, selection, args, null, null, "_id");
            if (cursor.moveToFirst()) {
                return createInsuranceCardFromCursorData(cursor);
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    private InsuranceCard createNewInsuranceCard(SQLiteDatabase db, InsuranceCard card) {
        long id = db.insert("InsuranceCards", null, createContentValues(card));
        // A -1 row id is how insert signals failure instead of throwing.
        if (id == -1) {
            throw new IllegalStateException("InsuranceCard insert failed");
        }
        return new InsuranceCard(id, card);
    }

    private InsuranceCard updateExistingInsuranceCard(SQLiteDatabase db, InsuranceCard card) {
        int rows = db.update("InsuranceCards", createContentValues(card), "_id = ?", new String[]{String.valueOf(card.getId())});
        // An id that no longer has a row, such as after delete, updates nothing and is reported
        // instead of being inserted again.
        if (rows == 0) {
            throw new IllegalArgumentException("InsuranceCard id must exist in db");
        }
        return card;
    }

    private ContentValues createContentValues(InsuranceCard card) {
        ContentValues values = new ContentValues();
        // Column names here must match DaoHelper's table definition and the reads in
        // createInsuranceCardFromCursorData.
        values.put("rocId", card.getRocId());
        values.put("name", card.getName());
        values.put("cardId", card.getCardId());
        values.put("birthday", card.getBirthday());
        return values;
    }

    private InsuranceCard createInsuranceCardFromCursorData(Cursor cursor) {
        return new InsuranceCard(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("rocId")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("cardId")),
                cursor.getString(cursor.getColumnIndex("birthday")));
    }
}
