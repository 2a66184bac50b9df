/*
 * Runs on the main thread to apply a position fetched from the server. It centers the map through
 * centerMap using the given precision and, when the fetch asked to navigate, also places a marker,
 * which sends the point on.
 */
package telsanix.spectehnika;

import org.osmdroid.util.GeoPoint;

public final class PositionUpdater implements Runnable
{
  public final LocationFetchThread thread;
    public final double longitude;
    public final double latitude;
    public final double Precision;

	public PositionUpdater(LocationFetchThread t, double lat, double lon, double prec) 
	{
        thread = t;
        latitude=lat;
        longitude=lon;
        Precision=prec;
    }

    @Override
    public void run()
    {
		try {
			// Uses the open screen's map and zoom, not the fetching activity's.
			MapMyLocationChangeActivityOSM mapActivity = MapMyLocationChangeActivityOSM.instance;
	        thread.activity.app.centerMap(latitude,longitude, thread.recenter,Precision,mapActivity.mapView,mapActivity.zoomLevel);
	        
	        // Only a user-requested locate marks the point; the startup fetch only centers the
	        // map.
	        if(thread.recenter) MapMyLocationChangeActivityOSM.instance.placeMarker(new GeoPoint(latitude,longitude));
        
        } catch (Exception e) {
            thread.activity.app.logException(e);
        }
    }	
};
