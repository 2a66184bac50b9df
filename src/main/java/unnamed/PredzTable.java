package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class PredzTable {
    public final int kind;
    public DbOpenHelper dbHelper;
    public SQLiteDatabase db;
    public Context context;

    public PredzTable(Context c, int kind) {
        this.kind = kind;
        this.context = c;
    }

    /**
     * Puts _id into the values as well, so an update built from it writes back the same id it
     * matches. most is always set to an empty string, which replaces any stored value.
     */
    public static ContentValues myPredzValues(long id, String messag, String dat, String desc,
                                              String firma, String mtime, String dostavka) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("messanger", messag);
        v.put("date", dat);
        v.put("description", desc);
        v.put("firma", firma);
        v.put("mtime", mtime);
        v.put("most", "");
        v.put("dostavka", dostavka);
        return v;
    }

    /**
     * phone10 and phone12 are stored as ints and the other thirteen as strings, in the column
     * order that queryPhones reads back.
     */
    public static ContentValues phoneValues(String phone1, String phone2, String phone3, String phone4, String phone5,
                                            String phone6, String phone7, String phone8, String phone9, int phone10, String phone11, int phone12, String phone13, String phone14, String phone15) {
        ContentValues v = new ContentValues();
        v.put("phone1", phone1);
        v.put("phone2", phone2);
        v.put("phone3", phone3);
        v.put("phone4", phone4);
        v.put("phone5", phone5);
        v.put("phone6", phone6);
        v.put("phone7", phone7);
        v.put("phone8", phone8);
        v.put("phone9", phone9);
        v.put("phone10", phone10);
        v.put("phone11", phone11);
        v.put("phone12", phone12);
        v.put("phone13", phone13);
        v.put("phone14", phone14);
        v.put("phone15", phone15);
        return v;
    }

    /**
     * Returns true only when at least one row was deleted; a rowId of 5 produces the where clause
     * _id=5.
     */
    public final boolean deleteTodo(String rowId) {
        return db.delete("todo", "_id=" + rowId, null) > 0;
    }

    /**
     * Returns the newest ids first because of the _id DESC order, and reads only four columns.
     */
    public final Cursor queryTodos() {
        return db.query("todo", new String[]{"_id",
                        "messanger", "date",
                        "description"
                },
                null, null, null, null, "_id" + " DESC");
    }

    /**
     * Always writes to predz, whatever the kind, and supplies no _id.
     */
    public final void insertPredz(String messanger, String date, String description, String analitika) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("messanger", messanger);
        initialValues.put("date", date);
        initialValues.put("description", description);
        initialValues.put("analitika", analitika);
        db.insert("predz", null, initialValues);
    }

    /**
     * A null where clause deletes every row of the selected table.
     */
    public final void clearPredz() {
        switch (this.kind) {
            case 1:
                db.delete("predz", null, null);
                return;
            default:
                db.delete("mypredz", null, null);
        }
    }

    /**
     * Only builds values and writes nothing. Kind 2 maps the three arguments to messanger, date
     * and description, while any other kind maps them to namefirm, date and zones, so description
     * ends up in zones.
     */
    public final ContentValues buildRecord(String messanger, String date, String description) {
        switch (this.kind) {
            case 2:
                ContentValues initialValues1 = new ContentValues();
                initialValues1.put("messanger", messanger);
                initialValues1.put("date", date);
                initialValues1.put("description", description);
                return initialValues1;
            default:
                ContentValues initialValues = new ContentValues();
                initialValues.put("namefirm", messanger);
                initialValues.put("date", date);
                initialValues.put("zones", description);
                return initialValues;
        }
    }


    /**
     * Kind 1 reads predz sorted by date, and any other kind reads mypredz sorted by mtime, both
     * ascending.
     */
    public final Cursor queryAll() {
        switch (this.kind) {
            case 1:
                return db.query("predz", new String[]{"_id",
                                "messanger", "date",
                                "description", "analitika"
                        },
                        null, null, null, null, "date" + " ASC");
            default:
                return db.query("mypredz", new String[]{"_id",
                                "messanger", "date",
                                "description", "firma", "mtime", "most", "dostavka"
                        },
                        null, null, null, null, "mtime ASC");
        }
    }

    /**
     * Distinct query for one mypredz row without the mtime column. When no row matches,
     * moveToFirst returns false, so callers must check the cursor before reading it.
     */
    public final Cursor queryById(long rowId) {

        Cursor mCursor1 =
                db.query(true, "mypredz", new String[]{"_id",
                                "messanger", "date",
                                "description", "firma", "most", "dostavka"
                        }, "_id" + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor1 != null) {
            mCursor1.moveToFirst();
        }
        return mCursor1;
    }

    public final Cursor queryPhones() {
        return db.query("phone", new String[]{"_id",
                        "phone1", "phone2",
                        "phone3", "phone4", "phone5",
                        "phone6", "phone7", "phone8",
                        "phone9", "phone10", "phone11",
                        "phone12", "phone13", "phone14",
                        "phone15"}, null, null, null,
                null, "_id DESC");
    }

    public final void updatePhone(long rowId, String p1, String p2, String p3, String p4, String p5,
                                  String p6, String p7, String p8, String p9, int p10, String p11, int p12,
                                  String p13, String p14, String p15) {

        // Arguments are passed to phoneValues in the same order, so p10 and p12 are stored as
        // ints, and only the row with this _id changes.
        ContentValues args = phoneValues(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11,
                p12, p13, p14, p15);

        db.update("phone", args, "_id" + '=' + rowId, null);
    }

    public final void updateMyPredz(long rowId, String messag, String dat, String desc, String firma,
                                    String mtime, String dostavka) {
        // Because myPredzValues also puts rowId as _id, the row keeps its id while every other
        // column, including most, is overwritten.
        ContentValues v = myPredzValues(rowId, messag, dat, desc, firma, mtime, dostavka);
        db.update("mypredz", v, "_id" + '=' + rowId, null);
    }


    /**
     * Deletes from mypredz whatever the kind, and an id with no matching row deletes nothing
     * without any signal.
     */
    public final void deleteById(long b_id) {
        db.delete("mypredz", "_id=" + b_id, null);
    }

}
