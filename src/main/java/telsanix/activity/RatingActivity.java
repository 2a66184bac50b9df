/*
 * Shows rating entries passed as a JSON array in the ratingValues intent extra, with a header
 * giving the sum of their price values. onCreate parses each object into a string map and hands
 * the maps to RatingAutoAdapter, which is bound to four text views. The adapter is attached to the
 * list only when at least one entry was parsed.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RatingAutoAdapter;

import telsanix.driver.OsmandApplication;

public class RatingActivity extends Activity{

	public TextView emptyView;

	public OsmandApplication app;
	
	public ArrayList<HashMap<String, String>> ratings ;
	public TextView headerView;
	
	public int screenWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autolayout);
	
		app = (OsmandApplication) getApplication();		
		
			
			
			emptyView = (TextView) findViewById(R.id.empty);
			{
				
				headerView = (TextView)findViewById(R.id.headerTextView);
				
				DisplayMetrics metrics = app.getDisplayMetrics(this);
		        
		        screenWidth = metrics.widthPixels;		        
				
		        try
		    	{    	
		    	try {
	    		// ratings is created before parsing starts, so a missing or malformed extra leaves
	    		// it empty rather than null, and the list is simply not filled.
	    		ratings = new ArrayList<HashMap<String, String>>();
	    	
			Intent intent = getIntent();
			String ratingValues = intent.getStringExtra("ratingValues");
			
			double medEstim =0d;
			
	    	JSONArray jsonArray = new JSONArray(ratingValues);
	    	
					for (int i = 0; i < jsonArray.length(); i++) {
					
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// Each price is read as an int and added to the total, and the header
						// shows the rounded sum. For example, prices 4, 5 and 3 give 12.
						medEstim+=jsonObject.getInt("price");
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("price", jsonObject.getString("price"));
						map.put("descr", jsonObject.getString("descr"));
						map.put("dt_end", jsonObject.getString("dt_end"));
						
						// getString returns the text "null" for a JSON null, so ost is added only
						// for real values, prefixed with the localized left-orders label.
						if(!jsonObject.getString("ost").equals("null"))
						{
							map.put("ost",app.getLocalizedString(R.string.left_orders)+" "+ jsonObject.getString("ost"));
						}
						
						ratings.add(map);
					}
					
					String title = app.getLocalizedString(R.string.overall_rating);
					
					headerView.setText(title +" "+ String.valueOf(Math.round(medEstim)));
	    	}
	    	
	    	catch(Exception jsonEx)
	    	{
	    		// On a parse error, the entries read so far stay in ratings and the header keeps
	    		// its layout text.
	    		jsonEx.printStackTrace();
	    	}
		    	
				if (!ratings.isEmpty()) {
				
					final String[] from = { "descr", "price","dt_end", "ost"};
					final int[] to = { R.id.autotext1, R.id.autotext2, R.id.autotext3, R.id.autotext4 };
					
		        RatingAutoAdapter adapter = new RatingAutoAdapter(this, this, ratings, from, to );
				
				ListView listView = (ListView) findViewById(R.id.listRating);
				if (!adapter.isEmpty()) {
					if (emptyView != null)
						emptyView.setText("");
				}


				listView.setAdapter(adapter);
				

				registerForContextMenu(listView);
				}
		    	}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			}
	}
	
	@Override
	public void attachBaseContext(Context newBase) {
		OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
		super.attachBaseContext(app.wrapContext(newBase));
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		
	   return false;
	}
}
