/*
 * Map screen for choosing one of two points; the "hu" extra selects which one, and the stored key
 * "tochka"+source holds that point. A map tap goes through singleTapConfirmedHelper to
 * placeMarker, which draws one marker in overlay slot 2 and gives the coordinates to
 * PositionSender. The map is first centered on the last known location, or else on a position
 * fetched through LocationFetchThread and PositionUpdater. Those two reach the screen through the
 * static instance. The ready button compares the typed address with the stored point and saves an
 * edited point before closing.
 */
package telsanix.spectehnika;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import isqd.telsanix.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.LayerChooser;
import unnamed.LocationRefreshTask;
import unnamed.ErrorNotifier;
import unnamed.PositionSender;
import unnamed.StringUtils;

import telsanix.activity.AdressActivity;
import telsanix.activity.HistoryActivity;
import telsanix.driver.OsmandApplication;

public class MapMyLocationChangeActivityOSM extends Activity implements MapEventsReceiver
{
    public OsmandApplication app;
    public MapView mapView;
    public String source;
	/**
	 * Filled by loadBortList; the server's status replies give an empty array.
	 */
	public JSONArray bortList;
	
	/**
	 * Periodic refresh task; it and timer are created together in onResume and cancelled in
	 * onPause.
	 */
	public LocationRefreshTask locationTask;
	public Timer timer;
	
	
	public Button makeOrderButton;
	public EditText searchField;
		
	
	/**
	 * Backing list of the focus overlay added in onCreate.
	 */
	public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	
	public AlertDialog dialog;
	/**
	 * Set in onCreate; background and posted code read the current screen through it.
	 */
	public static MapMyLocationChangeActivityOSM instance;
	
	// Обработчик сообщений, передаваемых активити
	public Handler handler = new Handler();
	
