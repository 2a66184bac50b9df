/*
 * Opens the "debuglog" database at version 1 and creates table debug with an autoincrement id and
 * three text columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The debug log database: table "debug" with the sender, the date and the text of each entry. */
public final class LogDatabaseHelper extends SQLiteOpenHelper {

    public LogDatabaseHelper(Context context) {
        super(context, "debuglog", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table IF NOT EXISTS debug (_id integer primary key autoincrement, messanger text, date text, description text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // On a version change the table is dropped and recreated, so all stored entries are lost.
        database.execSQL("DROP TABLE IF EXISTS debug");
        onCreate(database);
    }
}
