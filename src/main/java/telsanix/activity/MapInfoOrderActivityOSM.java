/*
 * Shows an osmdroid map that draws tiles from its cache only, with two item overlays and a GPS
 * location overlay stacked above them. The two lists firstItems and secondItems are the item
 * sources handed to the overlays at positions 0 and 1, and an OrderMapRefreshTask built from this
 * activity runs on a Timer. onResume turns on location tracking, sets the zoom, centres on the
 * last known fix and starts the timer. onPause cancels the task and the timer and turns tracking
 * off. The map-mode button opens a context menu that lists the provider's map types, and picking
 * one saves it and swaps the tile source.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.CustomZoomButtonsDisplay;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import unnamed.OrderMapRefreshTask;

import telsanix.driver.OsmandApplication;

/**
 * Map screen for an order: the content of firstItems and secondItems is drawn as tappable markers
 * whose titles pop up as toasts.
 */
public class MapInfoOrderActivityOSM extends Activity {
	public OsmandApplication app;
	public MapView mapView;
	public MyLocationNewOverlay locationOverlay;
	public Timer refreshTimer;
	public OrderMapRefreshTask refreshTask;
	public Handler handler = new Handler();
	public JSONArray orderJson;
	/**
	 * Backs the overlay inserted at index 1, so its markers are drawn above those of firstItems.
	 */
	public ArrayList<OverlayItem> secondItems = new ArrayList<OverlayItem>();
	/**
	 * Backs the overlay inserted at index 0, the lowest of the three overlays added in onCreate.
	 */
	public ArrayList<OverlayItem> firstItems = new ArrayList<OverlayItem>();
	/**
	 * Used both for setZoom and as the zoom passed to centerMap in onResume, so both calls use the
	 * same level.
	 */
	public int zoomLevel = 15;

	public MapInfoOrderActivityOSM() {

	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		// The id is a position in mapTypeNames, because onCreateContextMenu adds each entry with
		// its own index as the item id.
		int id = item.getItemId(); // coming from internal item number

		// Stores the chosen name under mapType, then applies whatever tile source the provider now
		// returns and redraws the map.
		app.saveSetting("mapType", app.mapProvider.mapTypeNames[id]);
		mapView.setTileSource(app.mapProvider.getTileSource());
		mapView.postInvalidate();
		return true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_map_activity2);
		app = (OsmandApplication) this.getApplication();

		// osmdroid sends this value as the User-Agent of its tile requests.
		Configuration.getInstance().setUserAgentValue("isqd.telsanix");
		String MainText = getResources().getString(R.string.map_s_voditelem);
		TextView titleText = (TextView) findViewById(R.id.headerTextView);
		titleText.setText(MainText);

		this.mapView = (MapView) findViewById(R.id.mapview);

		// Tiles come from the cache only; the map never downloads them.
		this.mapView.setUseDataConnection(false);

		this.mapView.setMultiTouchControls(true);
		this.mapView.setTilesScaledToDpi(true);

		// apply tile source

		this.mapView.setTileSource(app.mapProvider.getTileSource());

