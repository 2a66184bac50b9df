/*
 * Shows the rows of the app's debug log store in a list and lets a long press delete one row or
 * clear the whole log. onCreate queries the store through getDebugLogStore and binds the cursor
 * with a SimpleCursorAdapter. The context menu handler changes the table and then requeries that
 * same cursor to refresh the list.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import unnamed.DebugLogStore;

import telsanix.driver.OsmandApplication;

public class DebugActivity extends Activity{

    public DebugLogStore dbHelper;
    public OsmandApplication app;
    public Cursor cursor = null;
    public TextView emptyView;

    /**
     * The base context is passed through the application's wrapContext before the activity is
     * attached to it.
     */
    @Override
    public final void attachBaseContext(Context base) {
        OsmandApplication app = (OsmandApplication) base.getApplicationContext();
        super.attachBaseContext(app.wrapContext(base));
    }

    /**
     * Back closes this screen, as on the other list screens.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debuglayout);
        app = (OsmandApplication) getApplication();
        dbHelper = app.getDebugLogStore();

        emptyView = (TextView) findViewById(R.id.emptyDebug);

        // Выполняем запрос выборки из БД
        try {
            // If there is no store or no cursor, no adapter is set and the empty-state text from
            // the layout stays visible.
            if (dbHelper != null) {
                cursor = dbHelper.queryDebugLog();
                if (cursor != null) {
                    // A managed cursor follows the activity lifecycle, so it is closed when the
                    // activity is destroyed.
                    startManagingCursor(cursor);
                    // Column names map in order onto the three text views of each row.
                    String[] from = new String[] { "messanger", "date","description" };
                    // ID view компонентов, в которые надо поместить данные, в том же порядке
                    int[] to = new int[] { R.id.debugtext1, R.id.debugtext2, R.id.debugtext3 };
                    // создаем адаптер, подсовываем ему курсор
                    SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.debugitem,
                            cursor, from, to);
                    ListView listDebug = (ListView) findViewById(R.id.listDebug);
                    // The list state is saved before the adapter is set and restored after it, so
                    // the scroll position is kept.
                    Parcelable ss = listDebug.onSaveInstanceState();
                    if(!adapter.isEmpty() && emptyView!=null) emptyView.setText("");
                    listDebug.setAdapter(adapter);
                    registerForContextMenu(listDebug);
                    listDebug.onRestoreInstanceState(ss);
                }
            }
        } catch (Exception e) {
            // The exception is discarded, so a failed query leaves the screen with its empty-state
            // text.
            e.toString();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Id 2 deletes the long-pressed row by its _id.
        if (item.getItemId() == 2) {
			// For a list bound to a cursor adapter, the menu info's id is the row's _id column,
			// which is used to delete that row.
			AdapterView.AdapterContextMenuInfo itemDebug = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			((SQLiteDatabase) dbHelper.database).delete("debug", "_id=" + itemDebug.id, null);
        } else if (item.getItemId() == -1) {
			dbHelper.clearDebugLog();
        } else {
            return super.onContextItemSelected(item);
        }
        // Reached after either menu action, so the list shows the changed table.
        cursor.requery();
        return true;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 2 and -1 are the ones onContextItemSelected checks.
        menu.add(0, 2, 0, R.string.delete);
        menu.add(0, -1, 0, R.string.menu_deleteAll);
    }
}