	/**
	 * Initial zoom, also passed to centerMap when the map is recentered.
	 */
	public int zoomLevel=17;
	
    
    /**
     * Rebuilds the stored address as "city, street, dom", skipping empty parts: city "", street
     * "Lenina", dom "5" gives "Lenina, 5".
     */
    public void buttonReadyOnClick(View view)
    {
        JSONObject point = app.getJsonPref(StringUtils.newBuilder("tochka").append(source).toString());
        String s_textpoint = "";
        
        try {
            String s_city = app.getJsonString("city", point);
            s_city=URLDecoder.decode(s_city);
            if (s_city.equals("")) s_city="";
            String s_street = app.getJsonString("street", point);
            s_street=URLDecoder.decode(s_street);
            if (!s_street.equals("")) if (s_city.equals("")) s_city=s_city+s_street; else s_city=s_city+", "+s_street;
            String s_dom = app.getJsonString("dom", point);
            s_dom=URLDecoder.decode(s_dom);
            if (!s_dom.equals("")) if (s_city.equals("")) s_city=s_city+s_dom; else s_city=s_city+", "+s_dom;
        	String newadress = searchField.getText().toString();
        	// Unchanged text closes the screen without saving.
        	if (!newadress.equals(s_city))
        		{
        		s_textpoint = app.getJsonString("textpoint", point);
        		s_textpoint=URLDecoder.decode(s_textpoint);
        		
        		// Without a stored textpoint the edit is refused and the screen stays open.
        		if (s_textpoint.equals(""))
        			{
        			app.showAlert(this,"Внимание","Укажите точку на карте");
        			return;
        			}
        		
                // Typed text goes into street with city and dom cleared, so rebuilding it later
                // yields exactly the typed text.
                JSONObject newPoint = new JSONObject();
                newPoint.put("city", "");
                newPoint.put("street", newadress);
                newPoint.put("dom", "");
                newPoint.put("textpoint", s_textpoint);
                app.saveSetting("tochka"+source, newPoint.toString());
        		}
        	finish();
        } catch (Exception ex) {
            // A decode or JSON error skips finish(), so the screen stays open.
            ErrorNotifier.report(ex, StringUtils.newBuilder(" "), "toast");
        }
    }
    
    
	public final void placeMarker(final GeoPoint point)
	{
		
		try {
			// Drawing is posted to the UI thread, while the position is sent right away. A drawing
			// error is caught inside the runnable and does not stop the send.
			mapView.post(new Runnable() {
			    @Override
			    public void run() {
			    	try
			    		{
					    // Source "1" gets a red marker; any other value gets a green one.
					    if(source.equals("1"))	addMarker(point, R.drawable.marker_red);	
					    	else		addMarker(point, R.drawable.marker_green);
			    		}catch(Exception e) {
			    			app.logException(e);
			    		}
			    }
			});
	    
		    try {
				new PositionSender(app,point.getLatitude(),point.getLongitude(),source);
			} catch (Exception e) {
				app.logException(e);
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}
	
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
	
	        setContentView(R.layout.otkuda_activity3);
	
	        // Set first so that a server reply arriving later finds this screen.
	        instance=this;
	
	        app = (OsmandApplication) getApplication();
	        mapView = (MapView) findViewById(R.id.mapview);
	        
	        mapView.setBuiltInZoomControls(false);
	        mapView.setMultiTouchControls(true);
	        
	        // make this tablet friendly
	        mapView.setTilesScaledToDpi(true);
	
	        // Tiles come from the cache only; the map never downloads them.
	        mapView.setUseDataConnection(false);
	        mapView.setTileSource(app.mapProvider.getTileSource());
	        Bundle extras = getIntent().getExtras();
	        // A missing extras bundle throws here; the error is logged and the rest of the setup
	        // is skipped.
	        source = extras.getString("hu");
	        mapView.getController().setZoom(zoomLevel);
	        
	        Location location=null;
	        // The last location is read only with coarse-location permission. Otherwise a server
	        // fetch runs with navigate false, which centers the map without placing a marker.
	        if (app.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) location= app.getLastLocation();
	
	        if(location!=null) app.centerMap(location.getLatitude(),location.getLongitude(), false,0,mapView,zoomLevel);	else loadPositionFromServer(false);
	
	        searchField = (EditText) findViewById(R.id.searchTextView);
	
	        makeOrderButton = (Button) findViewById(R.id.buttonMakeOrder);
	        makeOrderButton.setEnabled(false);
	
	        
	        
	        MapEventsOverlay overlayEvents = new MapEventsOverlay(this, this);
	        // Slot 0 receives map taps and slot 1 holds the item overlay, which leaves slot 2 for
	        // the current marker in addMarker.
	        mapView.getOverlays().add(0, overlayEvents);
			
			TextView headerText = (TextView)findViewById(R.id.headerTextView);
			if(	source.equals("2"))	headerText.setText(getResources().getString(R.string.kuda)); else headerText.setText(getResources().getString(R.string.otkuda));
	        
	        ItemizedOverlayWithFocus<OverlayItem> osmItemizedOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this.getApplicationContext(), overlayItems, new ItemGestureListener());
	        
	        mapView.getOverlays().add(1, osmItemizedOverlay);
        } catch (Exception ex) {
            app.logException(ex);
        }
    }
	
	
	@Override
	public final void onPause()
	{
		super.onPause();
		
		// A non-null task means onResume also created timer, so both can be cancelled.
		if (locationTask != null)
		{
		    // Отменяем задачу
		    locationTask.cancel();
		    // Отменяем таймер
		    timer.cancel();
		}
	}
	
	
	@Override
	public final void onResume() {
	    super.onResume();
	    try {
		    // A new Timer each resume, since a cancelled Timer cannot schedule again. The task
		    // runs at once and then every 10000 ms.
		    timer = new Timer();
		    locationTask = new LocationRefreshTask(this);
		    timer.schedule(locationTask, 0, 10000);
		} catch (Exception ex) {
	        app.logException(ex);
	    }
	}
	
	
	/**
	 * Builds a one-item overlay, so only the newest marker stays visible.
	 */
	public final void addMarker(GeoPoint positionPoint, int resMarker)
	{
        try {
			ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
			OverlayItem newItem = new OverlayItem("", "", positionPoint);
			newItem.setMarker(getResources().getDrawable(resMarker));
			overlayItemList.add(newItem);
			
			
			Drawable newMarker = this.getResources().getDrawable(resMarker);
			ItemizedIconOverlay<OverlayItem> currentLocationOverlay = new ItemizedIconOverlay<OverlayItem>(overlayItemList, newMarker, null,app);
			// With the two overlays from onCreate the size is 2, so the first marker is added at 2
			// and later ones replace it. A shorter list makes add throw; the error is logged.
			if (mapView.getOverlays().size()>2)		mapView.getOverlays().set(2, currentLocationOverlay);
				else		mapView.getOverlays().add(2, currentLocationOverlay);
			
			// Forces a redraw so the new marker appears.
			mapView.invalidate();	
		
        } catch (Exception ex) {
            app.logException(ex);
        }
	}

    @Override
    public final boolean singleTapConfirmedHelper(final GeoPoint p)
    {
        // Posting runs placeMarker after the tap has been dispatched; returning true consumes the
        // tap.
        mapView.post(new Runnable() {
		    @Override
		    public void run() {
		    	placeMarker(p);
		    }
		});
        return true;
    }

    @Override
    public final boolean longPressHelper(final GeoPoint p)
    {
        // Long presses on the map are left unhandled.
        return false;
    }
    
    
    
    
    /**
     * Wraps the request JSON in a single "json" form parameter and returns at once. navigate
     * becomes the thread's recenter flag, which decides whether PositionUpdater also places a
     * marker.
     */
    public final void loadPositionFromServer(boolean navigate)
	{
    	
        JSONObject byServer = app.buildRequestJson(app);
        
		final ArrayList<BasicNameValuePair> listTaxofonParams = new ArrayList<BasicNameValuePair>();
		listTaxofonParams.add(new BasicNameValuePair("json",byServer.toString()));
		
		new LocationFetchThread(this, listTaxofonParams, navigate).start();
	}
    
  public void backOnClick(View view)
  {
	  super.onBackPressed(); 
	  finish();
  }
    
    
    
    public final void loadBortList()
    {
    	try {
    		// A null response makes equals throw; the error is logged and bortList keeps its old
    		// value.
    		String url = "http://"+app.getServerHost()+"/clientService/getBortJSON.php";
	        String response = app.httpGet(url);
			// The three status strings give an empty array; any other reply is parsed as a JSON
			// array and may throw.
			if(response.equals("connectionerror") || response.equals("error") || response.equals("norecord")) bortList = new JSONArray(); else bortList =  new JSONArray(response);
			} catch (Exception ex) {
		        app.logException(ex);
		    }

    }
    
   public void editOnClick(View view)
   {
	try {
		Intent intent=new Intent(this, AdressActivity.class);
		// Passes the same "hu" value, so AdressActivity works on the same point.
		intent.putExtra("hu", source);
		 startActivity(intent);
	} catch (Exception e) {
		app.logException(e);
	}
   }
   public void historyOnClick(View view)
   {
	   try {
			Intent intent=new Intent(this, HistoryActivity.class);
			 startActivity(intent);
			    } catch (Exception e) {
			    	app.logException(e);	
			    }
	   // Runs even if starting the history screen failed.
	   finish();
   }
   
    public void layerOnClick(View view)
    {
		// These names are handed to LayerChooser, which the handler runs after this click returns.
		String[] items = {"OSM","Google","Google-Hybrid","Google-Sat","2Gis","MAPBOX"};
	    
		try {
			 handler.post(new LayerChooser(this, items));
		} catch (Exception e) {
			app.logException(e);	
		}
    }
    
    @Override
	public final void onBackPressed() {
		super.onBackPressed();
	}
    

    public void onClickButtonZoomIn(View view)
    {
		try {
			int maxzoom=mapView.getZoomLevel();
			// Lowers the zoom level by one, not below 0; for example, 17 becomes 16.
			if(maxzoom>0)	mapView.getController().setZoom(maxzoom-1);
		}catch(Exception e) {
			app.logException(e);
		}

    }
    public void onClickButtonZoomOut(View view)
    {
		try {
			int maxzoom=mapView.getZoomLevel();
			int MAX_ZOOM_LEVEL = (int) mapView.getMaxZoomLevel();
			// Raises the zoom level by one while it is below the map's maximum.
			if(maxzoom<MAX_ZOOM_LEVEL)	mapView.getController().setZoom(maxzoom+1);
		}catch(Exception e) {
			app.logException(e);
		}
    }
    
    public void onClickFindMe(View view)
    {
		try {
			Location location=null;
			
			// Same location source as onCreate, but with recenter on.
			if (app.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) location= app.getLastLocation();
			
			// A known location is centered and marked at once. Otherwise the marker is placed when
			// the server reply arrives.
			if(location!=null) 
			{
				double Latitude = location.getLatitude();
				double Longitude = location.getLongitude();
			app.centerMap(Latitude,Longitude, true,0,mapView,zoomLevel);	
			placeMarker(new GeoPoint(Latitude,Longitude));
			} 
			else loadPositionFromServer(true);
		} catch (Exception ex) {
    		
            app.logException(ex);
        }

    }
	
}