		//zoom controller is what our zoom buttons are called (the little magnifiers)
		this.mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);


		// Pins the zoom buttons to the top right corner, and the negative margins pull them closer
		// to the edge.
		this.mapView.getZoomController().getDisplay()
				.setPositions(false, CustomZoomButtonsDisplay.HorizontalPosition.RIGHT,
						CustomZoomButtonsDisplay.VerticalPosition.TOP);
		this.mapView.getZoomController().getDisplay()
				.setAdditionalPixelMargins(0.0f, 0.0f, -5.0f, -5.0f);

		final ImageButton ibCenterMap = (ImageButton) findViewById(R.id.ic_center_map);
		final ImageButton ib = (ImageButton) findViewById(R.id.ic_menu_mapmode);

		ibCenterMap.setVisibility(View.VISIBLE);
		ib.setVisibility(View.VISIBLE);

		ibCenterMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("TAG", "centerMap clicked ");
				final Location myCurrentLocation = app.getLastLocation();
				if (myCurrentLocation != null) {
					Log.i("TAG", "centerMap2 clicked ");
					GeoPoint startPoint = new GeoPoint(
							myCurrentLocation.getLatitude(),
							myCurrentLocation.getLongitude());

					mapView.getController().animateTo(startPoint);
					mapView.postInvalidate();
				}
			}
		});
		// Registering the context menu alone would open it only on long press, so the click
		// listener below also opens it on a plain tap.
		ib.setOnCreateContextMenuListener(this);

		registerForContextMenu(ib);

		ib.setOnClickListener(new MapModeClickListener());

		ItemizedOverlayWithFocus<OverlayItem> mMyLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(
				getApplicationContext(),
				this.firstItems,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
					public boolean onItemSingleTapUp(final int index,
							final OverlayItem item) {
						String title = item.getTitle();
						// Markers with an empty title show no toast, but the tap still counts as
						// handled.
						if (!title.equals(""))
							Toast.makeText(getApplicationContext(), title,
									Toast.LENGTH_SHORT).show();
						return true;
					}

					public boolean onItemLongPress(final int index,
							final OverlayItem item) {
						return false;
					}
				});
		// Explicit indices fix the drawing order: first items, then second items, then the
		// location arrow on top.
		this.mapView.getOverlays().add(0, mMyLocationOverlay);

		ItemizedOverlayWithFocus<OverlayItem> mMyLocationOverlay2 = new ItemizedOverlayWithFocus<OverlayItem>(
				getApplicationContext(),
				this.secondItems,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
					public boolean onItemSingleTapUp(final int index,
							final OverlayItem item) {
						String title = item.getTitle();
						if (!title.equals(""))
							Toast.makeText(getApplicationContext(), title,
									Toast.LENGTH_SHORT).show();
						return true;
					}

					public boolean onItemLongPress(final int index,
							final OverlayItem item) {
						return false;
					}
				});
		this.mapView.getOverlays().add(1, mMyLocationOverlay2);

		this.locationOverlay = new MyLocationNewOverlay(
				new GpsMyLocationProvider(app.locationProvider), this.mapView);

		Drawable enableIcon = this.mapView.getContext().getResources()
				.getDrawable(org.osmdroid.bonuspack.R.drawable.twotone_navigation_black_48);
		// The icon setters take a Bitmap, so the drawable is unwrapped here.
		Bitmap drawableToBitmap = ((BitmapDrawable) enableIcon).getBitmap();

		// the same icon marks the position and the direction, anchored at its center
		this.locationOverlay.setPersonIcon(drawableToBitmap);
		this.locationOverlay.setDirectionIcon(drawableToBitmap);
		// With the anchor at the centre, the arrow turns around its middle rather than a corner.
		this.locationOverlay.setDirectionAnchor(0.5f, 0.5f);

		this.mapView.getOverlays().add(2, this.locationOverlay);

	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(app.getLocalizedString(R.string.selecting_map));
		String[] items = app.mapProvider.mapTypeNames;

		for (int i = 0; i < items.length; i++) {
			// Item id i matches the array index that onContextItemSelected reads back.
			menu.add(Menu.NONE, i, Menu.NONE, items[i]);

		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Reports every options item as handled without doing anything.
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// The task and the timer are created together in onResume, so checking the task is enough.
		// A cancelled Timer cannot be scheduled again, which is why onResume builds new ones.
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTimer.cancel();
		}

		// Stops location updates while the screen is hidden; onResume turns them back on.
		this.locationOverlay.disableMyLocation();

	}

	@Override
	public final void onResume() {
		super.onResume();

		this.locationOverlay.enableMyLocation();
		this.mapView.getController().setZoom(this.zoomLevel);

		Location myCurrentLocation = app.getLastLocation();
		// With no fix yet, the map keeps its current centre and only the zoom is applied.
		if (myCurrentLocation != null) {
			OsmandApplication.centerMap(myCurrentLocation.getLatitude(),
                    myCurrentLocation.getLongitude(), true, 0, this.mapView,
                    this.zoomLevel);
		}

		// The refresh starts right away and then repeats every 10 000 ms until onPause cancels it.
		this.refreshTimer = new Timer();
		this.refreshTask = new OrderMapRefreshTask(this);

		// run the refresh task right away and then every 10 seconds

		this.refreshTimer.schedule(this.refreshTask, 0, 10 * 1000);

	}

	public void backOnClick(View v) {
		
		super.onBackPressed();
	}

	@SuppressWarnings("static-access")
	public void arrowOnClickHide(View v) {

		LinearLayout ll = (LinearLayout) findViewById(R.id.info_order_description_layout);
		// Collapses the order description and shows the strip used to expand it again;
		// arrowOnClickShow does the reverse.
		ll.setVisibility(LinearLayout.GONE);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.arrowLayoutShow);
		rl.setVisibility(rl.VISIBLE);

	}

	@SuppressWarnings("static-access")
	public void arrowOnClickShow(View v) {

		LinearLayout ll = (LinearLayout) findViewById(R.id.info_order_description_layout);
		ll.setVisibility(LinearLayout.VISIBLE);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.arrowLayoutShow);
		rl.setVisibility(rl.GONE);

	}

	@Override
	public final void attachBaseContext(Context newBase) {
		// The application field is not set yet at this point, so the application is reached
		// through newBase to wrap the base context.
		super.attachBaseContext(((OsmandApplication) newBase
				.getApplicationContext()).wrapContext(newBase));

	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

}
