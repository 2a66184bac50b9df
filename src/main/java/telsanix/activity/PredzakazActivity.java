/*
 * Shows the rows of the application's PredzTable in a list and lets the user act on one row
 * through a context menu. onCreate opens a cursor from queryAll, binds three of its columns into
 * each item through CallListAdapter, and registers the list for the context menu. Choosing the
 * menu's only item sends a server command with the row id and then requeries the same cursor, so
 * the list is rebuilt. Back does not close the screen; it switches the main activity's tab host to
 * its first tab.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import isqd.telsanix.R;

import sidemenu.SidemenuSampleActivity;

import unnamed.CallListAdapter;
import unnamed.PredzTable;

import telsanix.driver.OsmandApplication;

public class PredzakazActivity extends Activity {

    public OsmandApplication app;
    public PredzTable history;
    public TextView emptyView;

    public Cursor cursor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.predzakazlayout);

        app = (OsmandApplication) getApplication();
        history = app.getPredzTable();

		emptyView = (TextView) findViewById(R.id.emptyPredz);
		emptyView.setVisibility(View.VISIBLE);

		if (history != null) {
			// startManagingCursor ties the cursor to the activity lifecycle, and
			// onContextItemSelected later requeries this same cursor field.
			cursor = history.queryAll();
			startManagingCursor(cursor);
            String[] from = {"messanger", "date", "description"};
            int[] to = {R.id.hystorytext1, R.id.hystorytext2, R.id.hystorytext3};
            CallListAdapter adapter = new CallListAdapter(this, R.layout.historyitem, cursor, from, to, app);
            // Initialize the ListView and add an adapter to it for the
            // ListView items
            ListView listView = (ListView) findViewById(R.id.listPredz);
            // Only the empty view's text is blanked when the adapter has rows; the view itself
            // stays visible either way.
            if (!adapter.isEmpty()) {
				if (emptyView != null)
					emptyView.setText("");
            }

            emptyView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);

            registerForContextMenu(listView);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 2, 0, R.string.menu_getcurrent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 99) {
            Intent preferences = new Intent();
            preferences.setClass(this, myPreferencesActivity.class);
            startActivity(preferences);
        }

        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			// info.id is the adapter's row id for the long-pressed item. The command is sent
			// first, and the cursor is then requeried so the list shows the table's current
			// contents.
			app.sendCommand("05:get:" + info.id);
			cursor.requery();

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The application is reached through newBase because the app field is filled only in
        // onCreate, which runs after this method.
        OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
        super.attachBaseContext(app.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        SidemenuSampleActivity mainActivity1 = app.mainActivity;
        if (mainActivity1 != null && mainActivity1.tabHost != null) {
            mainActivity1.tabHost.setCurrentTab(0);
        }
        // don't call finish() here
    }
}
