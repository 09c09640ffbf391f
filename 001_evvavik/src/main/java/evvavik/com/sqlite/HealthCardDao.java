/*
 * Saves, finds and deletes health cards in the HealthCards table that DaoHelper creates. save
 * picks insert or update from whether the card already has an id, and both paths write the same
 * column set built by createContentValues. The finders go through findOne, which turns the first
 * matching row into a card with createHealthCardFromCursorData. A failed insert or an update of an
 * id with no row throws instead of returning null.
 */
package evvavik.com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Stores HealthCard rows in the "HealthCards" table.
 */
public class HealthCardDao extends DaoHelper {
    private static final String TAG = "HealthCardDao";

    public HealthCardDao(Context context) {
        super(context);
    }

    /**
     * A card without an id is inserted and comes back with its new row id; any other card updates
     * its row.
     */
    public HealthCard save(HealthCard card) {
        if (card.getId() == null) {
            return createNewHealthCard(this.getWritableDatabase(), card);
        } else {
            return updateExistingHealthCard(this.getWritableDatabase(), card);
        }
    }

    public void delete(HealthCard card) {
        // A card that was never saved has no row, so deleting it does nothing and logs nothing.
        if (card.getId() != null) {
            Log.d(TAG, "Delete HealthCard with id of '" + card.getId() + "'");
            this.getWritableDatabase().delete("HealthCards", "_id = ?", new String[]{card.getId().toString()});
        }
    }

    public HealthCard findById(Long id) {
        // String.valueOf turns a null id into the text "null", which matches no integer _id, so
        // the result is null.
        return findOne("_id = ?", new String[]{String.valueOf(id)});
    }

    public HealthCard findByCardId(String cardId) {
        // Returning early avoids binding a null selection argument, which the query call does not
        // accept.
        if (cardId == null) {
            return null;
        }
        return findOne("cardId = ?", new String[]{cardId});
    }

    private HealthCard findOne(String selection, String[] args) {
        Cursor cursor = null;
        try {
            // The cardId column has no unique constraint; ordering by _id makes duplicate card ids
            // resolve to the oldest row.
            cursor = this.getReadableDatabase().query("HealthCards", null, selection, args, null, null, "_id");
            if (cursor.moveToFirst()) {
                return createHealthCardFromCursorData(cursor);
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    private HealthCard createNewHealthCard(SQLiteDatabase db, HealthCard card) {
        long id = db.insert("HealthCards", null, createContentValues(card));
        // SQLiteDatabase.insert reports failure as -1 rather than throwing, so the check turns it
        // into an exception.
        if (id == -1) {
            throw new IllegalStateException("HealthCard insert failed");
        }
        return new HealthCard(id, card);
    }

    private HealthCard updateExistingHealthCard(SQLiteDatabase db, HealthCard card) {
        int rows = db.update("HealthCards", createContentValues(card), "_id = ?", new String[]{String.valueOf(card.getId())});
        // Zero rows means the id is not in the table, for example after delete; the card is not
        // re-inserted in that case.
        if (rows == 0) {
            throw new IllegalArgumentException("HealthCard id must exist in db");
        }
        return card;
    }

    private ContentValues createContentValues(HealthCard card) {
        ContentValues values = new ContentValues();
        // Keys must match the column names in DaoHelper and the names read in
        // createHealthCardFromCursorData; a null gender or height is stored as SQL NULL.
        values.put("firstName", card.getFirstName());
        values.put("lastName", card.getLastName());
        values.put("cardId", card.getCardId());
        values.put("gender", card.getGender());
        values.put("height", card.getHeight());
        values.put("birthday", card.getBirthday());
        return values;
    }

    private HealthCard createHealthCardFromCursorData(Cursor cursor) {
        return new HealthCard(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("firstName")),
                cursor.getString(cursor.getColumnIndex("lastName")),
                cursor.getString(cursor.getColumnIndex("cardId")),
                getInteger(cursor, "gender"),
                getInteger(cursor, "height"),
                cursor.getString(cursor.getColumnIndex("birthday")));
    }
}
