/*
 * Shows one order's details over an osmdroid map, built from the JSON text in the
 * "info_order_json" intent extra. onCreate parses that text and fills the address, option, bonus,
 * price and length views. It then hands the address points to showMarkers and the "points" route
 * to drawRoute. drawRoute also builds fitTask, which onResume posts so the map zooms to fit the
 * markers in overlayItems. The footer panel holding the order text hides while the map is pressed
 * and returns on release, unless arrowOnClick has taken manual control through manualToggle.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

import unnamed.StringUtils;

import telsanix.driver.OsmandApplication;

public class InfoOrderActivityOSM extends Activity {

	/**
	 * Driver marker currently on itemOverlay. moveCarMarker removes this item before adding its
	 * replacement, so a move replaces the previous driver marker instead of adding another.
	 */
	public OverlayItem carMarker;

	/**
	 * Fit-to-markers job, created in drawRoute and posted from onResume. It stays null if
	 * drawRoute fails before creating it, and then onResume posts nothing.
	 */
	public Runnable fitTask;

	/**
	 * List handed to itemOverlay at construction; fitTask computes its bounds from the entries in
	 * this list.
	 */
	public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	/**
	 * Tells arrowOnClick whether to hide or show the footer.
	 */
	public boolean footerVisible = true;
	/**
	 * Set false in onCreate and onResume, and true in onPause, onDestroy and both back paths.
	 */
	public boolean finished = false;

	/**
	 * Turns one address field into a list part: any text other than empty or the literal "null"
	 * gets ", " appended, so "A" becomes "A, " and "null" becomes "". A null argument throws.
	 */
	public static String formatPart(String data) {
		return !data.equals("") && !data.equals("null") ? StringUtils.concat(data, ", ") : "";
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		// Wraps the base context through the application before the activity uses it; the
		// application context must be an OsmandApplication or the cast throws.
		super.attachBaseContext(((OsmandApplication)newBase.getApplicationContext()).wrapContext(newBase));
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		String[] optionsArr;
		String options;

		// Window features must be requested before setContentView, so this comes before the layout
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_order_activity_osm_scrool);

		app = (OsmandApplication) getApplication();
		app.currentActivity=this;

		new Timer();

		// All setup below shares one try block. The first failure (a missing extra, bad JSON, a
		// non-numeric font setting) prints the trace and skips the rest, leaving views filled so
		// far in place.
		try {

			// An empty builder yields a VM policy with no checks enabled, replacing any policy set
			// before.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());

			String dataJson = getIntent().getStringExtra("info_order_json");

			final DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int screenWidth = dm.widthPixels;
			final int screenHeight = dm.heightPixels;
			scrollView = (ScrollView) findViewById(R.id.ScrolLayout);
			ImageView arrorw = (ImageView) findViewById(R.id.imageButton1);
			arrorw.setVisibility(View.VISIBLE);

			// Limit the height of the order info panel relative to the screen
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int width = scrollView.getWidth();
							int height = scrollView.getHeight();
							ViewGroup.LayoutParams params;

							params = scrollView.getLayoutParams();
							if (screenHeight > screenWidth) {
								if (height > screenHeight - screenHeight / 4) {
									params.height = screenHeight - screenHeight / 4;
								}
							} else {
								if (height > screenHeight - screenHeight / 3) {
									params.height = screenHeight - screenHeight / 3;
								}
							}

							scrollView.setLayoutParams(params);

							scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
			);

			itemOverlay = new ItemizedOverlayWithFocus<OverlayItem>(getApplicationContext(), overlayItems, new ItemGestureListener());

			mapView = (MapView) findViewById(R.id.mapview);

			mapView.setBuiltInZoomControls(false);
			mapView.setMultiTouchControls(true);
			mapView.setTilesScaledToDpi(true);
			// Index 0 holds the marker overlay; showMarkers later sets the same slot, and
			// drawRoute appends the route line after it.
			mapView.getOverlays().add(0, itemOverlay);

			mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);

			JSONObject jdata = new JSONObject(dataJson);

			String tariff = app.getJsonString("tariff", jdata);
			String order_length = app.getJsonString("order_length", jdata);
			String addresses = app.getJsonString("addresses", jdata);
			options = app.getJsonString("options", jdata);
			// The delivery flag counts as true only when the text is exactly "t".
			boolean type = app.getJsonString("delivery_order", jdata).equals("t");

			// The addresses field is itself JSON array text; each entry supplies address fields
			// plus coord_x, used as longitude, and coord_y, used as latitude.
			final JSONArray addresses_arr = new JSONArray(addresses);

			ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

			double lon;
			double lat;

			// The first address is labelled with code point 10122. Its coordinates are added even
			// if zero, so it is always geoPoints index 0, the point showMarkers gives the
			// first-point icon.
			String adress1 = Character.toString((char) 10122) + " " + getAddress(addresses_arr, 0);

			lon = addresses_arr.getJSONObject(0).getDouble("coord_x");
			lat = addresses_arr.getJSONObject(0).getDouble("coord_y");
			geoPoints.add(new GeoPoint(lat, lon));

			// Выдергиваем размер текста из настроек
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Font size in sp for every order text view, stored as a string preference with "20"
			// as default.
			Integer txtSize = Integer.valueOf(settings.getString(getString(R.string.pref_fontOrderDialog), "20"));

			TextView tochka1 = (TextView) findViewById(R.id.tochka1);
			tochka1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
			tochka1.setText(adress1);


			TextView tochka2 = (TextView) findViewById(R.id.tochka2);

			String adress2 = "";

			// Labels continue from code point 10122: address i for i from 1 to 9 gets code point
			// 10122 + i, and from index 10 on a plain label such as "(11)". Labels follow the
			// index, so a skipped address leaves a gap in the numbering.
			int ch = 10122;
			for (int i = 1; i < addresses_arr.length(); i++) {
				String letter = "";
				if (i<10) {
					ch++;
					letter = Character.toString((char) ch);
				} else {
					letter = "("+(i+1)+")";
				}

				String address = getAddress(addresses_arr, i);
				// getAddress returns "" both when every field is empty and when a key is missing,
				// so the entry's comment is used instead; if that is empty too, no line is added.
				if (address.equals("")) {
					address = addresses_arr.getJSONObject(i).getString("comment");
				}
				if (!address.equals("")) {
					adress2 += letter + " " + address + "\n";
				}

				lon = addresses_arr.getJSONObject(i).getDouble("coord_x");
				lat = addresses_arr.getJSONObject(i).getDouble("coord_y");

				// Later points with a zero longitude or latitude get no marker, though their text
				// may still be listed.
				if (lon != 0 && lat != 0) {
					geoPoints.add(new GeoPoint(lat, lon));
				}
			}

			// This view stays hidden unless at least one later address produced text; trim drops
			// the final newline.
			if (!adress2.equals("")) {
				tochka2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
				tochka2.setText(adress2.trim());
				tochka2.setVisibility(View.VISIBLE);
			}

			// options arrives as JSON array text. Quotes and brackets are stripped and the rest
			// split on commas, so ["A","B"] becomes two check-marked lines "A" and "B". Blank
			// pieces are dropped, and an option that itself contains a comma ends up on two lines.
			if (!options.equals("")) {
				options = options.replaceAll("\"", "");
				options = options.replace("[", "");
				options = options.replace("]", "");

				optionsArr = options.split(",");
				String options1 = "";
				for (int i = 0; i < optionsArr.length; i++) {
					if (!optionsArr[i].trim().equals("")) {
						options1 += "✅" + optionsArr[i].trim() + "\n";

					}
				}

				TextView option_view = (TextView) findViewById(R.id.info_order_description);
				option_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
				option_view.setVisibility(View.VISIBLE);
				option_view.setText(options1);

			}

			String bonus_client = app.getJsonString("balance", jdata);
			// The bonus line appears only when "balance" is non-empty; the localized label is
			// followed directly by the value.
			if (!bonus_client.equals("")) {
				TextView bonus_info = (TextView) findViewById(R.id.bonus_info);
				bonus_info.setVisibility(View.VISIBLE);
				String str = app.getLocalizedString(R.string.bonus_balance_client);
				bonus_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
				bonus_info.setText("\uD83C\uDF81" + str + bonus_client);
			}

			TextView viewPrice = (TextView) findViewById(R.id.price);
			viewPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
			viewPrice.setText("\uD83D\uDCB0" + tariff);

			TextView distance = (TextView) findViewById(R.id.distance);
			// Any length text beginning with "0.0" hides the line, which covers "0.0" and also
			// values such as "0.05". INVISIBLE keeps the view's space in the layout.
			if (order_length.startsWith("0.0")) {
				distance.setVisibility(View.INVISIBLE);
			} else {
				distance.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
				distance.setText("\uD83D\uDCCF" + app.getLocalizedString(R.string.length_order) + " " + order_length);
			}

			TextView textHeader = (TextView) findViewById(R.id.headerTextView);

			mapView.setTileSource(app.mapProvider.getTileSource());

			// With a last known location the map is centered there and the driver marker drawn at
			// it; without one, 0,0 tells showMarkers to skip the driver marker.
			Location location = app.getLastLocation();

			if (location != null) {
				app.centerMap(location.getLatitude(), location.getLongitude(), true, 0, mapView, 13);
			}

			if (location != null) {
				showMarkers(location.getLatitude(), location.getLongitude(), geoPoints, type);

			} else {
				showMarkers(0, 0, geoPoints,type);
			}

			String arrayPoints = app.getJsonString("points",jdata);
			drawRoute(arrayPoints);

			IConfigurationProvider appConfig = Configuration.getInstance();
			appConfig.setUserAgentValue("isqd.telsanix");
			// From here on the map view does not fetch tiles over the network.
			mapView.setUseDataConnection(false);

			finished = false;

			// While manualToggle is false, pressing the map hides the footer and lifting the
			// finger shows it again. Returning false leaves the event to the map for its own
			// panning and zooming.
			mapView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							// PRESSED
							if (!manualToggle)
								hideFooter();
							break;
						}
						case MotionEvent.ACTION_UP: {
							// RELEASED
							if (!manualToggle)
								showFooter();
							break;
						}
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ScrollView scrollView;

	/**
	 * Builds a route polyline from a JSON array whose elements read as text like "[30.5,50.4]".
	 * The first number is longitude and the second latitude, so that example becomes latitude
	 * 50.4, longitude 30.5. One bad element aborts the whole route: no line is added and fitTask
	 * is not created.
	 */
	public final void drawRoute(String arrayPoints)
	{
		try
		{
			JSONArray arr = new JSONArray(arrayPoints);

			final int size = arr.length();

			Polyline line = new Polyline();
			line.setGeodesic(true);
			line.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
			ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

			line.getOutlinePaint().setColor(app.getResources().getColor(R.color.osmbug_closed));

			String lon;
			String lat;
			for(int i = 0; i < size; i++)
			{
				String str = arr.getString(i);

				String[] strings = str.split(",");
				lon = strings[0];
				lon = lon.replace("[","");
				lat = strings[1];
				lat = lat.replace("]","");

				geoPoints.add(new GeoPoint(Double.parseDouble(lat),Double.parseDouble(lon)));
			}
			line.setPoints(geoPoints);

			mapView.getOverlays().add(line);

			// Fits the map to the bounds of all markers
			fitTask = new Runnable() {
				@Override
				public void run()
				{
					ArrayList<OverlayItem> ovlIt = overlayItems;
					double northEastLatitude = -Double.MAX_VALUE, northEastLongitude = -Double.MAX_VALUE,
							southWestLatitude = Double.MAX_VALUE, southWestLongitude = Double.MAX_VALUE;
					for (int i = 0; i < ovlIt.size(); i++)
					{
						final IGeoPoint point = ovlIt.get(i).getPoint();
						final double lat = point.getLatitude();
						final double lon = point.getLongitude();
						northEastLatitude = Math.max(lat, northEastLatitude);
						northEastLongitude = Math.max(lon, northEastLongitude);

						southWestLatitude = Math.min(lat, southWestLatitude);
						southWestLongitude = Math.min(lon, southWestLongitude);
					}
					double distanceX = Math.abs(northEastLatitude - southWestLatitude);
					double distanceY = Math.abs(northEastLongitude - southWestLongitude);

					if ((distanceX != 0) && (distanceY != 0)) {
						mapView.getController().zoomToSpan(distanceX, distanceY);
						mapView.getController().zoomToSpan(distanceX, distanceY);
						mapView.getController().animateTo(new GeoPoint((northEastLatitude + southWestLatitude) / 2, (northEastLongitude + southWestLongitude) / 2));
						double mapZoomDouble = mapView.getZoomLevelDouble();
						double mapZoom = mapView.getZoomLevelDouble() - 1;
						double maxZoom = 18;
						if (mapZoom > maxZoom)
							mapZoom = maxZoom;
						mapView.getController().setZoom(mapZoom);
						mapZoomDouble = mapView.getZoomLevelDouble();

					} else {
						mapView.getController().setZoom(mapView.getZoomLevelDouble() - 1);
						mapView.getController().animateTo(new GeoPoint((northEastLatitude + southWestLatitude) / 2, (northEastLongitude + southWestLongitude) / 2));
					}

				}
			};

			mapView.invalidate();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marker overlay, kept at index 0 of the map's overlays.
	 */
	public ItemizedOverlayWithFocus<OverlayItem> itemOverlay;

	/**
	 * Collects the markers showMarkers creates before they are added to itemOverlay.
	 */
	public ArrayList<OverlayItem> markerItems = new ArrayList<OverlayItem>();

	/**
	 * True after the arrow button hid the footer; while set, map touches leave the footer alone.
	 */
	public boolean manualToggle = false;

	/**
	 * Adds the driver marker (when myLat is non-zero) and one marker per route point. Point 0 gets
	 * the delivery box or R.drawable.pass icon, the last of two or more points gets a finish flag,
	 * and points between get plain markers. White variants are used when the saved map type is
	 * GOOGLE-SAT or GOOGLE-HYBRID.
	 */
	public final void showMarkers(double myLat,double myLon, ArrayList<GeoPoint> gpoints, boolean deliveryOrder) {
		try {

			float scale = getResources ().getDisplayMetrics ().density;

			// Zero latitude is the no-location signal passed by onCreate.
			if (myLat != 0) {
				GeoPoint driverLocation = new GeoPoint(myLat, myLon);
				OverlayItem driverMarker = new OverlayItem("", "", driverLocation);
				if (deliveryOrder) {
					Drawable defaultDriverMarker = getResources().getDrawable(R.drawable.curier);
					driverMarker.setMarker(defaultDriverMarker);
				} else {
					Drawable defaultDriverMarker = getResources().getDrawable(R.drawable.car);
					driverMarker.setMarker(defaultDriverMarker);
				}
				carMarker=driverMarker;
				markerItems.add(driverMarker);
			}

			String mapType = app.getSetting("mapType").toUpperCase();

			for (int i = 0; i < gpoints.size(); i++) {
				OverlayItem myMarker = new OverlayItem("", "", gpoints.get(i));
				Drawable defaultMyMarker;
				if (i==0)
				{
					if (deliveryOrder)
						defaultMyMarker = getResources().getDrawable(R.drawable.delivery_box);
					else
						defaultMyMarker = getResources().getDrawable(R.drawable.pass);
				}
				else
				{
					if (mapType.toUpperCase().equals("GOOGLE-SAT") || mapType.toUpperCase().equals("GOOGLE-HYBRID"))
						defaultMyMarker = getResources().getDrawable(R.drawable.marker_white);
					else
						defaultMyMarker = getResources().getDrawable(R.drawable.marker_black);
				}

				myMarker.setMarker(defaultMyMarker);
				// For i above 0 and equal to the last index the plain marker is replaced by a
				// finish flag; with a single point only the first-point icon is used.
				if (i!=0) {
					if (i==(gpoints.size()-1))
					{
						Drawable defaultFinishMarker;
						if (mapType.toUpperCase().equals("GOOGLE-SAT") || mapType.toUpperCase().equals("GOOGLE-HYBRID"))
							defaultFinishMarker = getResources().getDrawable(R.drawable.finish_flag_white);
						else
							defaultFinishMarker = getResources().getDrawable(R.drawable.finish_flag);
						myMarker.setMarker(defaultFinishMarker);
					}
				}
				markerItems.add(myMarker);
			}

			itemOverlay.addItems(markerItems);
			// Re-sets slot 0 with the same overlay so it stays first in the overlay list.
			mapView.getOverlays().set(0, itemOverlay);
			mapView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the driver marker at a new position, always with the car icon even for delivery
	 * orders. It does nothing if itemOverlay was never created, and failures go to
	 * app.logException.
	 */
	public final void moveCarMarker(double lat, double lon) {
		try {

			if (itemOverlay != null) {
				if (carMarker!=null) {
					itemOverlay.removeItem(carMarker);
					mapView.invalidate();
				}

				GeoPoint driverLocation = new GeoPoint(lat, lon);
				OverlayItem driverMarker = new OverlayItem("", "", driverLocation);
				Drawable defaultDriverMarker = getResources().getDrawable(R.drawable.car);
				driverMarker.setMarker(defaultDriverMarker);

			    carMarker=driverMarker;

				itemOverlay.addItem(driverMarker);
				mapView.getController().scrollBy(mapView.getScrollX(),mapView.getScrollY());
				mapView.invalidate();
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		finished = true;
		this.finish();
	}

	public OsmandApplication app;
	public MapView mapView;

	Handler handler = new Handler();
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		SubMenu typeMap = menu.addSubMenu(app.getLocalizedString(R.string.selecting_map));
		typeMap.add(0,111,0,app.mapTypeNames[0]);
		typeMap.add(0,222,0,app.mapTypeNames[1]);
		typeMap.add(0,333,0,app.mapTypeNames[2]);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The menu's scheme, satellite and people's map are Google's scheme, Google's satellite and OpenStreetMap.
		String mapType;
		// The ids map to provider names 1, 3 and 0. The choice is saved under "mapType", which
		// showMarkers also reads for marker colours, and the tile source is fetched again from the
		// provider.
		switch (item.getItemId()) {
			case 111: mapType = app.mapProvider.mapTypeNames[1]; break;
			case 222: mapType = app.mapProvider.mapTypeNames[3]; break;
			case 333: mapType = app.mapProvider.mapTypeNames[0]; break;
			default: return super.onOptionsItemSelected(item);
		}
		app.saveSetting("mapType", mapType);
		mapView.setTileSource(app.mapProvider.getTileSource());
		mapView.postInvalidate();
		return true;
	}

	/**
	 * Toggles the footer by hand. Hiding it sets manualToggle so map touches stop bringing it
	 * back, and showing it clears the flag.
	 */
	public void arrowOnClick(View view) {
		if (footerVisible) {
			manualToggle=true;
			hideFooter();						
		}
		else {
			manualToggle=false;
			showFooter();
		}
	}
	
	public final void showFooter() {
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.relLayoutFooter);
		ScrollView layout = (ScrollView) findViewById(R.id.ScrolLayout);
		RelativeLayout arrow = (RelativeLayout) findViewById(R.id.arrowLayout);

		footerVisible = true;

		// The arrow layout is visible only while the footer is hidden; the scroll panel is changed
		// only if found.
		arrow.setVisibility(View.GONE);
		footer.setVisibility(View.VISIBLE);
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	public final void hideFooter() {
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.relLayoutFooter);
		ScrollView layout = (ScrollView) findViewById(R.id.ScrolLayout);
		RelativeLayout arrow = (RelativeLayout) findViewById(R.id.arrowLayout);

		arrow.setVisibility(View.VISIBLE);
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
		footer.setVisibility(View.GONE);
		footerVisible = false;
	}

	/**
	 * Does the same as the back key: default back handling, then the finished flag and finish().
	 */
	public void backOnClick(View view) {
		super.onBackPressed();
		finished = true;
		this.finish();
	}
	
	/**
	 * Joins nine address and organisation fields of the entry at position in fixed order through
	 * formatPart. City "A", street "B" and the rest empty give "A, B, " with the trailing
	 * separator kept. Every key must exist: one missing key or a bad position is logged and yields
	 * "".
	 */
	public final String getAddress(JSONArray arr, int position) {
		try {
			JSONObject obj = arr.getJSONObject(position);
			
			String s_city = obj.getString("city");
			String s_street = obj.getString("street");
			String s_number = obj.getString("number");
			String s_entrance = obj.getString("entrance");
			
			String s_org_city = obj.getString("org_city");
		    String s_org_name = obj.getString("org_name");
		    String s_org_street = obj.getString("org_street");
		    String s_org_number = obj.getString("org_number");
		    String s_all_name = obj.getString("all_name");
		    
			return formatPart(s_city) + formatPart(s_street) + formatPart(s_number) + formatPart(s_entrance) + formatPart(s_org_city) + formatPart(s_org_name) + formatPart(s_org_street) + formatPart(s_org_number) + formatPart(s_all_name);
		} catch (Exception e) {
			app.logException(e);
			return "";
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		finished = true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		finished = true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		if (mapView!=null && fitTask != null) {
			// Each resume posts the fit again 100 ms later, so the map refits to the markers after
			// returning to the screen.
			mapView.postDelayed(fitTask, 100);

		}
		finished = false;
	}
}
