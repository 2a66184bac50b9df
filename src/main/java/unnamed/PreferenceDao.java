/*
 * Room data access for the Preference table: reads the long_value stored under a key and writes
 * key/value rows through PreferenceInsertAdapter inside a transaction. Both methods call
 * assertNotMainThread, so they have to run off the main thread.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class PreferenceDao
implements PreferenceStore {
    public final RoomDatabase database;
    public final PreferenceInsertAdapter insertAdapter;

    public final Long getLongValue(String string2) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        query.bindString(1, string2);
        this.database.assertNotMainThread();
        Long l = null;
        Cursor cursor = this.database.query(query);
        try {
            // Returns null both when no row has the key and when the stored value is SQL NULL.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : l;
        }
        finally {
            // The cursor and the pooled query are released even when reading throws.
            cursor.close();
            query.release();
        }
    }

    public final void insert(StringLongKey stringLongKey) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful is skipped if insert throws, so endTransaction rolls the
            // write back.
            this.insertAdapter.insert(stringLongKey);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    public PreferenceDao(RoomDatabase sqlDatabase) {
        this.database = sqlDatabase;
        this.insertAdapter = new PreferenceInsertAdapter(sqlDatabase);
    }
}
