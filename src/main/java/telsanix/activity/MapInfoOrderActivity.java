/*
 * Shows a Yandex MapKit map centered on the application's last known location, with the layer
 * picked from the saved "maptype" setting and changeable through an options menu. A single route
 * overlay is registered at creation; refreshOverlays refills it from overlayItems and repaints.
 * While the activity is resumed, a Timer runs a BortPollingTask built with this activity right
 * away and then every 10 seconds, and onPause cancels both. The static instance field points to
 * the most recently created activity.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import unnamed.BortPollingTask;

import telsanix.driver.OsmandApplication;

public class MapInfoOrderActivity extends Activity {
		

	public JSONArray orderPoints;
	public Handler handler = new Handler();
	
	public static MapInfoOrderActivity instance;
	public OsmandApplication app;
		public MapView mapView;
		public MapController mapController;
		public OverlayManager overlayManager;
		public ArrayList<OverlayItem> overlayItems = new ArrayList<>();

		public Overlay routeOverlay;
		public boolean pendingFit = true;
		public Timer refreshTimer;
		public BortPollingTask refreshTask;
		public String mapType;

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.car_map_activity);
			
			instance = this;

			mapView = (MapView) findViewById(R.id.map);
			mapView.showBuiltInScreenButtons(true);
			app = (OsmandApplication) getApplication();
			mapController = mapView.getMapController();
			overlayManager = mapController.getOverlayManager();
			mapController.setZoomCurrent(15f);
			Location location = app.getLastLocation();
		    if (location != null)
		    {
				mapController.setPositionNoAnimationTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
			}
			mapView.getMapController().showJamsButton(false);
			mapView.getMapController().showScaleView(false);

			mapType = app.getSetting("maptype");
			
			String sat = app.getLocalizedString(R.string.satellite);
			String pmap = app.getLocalizedString(R.string.people);
			
			MapLayer mapLayer;

			// The saved name is compared with the localized satellite and people names; anything
			// else resets the setting to the localized scheme name and uses the "map" layer.
			if (mapType.equals(sat))
			{
				mapLayer = mapController.getMapLayerByLayerRequestName("sat");
			}
			else
			{
				if (mapType.equals(pmap))
				{
					mapLayer = mapController.getMapLayerByLayerRequestName("pmap");
				}
				else
				{
					mapType = app.getLocalizedString(R.string.scheme);
					app.saveSetting("maptype", mapType);
					mapLayer = mapController.getMapLayerByLayerRequestName("map");
				}
			}

			mapController.setCurrentMapLayer(mapLayer);

			routeOverlay = new Overlay(mapController);
			overlayManager.addOverlay(routeOverlay);

		}

		@Override
		public final void attachBaseContext(Context newBase) {
				super.attachBaseContext(((OsmandApplication) newBase.getApplicationContext()).wrapContext(newBase));
		}

		/**
		 * Empty body: the back key neither runs default handling nor finishes the activity.
		 */
		@Override
		public final void onBackPressed() {
		}

		@Override
		public final boolean onCreateOptionsMenu(Menu menu) {
				// Group and item ids 1 to 3 stand for app.mapTypeNames[0..2];
				// onOptionsItemSelected saves that name and switches to the map, sat or pmap layer
				// respectively.
				SubMenu typeMap = menu.addSubMenu(app.getLocalizedString(R.string.select_the_type_of_map));
				typeMap.add(1,1,0,app.mapTypeNames[0]);
				typeMap.add(2,2,0,app.mapTypeNames[1]);
				typeMap.add(3,3,0,app.mapTypeNames[2]);

				return true;
		}

		@Override
		public final boolean onOptionsItemSelected (MenuItem item){
				MapLayer mapLayer;
				switch (item.getItemId()) {
						case 1:
								mapType = app.mapTypeNames[0];
								app.saveSetting("maptype", mapType);
								mapLayer = mapController.getMapLayerByLayerRequestName("map");
								mapController.setCurrentMapLayer(mapLayer);
								break;
						case 2:
								mapType = app.mapTypeNames[1];
								app.saveSetting("maptype", mapType);
								mapLayer = mapController.getMapLayerByLayerRequestName("sat");
								mapController.setCurrentMapLayer(mapLayer);
								break;
						case 3:
								mapType = app.mapTypeNames[2];
								app.saveSetting("maptype", mapType);
								mapLayer = mapController.getMapLayerByLayerRequestName("pmap");
								mapController.setCurrentMapLayer(mapLayer);
								break;
						default:
								return super.onOptionsItemSelected(item);
				}
				return true;
		}
		/**
		 * Clears the route overlay and adds every item of overlayItems again, or creates and
		 * registers a new overlay if none exists, then requests a repaint. pendingFit only flips
		 * to false the first time an existing overlay is refilled.
		 */
		public final void refreshOverlays() {
				if (routeOverlay != null) {
						routeOverlay.clearOverlayItems();
						for (int i = 0; i < overlayItems.size(); i++) {
								routeOverlay.addOverlayItem(overlayItems.get(i));
						}
						if (pendingFit) {
								pendingFit = false;

						}
				}
				else
				{
						routeOverlay = new Overlay(mapController);
						for (int i = 0; i < overlayItems.size(); i++) {
								routeOverlay.addOverlayItem(overlayItems.get(i));
						}
						overlayManager.addOverlay(routeOverlay);
				}
				mapView.getMapController().notifyRepaint();
		}

		@Override
		public final void onPause() {
				super.onPause();
				// Both are cancelled together; a cancelled Timer or TimerTask cannot be scheduled
				// again, so onResume builds fresh ones.
				if (refreshTask != null) {
						refreshTask.cancel();
						refreshTimer.cancel();
				}
		
		}
		
		@Override
		public final void onResume() {
				super.onResume();
		
		    // Re-centers without animation on every resume when a last location exists.
		    Location location = app.getLastLocation();
		    if (location != null)
		    {
				mapController.setPositionNoAnimationTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
			}

			refreshTimer = new Timer();
			refreshTask = new BortPollingTask(this);
			// First run immediately, then every 10000 ms on the Timer's own background thread.
			refreshTimer.schedule(refreshTask, 0, 10000);
		}

}
