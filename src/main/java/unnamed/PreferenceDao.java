package unnamed;

import android.database.Cursor;

public final class PreferenceDao
implements PreferenceStore {
    public final SqlDatabase database;
    public final PreferenceInsertAdapter insertAdapter;

    public final Long getLongValue(String string2) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        query.bindString(1, string2);
        this.database.checkAccess();
        Long l = null;
        Cursor cursor = this.database.query(query);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : l;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    public final void insert(StringLongKey stringLongKey) {
        this.database.checkAccess();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(stringLongKey);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    public PreferenceDao(SqlDatabase sqlDatabase) {
        this.database = sqlDatabase;
        this.insertAdapter = new PreferenceInsertAdapter(sqlDatabase);
    }
}
