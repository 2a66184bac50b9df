/*
 * Binds a StringLongKey onto Room's insert statement for the Preference table, name at index 1 and
 * date at index 2, each as SQL NULL when the field is null.
 */
package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PreferenceInsertAdapter
extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement sqlStatement, Object object) {
        StringLongKey stringLongKey = (StringLongKey)object;
        String string2 = stringLongKey.name;
        if (string2 == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, string2);
        }
        Long longValue = stringLongKey.date;
        if (longValue == null) {
            sqlStatement.bindNull(2);
        } else {
            sqlStatement.bindLong(2, longValue);
        }
    }

    @Override
    public final String createQuery() {
        // OR REPLACE makes a second insert with the same key overwrite the earlier value instead
        // of failing.
        return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
    }

    public PreferenceInsertAdapter(RoomDatabase sqlDatabase) {
        super(sqlDatabase);
    }
}
