/*
 * Shows the orders held in the application as a scrolling list and lets the user cancel one or
 * call the dispatcher or the order's driver. onCreate sets the layout, stores the application and
 * the static instance, then calls loadOrders. loadOrders turns each order row into a map of up to
 * five route points, extra info, driver phone and status. A SimpleAdapter binds those maps, and
 * its getView toggles the extra point rows and wires each row's buttons; cancelling asks for a
 * reason when several are configured and otherwise asks for a yes/no confirmation. The list's
 * scroll state is saved before rebinding and restored after.
 */
package telsanix.spectehnika;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import unnamed.CancelReasonListener;
import unnamed.OrderConfirmListener;
import unnamed.OrderRequestThread;

import telsanix.activity.CancelDialogListener;

import telsanix.driver.OsmandApplication;

/**
 * Lists the orders held in app.createdOrders. Each row is [id, address string, status, ...].
 */
public class ListOrderActivity extends Activity {
	/**
	 * Set in onCreate; click handlers use it as the context for alerts, permission checks and
	 * dialogs.
	 */
	public static ListOrderActivity instance;
	/**
	 * Assigned in onCreate, so loadOrders and all handlers must run after it.
	 */
	public OsmandApplication app;

	/**
	 * msg becomes the dialog title and message the centred body. The dialog cannot be dismissed by
	 * back or an outside touch, so the user must pick yes or no. Yes passes this activity and the
	 * order id to OrderConfirmListener.
	 */
	public final void showConfirmDialog(String msg, String message, final ListOrderActivity activ, final int id) {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activ);
		String yes = app.getResources().getString(R.string.yes);
		String no = app.getResources().getString(R.string.no);
		TextView tv = new TextView(activ);
		tv.setText(message);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER);
		LinearLayout linearLayout = new LinearLayout(activ);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundColor(app.getApplicationContext().getResources().getColor(R.color.fon_bg));
		linearLayout.addView(tv);
		alert.setTitle(msg).setView(linearLayout).setCancelable(false).setPositiveButton(yes, new OrderConfirmListener(this, id));
		alert.setNegativeButton(no, new CancelDialogListener());
		alert.setInverseBackgroundForced(true);
		android.app.AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	public ListOrderActivity() {
		new Handler();
	}

	public final void loadOrders() {
		ListView listView = (ListView) findViewById(R.id.list);
		// The old scroll position is saved before the adapter is replaced and restored at the end,
		// so a reload keeps the list where the user left it.
		Parcelable state = listView.onSaveInstanceState();
		// When there are no orders yet, nothing is rebound and the previous list stays.
		if (app.createdOrders != null) {
			// The label counts every row, including ones skipped below: three rows, one of them
			// with only two fields, show "3" but list two items. This call runs outside the try,
			// so app.mainActivity must be set.
			app.mainActivity.updateOrderLabel(String.valueOf(app.createdOrders.length));
			ArrayList<HashMap<String, String>> data = new ArrayList<>();
			try {
				for (int i = 0; i < app.createdOrders.length; i++) {

					// Index 2, the status, is read for each row, so rows with two or fewer fields
					// are left out.
					if (app.createdOrders[i].length > 2) {
						HashMap<String, String> item = new HashMap<>();
						item.put("id", app.createdOrders[i][0]);
						String a;
						String b;
						String c, d, e, info = "";
						String tmpaddress = app.createdOrders[i][1];
						if (tmpaddress != "") {
							// Points are separated by "&" and tagged "(1)".."(5)". The first two
							// are taken by position. Points 3–5 are taken only if the part at that
							// exact index carries its tag. "(1)A&(2)B&(3)C&note" gives a="A",
							// b="B", c="C", n=3, info "note".
							String tmparr[] = tmpaddress.split("&");
							int num = tmparr.length;
							int n;
							if (num > 1) {
								a = tmparr[0].replace("(1)", "").trim();
								b = tmparr[1].replace("(2)", "").trim();
								// n marks where the free-text tail starts: the highest point index
								// taken plus one.
								n=2;
								if (tmparr.length > 2 && tmparr[2].contains("(3)")) {
									c = tmparr[2].replace("(3)", "").trim();
									n=3;
								} else
									c = "";
								if (tmparr.length > 3 && tmparr[3].contains("(4)")) {
									d = tmparr[3].replace("(4)", "").trim();
									n=4;
								} else
									d = "";
								if (tmparr.length > 4 && tmparr[4].contains("(5)")) {
									e = tmparr[4].replace("(5)", "").trim();
									n=5;
								} else
									e = "";
							} else {
								// With a single part no points are set and the info loop starts at
								// 2, so the whole address is dropped.
								a = "";
								b = "";
								c = "";
								d = "";
								e = "";
								n=2;
							}
							// remaining parts are joined with ", ", the last one without a separator
							for (int j = n; j < tmparr.length; j++) {
								// Parts "note" and "x" become "note, x".
								info += tmparr[j] + (j == tmparr.length - 1 ? "" : ", ");
							}
							item.put("pointa", a);
							item.put("pointb", b);
							item.put("pointc", c);
							item.put("pointd", d);
							item.put("pointe", e);
							// The info is split on ", " plus the localized driver-phone label, so
							// "note, <label>123" gives info "note" and tel "123". Without the
							// label, tel stays unset, which later hides the driver call button.
							String[] parts = info.split(", "+getResources().getString(R.string.command_phone_driver));
							if (parts.length > 1)
							{
								item.put("info",parts[0]);
								item.put("tel",parts[1]);
							}
							else
								item.put("info",info);
						}
						// getView compares this status text with the localized performed status to
						// hide cancelling.
						item.put("order", app.createdOrders[i][2]);
						data.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Keys map to view ids by position. "id" and "tel" are not bound to views, but the
			// click handlers read them.
			final BaseAdapter listAdapter = new SimpleAdapter(this, data, R.layout.orderitem,
					new String[]{"pointa", "pointb", "pointc", "pointd", "pointe", "order", "info"}, new int[]{R.id.item1, R.id.item2, R.id.item2_1, R.id.item2_2, R.id.item2_3, R.id.item3, R.id.item4}) {
				@Override
				public final View getView(final int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					LinearLayout layout;
					LinearLayout layout2=null;
					try {
						// Rows are recycled, so all extra point rows are hidden first; otherwise a
						// reused row could keep rows from an earlier order.
						v.findViewById(R.id.LinearLayoutitem2_1).setVisibility(View.GONE);
						v.findViewById(R.id.LinearLayoutitem2_2).setVisibility(View.GONE);
						v.findViewById(R.id.LinearLayoutitem2_3).setVisibility(View.GONE);
						// Points d and e are only checked when c is set, and e is checked whether
						// or not d is.
						if (!(data.get(position).get("pointc").equals(""))) {
							layout2 = (LinearLayout) v.findViewById(R.id.LinearLayoutitem2_1);
							layout2.setVisibility(View.VISIBLE);
							if(!(data.get(position).get("pointd").equals(""))) {
								layout2 = (LinearLayout) v.findViewById(R.id.LinearLayoutitem2_2);
								layout2.setVisibility(View.VISIBLE);
							}
								if(!(data.get(position).get("pointe").equals(""))) {
								layout2 = (LinearLayout) v.findViewById(R.id.LinearLayoutitem2_3);
								layout2.setVisibility(View.VISIBLE);
							}
						}
						layout2 = (LinearLayout) v.findViewById(R.id.callDisp);
						layout2.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View view) {
								try {
									String tel_a = app.getSetting("phone_base");
									// An empty phone_base setting shows an error instead of
									// dialing.
									if (tel_a.length() == 0) {
										String ttl = getResources().getString(R.string.error);
										String msg = getResources().getString(R.string.mes_phone_disp_not_set);
										app.showAlert(instance, ttl, msg);
										return;
									}
									// Without the CALL_PHONE permission, nothing is dialed here.
									if (app.hasPermission(instance, "android.permission.CALL_PHONE"))
										app.orderDialogs.dialPhone(tel_a);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});


						layout = (LinearLayout) v.findViewById(R.id.cancelOrder);
						LinearLayout layoutV = (LinearLayout) v.findViewById(R.id.chatSVoditelem);
						LinearLayout layoutMen = (LinearLayout) v.findViewById(R.id.buttonChatLayout);
						String or = data.get(position).get("order");
						String sotvet = app.getLocalizedString(R.string.command_performed);
						String vPuti = app.getLocalizedString(R.string.command_status_car_in_way);
						String v_meste_zakaza2 = app.getLocalizedString(R.string.command_status_car_in_place);
						// A performed order cannot be cancelled, so its cancel control is hidden;
						// every other status shows it.
						if (or.equals(sotvet)) {
							layout.setVisibility(View.GONE);
						} else
							layout.setVisibility(View.VISIBLE);
						layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View view) {
								try {
									String reason = app.getSetting("order_cancel_reason");
									// A reasons setting like "late;changed" gives a two-item
									// picker. A single reason without ";" falls back to the plain
									// yes/no dialog.
									if (!reason.equals("") && reason.contains(";")) {
										final String message = getResources().getString(R.string.select_cancel_order_reasson);
										final String[] items = reason.split(";");
										ListOrderActivity activity = ListOrderActivity.this;
										ListOrderActivity current = instance;
										// The order id is taken from this row's own data.
										int orderId = Integer.parseInt(data.get(position).get("id"));
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(current);
											builder.setTitle(message);
											builder.setCancelable(true);
											builder.setItems(items, new CancelReasonListener(activity, items, orderId, current));
											builder.create().show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										String ttl = getResources().getString(R.string.dialog_cancel_order);
										String msg = getResources().getString(R.string.mes_cancel_order);


										// A non-numeric id throws NumberFormatException here,
										// which the outer catch prints.
										showConfirmDialog(ttl, msg, instance, Integer.parseInt(data.get(position).get("id")));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						Button bLvodit = (Button) v.findViewById(R.id.buttonTelVodit);
						if (bLvodit != null) {
							String tel_vodit = data.get(position).get("tel");
							// Rows without a driver phone hide the whole button layout.
							if (tel_vodit == null || tel_vodit.trim().length() == 0) {
								LinearLayout layoutBT = (LinearLayout) v.findViewById(R.id.buttonLayout);
								layoutBT.setVisibility(View.GONE);
							} else {
								v.findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
								bLvodit.setText((getResources().getString(R.string.command_phone_driver) + tel_vodit));
								bLvodit.setOnClickListener(new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										if (!tel_vodit.equals("")) {
											try {
												if (app.hasPermission(instance, "android.permission.CALL_PHONE"))
													app.orderDialogs.dialPhone(tel_vodit);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
						}
					} catch (Exception e) {
						// Errors are logged and the row is still returned, possibly with some
						// controls unbound.
						app.logException(e);
					}
					return v;
				}
			};
			TextView tEmpty = (TextView) findViewById(R.id.empty);
			// The empty label shows only when no row survived parsing.
			tEmpty.setVisibility(listAdapter.isEmpty() ? View.VISIBLE : View.GONE);
			listView.setAdapter(listAdapter);
			// Long-pressing a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(listView);
			listView.onRestoreInstanceState(state);
		}
	}

	public void backOnClick(View view) {
		// Calling super directly skips this class's onBackPressed, so handleBack runs once.
		super.onBackPressed();
		// handleBack runs after the default back handling has finished the activity.
		app.handleBack();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 321) {
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		app.handleBack();
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Item 1 is the cancel entry added in onCreateContextMenu. The order id is read from
			// the row shown at the menu's position.
			OrderRequestThread loadOrd = new OrderRequestThread(app, Integer.parseInt(((HashMap<String, String>) ((ListView) findViewById(R.id.list)).getItemAtPosition(info.position)).get("id")));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before loadOrders, which looks up the list and empty-label views.
		setContentView(R.layout.listorderlayout);
		app = (OsmandApplication) getApplication();
		instance = this;
		Timer timer = new Timer();

		loadOrders();
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the one onContextItemSelected reacts to.
		menu.add(0, 1, 0, getResources().getString(R.string.cancel_order));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
}
