/*
 * Opens predz.db at schema version 1 and creates its four tables on first use. Any later version
 * increase drops all four and recreates them empty. Only SQLiteOpenHelper's create and upgrade
 * callbacks are overridden, so opening and reusing the connection stay with the base class.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local tables that PredzTable reads and writes: history (todo), offered pre-orders (predz),
 * the driver's pre-orders (mypredz) and phones.
 */
public final class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        super(context, "predz.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table todo (_id integer primary key autoincrement, messanger text, date text, description text)");
        db.execSQL("create table predz (_id integer primary key autoincrement, messanger text, date text, description text, analitika text)");
        // Here _id is a plain integer primary key without autoincrement, so a caller can insert a
        // row under an id it supplies, and ids of deleted rows may be reused.
        db.execSQL("create table mypredz (_id integer primary key, messanger text, date text, description text, firma text,"
                + " mtime text, most text, dostavka text)");
        // phone10 and phone12 are the only integer columns; all the others are text.
        db.execSQL("create table phone (_id integer primary key autoincrement, phone1 text, phone2 text, phone3 text, phone4 text,"
                + " phone5 text, phone6 text, phone7 text, phone8 text, phone9 text, phone10 integer, phone11 text, phone12 integer,"
                + " phone13 text, phone14 text, phone15 text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost on upgrade; nothing is migrated.
        for (String table : new String[]{"todo", "predz", "mypredz", "phone"}) {
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }
}
