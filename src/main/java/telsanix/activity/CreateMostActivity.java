/*
 * Collects a transport request: a start and end date-time, two search radii in kilometres, and an
 * origin and a destination picked on MostSelectCityActivity. Every value goes into the shared JSON
 * object app.mostParams through saveParam and is read back with loadParam. Because saveParam
 * ignores null or empty values, earlier entries survive leaving and reopening this screen. On
 * save, each place id is resolved to "lng,lat" with the Google geocode API. The radii are then
 * checked against the road distance from the distance matrix API. Only if no radius had to be
 * lowered is the whole parameter object sent as a "most:" command and the screen closed.
 */
package telsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import isqd.telsanix.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;

import telsanix.driver.OsmandApplication;

public class CreateMostActivity extends BaseActivity {
    public OsmandApplication app;
    /**
     * These Date fields, not the text boxes, are what the start-before-end check in
     * buttonSaveOnClick compares; only onCreate and the two picker listeners set them.
     */
    public Date dateFrom;
    public Date dateTo;
    public CreateMostActivity activity;
    /**
     * Both date text boxes use this minute-precision pattern, so a date shows as e.g. "2024-05-01
     * 14:30" and seconds are dropped.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
	public SlideDateTimeListener dateFromListener = new SlideDateTimeListener() {
        @Override
        public final void onDateTimeSet(Date date) {
            ((EditText) findViewById(R.id.editTextdatePicker1)).setText(dateFormat.format(date));
            // Picking a start date moves the end field to exactly 24 hours later (24 * 60 * 60 *
            // 1000 = 86 400 000 ms), and the dateTo field is moved along with it.
            Date newDate = new Date(date.getTime() + (24 * 60 * 60 * 1000)); // selected time plus 1 day
            ((EditText) findViewById(R.id.editTextdatePicker2)).setText(dateFormat.format(newDate));
            dateFrom = date;
            dateTo = newDate;
        }

        @Override
        public final void onDateTimeCancel() {}
    };
    /**
     * Changes only the end date and does not compare it with dateFrom; an end before the start is
     * caught later when saving.
     */
    public SlideDateTimeListener dateToListener = new SlideDateTimeListener() {
        @Override
        public final void onDateTimeSet(Date date) {
        	 ((EditText) findViewById(R.id.editTextdatePicker2)).setText(dateFormat.format(date));
        	 dateTo = date;
        }

        @Override
        public final void onDateTimeCancel() {}
    };
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.most_activity);

        activity = this;

        app = (OsmandApplication)getApplication();
        
        // The defaults are now and now plus one day, so a screen opened at 10:00 shows 10:00 today
        // and 10:00 tomorrow.
        Date now = new Date();
        ((EditText) findViewById(R.id.editTextdatePicker1)).setText(dateFormat.format(now));
        dateFrom = now;
        
        Date newDate = new Date(dateFrom.getTime() + (24 * 60 * 60 * 1000)); // current time plus 1 day
        ((EditText) findViewById(R.id.editTextdatePicker2)).setText(dateFormat.format(newDate));
        dateTo = newDate;
    }

	public void backOnClick(View v) {
    	super.onBackPressed();
    }

	/**
	 * "hu" = "1" tells the selection screen that the origin is being picked; kudaOnClick passes
	 * "2" for the destination.
	 */
	public void otkudaOnClick(View view){
		try {
            Intent intent = new Intent();
            intent.setClass(CreateMostActivity.this, MostSelectCityActivity.class);
            intent.putExtra("hu", "1");
            CreateMostActivity.this.startActivity(intent);
        } catch (Exception e) {
            app.logException(e);
        }
        // Outside the try, so this screen closes even when starting the selection screen failed.
        finish();
	}

	public void kudaOnClick(View view){
		try {
            Intent intent = new Intent();
            intent.setClass(CreateMostActivity.this, MostSelectCityActivity.class);
            intent.putExtra("hu", "2");
            CreateMostActivity.this.startActivity(intent);
        } catch (Exception e) {
            app.logException(e);
        }
        finish();
	}
    
	@Override
	public final void onResume() {
		super.onResume();

		// The extras are missing when no location has been picked yet; saveParam then stores
		// nothing and the values kept in app.mostParams from earlier selections stay.
		Intent intent = getIntent();
		String description1 = intent.getStringExtra("description1");
		String description2 = intent.getStringExtra("description2");
		String id1 = intent.getStringExtra("id1");
		String id2 = intent.getStringExtra("id2");
		saveParam("description1", description1);
		saveParam("description2", description2);
		saveParam("id1", id1);
		saveParam("id2", id2);

		// loadParam returns "" for a missing key, so the upper labels appear only once a
		// description is stored, and the lower texts are set to empty otherwise.
		String description1Tmp = loadParam("description1");
		String description2Tmp = loadParam("description2");
		if (description1Tmp != null && !description1Tmp.equals("")) {
			((TextView) findViewById(R.id.textViewOtkudaVerh)).setVisibility(View.VISIBLE);
		}
		if (description2Tmp != null && !description2Tmp.equals("")) {
			((TextView) findViewById(R.id.textViewOtkudaVerh2)).setVisibility(View.VISIBLE);
		}

		((TextView) findViewById(R.id.textViewOtkudaNiz)).setText(description1Tmp);
		((TextView) findViewById(R.id.textViewOtkudaNiz2)).setText(description2Tmp);
	}
	
	public void buttonSaveOnClick(View view) {
        try {
        	// These locals shadow the dateFrom/dateTo fields, which is why the ordering check
        	// below uses this.dateFrom and this.dateTo.
        	final String radiusFrom = ((EditText) findViewById(R.id.editTextRadius)).getText().toString();
        	final String radiusTo = ((EditText) findViewById(R.id.editTextRadius2)).getText().toString();
        	final String dateFrom = ((EditText) findViewById(R.id.editTextdatePicker1)).getText().toString();
        	final String dateTo = ((EditText) findViewById(R.id.editTextdatePicker2)).getText().toString();
        	
        	// Each check shows an alert naming the field and stops at the first empty one, in the
        	// order origin radius, destination radius, start date, end date.
        	if (isFieldEmpty(radiusFrom, "радиус поиска откуда")) {
        		return;
        	}
        	if (isFieldEmpty(radiusTo, "радиус поиска куда")) {
        		return;
        	}
        	if (isFieldEmpty(dateFrom, "с даты ")) {
        		return;
        	}
        	if (isFieldEmpty(dateTo, "по дату")) {
        		return;
        	}
        	// Equal start and end times pass; only a start later than the end is rejected.
        	if (this.dateFrom.getTime() > this.dateTo.getTime()) {
        		this.app.showAlert(activity, "Ошибка", "Поле по дату должно быть меньше поля с даты");
        		return;
        	}
        	// Radii and dates are stored before the location checks, so they persist in
        	// app.mostParams even if saving stops below.
        	saveParam("radius1", radiusFrom);
    		saveParam("radius2", radiusTo);
    		saveParam("date1", dateFrom);
    		saveParam("date2", dateTo);
    		
    		String idLocationFrom = loadParam("id1");
    		String coordsFrom = resolveCoords(idLocationFrom);
    		// On a failed lookup resolveCoords returns "", which saveParam skips, so any earlier
    		// "coord1" value stays.
    		saveParam("coord1", coordsFrom);
    		
    		if (isFieldEmpty(idLocationFrom, "откуда")) {
    			return;
    		}
    		
    		String idLocationTo = loadParam("id2");
    		String coordsTo = resolveCoords(idLocationTo);
    		saveParam("coord2", coordsTo);

    		if (isFieldEmpty(idLocationTo, "куда")) {
    			return;
    		}
    		
    		// True means a radius was lowered to the route distance and the fields now show the
    		// new value; nothing is sent and the user has to press save again.
    		boolean checkRes = checkDistanceLimit(coordsFrom, coordsTo, radiusFrom, radiusTo);

    		saveParam("id_firm", app.firmId);
    		saveParam("id_bort", app.idBort);
    		// The sent text is the whole mostParams object, including descriptions, ids,
    		// coordinates, radii, dates and the firm and board ids.
    		String info = app.mostParams.toString();
    		
    		if (!checkRes) {
        		this.app.sendCommand("most:" + info);
        		finish();
    		}
        } catch (Exception e) {
            app.logException(e);
        }
    }
	
	/**
	 * Returns true and alerts "Заполните поле " plus the name when f is null or empty; callers
	 * stop on true.
	 */
	public final boolean isFieldEmpty(String f, String name) {
		if (f == null || f.equals("")) {
			this.app.showAlert(activity, "Ошибка", "Заполните поле " + name);
			return true;
		}
		return false;
	}
	
	/**
	 * Return true if limits have been exceeded and therefore settings have been automatically changed
	 */
	public final boolean checkDistanceLimit(String coordsFrom, String coordsTo, String radiusFrom, String radiusTo) {
		// Coordinates are URL-encoded because they contain a comma; Google reads "lat,lng", so each "lng,lat" is turned round.
		String url = app.googleBase + "/maps/api/distancematrix/json?origins=" + URLEncoder.encode(coordsFrom.replaceAll("(.*),(.*)", "$2,$1"))
				+ "&destinations=" + URLEncoder.encode(coordsTo.replaceAll("(.*),(.*)", "$2,$1"))
				+ "&language=en"
				+ "&key=" + "YOUR_GOOGLE_API_KEY";
		
		// If the body cannot be parsed as JSON, the JSONException is logged and false is returned,
		// so saving goes on without a radius check.
		String resp = this.app.httpGet(url);

		try {
			JSONObject response = new JSONObject(resp);
			String status = response.get("status").toString();
			
			if (status.equals("OK")) {
				// Only the first row and element are read; the value is in metres, and integer
				// division truncates it, so 12 999 m gives 12 km.
				final int distance = response.getJSONArray("rows").getJSONObject(0).getJSONArray("elements")
						  .getJSONObject(0).getJSONObject("distance").getInt("value");
				final int distanceInKm = distance / 1000;
				// A radius that is not a whole number makes Integer.valueOf throw
				// NumberFormatException, which is not caught here but in buttonSaveOnClick, so
				// nothing is sent.
				final int radFromInt = Integer.valueOf(radiusFrom);
				final int radToInt = Integer.valueOf(radiusTo);
				
				// Only radii strictly greater than the distance are lowered. With a 12 km route
				// and radii 20 and 5, only the origin radius becomes "12" and true is returned.
				if (radFromInt > distanceInKm && radToInt > distanceInKm) {
					final String message = String.valueOf(distanceInKm);
					saveParam("radius1", message);
		    		saveParam("radius2", message);
		    		((EditText) findViewById(R.id.editTextRadius)).setText(message);
					((EditText) findViewById(R.id.editTextRadius2)).setText(message);
					this.app.showAlert(activity, "Ошибка", "Радиусы поиска ограничены до " + message
							+ " Для продолжения нажмите сохранить");
					return true;
				} else if (radFromInt > distanceInKm) {
					final String message = String.valueOf(distanceInKm);
					saveParam("radius1", message);
		    		((EditText) findViewById(R.id.editTextRadius)).setText(message);
					this.app.showAlert(activity, "Ошибка", "Радиус поиска откуда ограничен до " + message
							+ " Для продолжения нажмите сохранить");
					return true;
				} else if (radToInt > distanceInKm) {
					final String message = String.valueOf(distanceInKm);
					saveParam("radius2", message);
					((EditText) findViewById(R.id.editTextRadius2)).setText(message);
					this.app.showAlert(activity, "Ошибка", "Радиус поиска куда ограничен до " + message
							+ " Для продолжения нажмите сохранить");
					return true;
				}
			} else {
				// A status other than OK shows an alert, but false is still returned, so the
				// caller sends the request anyway.
				this.app.showAlert(activity, "Ошибка", "distancematrix status" + status);
			}			
		} catch (JSONException e) {
            app.logException(e);
        }
		return false;
	}
	
	/**
	 * Null or empty values are ignored, so a key can be overwritten but never cleared this way.
	 */
	public final void saveParam(String name, String value) {
		if (!(value == null || value.equals(""))) {
		try {
        	this.app.mostParams.put(name, value);
        } catch (JSONException e) {
            app.logException(e);
        	}
		}
	}
    
	/**
	 * A missing key makes getString throw JSONException; that is turned into "", which callers
	 * treat as empty.
	 */
	public final String loadParam(String name) {
		try {
			return this.app.mostParams.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Looks up a Google place id and returns "lng,lat" (longitude first), or "" when the status is
	 * not OK, the coordinates are empty or parsing fails.
	 */
	public final String resolveCoords(String idLocation) {
		final String GEOCODE_API_BASE = app.googleBase + "/maps/api/geocode";
		// The geocode request takes its key from the "api_key_google" setting, while the distance
		// matrix URL has its own key text.
		final String API_KEY = this.app.getSetting("api_key_google");
		String url = GEOCODE_API_BASE + "/json?place_id=" + idLocation + "&key=" + API_KEY;
		String resp = this.app.httpGet(url);

		try {
			JSONObject response = new JSONObject(resp);
			String status = response.get("status").toString();
			
			if (status.equals("OK")) {
				JSONObject location = response.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").
						getJSONObject("location");
			
				String lat = location.getString("lat");
				String lng = location.getString("lng");
				
				if (lat.equals("") || lng.equals("")) {
					return "";
				}
			
				// The longitude-first order is the one checkDistanceLimit swaps back to
				// latitude-first.
				return lng + "," + lat;
			} else {
				this.app.showAlert(activity, "Ошибка", "geocode status" + status);
			}			
		} catch (JSONException e) {
            app.logException(e);
        }
		
		return "";
	}
	
	public void buttonDatePicker1OnClick(View view) {
		Date tmpDateMin = new Date();
		
		// The start picker opens at the current time and does not allow earlier times.
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
        .setListener(dateFromListener)
        .setInitialDate(new Date())
        .setMinDate(tmpDateMin)
        .setIs24HourTime(true)
        .build()
        .show();                               
			
	}
	
	public void buttonDatePicker2OnClick(View view) {
		Date tmpDateMin = new Date();
		// The picker is given this as its second initial date, one day after the chosen start,
		// while its minimum is still the current time rather than dateFrom.
		Date newDate = new Date(this.dateFrom.getTime() + (24 * 60 * 60 * 1000)); // start date plus 1 day
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
        .setListener(dateToListener)
        .setInitialDate(new Date())
        .setMinDate(tmpDateMin)
        .setInitialDate(newDate)
        .setIs24HourTime(true)
        .build()
        .show();                               
	}
	
	@Override
    public final void onBackPressed() {
    	super.onBackPressed();
    }
	
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
