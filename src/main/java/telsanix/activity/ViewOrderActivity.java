/*
 * Shows an incoming order offer full screen and collects the driver's answer. onCreate reads the
 * intent extras: the order text, price, distance, the two button specs, the countdown length and
 * the target coordinates. It then lays out the answer buttons, an optional SOS call button and a
 * Yandex map with a target marker and a car marker. It starts a one-second countdown that updates
 * the background and side-menu views and repeats the order sound a limited number of times. A
 * button press goes through sendOrderAnswer, which sends a command through the application, resets
 * the countdown and finishes the activity, as does the countdown reaching zero.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import sidemenu.SidemenuSampleActivity;

import unnamed.BackgroundCountdownUpdate;
import unnamed.SidemenuCountdownUpdate;

import telsanix.driver.OsmandApplication;

public class ViewOrderActivity extends Activity {
	/**
	 * Set in onCreate to the most recently created instance. onDestroy does not clear it, and
	 * sendOrderAnswer uses it as the owner of its offline alert.
	 */
	public static ViewOrderActivity instance = null;
	/**
	 * True between onPause and onResume. While it is set, the countdown task also posts a
	 * background countdown update.
	 */
	public boolean paused = false;
	public OsmandApplication app;
	Handler mHandler = new Handler();
	public MapView mapView;
	public OverlayManager overlayManager;
	public MapController mapController;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * The countdown is totalSeconds minus elapsedSeconds, and stopTimers resets elapsedSeconds to
     * 0.
     */
    public int elapsedSeconds = 0;
    public int totalSeconds;
    public String mapType;
    public double targetLat;
    public double targetLon;
    /**
     * Holds the label of the second button, which the decline listener passes as the first
     * argument of sendOrderAnswer.
     */
    public String declineLabel = "";
    public OverlayItem passMarker;
    public Overlay  overlay;
    public ArrayList<OverlayItem>	overlayItems = new ArrayList<OverlayItem>();
    /**
     * soundCountLimit caps how many times the order sound plays, and 0 means never. soundTicks
     * spaces the plays four ticks apart; see the countdown task.
     */
    public int soundCountLimit = 0;
    public int soundsPlayed = 0;
    public int soundTicks = 0;
    public boolean searchVisible = true;
    public Button acceptButton;
    public Button declineButton;
    
	@Override
	public final void attachBaseContext(Context context) {
    	// Every resource and string lookup in this activity goes through the application's wrapped
    	// context.
    	super.attachBaseContext(((OsmandApplication) context.getApplicationContext()).wrapContext(context));
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
		
		// A window feature has to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.view_order_activity);

        app = (OsmandApplication) getApplication();

        instance = this;	// this sets current instance

        // startTimers replaces this Timer with a new one, so this instance is never scheduled.
        timer = new Timer();

    	try {
    		Intent intent = getIntent();
    		String message = intent.getStringExtra("text");
    		String actionMessage1 = intent.getStringExtra("textbutton1");
    		String actionMessage2 = intent.getStringExtra("textbutton2");
    		String priceMessage = intent.getStringExtra("cena");
    		String distanceMessage = intent.getStringExtra("distance");
    		soundCountLimit = intent.getIntExtra("countPlaySound", 0);
    		String callTel = "";
    		
    		// Keeps only the last match of a plus sign followed by digits. For example, a message
    		// containing "+111 ... +222" gives callTel "+222".
    		String regexStr = "\\+[0-9]+";
    		Pattern p2 = Pattern.compile(regexStr);
    		Matcher match = p2.matcher(message);
            while (match.find())
            {
            	callTel = match.group();
            }
            
            String timeSec = getIntent().getStringExtra("time");
            
            String commandTime = getIntent().getStringExtra("commandTime");
            // Without a commandTime extra, the length is the part of "time" before the first
            // colon, divided by 1000 with integer division. For example, "45000:..." gives 45
            // seconds.
            if (commandTime == null || commandTime.equals("")) {
                totalSeconds = Integer.parseInt(timeSec.split( ":" )[0].toString())/1000;
            } else {
                totalSeconds = Integer.parseInt(commandTime);
            }

            // acquire width to adjust buttons appropriately
            int width = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            // The screen width in pixels, used below to give each button half the screen.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            
    		TextView textView = (TextView) findViewById(R.id.tochka1);
    		TextView priceView = (TextView) findViewById(R.id.price);

    		priceView.setText(priceMessage);
    		priceView.setTextColor(Color.WHITE);
    		
    		String text = app.formatOrderText(message);
    		String pod = app.getLocalizedString(R.string.podacha);

    		String[] parts;
    		
    		TextView distanceView = (TextView) findViewById(R.id.distance);
    		distanceView.setTextColor(Color.WHITE);
    		// split treats pod as a regular expression and drops trailing empty parts. The header
    		// and distance rows are split only when exactly two parts result; otherwise the whole
    		// text goes into the header.
    		if ((parts=text.split(pod)).length == 2) {
        		distanceView.setText(pod + " " + parts[1].trim());
        		adjustTextSize(textView, parts[0].trim());
        		textView.setText(parts[0].trim());
    		} else {
        		// distanceMessage is used only when the order text could not be split.
        		if (!distanceMessage.equals(""))
            	{
            		distanceView.setText(distanceMessage);
            	}
        		adjustTextSize(textView, text.trim());
        		textView.setText(text.trim());
    		}
    		// The call row replaces the price row only if the message contains "SOS" and a phone
    		// number was found in it.
    		if (message.contains("SOS") && callTel.length() > 0) {
    			((LinearLayout)findViewById(R.id.LinearLayoutCall)).setVisibility(View.VISIBLE);
    			((LinearLayout)findViewById(R.id.LinearLayoutPrice)).setVisibility(View.GONE);
    			
    			final String ft = callTel;
    			Button callButton = (Button) findViewById(R.id.dialogButtonCall);
    			callButton.setOnClickListener(new Button.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					try {
							app.orderDialogs.dialPhone(ft);
						} catch (Exception e) {
							e.printStackTrace();
						}
    				}
    			});
    		}

    		acceptButton = (Button) findViewById(R.id.buttonBeru);
    		declineButton = (Button) findViewById(R.id.buttonNeBeru);

    		// Each button extra is "label:value", and only the first two colon-separated parts are
    		// used. For example, "A:get&7" gives the label "A" and the value "get&7".
    		String[] ozpl1 = actionMessage1.split(":");
    		final String ozpl_action1 = ozpl1[0];
    		final String ozpl_zakaz_id1 = ozpl1[1];
    		
    		String[] ozpl2 = actionMessage2.split(":");
    		final String ozpl_action2 = ozpl2[0];
    		final String ozpl_zakaz_id2 = ozpl2[1];
    		
            acceptButton.setText(ozpl_action1);
            declineButton.setText(ozpl_action2);
            
            declineLabel = ozpl_action2;
            
            Resources r = getResources();
            // 10sp and 60sp are converted to pixels with the scaled density, so the buttons follow
            // the user's font scale.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, r.getDisplayMetrics());
            int buttonHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60, r.getDisplayMetrics());
            
            // adjust button's height and width
            acceptButton.setHeight(buttonHeightPx);
            declineButton.setHeight(buttonHeightPx);
            
            // For example, at 1080 px width and a scaled density of 3, the 10sp gap is 30 px, so
            // each button is 540 - 30 = 510 px wide.
            acceptButton.setWidth((width/2)-px);
            declineButton.setWidth((width/2)-px);
            
    		acceptButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendOrderAnswer(ozpl_action1, ozpl_zakaz_id1);
				}
			});
    		
    		declineButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label is read from the field when the button is clicked, not captured at
					// this point.
					sendOrderAnswer(declineLabel, ozpl_zakaz_id2);
				}
			});

    		// map part
            mapView = (MapView) findViewById(R.id.map);
            mapView.showBuiltInScreenButtons(false);
            mapController = mapView.getMapController();
          
            overlayManager = mapController.getOverlayManager();
            // This is only the starting zoom; the auto-zoom task in startTimers refits the view
            // about two seconds after startTimers runs.
            mapController.setZoomCurrent(15);
            
            Location currentLocation = app.getLastLocation();

            String strTargetLat = getIntent().getStringExtra("gotoLat");
            String strTargetLon = getIntent().getStringExtra("gotoLon");

            // The map centres on the target when gotoLat is non-empty. Otherwise it centres on the
            // last known location, and targetLat and targetLon keep their default 0.0.
            if (!strTargetLat.equals("")) {
                targetLat = Double.valueOf(strTargetLat);
                targetLon = Double.valueOf(strTargetLon);
            	mapController.setPositionNoAnimationTo(new GeoPoint(targetLat, targetLon));
            } else {
            	if (currentLocation != null) {
                    mapController.setPositionNoAnimationTo(new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
            	}
            }
            
            mapView.getMapController().showJamsButton(false);
            mapView.getMapController().showScaleView(false);
            
            // These steps need mapController, which is assigned above. startTimers comes last
            // because its auto-zoom task reads the overlay that addOverlays builds.
            styleHeader();
	    	updateMapLayer();
            addOverlays();
    		paused = false;
            startTimers();
    	} catch (Exception e) {
    		e.printStackTrace();
    		app.viewOrderShown = false;
    		finish();
    	}

    }
    
    @Override
    public final void onDestroy() {
    	super.onDestroy();
		paused = false;
    	// stopTimers also calls finish, which has no further effect while the activity is already
    	// being destroyed.
    	stopTimers();
    }
    
    /**
     * The first argument is only logged as the pressed button's label. The second argument is the
     * value part of the button extra, and it alone decides which command is sent.
     */
    public final void sendOrderAnswer(String onDecline, String onAccept) {
    	try {
            paused = false;
            stopTimers();

            String pressedButtonText = app.getLocalizedString(R.string.pressed_button);
            app.logEvent(pressedButtonText, onDecline);

            boolean navigate = false;

            if (app.isConnected()) {
            	// A value starting with "get&" is sent once with "&" replaced by ";" and a "05:"
            	// prefix. For example, "get&7" becomes "05:get;7". This activity and the orders
            	// square screen are then closed.
            	boolean taken = onAccept.startsWith("get&");
            	if (taken) {
            		// Переименование get& на get;
            		onAccept = onAccept.replace("&", ";");
            		app.sendCommand("05:"+onAccept);
            		finish();
            		if (OrdersSquareActivity.instance != null) {
            			OrdersSquareActivity.instance.finish();
            		}
            		
            	} else if (onAccept.equals("navigate")) {
      			  navigate = true;
      		  }
            	
      		    if (navigate) {
      		    	if (app.mainActivity != null) {
	        		    app.mainActivity.launchYandexNavigator(targetLat, targetLon, this);	
      		    	}
      		    }

      	 	    // Send the pressed button's command to the server, unless it went above as a take
            	if (!taken) {
            		app.sendCommand("02:"+onAccept);
            	}
            } else {
            	// When offline nothing is sent, but the start-time step and the cleanup below
            	// still run.
            	app.showAlert(ViewOrderActivity.instance, app.getLocalizedString(R.string.error), app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost));
            }

            // For values containing any of these three substrings, a start time is derived from
            // the current time. It is pushed to the main activity and stored under
            // "timeStartDriver", whether or not the device is connected.
            if (onAccept.contains("prinyat") || onAccept.contains("beru predv") || onAccept.contains("dau=")) {
            	long beruTime = System.currentTimeMillis();
            	long delta = app.orderDialogs.resolveStartTime(beruTime, onAccept);
            	if (app.mainActivity != null) {
            		app.mainActivity.setStartTime(delta);
            	}
            	// Запомнить в настройках
            	app.saveSetting("timeStartDriver", String.valueOf(delta));
  			}
    	} catch (Exception e) {
			e.printStackTrace();
		}

        if (app.workerThread != null) {
            // notify needs the thread's monitor, which is why it runs inside this synchronized
            // block. Clearing command first means the woken worker finds no pending command.
            synchronized (app.workerThread) {
            	app.workerThread.command = "";
                app.workerThread.interrupt();
                app.workerThread.notify();
            }
        }

      	// This runs after the try block, so the flag is cleared and the activity finishes even if
      	// sending failed.
      	app.viewOrderShown = false;
 	    finish();
    }
    
    public final void addOverlays() {
    	try {
            Drawable passIcon;
            Drawable carIcon;
    		float scale = getResources().getDisplayMetrics().density;
    		// The list is cleared first, so that a repeated call does not keep markers from an
    		// earlier call.
    		overlayItems.clear();
            // Create overlay objects to be shown on the map
        	GeoPoint passPoint = new GeoPoint(targetLat, targetLon);
        	passIcon = getResources().getDrawable(R.drawable.pass);
        	passMarker = new OverlayItem(passPoint, passIcon);
        	// The offsets are scaled by the screen density. For example, a density of 2 gives
        	// offsets of -14 and 40 px.
        	passMarker.setOffsetX((int)(-7 * scale));
        	passMarker.setOffsetY((int)(20 * scale));            	
            overlayItems.add(passMarker);    
           
            Location currentLocation;
            currentLocation = app.getLastLocation();
            
            // The car marker is added only when a last location is known, so the overlay holds one
            // or two items.
            if (currentLocation != null) {
            	GeoPoint carPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            	carIcon = getResources().getDrawable(R.drawable.car);
            	OverlayItem carMarker = new OverlayItem(carPoint, carIcon);
            	overlayItems.add(carMarker);

            }
    		// Each call adds a new Overlay to the manager, and the auto-zoom task reads whichever
    		// overlay was built last.
    		overlay = new Overlay(mapController);
    		for (int i = 0; i < overlayItems.size(); i++) {
    			overlay.addOverlayItem(overlayItems.get(i));
    		}
    		overlayManager.addOverlay(overlay);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    // Метод для выбора картографического слоя
    public final void updateMapLayer() {
        MapLayer mapLayer = null;
        
    	// The stored map type is compared with the localized names.
    	mapType = app.getSetting("maptype");
        
        String str_map_satellite = app.getLocalizedString(R.string.satellite);
        String str_map_people = app.getLocalizedString(R.string.people);
        	
        if (mapType.equals(str_map_satellite)) {
        	mapLayer = mapController.getMapLayerByLayerRequestName("sat");
        } else if(mapType.equals(str_map_people)) {
        	mapLayer = mapController.getMapLayerByLayerRequestName("pmap");
        } else {
        	// Any other value falls back to the scheme layer, and its localized name is saved so
        	// that the setting then matches.
        	mapType = app.getLocalizedString(R.string.scheme);
        	app.saveSetting("maptype", mapType);
        	mapLayer = mapController.getMapLayerByLayerRequestName("map");
        }
        mapController.setCurrentMapLayer(mapLayer);
    }

    public final void startTimers() {
		app.writeLog("startViewOrderActivity schedule");
        // The first tick fires one second after scheduling, and later ticks follow every second.
        int timerInterval = 1000;
        timer = new Timer();
        timerTask = new TimerTask() {
    		@Override
    		public void run() {
    			// This task runs on the Timer's thread. For example, with totalSeconds 30, ticks
    			// see a remaining time from 30 down to 1, and the 31st tick sees 0 and stops.
    			int remaining = totalSeconds-elapsedSeconds;
    			if (remaining<=0){
    				// A remaining value of exactly -1 returns without stopping; any other value of
    				// zero or below calls stopTimers, which also finishes the activity.
    				if(remaining!=-1){
    					stopTimers();
    				}
    				return;
    			}
    			// The side-menu update below is posted on every tick, while this background update
    			// is posted only while paused.
    			if (paused) {
    				try {
    					app.handler.post(new BackgroundCountdownUpdate(ViewOrderActivity.this, remaining));
    				} catch (Exception e) {
    					app.logException(e);
    				}
    			}
    			SidemenuSampleActivity instance = app.mainActivity;
    			if (instance != null) {
    				instance.handler.post(new SidemenuCountdownUpdate(ViewOrderActivity.this, remaining));
    			}
	          	 elapsedSeconds++;
	          	 // soundTicks starts at 0, so the first tick plays. After that it is reset to 1
	          	 // and then incremented, so the next play comes when it exceeds 4. With a limit of
	          	 // 3, the sound plays at ticks 1, 5 and 9.
	          	 if (soundsPlayed < soundCountLimit && (soundTicks>4 || soundTicks == 0)) {
	          		 soundsPlayed++;
		             app.playSound(app.getOrderSound());
		             soundTicks=1;
	          	}
	      	    soundTicks++; 
    		}
		};
		
		timer.schedule(timerTask, timerInterval, timerInterval);
    	// Adjust zoom to display two points
        Timer autoZoomTimer = new Timer();
        // A one-shot task, about two seconds after startTimers runs, fits the view to the bounding
        // box of the overlay items.
        autoZoomTimer.schedule(new TimerTask() {
          @Override
          public void run() {
        	  if (overlay != null) {
        		  int size = overlay.getOverlayItems().size();
	    			double mapLatMin = Double.MAX_VALUE;
	    			double mapLatMax = -Double.MAX_VALUE;
	    			double mapLonMin = Double.MAX_VALUE;
	    			double mapLonMax = -Double.MAX_VALUE;
	    			try {
		    			List<OverlayItem> list = overlay.getOverlayItems();
		    			for (int i = 0; i < size; i++) {
		    				OverlayItem oi = list.get(i);
		    				GeoPoint p = oi.getGeoPoint();
		    				double lat = p.getLat();
		    				double lon = p.getLon();
		    				mapLatMax = Math.max(lat, mapLatMax);
		    				mapLatMin = Math.min(lat, mapLatMin);
		    				mapLonMax = Math.max(lon, mapLonMax);
		    				mapLonMin = Math.min(lon, mapLonMin);
		    			}
		    			// Настроить масштаб для отображения только ту часть маршрута, что находится между двумя точками
		    			if (mapController != null) {
		            		mapController.setZoomToSpan(mapLatMax-mapLatMin, mapLonMax-mapLonMin);
		    			}
		    			mapController.setPositionAnimationTo(new GeoPoint((mapLatMax+mapLatMin)/2, (mapLonMax+mapLonMin)/2));
		    			// Zooming out one extra level after fitting the span leaves a margin
		    			// around the markers. For example, markers at (55.75, 37.60) and (55.70,
		    			// 37.50) give spans of 0.05 and 0.10 and a centre of (55.725, 37.55).
		    			mapController.setZoomCurrent(mapController.getZoomCurrent()-1);
		            	mapView.getMapController().notifyRepaint();
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
        	  }
          }
        }, 2000);
    }
    
    public final void stopTimers() {
 	    // The guard covers a call before startTimers has created the task.
 	    if(timerTask!=null){
       	    timerTask.cancel();
       	    timer.cancel();
 	    }

 	    // All counters go back to zero, so a later startTimers counts from zero again with no
 	    // sounds left to play.
 	    elapsedSeconds = 0;
 	    soundsPlayed = 0;
 	    soundCountLimit = 0;
 	    soundTicks = 0;

 	    // Both the countdown reaching zero and every answer path end the activity here.
 	    finish();
    }
    
    public void arrowOnClick(View v) {
    	ImageView arrowImg = (ImageView) findViewById(R.id.imageViewArrow);
    	LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
    	RelativeLayout mapModeLayout = (RelativeLayout) findViewById(R.id.mapmodeRelativeLayout);
    	
        // This switches between two states: the header shown with the map's built-in buttons
        // hidden, or the header hidden with the map-mode panel and the buttons shown.
        if (searchVisible){
        	mapView.showBuiltInScreenButtons(true);
        	arrowImg.setImageResource(R.drawable.arrow_down2);
        	searchLayout.setVisibility(android.view.View.GONE);
        	mapModeLayout.setVisibility(android.view.View.VISIBLE);
        	searchVisible = false;
        }else{
        	mapView.showBuiltInScreenButtons(false);
        	arrowImg.setImageResource(R.drawable.arrow_up2);
        	searchVisible = true;
        	searchLayout.setVisibility(android.view.View.VISIBLE);
        	mapModeLayout.setVisibility(android.view.View.GONE);
        }
    }
    
    public final void styleHeader() {
		TextView t = (TextView) findViewById(R.id.tochka1);
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.searchLayout);
		t.setTextColor(Color.WHITE);
		// The header gets a semi-transparent black background, so the map stays visible behind the
		// white text.
		headerLayout.setBackgroundColor(android.graphics.Color.parseColor("#99000000"));
    }
    
    public final void adjustTextSize(TextView textView, String text) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// The base size comes from the order-dialog font preference and defaults to "20".
		String value = p.getString(this.getString(R.string.pref_fontOrderDialog), "20");
    	int fontSize = Integer.valueOf(value);
    	// Texts under 150 characters keep the base size. Longer texts shrink by 2, 4 or 6 sp at
    	// the 150, 255 and 500 limits. For example, 300 characters at the default size give 16sp.
    	if (text.length()>=150) {
        	if (text.length()<255) {
        		fontSize-=2;
        	} else if (text.length()<500) {
        		fontSize-=4;
        	} else {
        		fontSize-=6;
        	}
    	}
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    //------------------------------- options menu stuff starts here
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
    	
		Menu submenu = menu.addSubMenu(app.getLocalizedString(R.string.selecting_map));

    	// Item ids 111, 222 and 333 are matched in onOptionsItemSelected against mapTypeNames 0, 1
    	// and 2.
    	submenu.add(0, 111, 0, app.mapTypeNames[0]);

        // load map types
        submenu.add(0, 222, 0, app.mapTypeNames[1]);
        submenu.add(0, 333, 0, app.mapTypeNames[2]);

    	return true;
    }

    @Override 
    public final boolean onOptionsItemSelected(MenuItem item) {
    	MapLayer mapLayer = null;
    	
        // Each case switches the layer and saves the chosen name as "maptype", so that
        // updateMapLayer restores it next time.
        switch (item.getItemId()) {                            
      	case 111:
    		mapLayer = mapController.getMapLayerByLayerRequestName("map");
    		mapController.setCurrentMapLayer(mapLayer);
    		mapType = app.mapTypeNames[0];
    		app.saveSetting("maptype", mapType);
    		styleHeader();
    		return true;
    		
        case 222:
    		mapLayer = mapController.getMapLayerByLayerRequestName("sat");
    		mapController.setCurrentMapLayer(mapLayer);
    		mapType = app.mapTypeNames[1];
    		app.saveSetting("maptype", mapType);
    		styleHeader();
    	    return true;
                   
        case 333:
    		mapLayer = mapController.getMapLayerByLayerRequestName("pmap");
    		mapController.setCurrentMapLayer(mapLayer);
    		mapType = app.mapTypeNames[2];
    		app.saveSetting("maptype", mapType);
    		styleHeader();
    	    return true;
    	    
        default:
            return super.onOptionsItemSelected(item);
        }    	
    }
    //----------------------------- options menu stuff ends here
    
    @Override
    public final void onPause(){
        super.onPause();
        // While paused, each countdown tick also posts a background update.
        paused = true;
    }
    
    @Override
    public final void onResume(){
        super.onResume();
        paused = false;
    }
    
}
