/*
 * Lets the user mark a home area as a polygon on an osmdroid map, restores a polygon saved in the
 * "go_home_pol" setting, and submits or withdraws it as commands through the application object.
 * onCreate fills the overlay list in fixed slots: 0 takes map events and 1 holds location items.
 * Slot 2 takes the editing overlay placed by startEditing and slot 3 the polygon placed by
 * drawPolygon, so startEditing has to run before drawPolygon. buttonOkOnClick writes the points as
 * objects with longitude under "f1" and latitude under "f2", and onCreate reads that same format
 * back; resetRoute undoes the editing state and clears the saved copy.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;

import unnamed.HomeOverlay;

import telsanix.driver.OsmandApplication;

public class goHomeActivity extends Activity implements MapEventsReceiver {
	public OsmandApplication app;
	public MapView mapView;
	public HomeOverlay editOverlay;
	public Polygon polygon;
	public ImageButton homeButton;
	public LinearLayout textLayout;
	public LinearLayout statusLayout;

	/**
	 * Set in onCreate and passed to HomeOverlay by startEditing, so it refers to the most recently
	 * created screen.
	 */
	public static goHomeActivity instance;

	public goHomeActivity() {
		new Handler();
	}

	public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	/**
	 * Zoom used when centring on the current location, both in onClickFindMe and in onResume.
	 */
	public int zoomLevel = 15;
	/**
	 * Polygon corners in latitude/longitude order; filled from the saved setting in onCreate and
	 * replaced by a new empty list in resetRoute.
	 */
	public ArrayList<GeoPoint> points = new ArrayList<>();

	/**
	 * Puts a new HomeOverlay into slot 2, replacing one already there, and swaps the hint layout
	 * for the status layout. add(2, …) needs slots 0 and 1 filled first, which onCreate does;
	 * otherwise the index error is caught and logged.
	 */
	public void startEditing() {
		try {
			editOverlay = new HomeOverlay(goHomeActivity.this, instance);
			editOverlay.setEnabled(true);
			goHomeActivity.this.homeButton.setPressed(true);
			goHomeActivity.this.homeButton.setPressed(true);
			goHomeActivity.this.homeButton.invalidate();
			goHomeActivity.this.homeButton.invalidate();
			if (goHomeActivity.this.mapView.getOverlays().size() > 2) {
				goHomeActivity.this.mapView.getOverlays().set(2, editOverlay);
			} else {
				goHomeActivity.this.mapView.getOverlays().add(2, editOverlay);
			}
			goHomeActivity.this.mapView.invalidate();
			goHomeActivity.this.textLayout.setVisibility(View.GONE);
			goHomeActivity.this.statusLayout.setVisibility(View.VISIBLE);
			mapView.invalidate();
		} catch (Exception e) {
			app.logException(e);
		}
	}
	/**
	 * Builds a green-outlined polygon from points, filled with the polygon_fon colour, and puts it
	 * into slot 3. With fewer than three overlays present the add at index 3 fails and only a
	 * stack trace is printed, which is why onCreate calls startEditing first.
	 */
	public void drawPolygon() {
		try {
			polygon = new Polygon(mapView);
			polygon.setStrokeColor(Color.GREEN);
			polygon.setStrokeWidth(4f);
			int transparent = getResources().getColor(R.color.polygon_fon);
			polygon.setFillColor(transparent);
			polygon.setPoints(points);

			if (goHomeActivity.this.mapView.getOverlays().size() > 3) {
				goHomeActivity.this.mapView.getOverlays().set(3, polygon);
			} else {
				goHomeActivity.this.mapView.getOverlays().add(3, polygon);
			}
			goHomeActivity.this.mapView.invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Leaves the map without editing overlay or polygon and clears the local saved copy, but sends
	 * nothing; cancelRoute adds the server command. Overlays are removed by object, so the next
	 * startEditing fills slot 2 again.
	 */
	public void resetRoute() {
		if (editOverlay != null && editOverlay.isEnabled()) {
			editOverlay.setEnabled(false);
		}
		points = new ArrayList<>();
		mapView.getOverlays().remove(editOverlay);
		mapView.getOverlays().remove(polygon);
		polygon = null;
		mapView.invalidate();

		homeButton.setPressed(false);
		homeButton.setPressed(false);
		homeButton.invalidate();

		app.saveSetting("go_home_pol", "");
		textLayout.setVisibility(View.VISIBLE);
		statusLayout.setVisibility(View.GONE);
	}
	/**
	 * Only when connected is the fixed withdrawal command sent before resetting; offline, an error
	 * alert is shown and the polygon, overlays and saved setting stay as they are.
	 */
	public void cancelRoute() {
		try {
			if (app.isConnected()) {
				app.sendCommand("05;nehochu_domoi");
				app.saveSetting("go_home_pol", "");
				resetRoute();
			} else {
				String title = app.getLocalizedString(R.string.error);
				String mes = app.getLocalizedString(R.string.first_establish_a_connection_with_the_server);
				app.showAlert(goHomeActivity.this, title, mes);
			}
		} catch (Exception e) {
			app.logException(e);
		}

	}
	public void buttonCancelOnClick(View v) {
		cancelRoute();
	}
	/**
	 * Returning true marks the tap as handled by the events overlay.
	 */
	@Override
	public boolean singleTapConfirmedHelper(final GeoPoint p) {
		return true;
	}

	/**
	 * Shows the pressed coordinates as a toast; returning false leaves the long press unconsumed.
	 */
	@Override
	public boolean longPressHelper(final GeoPoint p) {
		String lat = String.valueOf(p.getLatitude());
		String lon = String.valueOf(p.getLongitude());
		app.showToast(this, "lat=" + lat + " lon=" + lon);
		return false;
	}

	public void onClickClear(View v) {
		try {
			cancelRoute();
		} catch (Exception e) {
			app.logException(e);
		}
	}
	/**
	 * An edit already in progress is reset first, which also discards its points and saved copy,
	 * so each press starts from a fresh HomeOverlay.
	 */
	public void onClickEdit(View v) {
		try {
			if (editOverlay != null && editOverlay.isEnabled()) {
				resetRoute();
			}
			startEditing();
		} catch (Exception e) {
			app.logException(e);
		}
	}
	/**
	 * Centres on the application's last known location at zoomLevel; with no fix yet the map stays
	 * where it is.
	 */
	public void onClickFindMe(View v) {
		Location myLoc = app.getLastLocation();
		if (myLoc != null) {
			double y1 = myLoc.getLatitude();
			double x1 = myLoc.getLongitude();
			MapView map=mapView;
			int zoom =this.zoomLevel;
			try {
				map.getController().setZoom(zoom);
				map.getController().setCenter(new GeoPoint(y1, x1));
            } catch (Exception e) {
                e.printStackTrace();
            }
			new GeoPoint(y1, x1);
		}
	}
	/**
	 * Raises the zoom level by one while below the map maximum; for example 14.5 becomes 15.5.
	 */
	public void onClickButtonZoomOut(View v) {
		try {
			double zoomLevelPlus = mapView.getZoomLevelDouble();
			if (zoomLevelPlus < mapView.getMaxZoomLevel()) {
				mapView.getController().setZoom(zoomLevelPlus + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the zoom level as an integer and lowers it by one, stopping at 0; a level of 14.5 is
	 * read as 14 and set to 13.
	 */
	public void onClickButtonZoomIn(View v) {
		try {
			int zoomLevel = mapView.getZoomLevel();
			if (zoomLevel > 0)
				mapView.getController().setZoom(zoomLevel - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The application context is cast to OsmandApplication, so this screen runs only inside that
	 * application class; the wrapped context becomes the activity's base.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
		super.attachBaseContext(app.wrapContext(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before content is set, as Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_home_activity);
		app = (OsmandApplication) getApplication();
		// Published before startEditing, which hands it to HomeOverlay.
		instance = this;
		try {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			textLayout = (LinearLayout) findViewById(R.id.textLayout);
			statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
			homeButton = (ImageButton) findViewById(R.id.imageButton6);
			mapView = (MapView) findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(false);
			mapView.setMultiTouchControls(true);
			mapView.setTilesScaledToDpi(true);
			final MapEventsOverlay OverlayEvents = new MapEventsOverlay(goHomeActivity.this, this);
			// Slot order matters: the editing overlay and polygon are later addressed by index 2
			// and 3.
			mapView.getOverlays().add(0, OverlayEvents);
			ItemizedOverlayWithFocus<OverlayItem> mMyLocationOverlay;
			mMyLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(getApplicationContext(), overlayItems, new ItemGestureListener());
			mapView.getOverlays().add(1, mMyLocationOverlay);
			//запрос полигона
			String polyStr = app.getSetting("go_home_pol");
			// An empty string, the literal "null" and an empty array all count as no saved polygon
			// and show the hint layout instead.
			if (!polyStr.equals("") && !polyStr.equals("null") && !polyStr.equals("[]")) {
				JSONArray polyArray = new JSONArray(polyStr);
				points.clear();
				for (int i = 0; i < polyArray.length(); i++) {
					// Each saved object holds longitude under f1 and latitude under f2; GeoPoint
					// takes latitude first, hence the swapped order.
					double longLat = polyArray.getJSONObject(i).getDouble("f1");
					double availLat = polyArray.getJSONObject(i).getDouble("f2");
					GeoPoint point = new GeoPoint(availLat, longLat);
					points.add(point);
				}
				startEditing();
				drawPolygon();
				zoomToPoints();
			} else {
				textLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.GONE);
			}
			Configuration.getInstance().setUserAgentValue("isqd.telsanix");
			// Tiles come only from the provider's tile source, without downloads over the data
			// connection.
			mapView.setUseDataConnection(false);
			ITileSource ID;
			ID = app.mapProvider.getTileSource();
			mapView.setTileSource(ID);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Finds the extreme latitudes and longitudes of points, zooms to their span and centres on the
	 * box middle. For corners (55.70, 37.50) and (55.80, 37.70) the box is north 55.80, east
	 * 37.70, south 55.70, west 37.50, spanning 0.10 by 0.20 around (55.75, 37.60).
	 */
	public void zoomToPoints() {
		double maxLat = -Double.MAX_VALUE;
		double minLat = Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;

		for (int z = 0; z < points.size(); z++) {
			GeoPoint point = points.get(z);
			double lat = point.getLatitude();
			double lon = point.getLongitude();

			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}
		final BoundingBox bounds = new BoundingBox(maxLat, maxLon, minLat, minLon);
		mapView.getController().zoomToSpan(maxLat - minLat, maxLon - minLon);
		mapView.getController().zoomToSpan(bounds.getLatitudeSpan(), bounds.getLongitudeSpan());
		mapView.getController().setCenter(bounds.getCenter());
	}
	/**
	 * On every return to the screen the map is recentred on the last known location at zoomLevel,
	 * which replaces the view set by zoomToPoints during onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Location myLoc = app.getLastLocation();
		if (myLoc != null) {
			this.mapView.getController().setZoom(this.zoomLevel);
			OsmandApplication.centerMap(myLoc.getLatitude(), myLoc.getLongitude(), true, 0, mapView,this.zoomLevel);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Needs both a server connection and a drawn polygon; otherwise an error alert is shown and
	 * the screen stays open. The polygon's points are saved in the f1/f2 format onCreate reads,
	 * sent as (longitude,latitude) pairs, and the screen then closes.
	 */
	public void buttonOkOnClick(View v) {
		try {
			if (app.isConnected()) {
				if (polygon != null) {
					List<GeoPoint> pol = polygon.getPoints();
					String mess = "";
					int n = pol.size();
					JSONArray poliArray = new JSONArray();
					for (int i = 0; i < n; i++) {
						JSONObject polyObj = new JSONObject();
						GeoPoint iPoint = pol.get(i);
						double availLat = iPoint.getLatitude();
						double longLat = iPoint.getLongitude();
						polyObj.put("f1", longLat);
						polyObj.put("f2", availLat);
						poliArray.put(polyObj);
						// A comma goes between pairs and none after the last: corners (lat 55.7,
						// lon 37.6) and (lat 55.8, lon 37.5) give
						// 05;hochu_domoi_pol=((37.6,55.7),(37.5,55.8)).
						if (i == n - 1) {
							mess = mess + "(" + longLat + "," + availLat + ")";
						} else {
							mess = mess + "(" + longLat + "," + availLat + "),";
						}
					}
					app.saveSetting("go_home_pol", poliArray.toString());
					String command = "05;hochu_domoi_pol=(" + mess + ")";
					app.sendCommand(command);
					goHomeActivity.super.finish();

				} else {
					String title = app.getLocalizedString(R.string.error);
					String mes = app.getLocalizedString(R.string.go_point);
					app.showAlert(goHomeActivity.this, title, mes);

				}
			} else {
				String title = app.getLocalizedString(R.string.error);
				String mes = app.getLocalizedString(R.string.first_establish_a_connection_with_the_server);
				app.showAlert(goHomeActivity.this, title, mes);
			}
		} catch (Exception e) {
			app.logException(e);
		}

	}
	/**
	 * Uses the default back handling, which finishes this screen.
	 */
	public void backOnClick(View v) {
		goHomeActivity.super.onBackPressed();
	}
}
