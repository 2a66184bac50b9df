/*
 * Fetches an approximate position from the server on a background thread. The JSON reply's
 * position object is parsed and handed to the main thread as a PositionUpdater, but only while the
 * map activity is still open. Any failure, including malformed JSON, is only logged.
 */
package telsanix.spectehnika;

import java.util.ArrayList;

import org.json.JSONObject;

public final class LocationFetchThread extends Thread
{
    public final MapMyLocationChangeActivityOSM activity;
    public final ArrayList list;
    public final boolean recenter;

    public LocationFetchThread(MapMyLocationChangeActivityOSM a, ArrayList p, boolean c) {
        activity = a;
        list = p;
        recenter = c;
    }

    @Override
    public void run()
    {
    	try {
    		String data = activity.app.httpPost(list);
    		// Only a reply starting with an opening brace is parsed; any other reply ends the
    		// thread without an update.
    		if (data!=null && data.startsWith("{"))
    		{
    			
	    		JSONObject json = new JSONObject(data);
	    		JSONObject json_data = json.getJSONObject("position");
	    		
	    			double Latitude = json_data.getDouble("latitude");
	    			
	    			double Longitude = json_data.getDouble("longitude");
	    			double Precision = json_data.getDouble("precision");
	    			
	    			if (MapMyLocationChangeActivityOSM.instance != null && !MapMyLocationChangeActivityOSM.instance.isFinishing())
	                    activity.app.handler.post(new PositionUpdater(this, Latitude,Longitude,Precision));
    			
    			} 
    		
        } catch (Exception e) {
        		
                    activity.app.logException(e);
                } 
    
    }
};
