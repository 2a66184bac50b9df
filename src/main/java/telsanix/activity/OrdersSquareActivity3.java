/*
 * Shows the open orders held in the application's orderCommands map, lets the driver filter them
 * with radio buttons, and lets them act on one order through a context menu. onCreate wires two
 * click listeners to the radio buttons and calls loadOrders. loadOrders rebuilds the shared orders
 * list by passing each matching JSON order through buildOrderMap, sorts it, and attaches a
 * SimpleAdapter whose getView styles each row from the map's colour and text keys. A long-press or
 * a row tap opens onCreateContextMenu, and onContextItemSelected handles the chosen item id: it
 * sends text commands through the application, plays an order's audio in a popup, or opens the
 * price dialog. The orders list, selectedPosition, mediaPlayer, popupWindow and playButton are
 * shared by these paths, and every menu action relies on info.position indexing the same orders
 * list the adapter shows.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import telsanix.driver.OsmandApplication;

public class OrdersSquareActivity3 extends Activity {
	/**
	 * Application object, set in onCreate; settings, localized strings, alerts and outgoing
	 * commands all go through it, so it must be set before any listener fires.
	 */
	public OsmandApplication app;

	/**
	 * Rows currently shown, one string map per order built by buildOrderMap; replaced on every
	 * loadOrders call and indexed by list position in getView and in the context menu handlers.
	 */
	public ArrayList<HashMap<String, String>> orders;
	public SimpleAdapter adapter;
	/**
	 * Localized ready-status text, searched for inside the lower-cased app.currentStatus to decide
	 * whether taking or viewing orders is blocked.
	 */
	public String readyStatus;
	/**
	 * The hide_podacha_po_pryamoj setting read once in onCreate; when it is 0, buildOrderMap
	 * appends the distance line to each order's info text.
	 */
	public int hidePickupFlag;
	public ListView listView;
	/**
	 * Last created instance, used as the context for alerts shown from isOrdersBlocked and
	 * takeOrder.
	 */
	public static OrdersSquareActivity3 instance;
	public TextView emptyView;
	/**
	 * Row font size in sp, kept as text and parsed in getView for every row; a non-numeric value
	 * makes getView's outer catch skip all styling of that row.
	 */
	public String fontSize;
	/**
	 * Time filter listener for radio1 to radio3.
	 */
	public View.OnClickListener filterListener;
	/**
	 * Type filter listener for radio01 and radio11 to radio13.
	 */
	public View.OnClickListener typeListener;
	public SharedPreferences preferences;
	public Dialog dialog;
	/**
	 * Play/pause label of the current popup; its text is compared with the play string to decide
	 * whether a click starts or pauses playback.
	 */
	public TextView playButton;
	/**
	 * One player reused across listens: created on the first listen action, reset between uses and
	 * released in onDestroy.
	 */
	public MediaPlayer mediaPlayer;
	public PopupWindow popupWindow;
	/**
	 * Created on the activity's thread; runs the seek-bar refresh loop and the popup dismissal
	 * posted after a scroll.
	 */
	public Handler handler = new Handler();
	public SeekBar seekBar;
	/**
	 * Row index of the last context action, -1 until one is chosen; the delete action removes this
	 * index from orders.
	 */
	public int selectedPosition = -1;
	/**
	 * Filter string passed to the most recent loadOrders call.
	 */
	public String lastFilter = "";

	@Override
	public final void attachBaseContext(Context base) {
		// The base context is wrapped by the application before it is attached; the cast requires
		// the application context to be an OsmandApplication.
		super.attachBaseContext(((OsmandApplication) base.getApplicationContext()).wrapContext(base));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Read on each resume rather than once, so a size changed in the settings screen applies
		// when the user returns; "22" is the default. preferences is assigned in onCreate, which
		// runs before the first resume.
		fontSize = preferences.getString(getString(R.string.pref_fontSizeOrderList), "22");
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Id 99 is the single settings item added in onCreateOptionsMenu. Returning false does not
		// consume the selection.
		if (item.getItemId() == 99) {
			Intent settings = new Intent();
			settings.setClass(this, myPreferencesActivity.class);
			startActivity(settings);
		}

		return false;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		menu.add(99, 99, 0, app.getLocalizedString(R.string.settings));
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Stops the 100 ms progress loop; without this the runnable would keep reposting itself
		// after the activity is gone.
		handler.removeCallbacks(progressUpdater);
		if (popupWindow != null)
			popupWindow.dismiss();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public final void onBackPressed() {
		app.handleBack();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Failures in this block are only logged and setup continues.
		try {
			setContentView(R.layout.predzakazlayout);
			app = (OsmandApplication) getApplication();

			instance = this;
			readyStatus = app.getLocalizedString(R.string.key_gotov);
			HashMap<String, String> map = new HashMap<String, String>();
			emptyView = (TextView) findViewById(R.id.emptyPredz);
			listView = (ListView) findViewById(R.id.listPredz);
			hidePickupFlag = app.getIntSetting("hide_podacha_po_pryamoj");
		} catch (Exception e3) {
			app.logException(e3);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Maps each type button to a fixed filter string and reloads the list; an unknown id
		// returns without reloading.
		typeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Perform action on clicks
				RadioButton rb = (RadioButton) v;
				String filter;
				switch (rb.getId()) {
				case R.id.radio01:
					filter = "";
					break;
				case R.id.radio11:
					filter = "Заказы";
					break;
				case R.id.radio12:
					filter = "Заявки";
					break;
				case R.id.radio13:
					filter = "Общие";
					break;
				default:
					return;
				}
				loadOrders(filter);
			}
		};

		// radio1 shows every order, radio2 passes the localized current text, and radio3 passes
		// the pre-order text plus a trailing space. That trailing-space form is exactly what
		// loadOrders compares against to select and sort pre-orders.
		filterListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Perform action on clicks
				RadioButton rb = (RadioButton) v;
				String filter;
				String current = app.getLocalizedString(R.string.current);
				String pre_order = app.getLocalizedString(R.string.pre_order);
				switch (rb.getId()) {
				case R.id.radio1:
					filter = "";
					break;
				case R.id.radio2:
					filter = current;
					break;
				case R.id.radio3:
					filter = pre_order + " ";
					break;
				default:
					return;
				}
				loadOrders(filter);
			}
		};
		// Shows the filter row and starts with "all" checked, matching the loadOrders("") call at
		// the end of onCreate.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setVisibility(View.VISIBLE);
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
		radio1.setChecked(true);
		radio1.setOnClickListener(filterListener);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radio2);
		radio2.setOnClickListener(filterListener);
		RadioButton radio3 = (RadioButton) findViewById(R.id.radio3);
		radio3.setOnClickListener(filterListener);
		RadioButton radio11 = (RadioButton) findViewById(R.id.radio11);
		radio11.setOnClickListener(typeListener);
		RadioButton radio12 = (RadioButton) findViewById(R.id.radio12);
		radio12.setOnClickListener(typeListener);
		RadioButton radio13 = (RadioButton) findViewById(R.id.radio13);
		radio13.setOnClickListener(typeListener);
		RadioButton radio01 = (RadioButton) findViewById(R.id.radio01);
		radio01.setOnClickListener(typeListener);
		loadOrders("");
	}

	/**
	 * Turns one order's JSON into the string map the list reads and appends it to orders. Any
	 * exception prints a stack trace and drops the order, for example an order with no first
	 * address.
	 */
	public final void buildOrderMap(JSONObject inObj, HashMap<String, String> map) {

		try {
			String reiting = "";
			String info = "";

			// tarif comes from the descrition field; an empty value hides the row's first text
			// view in getView.
			map.put("tarif", OsmandApplication.getJsonString("descrition", inObj));
			// time_podachi and dt_pre_order both copy the pre-order date. A non-empty dt_pre_order
			// marks the order as a pre-order for filtering and for the green row background.
			map.put("time_podachi", OsmandApplication.getJsonString("dt_pre_order", inObj));
			map.put("dt_pre_order", OsmandApplication.getJsonString("dt_pre_order", inObj));
			map.put("reiting", reiting);

			map.put("id_order", OsmandApplication.getJsonString("id_order", inObj));
			map.put("firmaOrder", OsmandApplication.getJsonString("firma", inObj));
			JSONArray adres = new JSONArray();
			try {
				// If addresses is missing or unparsable, adres stays empty, getJSONObject(0) below
				// throws, and the order is skipped.
				adres = new JSONArray(OsmandApplication.getJsonString("addresses", inObj));
			} catch (Exception e) {
				app.logException(e);
			}
			String coord_x = adres.getJSONObject(0).getString("coord_x");
			String coord_y = adres.getJSONObject(0).getString("coord_y");
			// Stored as "(x,y)"; the map and take actions strip the brackets and split on the
			// comma to read it back.
			map.put("point", "(" + coord_x + "," + coord_y + ")");

			// Straight-line pickup distance from the chosen point or the last known location
			// coord_x is treated as longitude and coord_y as latitude, matching how "point" is
			// parsed back in the map action. A non-numeric coordinate throws here and drops the
			// order.
			double pointX = Double.valueOf(coord_x);
			double pointY = Double.valueOf(coord_y);
			String[] distStr = {"", ""};
			OsmandApplication helperApp = app;
			GeoPoint currentPoint = helperApp.currentPoint;
			double latitude = 0.0;
			double longitude = 0.0;
			boolean hasOrigin = false;
			// A chosen currentPoint takes priority. The last known location is used only when both
			// order coordinates are non-zero; otherwise there is no origin and no distance.
			if (currentPoint != null) {
				latitude = currentPoint.getLatitude();
				longitude = app.currentPoint.getLongitude();
				hasOrigin = true;
			} else {
				Location location = helperApp.getLastLocation();
				if (location != null && pointX != 0.0 && pointY != 0.0) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					hasOrigin = true;
				}
			}
			if (hasOrigin) {
				// Arguments are passed as origin latitude, pickup latitude, origin longitude,
				// pickup longitude.
				double meters = OsmandApplication.distance(latitude, pointY, longitude, pointX);
				// Raw meters are stored as dist_podachi; with no origin that key stays empty.
				distStr[1] = String.valueOf(meters);
				// Example: 1534.2 m gives 1.5342 km, which round(…, 2) shows as 1.53 km. Below 1
				// km, 640.4 m rounds to 640 but prints as "640.0", since value is a double.
				double kilometers = meters / 1000.0;
				String unit = app.getLocalizedString(R.string.ymk_meters_short);
				double value;
				if (kilometers >= 1.0) {
					value = OsmandApplication.round(kilometers, 2);
					unit = app.getLocalizedString(R.string.ymk_kilometers_short);
				} else {
					value = Math.round(meters);
				}
				// The visible distance line is built only when the setting is not "1"; the raw
				// meters above are stored either way.
				if (!app.getSetting("hide_podacha_po_pryamoj").equals("1")) {
					distStr[0] = "\u26a0 " + app.getLocalizedString(R.string.podacha_po_pryamoiy) + ":" + value + " " + unit + "\n";
				}
			}
			map.put("dist_podachi", distStr[1]);
			// A non-empty distance line gets a leading "&" before it is appended to the info text;
			// an empty one stays empty.
			if ((distStr[0] == null) || (distStr[0].equals("")))
				;
			else
				distStr[0] = "&" + distStr[0];

			// The markers (1) to (5) in the info text become the Unicode dingbat circled digits
			// one to five.
			String orderInfo = OsmandApplication.getJsonString("info", inObj).replace("(1)", "\u278a").replace("(2)", "\u278b")
					.replace("(3)", "\u278c").replace("(4)", "\u278d").replace("(5)", "\u278e");
			// This is the same blocking condition as isOrdersBlocked, but without the alert. While
			// blocked, info is replaced by a localized notice, so order details stay hidden.
			if (app.getIntSetting("show_square") == 1 && !app.currentStatus.toLowerCase().contains(readyStatus)
					&& !app.currentStatus.equals("ГОТОВ")) {
				info = app.getLocalizedString(R.string.to_view_orders_you_have_placed_in_the_status_ready);
			} else {
				// A hidePickupFlag of 0 appends the distance line; any other value leaves it out.
				info = app.formatInfo(hidePickupFlag == 0 ? orderInfo + distStr[0] : orderInfo);
			}
			map.put("info", info);
			map.put("two_string", app.formatComment(OsmandApplication.getJsonString("comment", inObj)).trim());

			// len is the combined character count of order_length and descrition, e.g. a
			// 2-character order_length and a 6-character descrition give "8".
			int lee = OsmandApplication.getJsonString("order_length", inObj).length();
			lee += OsmandApplication.getJsonString("descrition", inObj).length();
			map.put("len", String.valueOf(lee));
			// Colours are stored as hex without '#', and getView prepends '#' before parsing. The
			// defaults give yellow text on a black background.
			map.put("bukva_cvet", valueOrDefault(OsmandApplication.getJsonString("descrition_color_text", inObj), "FFFF00"));
			map.put("bukva_fon", valueOrDefault(OsmandApplication.getJsonString("descrition_color_bg", inObj), "000000"));
			map.put("spisanie", OsmandApplication.getJsonString("spisanie", inObj));
			map.put("spisanie_cvet", valueOrDefault(OsmandApplication.getJsonString("spisanie_color_text", inObj), "FFFF00"));
			map.put("spisanie_fon", valueOrDefault(OsmandApplication.getJsonString("spisanie_color_bg", inObj), "000000"));
			map.put("spisanie_size", valueOrDefault(OsmandApplication.getJsonString("spisanie_size_text", inObj), "20"));

			map.put("comment_cvet", valueOrDefault(OsmandApplication.getJsonString("comment_color_cvet", inObj), "00FF00"));
			map.put("comment_fon", valueOrDefault(OsmandApplication.getJsonString("comment_color_bg", inObj), "000000"));
			map.put("comment_size", valueOrDefault(OsmandApplication.getJsonString("comment_size_text", inObj), "20"));

			map.put("url", OsmandApplication.getJsonString("fname", inObj));

			map.put("price", OsmandApplication.getJsonString("price", inObj));

			map.put("car_opt", OsmandApplication.getJsonString("car_opt", inObj));
			// show is compared with "t" in the context menu to decide whether to offer the price
			// action.
			map.put("show", OsmandApplication.getJsonString("show_menu_stoimost", inObj));
			// The map is added only after every field succeeds, so a failure anywhere above leaves
			// no partial row.
			orders.add(map);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns b when a is empty, otherwise a; a null a throws NullPointerException.
	 */
	public static String valueOrDefault(String a, String b) {
		if (a.equals("")) return b; else return a;
	}

	/**
	 * Held in a field so onDestroy can remove this exact runnable from the handler.
	 */
	public ProgressRunnable progressUpdater = new ProgressRunnable();

	/**
	 * While audio plays, moves the seek bar to the player's current position in ms.
	 */
	private class ProgressRunnable implements Runnable {
		public void run() {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying() && seekBar != null) {
					int totalDuration = mediaPlayer.getCurrentPosition();
					seekBar.setProgress(totalDuration);
				}
				// Every 100 milliseconds
				handler.postDelayed(this, 100);
			} catch (Exception e) {
				app.logException(e);
			}
		}
	}

	/**
	 * Shows a bottom popup with play/pause, take and close controls for the order being listened
	 * to. It is called from onPrepared after playback has started, which is why the caller passes
	 * the pause label.
	 */
	public final void showPlayerPopup(final String btnText, final AdapterView.AdapterContextMenuInfo info) {

		try {
			LayoutInflater mLayoutInflater = this.getLayoutInflater();
			View popupView = mLayoutInflater.inflate(R.layout.popup, null);

			// initSeekBar reads mediaPlayer.getDuration, so the player must already be prepared
			// when this runs.
			initSeekBar(popupView);
			TextView playBtn = (TextView) popupView.findViewById(R.id.textViewBeru);

			playButton = (TextView) popupView.findViewById(R.id.url);
			TextView closeButton = (TextView) popupView.findViewById(R.id.TextViewClose);

			// Lets links inside the label's text respond to taps.
			playButton.setMovementMethod(LinkMovementMethod.getInstance());

			playButton.setText(btnText);
			playButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// Creation of popup
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

			// Displaying the popup at the specified location, + offsets.
			popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);

			new Handler();
			// Close resets the player rather than releasing it, so the same instance is reused for
			// the next listen.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close the popup window on button click
					try {
						if (mediaPlayer != null) {
							mediaPlayer.reset();
						}
					} catch (Exception e) {
						app.logException(e);
					}
					if (popupWindow != null)
						popupWindow.dismiss();
				}
			});

			// Take stops the audio and runs the same takeOrder path as the take menu item, for the
			// row captured in info.
			playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
					takeOrder(info);
				}
			});
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// State is read from the label: the play label means playback is paused, so it
					// starts; any other label pauses. The new icon copies the old icon's bounds so
					// the button keeps its size.
					if (playButton.getText().toString().equals(getString(R.string.play_str))) {
						playButton.setText(getString(R.string.pause_str));

						Drawable dr = playButton.getCompoundDrawables()[0];
						Drawable drawable = getResources().getDrawable(R.drawable.bars);
						drawable.setBounds(dr.getBounds());
						playButton.setCompoundDrawables(drawable, null, null, null);
						try {
							mediaPlayer.start();
						} catch (IllegalStateException e) {
							mediaPlayer.pause();
						}
					} else {
						playButton.setText(getString(R.string.play_str));
						Drawable dr = playButton.getCompoundDrawables()[0];
						Drawable drawable = getResources().getDrawable(R.drawable.arrows);
						drawable.setBounds(dr.getBounds());
						playButton.setCompoundDrawables(drawable, null, null, null);

						mediaPlayer.pause();
					}
				}
			});

			// Starts the refresh loop that keeps the seek bar in step with playback.
			handler.postDelayed(progressUpdater, 100);

		} catch (Exception e) {
			app.logException(e);
		}
	}

	/**
	 * The bar's range is the track duration in ms. Updates from ProgressRunnable arrive with
	 * fromUser false and so never seek, which avoids feeding the position back into the player.
	 */
	public void initSeekBar(View view) {

		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		// Set the maximum progress,
		// which is the total duration of the recording
		seekBar.setMax(mediaPlayer.getDuration());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Change the current position only when the user drags the seek bar
				if (fromUser)
					mediaPlayer.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Rebuilds orders from app.orderCommands for the given filter, sorts them, and replaces the
	 * adapter and list listeners. The list's scroll state is saved first and restored last, so a
	 * reload does not jump. If orderCommands is null, nothing changes and the previous rows stay.
	 */
	public final void loadOrders(String filter) {

		try {
			lastFilter = filter;
			Parcelable parcell = listView.onSaveInstanceState();
			if (app.orderCommands != null) {
				orders = new ArrayList<HashMap<String, String>>();

				app.orderCommands.size();
				String currentStr = app.getLocalizedString(R.string.current);
				String pre_orderStr = app.getLocalizedString(R.string.pre_order);
				for (Map.Entry<String, JSONObject> jsonEntry : app.orderCommands.entrySet()) {
					HashMap<String, String> map = new HashMap<String, String>();
					final JSONObject commandJSON = jsonEntry.getValue();
					String filterTime = OsmandApplication.getJsonString("dt_pre_order", commandJSON);
					// An empty filter keeps every order. The current text keeps orders without
					// dt_pre_order, and the pre-order text plus a space keeps orders that have
					// one. A filter matching none of these forms selects no order.
					if (filter.equals("") ||
							(filter.equals(currentStr) && filterTime.equals("") ||
							(filter.equals(pre_orderStr + " ") && !filterTime.equals("")))) {
						buildOrderMap(commandJSON, map);
					}
				}
				// The pre-order view is sorted with sortPreOrders; all other filters use
				// sortOrders.
				if (filter.equals(pre_orderStr + " ")) {
					app.sortPreOrders(orders);
				} else {
					app.sortOrders(orders);
				}

				// super.getView binds these keys to the row views; the override below then
				// restyles and in part overrides them.
				String[] from = {"tarif", "distance", "info", "reiting", "two_string", "spisanie"};
				int[] to = {R.id.hystorytext1, R.id.hystorytext3, R.id.hystorytext5, R.id.hystorytext2, R.id.hystorytext6, R.id.hystorytext7};
				adapter = new SimpleAdapter(this, orders, R.layout.ordersitem, from, to)
				{
					@Override
					public View getView(int position, View convertView, android.view.ViewGroup parent)
					{
						// Every lookup below uses orders.get(position), so orders must still be
						// the list this adapter was built with.
						View view = super.getView(position, convertView, parent);
						try {

							float fsize;
							fsize = Float.parseFloat(fontSize);
							TextView textViewZakaz = (TextView) view.findViewById(R.id.hystorytext5);
							// The info text is rendered as HTML.
							textViewZakaz.setText(OsmandApplication.fromHtml(orders.get(position).get("info")));

							TextView time = (TextView) view.findViewById(R.id.hystorytext1);

							TextView distance = (TextView) view.findViewById(R.id.hystorytext3);
							if (orders.get(position).get("tarif").equals("")) time.setVisibility(View.GONE);
							else time.setVisibility(View.VISIBLE);

							// Colours come from the row's stored hex, e.g. "FFFF00" becomes
							// "#FFFF00". A bad value throws and skips the rest of this row's
							// styling.
							time.setTextColor(Color.parseColor("#" + orders.get(position).get("bukva_cvet")));
							int carNum = Color.parseColor("#" + orders.get(position).get("bukva_fon"));
							time.setBackgroundColor(carNum);
							tintBackground(time, carNum);
							time.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsize);

							TextView uid = (TextView) view.findViewById(R.id.hystorytext2);
							uid.setBackgroundColor(Color.parseColor("#000000"));
							tintBackground(uid, Color.parseColor("#000000"));
							uid.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsize);
							String reit;
							// A non-empty rating is shown as HTML. An empty one hides the rating
							// view and gives the tariff and distance views layout weights 1 and 2.
							if ((reit = orders.get(position).get("reiting").trim()).length() > 0)
								uid.setText(OsmandApplication.fromHtml(reit));
							else
							{
								uid.setVisibility(View.GONE);
								time.setLayoutParams(new TableLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT,
										1.0f));
								distance.setLayoutParams(new TableLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT,
										2.0f));
							}

							String info = orders.get(position).get("info");
							if (info != null && info.length() > 0) {
								textViewZakaz.setVisibility(View.VISIBLE);
								// Pre-orders get a green #337733 background on the info and
								// distance views; other orders get a fully transparent one.
								if (orders.get(position).get("dt_pre_order") != null && !orders.get(position).get("dt_pre_order").equals("")) {
									textViewZakaz.setBackgroundColor(Color.parseColor("#337733"));
									tintBackground(textViewZakaz, Color.parseColor("#337733"));
									distance.setBackgroundColor(Color.parseColor("#337733"));
									tintBackground(distance, Color.parseColor("#337733"));
								} else {
									tintBackground(textViewZakaz, Color.parseColor("#00000000"));
									textViewZakaz.setBackgroundColor(Color.parseColor("#00000000"));
									distance.setBackgroundColor(Color.parseColor("#00000000"));
									tintBackground(distance, Color.parseColor("#00000000"));
								}
								textViewZakaz.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsize);

							} else textViewZakaz.setVisibility(View.GONE);

							// The distance view ends up hidden in every row, whatever the branches
							// above set.
							distance.setVisibility(View.GONE);
							try {
								TextView comment = (TextView) view.findViewById(R.id.hystorytext6);
								String two_string = orders.get(position).get("two_string");

								// The comment shows only when it is non-empty and not the literal
								// "null". Its text is 4 sp smaller than the row size, e.g. 22
								// becomes 18.
								if (comment != null && two_string != null && two_string.length() > 0 && !two_string.equals("null")) {
									comment.setVisibility(View.VISIBLE);
									comment.setTextColor(Color.parseColor("#" + orders.get(position).get("comment_cvet")));
									int colorFon = Color.parseColor("#" + orders.get(position).get("comment_fon"));

									comment.setBackgroundColor(colorFon);
									tintBackground(comment, colorFon);

									comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsize - 4.0f);
								}
								else {
									comment.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								app.logException(e);
							}
							try {
								TextView writeOff = (TextView) view.findViewById(R.id.hystorytext7);
								String spisanie = orders.get(position).get("spisanie");
								// The write-off text is styled the same way from the spisanie
								// colour keys and is hidden when empty.
								if (spisanie != null && spisanie.length() > 0) {
									writeOff.setVisibility(View.VISIBLE);
									writeOff.setTextColor(Color.parseColor("#" + orders.get(position).get("spisanie_cvet")));
									int colorFon = Color.parseColor("#" + orders.get(position).get("spisanie_fon"));
									tintBackground(writeOff, colorFon);

									writeOff.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsize - 4.0f);
								}
								else {
									writeOff.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								app.logException(e);
							}
						} catch (Exception e) {
							app.logException(e);
						}

						return view;
					}

				};

				// Any scroll resets the player and posts a popup dismissal to the handler, so
				// audio never keeps playing for a row scrolled away.
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						try {
							if (mediaPlayer != null) {
								mediaPlayer.reset();
							}
						} catch (Exception e) {
							app.logException(e);
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (popupWindow != null)
									popupWindow.dismiss();
							}
						});
					}
				});
				int position = listView.getSelectedItemPosition();
				System.out.println("currentPosition=" + position);
				// A tap opens the same context menu as a long-press, anchored on the row's info
				// view.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						TextView tv = (TextView) view.findViewById(R.id.hystorytext5);
						listView.showContextMenuForChild(tv);
					}
				});

				// Shows the localized no-orders text in place of the list when no order matched.
				if (!adapter.isEmpty() && emptyView != null)
				{
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				else
				{
					if (emptyView != null)
					{
						String noFreeOrders = app.getLocalizedString(R.string.no_free_orders);
						emptyView.setText(noFreeOrders);
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				// registerForContextMenu enables the long-press menu. The restore uses the state
				// saved before orders was replaced.
				listView.setAdapter(adapter);
				registerForContextMenu(listView);
				listView.onRestoreInstanceState(parcell);
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}

	/**
	 * Replaces the view's background with the rounded-corner drawable tinted to color; this
	 * overrides any setBackgroundColor called just before.
	 */
	public final void tintBackground(TextView view, int color) {
		Drawable normalDrawable = AppCompatResources.getDrawable(app, R.drawable.corners_text_view);
		Drawable tintedDrawable = DrawableCompat.wrap(normalDrawable);
		DrawableCompat.setTint(tintedDrawable, color);
		view.setBackground(tintedDrawable);
	}

	/**
	 * The menu depends on two_string. "Заявка по системе Мост" gets only delete (200), and "Заказ
	 * по системе Мост" gets only take (2). Every other order gets take (2) and see-on-map (110).
	 * Listen (120) is added when url is non-empty and not "null". Offer-price (130) is added when
	 * the show_menu_stoimost setting is on and show is "t".
	 */
	@Override
	@SuppressLint("NewApi")
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try {
			super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			if (orders.get(info.position).get("two_string") != null && orders.get(info.position).get("two_string")
					.equals("Заявка по системе Мост")) {
				menu.add(10, 200, 1,
						"Удалить заявку".toUpperCase());
			}
			else if (orders.get(info.position).get("two_string") != null && orders.get(info.position).get("two_string").equals("Заказ по системе Мост")) {
				menu.add(0, 2, 0,
						(app.getLocalizedString(R.string.menu_getcurrent).toUpperCase()));
			}
			else {
				String getCurrent = app.getLocalizedString(R.string.menu_getcurrent);
				String seeOnMap = app.getLocalizedString(R.string.menu_see_on_map);
				menu.add(0, 2, 0, getCurrent.toUpperCase());
				menu.add(1, 110, 1, seeOnMap.toUpperCase());
			}
			if (orders.get(info.position).get("url") != null && !orders.get(info.position).get("url").equals("") && !orders.get(info.position).get("url").equals("null")) {
				menu.add(2, 120, 2, app.getLocalizedString(R.string.menu_listen_to_the_order).toUpperCase());
			}
			String show = "";
			try {
				show = orders.get(info.position).get("show");
			} catch (Exception e) {
			}

			String showMenuStoimostStr = "show_menu_stoimost";
			if (app.getBooleanSetting(showMenuStoimostStr) && show.equals("t")) {
				menu.add(3, 130, 3, app.getLocalizedString(R.string.menu_offer_your_price).toUpperCase());
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}

	/**
	 * Dispatches on the item id. info.position indexes the same orders list the menu was built
	 * from.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			// Delete sends the del_borts_mejgorod command with the order id, then drops the
			// request from app.intercityRequests and from orders. All of this happens only while
			// connected; otherwise the action does nothing.
			if (item.getItemId() == 200) {

				String id_order = orders.get(info.position).get("id_order");
				selectedPosition = info.position;

				if (app.isConnected()) {

					String cmd = "05:del_borts_mejgorod:" + id_order;
					app.sendCommand(cmd);
					int position = selectedPosition;
					// Drop the removed request from the cached list
					try {
						if (app.intercityRequests != null && app.intercityRequests.length > 0) {
							// Builds an array one shorter, copying every entry except the deleted
							// request (its id in the first column).
							int newLen = app.intercityRequests.length - 1;
							// Example: three cached requests with the deleted id in one of them
							// give an array of two, both slots filled.
							String[][] rezStr = new String[newLen][];
							int u = 0;
							for (int k = 0; k < app.intercityRequests.length; k++) {
								if (!id_order.equals(app.intercityRequests[k][0])) {
									rezStr[u] = app.intercityRequests[k];
									++u;
								}
							}
							app.intercityRequests = rezStr;
						}
					} catch (Exception e) {
						app.logException(e);
					}
					// The row is removed locally at once, without waiting for a server reply, and
					// the adapter is told to redraw.
					orders.remove(selectedPosition);
					adapter.notifyDataSetChanged();
				}

			} else if (item.getItemId() == 130) {

				String price = orders.get(info.position).get("price");
				String order_id = orders.get(info.position).get("id_order");
				String order_firm = orders.get(info.position).get("firmaOrder");
				selectedPosition = info.position;
				// The price dialog is prefilled with the row's price and sends its command with
				// this order's id and firm.
				showPriceDialog(price, order_id, order_firm);
			} else if (item.getItemId() == 120) {

				if (orders.get(info.position).get("url") != null && !orders.get(info.position).get("url").equals("") && !orders.get(info.position).get("url").equals("null")) {

					String url = "http://" + orders.get(info.position).get("url") + ".mp3";

					// The first listen creates the player with the application's audio stream
					// type. Later listens stop and then reset the existing player; each step has
					// its own catch, so a failed stop still lets reset run, which setDataSource
					// needs.
					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(app.audioStream);

					} else {
						try {
							mediaPlayer.stop();
						} catch (Exception e) {
							app.logException(e);
						}
						try {
							mediaPlayer.reset();
						} catch (Exception e) {
							app.logException(e);
						}
					}

					// Set on completion listener on the media player
					mediaPlayer.setDataSource(url);
					// On completion the button returns to the play label and arrow icon, so the
					// next click starts playback again.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playButton != null) {
								playButton.setText(getString(R.string.play_str));

								Drawable dr = playButton.getCompoundDrawables()[0];
								Drawable drawable = getResources().getDrawable(R.drawable.arrows);
								drawable.setBounds(dr.getBounds());
								playButton.setCompoundDrawables(drawable, null, null, null);
							}
						}
					});

					// The stream is prepared in the background. start and the popup run only
					// once it is ready, so a failure shows no popup.
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();

							showPlayerPopup(getString(R.string.pause_str), info);
						}
					});
					mediaPlayer.prepareAsync();
				}
				// selectedPosition is recorded even when the row has no audio address.
				selectedPosition = info.position;
			}
			else if (item.getItemId() == 110) {
				// See-on-map saves the row's point setting and parses it back: the second number
				// becomes lat and the first becomes lon.
				final String firma = orders.get(info.position).get("firmaOrder");
				final String id_order = orders.get(info.position).get("id_order");
				final String tarif = orders.get(info.position).get("tarif");
				final String info_order = orders.get(info.position).get("info");
				final String distat = orders.get(info.position).get("distance");

				String point = orders.get(info.position).get("point");
				app.saveSetting("p", point);

				String[] vars = {};
				double lat = 0;
				double lon = 0;
				if (point != null) {
					point = point.replace("(", "").replace(")", "");
					vars = point.split(",");
					if (vars.length == 2) {
						try {
							lat = Double.valueOf(vars[1]);
							lon = Double.valueOf(vars[0]);
						} catch (Exception e) {
							app.logException(e);
							lon = 0;
						}
					}
				}

				// A tariff of exactly two space-separated words gives cost as the second word with
				// the currency text removed, e.g. "X 150" plus currency gives "150". Any other
				// word count leaves cost empty.
				String[] p1 = tarif.split(" ");
				String cost = "";
				if (p1.length == 2)
					cost = p1[1].trim().replace(app.currency, "");
				String yLocStr = app.getLocalizedString(R.string.cancel);
				String aLocStr = app.getLocalizedString(R.string.take_the_order);

				// Only with both coordinates non-zero and orders not blocked is get_info_order3
				// sent with the id and firm. A zero coordinate, including one from a parse
				// failure, shows the not-possible alert instead.
				if (lon != 0 && lat != 0) {

					if (!isOrdersBlocked()) {
						String cmd = "get_info_order3:" + id_order + ":" + firma;
						app.sendCommand(cmd);
					}
				} else {

					String error = app.getLocalizedString(R.string.message);
					String subError = app.getLocalizedString(R.string.view_on_the_map_is_not_possible);
					app.showAlert(this, error, subError);
				}
			}
			else if (item.getItemId() == 2) {
				// Take saves the row's point setting, then runs takeOrder; returning true marks
				// the item as handled.
				try {
					final String point = orders.get(info.position).get("point");

					app.saveSetting("p", point);

					takeOrder(info);

				} catch (Exception e) {
					app.logException(e);
				}
				return true;
			}
		} catch (Exception e) {
			app.logException(e);
		}
		// Unmatched ids, and cases that end in a caught exception, fall through to the default
		// handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds and shows the offer-price dialog. Tapping the field clears it, minus and plus change
	 * the value by 5, OK sends the entered price, and Cancel or Back only closes.
	 */
	public final void showPriceDialog(String price, final String id, final String firma) {

		dialog = new Dialog(this);
		dialog.setContentView(R.layout.fix_dialog);
		final EditText priceEt = (EditText) dialog.findViewById(R.id.nakrutka);
		priceEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				priceEt.setText("");
			}
		});
		priceEt.setText(String.valueOf(price));
		Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String price = priceEt.getText().toString();
				if (price.trim().length() > 0) {
					// Fields are joined with semicolons: id, firm, then the price text as entered.
					// Blank input sends nothing but still closes the dialog.
					String parts = "05:set_price;" + id + ";" + firma + ";" + price;
					app.sendCommand(parts);
				}
				dialog.dismiss();
			}
		});

		ImageView imageMinus = (ImageView) dialog.findViewById(R.id.imageMinus);
		imageMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String price = priceEt.getText().toString();
				int pay;
				try {
					pay = Integer.parseInt(price);
				} catch (NumberFormatException e) {
					// Text that is not an integer leaves the field unchanged.
					return;
				}
				int step = 5;
				pay -= step;
				// A step that would go below zero is ignored, e.g. 12 becomes 7, but 3 stays 3.
				if (pay >= 0)
					((EditText) dialog.findViewById(R.id.nakrutka)).setText(String.valueOf(pay));
			}
		});

		ImageView imagePlus = (ImageView) dialog.findViewById(R.id.imagePlus);
		imagePlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String price = priceEt.getText().toString();
				int pay;
				try {
					pay = Integer.parseInt(price);
				} catch (NumberFormatException e) {
					return;
				}
				int step = 5;
				pay += step;
				((EditText) dialog.findViewById(R.id.nakrutka)).setText(String.valueOf(pay));
			}
		});

		// Back closes the dialog and consumes the key, so the activity's own back handling does
		// not run.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					arg0.dismiss();
					return true;
				}
				return false;
			}
		});
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Orders are blocked when show_square is 1 and the current status neither contains readyStatus
	 * after lower-casing nor equals "ГОТОВ". The alert is shown here, so callers only need to
	 * return when this is true.
	 */
	public final boolean isOrdersBlocked() {
		if (app.getIntSetting("show_square") == 1 && !app.currentStatus.toLowerCase().contains(readyStatus)
				&& !app.currentStatus.equals("ГОТОВ")) {
			String attention = app.getLocalizedString(R.string.attention);
			String toTake = app.getLocalizedString(R.string.to_take_orders_you_have_placed_in_the_status_ready);
			app.showAlert(instance, attention, toTake);
			return true;
		}
		return false;
	}

	/**
	 * Checks run in order: never connected since start shows the first-connect alert; blocked
	 * returns; currently disconnected shows the connection alert. Only after all three does a take
	 * command go out.
	 */
	public final void takeOrder(AdapterView.AdapterContextMenuInfo info) {

		try {
			String cmd = "";
			String cmd2 = "";
			if (!app.wasConnected) {
				String attention = app.getLocalizedString(R.string.attention);
				String firstConnect = app.getLocalizedString(R.string.first_connect);
				app.showAlert(instance, attention, firstConnect);
				return;
			}

			if (isOrdersBlocked()) {
				return;
			}

			String firma = orders.get(info.position).get("firmaOrder");
			String id_order = orders.get(info.position).get("id_order");

			String tarif = orders.get(info.position).get("tarif");
			String[] p1 = tarif.split(" ");
			String cost = "";
			if (p1.length == 2)
				cost = p1[1].trim().replace(app.currency, "");

			if (app.isConnected()) {
				// Orders whose two_string lacks "Мост" send "05:get;" with id, firm and the cost
				// parsed from tarif. Others send get_mejgorod with the stored price and car
				// options.
				if (!orders.get(info.position).get("two_string").contains("Мост")) {
					cmd = "05:get;" + id_order + ";" + firma + ";" + cost;
					app.sendCommand(cmd);
					String pressedButton = app.getLocalizedString(R.string.pressed_button);
					String takeTheOrder = app.getLocalizedString(R.string.take_the_order);
					app.showNotice(pressedButton, takeTheOrder);
				}
				else {
					String car_opt = "";
					try {
						car_opt = orders.get(info.position).get("car_opt");
					} catch (Exception e) {

					}
					// Square brackets in the car options become braces, e.g. "[1,2]" becomes
					// "{1,2}".
					if (!car_opt.equals("")) car_opt = car_opt.replace("[", "{").replace("]", "}");
					String price = orders.get(info.position).get("price");

					cmd2 = "05 get_mejgorod;" + id_order + ";" + firma + ";" + price + ";" + car_opt;
					app.sendCommand(cmd2);
					String pressedButton = app.getLocalizedString(R.string.pressed_button);
					String takeTheOrder = app.getLocalizedString(R.string.take_the_order);
					app.showNotice(pressedButton, takeTheOrder);
				}
			} else {
				String connectionError = app.getLocalizedString(R.string.connection_error);
				String checkConnection = app.getLocalizedString(R.string.check_connection);
				app.showAlert(instance, connectionError, checkConnection);
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}
}
