/*
 * Creates and versions the app's SQLite database through SQLiteOpenHelper, under the file name
 * applicationdatasevice at schema version 17. onCreate builds a wide taxometr table and a
 * one-column service table, and onUpgrade drops both and calls onCreate again. SQLiteOpenHelper
 * runs onUpgrade when the stored version is older than 17, so every upgrade loses all stored rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {
	public @Override void onCreate(SQLiteDatabase database) {
		// IF NOT EXISTS keeps a repeated call from failing on existing tables. Columns v29 and v30
		// declare type long, which under SQLite's affinity rules gives numeric rather than integer
		// affinity.
		database.execSQL(new StringBuilder(
				"create table IF NOT EXISTS taxometr (_id integer primary key autoincrement, distsum text not null, timestart text not null,")
				.append("lastpoint text not null, v1 integer not null, v2 integer not null, v3 integer not null,")
				.append(" v4 integer not null, v5 integer not null, v6 integer not null, v7 integer not null,")
				.append("v8 integer not null, v9 text not null,").append("v10 text not null,")
				.append("v11 text not null, v12 text not null, v13 text not null, v14 integer not null,")
				.append("v15 integer not null,").append("v16 text not null,").append("v17 text not null,")
				.append("v18 integer not null,").append("v19 integer not null,").append("v20 text not null,")
				.append("v21 integer not null,").append("v22 integer not null,").append("v23 text not null,")
				.append("v24 integer not null,").append("v25 integer not null,").append("v26 integer not null,")
				.append("v27 integer not null,").append("v28 integer not null,").append("v29 long not null,")
				.append("v30 long not null);").toString());
		database.execSQL(
				"create table IF NOT EXISTS service (_id integer primary key autoincrement, connect integer not null);");
	}

	public DatabaseHelper(Context context) {
		super(context, "applicationdatasevice", null, 17);
	}

	public @Override void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		StringBuilder sb = new StringBuilder("Upgrading database from version ");
		sb.append(oldVersion);
		sb.append(" to ");
		sb.append(newVersion);
		sb.append(", which will destroy all old data");
		String message = sb.toString();
		String dropService = "DROP TABLE IF EXISTS service";
		String tag = DatabaseHelper.class.getName();
		Log.w(tag, message);
		database.execSQL(dropService);
		database.execSQL("DROP TABLE IF EXISTS taxometr");
		// Rebuilds both tables empty; without this call the upgraded database would have no
		// tables.
		onCreate(database);
	}
}
