/*
 * Lists the stored pre-orders from PredzTable through CallListAdapter and shows a localized empty
 * text when there are none. A tap on a row builds a MenuBuilder menu from that row's columns and
 * shows it as a dialog whose listener is an OrderActionDialog for the row id. The static instance,
 * menu and commandMap are shared with that flow. The context menu offers a single delete entry
 * that sends a delete command.
 */
package telsanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.Iterator;

import org.json.JSONObject;

import sidemenu.MenuBuilder;

import unnamed.CallListAdapter;
import unnamed.OrderActionDialog;
import unnamed.PredzTable;

import telsanix.driver.OsmandApplication;

public class myPredzakazActivity extends Activity {
	public OsmandApplication app;
	public static myPredzakazActivity instance;
	public MenuBuilder menu = null;
	public PredzTable database;
	public Cursor cursor = null;
	public ListView listView;
	/**
	 * Starts at 100 and is raised before each row menu, so the first tap shows dialog 101 and the
	 * next 102.
	 */
	public int dialogId = 100;
	/**
	 * Maps the id of each extra menu entry, as a string from "114" upward, to the key it stands
	 * for; rebuilt on every tap.
	 */
	public JSONObject commandMap = new JSONObject();
	public TextView emptyView;

	public void attachBaseContext(Context newBase) {
		OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
		super.attachBaseContext(app.wrapContext(newBase));
	}
	public void onBackPressed() {
		app.handleBack();

	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (OsmandApplication) getApplication();
		setContentView(R.layout.basket_layout);
		listView = (ListView) findViewById(R.id.listPredz);
		// The list stays hidden and the empty text visible until loadOrders finds rows.
		listView.setVisibility(View.GONE);
		instance = this;
		try {
			database = app.getPredzTable();
			emptyView = (TextView) findViewById(R.id.emptyPredz);
			emptyView.setVisibility(View.VISIBLE);
			loadOrders();
		} catch (Exception e) {
			app.logException(e);
		}

	}
	/**
	 * Queries every row, binds the messanger, date and description columns to each item's three
	 * text views, then shows either the list or the empty text. The list state is taken before
	 * setAdapter and restored after it so the scroll position survives a reload. Nothing happens
	 * when the table is null.
	 */
	public void loadOrders() {
		try {
			if (database != null) {
				cursor = database.queryAll();
				// The activity takes over the cursor's lifecycle and deactivates and closes it
				// along with the screen.
				startManagingCursor(cursor);
				String[] fields = {"messanger", "date", "description"};
				int[] views = {R.id.hystorytext1, R.id.hystorytext2, R.id.hystorytext3};
				BaseAdapter adapter = new CallListAdapter(this, R.layout.my_predz_item, cursor, fields, views, app);
				if (!adapter.isEmpty()) {
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} else if (emptyView != null) {
					String noOrders = app.getLocalizedString(R.string.no_personal_orders);
					emptyView.setText(noOrders);
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							Resources resource = getResources();
							commandMap = new JSONObject();
							// A new id for every tap makes showDialog call onCreateDialog again;
							// for an id already shown, Activity would reuse the cached dialog
							// built from an older menu.
							dialogId++;
							menu = new MenuBuilder(myPredzakazActivity.instance, dialogId);
							Cursor cursor = null;
							String oplata = "";
							String button = "";
							// If the lookup fails, both values stay empty, so only the delete
							// entry is offered.
							try {
								cursor = app.getPredzTable().queryById(id);
								if (cursor != null) {
									button = cursor.getString(4);
									oplata = cursor.getString(6);
									cursor.close();
								}
							} catch (Exception e) {
								app.logException(e);
							}
							// Entry 200 (delete) appears only when column 6 is empty; entry 110
							// only when column 4 equals "self".
							if (oplata.equals("")) {
								String str3 = app.getLocalizedString(R.string.menu_delcurrent);
								menu.addItem(resource, str3, R.drawable.ic_delete_forever_white_36dp, 200);
							}
							if (button.equals("self")) {
								String str3 = app.getLocalizedString(R.string.menu_see_on_map);
								menu.addItem(resource, str3, R.drawable.ic_streetview_white_36dp, 110);
							}
							// Column 6 holding a JSON object adds entry 113, plus 112 when its
							// p_kuda_ehat value contains a comma, plus one entry per key of its
							// "button" field, a JSON string parsed a second time. With keys A and
							// B, ids 114 and 115 map to them in commandMap. A missing "button"
							// throws, is logged, and no dialog appears.
							if (!oplata.equals("") && oplata.startsWith("{")) {
								JSONObject obj1 = new JSONObject(oplata);

								JSONObject mapmetki = new JSONObject(obj1.getString("button"));
								String navigation = OsmandApplication.getJsonString("p_kuda_ehat", obj1);

								if (navigation.contains(",")) {
									menu.addItem(resource, app.getLocalizedString(R.string.navigation), R.drawable.navigation, 112);
								}
								menu.addItem(resource, app.getLocalizedString(R.string.sostav), R.drawable.list, 113);
								Iterator<String> iterator = mapmetki.keys();
								int iLoop = 114;
								while (iterator.hasNext()) {
									final String key = (String) iterator.next();
									commandMap.put(String.valueOf(iLoop), key);
									menu.addItem(resource, key, R.drawable.command, iLoop);
									iLoop++;
								}
							}
							menu.listener = new OrderActionDialog(myPredzakazActivity.this, instance, id);
							showDialog(dialogId);
						} catch (Exception e) {
							app.logException(e);
						}
					}
				});
				listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				Parcelable state = listView.onSaveInstanceState();
				listView.setAdapter(adapter);
				listView.onRestoreInstanceState(state);
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}
	@Override
	public Dialog onCreateDialog(int dialogId) {
		// Only the current id is built from menu; any other id goes to the default handling, which
		// creates no dialog.
		if (dialogId == this.dialogId) return menu.createDialog();
		return super.onCreateDialog(dialogId);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is passed to the application, and the call reports it as not consumed.
		app.handleOptionsItem(item);

		return false;
	}
	public void onPause() {
		super.onPause();
	}
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			// Id 101 is the single entry added in onCreateContextMenu.
			case 101:
				try {
					final Cursor cursor = app.getPredzTable().queryById(info.id);
					String oplata = cursor.getString(4);
					String tip = cursor.getString(5);
					cursor.close();
					// The command form depends on column 5: for "Мост" it is
					// 05:_del_mejgorod;id;value with semicolons, otherwise 05:del:id:value, so row
					// 7 with column 4 "x" sends 05:del:7:x.
					if (tip.equals("Мост")) {
						app.sendCommand("05:_del_mejgorod;" + info.id + ";" + oplata);
					} else {
						app.sendCommand("05:del:" + info.id + ":" + oplata);

					}
					app.handleContextItem(item);
				} catch (Exception e) {
					app.logException(e);
				}

				return true;
		}
		return super.onContextItemSelected(item);
	}
	public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int group = 0;
		// One entry, in group 0 with order 0.
		menu.add(group, 101, group, R.string.menu_delcurrent);

	}
}
