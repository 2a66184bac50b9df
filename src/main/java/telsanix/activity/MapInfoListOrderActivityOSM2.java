/*
 * Shows a single order on an osmdroid map and lets the driver take or decline it. onCreate sets up
 * the map, the marker overlays and the location overlay, then passes the intent's order JSON to
 * showOrderInfo. showOrderInfo fills the text panel, calls addMarkers, draws the route and builds
 * either buttons or a slider. It also leaves a zoom action in pendingRunnable, which onResume
 * posts after a short delay. A completed slider action sets actionDone so it runs once, and
 * finishWhenDone decides whether the activity then closes.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import isqd.telsanix.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.CustomZoomButtonsDisplay;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import phasedseekbar.PhasedSeekBar;

import unnamed.ButtonClickListener;
import unnamed.ButtonSliderAdapter;
import unnamed.SeekBarInteractionListener;

import telsanix.driver.OsmandApplication;

/**
 * Activity that shows one order's addresses, options, price and length over a map, with
 * take/cancel controls.
 */
public class MapInfoListOrderActivityOSM2 extends Activity {

    public String logTag = "MILOAOSM2";
    /**
     * Set in onCreate and passed by the slider listener as the owner for alerts and the progress
     * dialog.
     */
    public static MapInfoListOrderActivityOSM2 instance;
    public OsmandApplication app;
    public MapView mapView;
    public MyLocationNewOverlay locationOverlay;

    /**
     * Backing list of the overlay inserted at index 1; showOrderInfo clears it along with
     * pointItems.
     */
    public ArrayList<OverlayItem> itemsTarif;
    /**
     * Backing list of pointOverlay; addMarkers clears and refills it with one item per order
     * address.
     */
    public ArrayList<OverlayItem> pointItems;

    public ItemizedOverlayWithFocus<OverlayItem> pointOverlay;
    public Button [] buttons;
    /**
     * Text size in sp for the description, price and length views, read from a string preference
     * with a default of "20"; a non-numeric value throws inside onCreate's try and skips the rest
     * of the setup.
     */
    public Integer fontSize;
    public RelativeLayout infoLayout;
    /**
     * Becomes true after the first completed slider action and blocks any further one; nothing
     * shown resets it.
     */
    public boolean actionDone=false;

    public ImageButton centerButton;
    public ImageButton mapModeButton;

    /**
     * Zoom-to-route action built by showOrderInfo; onResume posts it on every resume, so the fit
     * is applied again each time the activity returns.
     */
    public Runnable pendingRunnable;

    /**
     * True when the activity was opened with an order or received an empty one; after a slider
     * action the activity finishes only if this is set.
     */
    public boolean finishWhenDone=false;

    public MapInfoListOrderActivityOSM2() {
        new Handler();
        // The overlays are built over these lists in onCreate, so the lists must exist before
        // then.
        this.itemsTarif = new ArrayList<>();
        this.pointItems = new ArrayList<>();
        new ArrayList<>();
        finishWhenDone=false;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The cast assumes the application object is OsmandApplication; the application wraps the
        // base context before the superclass attaches it.
        OsmandApplication myApp = (OsmandApplication) newBase.getApplicationContext();
        super.attachBaseContext(myApp.wrapContext(newBase));
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_map_activity2);
        this.instance =this;
        this.app = (OsmandApplication)getApplication();

        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            fontSize = Integer.valueOf(preferences.getString(this.getString(R.string.pref_fontOrderDialog), "20"));
            // When this extra is null or empty, the screen shows only the map, with no order panel
            // or action controls.
            String strOrder = getIntent().getStringExtra("info_order_json");

            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
            // The header stays hidden unless an order string is present further down.
            headerLayout.setVisibility(View.GONE);

            //*** mapView BEGIN
            Configuration.getInstance().setUserAgentValue("isqd.telsanix");

            mapView = (MapView) findViewById(R.id.mapview);
            // Tiles come from the cache only; the map never downloads them.
            mapView.setUseDataConnection(false);
            mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
            mapView.getZoomController().getDisplay().setPositions(false,
                    CustomZoomButtonsDisplay.HorizontalPosition.RIGHT,
                    CustomZoomButtonsDisplay.VerticalPosition.TOP);
            mapView.getZoomController().getDisplay().setAdditionalPixelMargins(0,0,-5,-5);
            mapView.setMultiTouchControls(true);
            mapView.setTilesScaledToDpi(true);

            // The tile source comes from mapProvider; onContextItemSelected repeats this call
            // after the user picks another map type.
            mapView.setTileSource(app.mapProvider.getTileSource());

            infoLayout = (RelativeLayout) findViewById(R.id.relLayout2);
            infoLayout.setVisibility(View.GONE);

            centerButton = (ImageButton) findViewById(R.id.ic_center_map);
            mapModeButton = (ImageButton) findViewById(R.id.ic_menu_mapmode);
            centerButton.setVisibility(View.VISIBLE);
            mapModeButton.setVisibility(View.VISIBLE);

            // Animates to the app's last known location; if there is none yet, the tap does
            // nothing.
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(logTag, "centerMap clicked ");
                    Location location = app.getLastLocation();
                    if (location != null) {
                        Log.i(logTag, "centerMap2 clicked ");

                        GeoPoint startPoint = new GeoPoint(location.getLatitude(),  location.getLongitude());
                        mapView.getController().animateTo(startPoint); //функции куда ходить карта
                        mapView.postInvalidate();

                    }
                }
            });

            // A plain tap also opens this context menu, because the click listener below calls
            // showContextMenu.
            mapModeButton.setOnCreateContextMenuListener(this);
            registerForContextMenu(mapModeButton);
                        
            mapModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(logTag, "ic_menu_mapmode clicked ");
                    view.showContextMenu();
                }
              });

            // A marker tap shows its title, which is the numbered address line, as a toast; empty
            // titles show nothing, and returning true consumes the tap.
            pointOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this.getApplicationContext(), pointItems,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        String addressText = ((OverlayItem)item).getTitle();
                        if(!addressText.equals("")) {
                            Toast.makeText(getApplicationContext(), addressText, Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    }
                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        return false;
                    }
                });
            // Index 0 puts this overlay first in the list, so it is drawn beneath overlays added
            // later.
            mapView.getOverlays().add(0, this.pointOverlay);

            // A second overlay over itemsTarif with the same tap behaviour, placed at index 1.
            ItemizedOverlayWithFocus<OverlayItem> orderOverlay2 = new ItemizedOverlayWithFocus<OverlayItem>(this.getApplicationContext(), itemsTarif,
                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                            String addressText = ((OverlayItem)item).getTitle();
                            if(!addressText.equals("")) {
                                Toast.makeText(getApplicationContext(), addressText, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        @Override
                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                            return false;
                        }
                    });
            mapView.getOverlays().add(1,orderOverlay2);

            // The same bitmap serves as both the person and the direction icon, anchored at its
            // centre (0.5, 0.5), so it sits on the fix whether or not a bearing is known.
            if(locationOverlay == null) locationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), mapView);
            if(mapView != null) {
                Context context = mapView.getContext();
                Resources resources = context.getResources();
                Bitmap bitmap = ((BitmapDrawable) resources.getDrawable(org.osmdroid.bonuspack.R.drawable.twotone_navigation_black_48)).getBitmap();
                app.getSetting("map_view_mode");
                if(locationOverlay != null) {
                    locationOverlay.setPersonIcon(bitmap);
                    locationOverlay.setDirectionIcon(bitmap);
                    float f = 0.5F;
                    locationOverlay.setDirectionAnchor(f, f);
                }
            }

            if (locationOverlay != null){
                try {
                    // enableMyLocation starts GPS updates; onDestroy stops them again.
                    locationOverlay.enableMyLocation();
                    mapView.getOverlays().add(locationOverlay);
                    mapView.postInvalidate();
                }catch (Exception e) {
                    mapView.getOverlays().add(null);
                    e.printStackTrace(System.out);
                }
            } else  mapView.getOverlays().add(null);

            //*** mapView END

            if (strOrder != null)
                if (!strOrder.equals("")) {
                    // An order is present: the header shows the order title and the activity will
                    // close after the slider action.
                    TextView tv = (TextView) findViewById(R.id.headerTextView);
                    tv.setText(app.getLocalizedString(R.string.info_about_order));
                    headerLayout.setVisibility(View.VISIBLE);
                    finishWhenDone =true;
                    showOrderInfo(strOrder);
                }

              // While a finger is on the map the order panel is hidden and it returns on lift,
              // unless the user collapsed it with the arrow (descriptionHidden); returning false
              // leaves panning and zooming to the map.
              mapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent 	event) {
                //если коснулся карты
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            if (!descriptionHidden) hideDescription();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (!descriptionHidden) showDescription();
                            break;
                    }
                    return false;
                }
            });
        }catch (Exception e) {
                // Any exception during setup is printed and every later setup step is skipped.
                e.printStackTrace(System.out);
        }
    }

    /**
     * Parses one order JSON, fills the description, price and length views, places markers, draws
     * the route, builds the action controls and stores the zoom action; every failure ends in the
     * outer catch and leaves whatever was already shown.
     */
    public final void showOrderInfo(String orderJsonStr) {
        try {
            app.hideProgress();
            // "{}" or "" counts as no order: a toast is shown and the method returns with the
            // panel still hidden.
            if((orderJsonStr.equals("{}"))||(orderJsonStr.equals(""))) {
                finishWhenDone =true;
                Toast.makeText(this.getApplicationContext(), "С сервера не пришла информация о заказе", Toast.LENGTH_SHORT).show();
                return;
            }

            // The lists are cleared so that a repeated call does not add to the previous order's
            // markers.
            itemsTarif.clear();
            pointItems.clear();

            infoLayout.setVisibility(View.VISIBLE);
            TextView description = (TextView) findViewById(R.id.info_order_description);
            description.setText("");

            JSONObject orderJson = new JSONObject(orderJsonStr);
            String orderID = app.getJsonString("order_id", orderJson);
            String price = app.getJsonString("tariff", orderJson);
            String orderLength = app.getJsonString("order_length", orderJson);
            String addresses = app.getJsonString("addresses", orderJson);
            String options = app.getJsonString("options", orderJson);
            String firma = app.getJsonString("firma", orderJson);
            String date_preorder = app.getJsonString("date_preorder", orderJson);
            String date_preorderStr = "";
            // If the date does not parse, date_preorderStr stays empty and the order is treated as
            // not pre-ordered.
            if(date_preorder != null){
                if(!date_preorder.equals("")) {
                    try {
                        DateFormat readFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss'+'ss" );
                        DateFormat writeFormat = new SimpleDateFormat("dd MMMM, HH:mm");
                        Date date = null;
                        try {
                            date = readFormat.parse( date_preorder );
                            date_preorderStr= writeFormat.format( date );
                        } catch ( Exception e ) {
                            app.logException(e);
                        }
                    }catch (Exception e) {
                        app.logException(e);
                    }
                }
            }

            // The "addresses" field is itself JSON array text; if it does not parse, the
            // JSONException jumps to the outer catch with the panel already visible but empty.
            JSONArray addrArray = new JSONArray(addresses);

            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            ArrayList<String> descBeg = new ArrayList<String>();
            ArrayList<Boolean> isPredArr = new ArrayList<Boolean>();

            // x0,y0 keep the coordinates of the last address whose "side" is 1, whether or not
            // that address is shown, and go to getNotes; with no such address they stay 0,0.
            double x0 = 0;
            double y0 = 0;
            // Each label prefix is chosen one step ahead. The first kept address gets code 10122
            // and each kept address advances it; once index i reaches 10, the next prefix becomes
            // "(i+1)". So index 10 still gets a character code, and index 11 is labelled "(11)".
            int charCount = 10122;
            String itemChar = Character.toString((char) 10122);
            Polyline line = new Polyline();
            line.setGeodesic(true);
            line.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
            line.getOutlinePaint().setColor(app.getResources().getColor(R.color.osmbug_closed));
            // coord_x is used as longitude and coord_y as latitude, since GeoPoint takes latitude
            // first.
            for (int i = 0; i < addrArray.length(); i++) {
                double x = addrArray.getJSONObject(i).getDouble("coord_x");
                double y = addrArray.getJSONObject(i).getDouble("coord_y");
                boolean side = addrArray.getJSONObject(i).getInt("side") == 1;
                if(side){
                    x0 = x; y0 = y;
                }
                // An address with either coordinate equal to 0 gets no marker or label, but it
                // still advances i for the "(n)" labels.
                if ((x != 0) && (y != 0)) {
                    String desc = itemChar+" "+app.mapProvider.formatAddress(addrArray.getJSONObject(i));
                    if(i<10) {
                        charCount += 1;
                        itemChar = Character.toString((char) charCount);
                    }else{
                        itemChar = "("+(i+1)+")";
                    }

                    GeoPoint point = new GeoPoint(y, x);
                    points.add(point);
                    descBeg.add(desc);
                }
            }
            // This straight polyline is not added to the map here; it only serves as the zoom
            // fallback when the drawn route is empty.
            line.setPoints(points);

            String descBegEnd="";

            for(int i= 0 ; i < descBeg.size(); i++) {
                descBegEnd += ((String) descBeg.get(i)).trim()+"\n";
            }

            // isPredArr holds only one entry; addMarkers reads it for the first marker only, which
            // picks the pre-order icon.
            Boolean isPred=false;
            if(!date_preorderStr.equals("")) {
                date_preorderStr = "⏰"+date_preorderStr+"\n";
                isPred=true;
            }
            isPredArr.add(isPred);

            // Options arrive as JSON array text. Quotes and brackets are stripped and the rest is
            // split on commas, so ["A","B"] becomes one marked line each for A and B; a comma
            // inside an option name splits it too.
            if(!options.equals("")){
                String[] strOptions = options.replaceAll("\"", "")
                        .replace("[", "").replace("]", "").split(",");
                String optionsText = "";
                for (int i = 0; i < strOptions.length; i++) {
                    String value = strOptions[i].trim();
                    if(!value.equals("")){
                        optionsText += "✅"+value+"\n";
                    }
                }
                options = optionsText;
            }

            options+= app.mapProvider.getNotes(x0, y0);

            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            description.setVisibility(View.VISIBLE);
            description.setText(date_preorderStr + descBegEnd + options);

            TextView priceView = (TextView) findViewById(R.id.price);
            // The price view is hidden when the tariff is null or empty.
            if ((price != null)&&(!price.equals(""))) {
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                priceView.setText("\uD83D\uDCB0"+price);
                priceView.setSelected(true);
            }else {
                priceView.setVisibility(View.GONE);
            }

            String length = app.getLocalizedString(R.string.length_order);
            TextView lengthView = (TextView) findViewById(R.id.distance);
            lengthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            if(!orderLength.startsWith("0.0 ")){
                lengthView.setText("\uD83D\uDCCF"+length+" "+orderLength);
            }else{
                lengthView.setText("");
            }
            lengthView.setSelected(true);

            // A length starting with "0.0 " counts as unknown, so the view is hidden; any other
            // value is shown with the localized label.
            if(!orderLength.startsWith("0.0 ")){
                lengthView.setVisibility(View.VISIBLE);
                lengthView.setText("\uD83D\uDCCF"+length+" "+orderLength);
                lengthView.setSelected(true);
            } else {
                lengthView.setText("");
                lengthView.setVisibility(View.GONE);
            }

            // The three lists are read by index together, so point i gets label i.
            addMarkers(points, descBeg, isPredArr);

            String pointsJson = app.getJsonString("points", orderJson);//выводим путь от точки А до точки Б
            // The route comes from the order's "points" field; the returned polyline decides the
            // zoom below when it has points.
            Polyline line2 = app.mapProvider.drawRoute(pointsJson,mapView);

            String cancelString = app.getLocalizedString(R.string.cancel);
            // Each entry is "label:payload". Only the text between the first and second colon is
            // kept as the payload, so a colon inside the order id, firm or price would cut it
            // short.
            String[] buttonTexts = {
                    app.getLocalizedString(R.string.take_the_order)+":get;"+orderID+";"+firma+";"+price,
                    cancelString+":ok"};

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final int width = displaymetrics.widthPixels;
            final int height = displaymetrics.heightPixels;

            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String btnsDesc = app.getLocalizedString(R.string.buttons);
                String btnsDesc2 = app.getLocalizedString(R.string.slider);
                // The slider is used only when the stored preference equals the localized slider
                // text; the default is the buttons text, so buttons are shown when the preference
                // is unset.
                String moveOption = prefs.getString("pref_beru", btnsDesc);
                if (moveOption.equals(btnsDesc2)) {
                    showSlider(buttonTexts);
                } else
                {
                    showButtons(buttonTexts, width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The drawn route is preferred; with neither polyline having points, pendingRunnable
            // keeps its previous value, which may be null.
            if(line2.getActualPoints().size()>0) {
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        zoomToRoute(MapInfoListOrderActivityOSM2.this, line2);
                    }
                };
            }else if(line.getActualPoints().size()>0){
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        zoomToRoute(MapInfoListOrderActivityOSM2.this, line);
                    }
                };
            }

        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Set by the arrow handlers; while it is true, map touches do not show or hide the panel.
     */
    public boolean descriptionHidden=false;
    public void arrowOnClickHide(View view) {
        descriptionHidden = true;
        hideDescription();
    }

    /**
     * Hides the description and info panel and swaps the arrows so that only the show arrow is
     * visible.
     */
    public final void hideDescription(){
        ((LinearLayout) findViewById(R.id.info_order_description_layout)).setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);

        ((RelativeLayout) findViewById(R.id.arrowLayoutShow)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.arrowLayoutHide)).setVisibility(View.GONE);
    }

    public void arrowOnClickShow(View view) {
        descriptionHidden = false;
        showDescription();
    }

    /**
     * Reverses hideDescription: shows the panel and leaves only the hide arrow visible.
     */
    public final void showDescription(){
        ((LinearLayout) findViewById(R.id.info_order_description_layout)).setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);

        ((RelativeLayout) findViewById(R.id.arrowLayoutShow)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.arrowLayoutHide)).setVisibility(View.VISIBLE);

    }

    /**
     * Fits the map to the route plus the driver's last location, which is appended to the list
     * returned by getActualPoints. One point gives zoom 15 centred on it. Several points give a
     * zoom to their bounding box, capped at 18. For example, (55.70,37.60) and (55.80,37.50) give
     * a 0.10 by 0.10 degree span centred on (55.75,37.55). Zero points do nothing.
     */
    public static void zoomToRoute(MapInfoListOrderActivityOSM2 mapInfoListOrderActivityOSM2, Polyline route) {
        List<GeoPoint> waypoints = route.getActualPoints();
        Location location = mapInfoListOrderActivityOSM2.app.getLastLocation();
        if(location != null){
            waypoints.add(new GeoPoint(location.getLatitude(),  location.getLongitude()));
        }
        int numWaypoints = waypoints.size();
        if (numWaypoints == 1) {
            mapInfoListOrderActivityOSM2.mapView.getZoomLevelDouble();
            mapInfoListOrderActivityOSM2.mapView.getController().setZoom(15.0D);
            mapInfoListOrderActivityOSM2.mapView.getController().setCenter((IGeoPoint)waypoints.get(0));
        } else if (numWaypoints != 0){
            double minLat = Double.MAX_VALUE;
            double maxLat = -Double.MAX_VALUE;
            double minLon = Double.MAX_VALUE;
            double maxLon = -Double.MAX_VALUE;

            for(int i = 0; i < numWaypoints; ++i) {
                double p = ((GeoPoint)waypoints.get(i)).getLatitude();
                double p2 = ((GeoPoint)waypoints.get(i)).getLongitude();
                maxLat = Math.max(p, maxLat);
                minLat = Math.min(p, minLat);
                maxLon = Math.max(p2, maxLon);
                minLon = Math.min(p2, minLon);
            }

            double difLat = maxLat - minLat;
            difLat = Math.abs(difLat);
            double difLon = maxLon - minLon;
            difLon = Math.abs(difLon);

            // When all points share a latitude or a longitude, one span is zero and zoomToSpan
            // cannot be used, so the else branch zooms out one level from the current zoom and
            // centres on the midpoint.
            if ((difLat != 0) && (difLon != 0)){

                double maxZoom = 18.0D;
                double maxCurrentZoom = mapInfoListOrderActivityOSM2.mapView.getZoomLevelDouble();
                BoundingBox boundingBox = new BoundingBox(maxLat, maxLon, minLat, minLon);
                mapInfoListOrderActivityOSM2.mapView.getController().zoomToSpan(difLat, difLon);
                mapInfoListOrderActivityOSM2.mapView.getController().zoomToSpan(boundingBox.getLatitudeSpan(), boundingBox.getLongitudeSpan());
                mapInfoListOrderActivityOSM2.mapView.getController().setCenter(boundingBox.getCenter());
                mapInfoListOrderActivityOSM2.mapView.getZoomLevelDouble();
                mapInfoListOrderActivityOSM2.mapView.getController().setCenter(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
                maxCurrentZoom = mapInfoListOrderActivityOSM2.mapView.getZoomLevelDouble();
                // Zoom is capped at 18 so that close points do not zoom in too far.
                if(maxCurrentZoom > maxZoom) {
                    mapInfoListOrderActivityOSM2.mapView.getController().setZoom(maxZoom);
                    mapInfoListOrderActivityOSM2.mapView.getZoomLevelDouble();
                }
            }else{
                double maxCurrentZoom = mapInfoListOrderActivityOSM2.mapView.getZoomLevelDouble();
                mapInfoListOrderActivityOSM2.mapView.getController().setZoom(maxCurrentZoom-1);
                mapInfoListOrderActivityOSM2.mapView.getController().setCenter(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
            }
            mapInfoListOrderActivityOSM2.mapView.postInvalidate();
        }
    }
    //BEGIN********************menu********************
    public void backOnClick(View view) {
        super.onBackPressed();
        finish();
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Reports every options item as handled without doing anything with it.
        return true;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(app.getLocalizedString(R.string.selecting_map));

        String[] mapNames = app.mapProvider.mapTypeNames;
        for (int i = 0; i < mapNames.length; i++) {
            // Item ids are indexes into mapTypeNames, which onContextItemSelected uses to look up
            // the chosen name.
            menu.add(Menu.NONE, i, Menu.NONE, mapNames[i]);
        }
    }//menu******************************************************************

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        int index  = item.getItemId();
        // The chosen name is saved as "mapType"; addMarkers reads the same setting for marker
        // colours, but markers already on the map keep their icons until addMarkers runs again.
        app.saveSetting("mapType", app.mapProvider.mapTypeNames[index]);
        mapView.setTileSource(app.mapProvider.getTileSource());
        mapView.postInvalidate();
       	return true;
    }
    //END********************menu********************

    public final void addMarkers(ArrayList<GeoPoint> geoPoints, ArrayList<String> pointNames, ArrayList<Boolean> isPredArray) {
        try{
            this.pointItems.clear();
            OverlayItem myLocationOverlayItem1;
            Drawable myCurrentLocationMarker1;
            float density = getResources().getDisplayMetrics().density;
            String mapType = app.getSetting("mapType").toUpperCase();

            for (int i = 0; i < geoPoints.size(); i++) {
                myLocationOverlayItem1 = new OverlayItem(pointNames.get(i), "", geoPoints.get(i));
                if(i==0) {//маркер первой точки
                    if (isPredArray.get(i)) {
                        myCurrentLocationMarker1 = getResources().getDrawable(R.drawable.pass_pre);
                    } else {
                        myCurrentLocationMarker1 = getResources().getDrawable(R.drawable.pass);
                    }
                }else {
                    if (mapType.toUpperCase().equals("GOOGLE-SAT")||mapType.toUpperCase().equals("GOOGLE-HYBRID")) {
                        myCurrentLocationMarker1 = getResources().getDrawable(R.drawable.marker_white);
                    } else {
                        myCurrentLocationMarker1 = getResources().getDrawable(R.drawable.marker_black);
                    }
                }

                // The first point keeps its passenger icon; only a later point that is also the
                // last one is switched to the flag.
                if(i==0) ;
                else if(i==geoPoints.size()-1) {//маркер последней точки если несколько точек
                    if (mapType.toUpperCase().equals("GOOGLE-SAT")||mapType.toUpperCase().equals("GOOGLE-HYBRID")) {
                        myCurrentLocationMarker1 = getResources().getDrawable(R.drawable.finish_flag_white);
                    } else {
                        myCurrentLocationMarker1 = getResources().getDrawable(R.drawable.finish_flag);
                    }
                }

                myLocationOverlayItem1.setMarker(myCurrentLocationMarker1);
                pointItems.add(myLocationOverlayItem1);
            }
            // pointOverlay is appended to the overlay list again here, after the index-0 insert in
            // onCreate.
            pointOverlay.addItems(pointItems);
            mapView.getOverlays().add(this.pointOverlay);
            mapView.invalidate();
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Builds one button per "label:payload" entry, with the uppercase label as text. The payload
     * sets the background and goes to ButtonClickListener, which handles the press.
     */
    public final void showButtons(String[] buttonTexts, int width, int height) {
        int allTaxiLenght = buttonTexts.length;
        buttons = new Button[allTaxiLenght];//всего кнопок
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        buttonLayout.removeAllViewsInLayout();

        String tur;
        int points = 8;

        for (int i = 0; i < allTaxiLenght; i++) {
            tur = buttonTexts[i];
            // An entry without a colon has no s[1], and the resulting
            // ArrayIndexOutOfBoundsException leaves showOrderInfo through its inner catch.
            String[] s = tur.split(":");
            String taxiName = s[0];
            final String pathFile = s[1];
            Button taxi = new Button(this);
            taxi.setText(taxiName.toUpperCase());
            app.orderDialogs.setButtonBackground(taxi, pathFile);
            // -1 is the ARGB int 0xFFFFFFFF, so the text is opaque white.
            taxi.setTextColor(-1);
            // 80 sp converted to pixels for the current display is used as the minimum button
            // height.
            int mPosition =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 80.0F, getResources().getDisplayMetrics());

                taxi.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                taxi.setMinHeight(mPosition);
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                
                if(("time_dialoga:60000").contains(pathFile.split("=")[0])){
                }

            int mPadding2 = points / 4;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mPadding2, getResources().getDisplayMetrics());

            float textSizeSP = 20;
            // Long labels shrink to 13 sp only when there is more than one button, e.g. a
            // 25-character label next to a second button.
            if(((allTaxiLenght > 1)&&taxiName.length()>20)) {
                textSizeSP = 13;
            }

            taxi.setTextSize(2, textSizeSP);
            taxi.setOnClickListener(new ButtonClickListener(this, pathFile, taxiName));
            buttons[i] = taxi;
            buttonLayout.addView(taxi);
            buttonLayout.invalidate();
        }
    }

    /**
     * Needs at least two entries: slider position 0 carries out the first (take) and position 2
     * the second (cancel), while position 1 is neutral. Thumb icons come from the three drawables
     * passed to ButtonSliderAdapter.
     */
    public final void showSlider(String[] buttonTexts) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int width = metrics.widthPixels;
            Resources res = getResources();

            final LinearLayout sliderLayout = (LinearLayout) findViewById(R.id.sliderLayout);
            final LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
            sliderLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);

            final PhasedSeekBar seekBar = (PhasedSeekBar) findViewById(R.id.psb_hor);
            int[] arrayOfInt = {R.drawable.btn_like_selector, R.drawable.btn_triangle_selector, R.drawable.btn_unlike_selector};
            ButtonSliderAdapter buttonSliderAdapter = new ButtonSliderAdapter(res, arrayOfInt);
            seekBar.setAdapter(buttonSliderAdapter);

            String tur = buttonTexts[0];
            String[] s = tur.split(":");
            String taxiName0 = s[0];
            final String pathFile0 = s[1];
            tur = buttonTexts[1];
            s = tur.split(":");
            String taxiName1 = s[0];
            final String pathFile1 = s[1];

            seekBar.setInteractionListener(new SeekBarInteractionListener() {
                // Gesture state kept per listener: moves counted since the last press, the press x
                // and the latest move x.
                public int tapCount = 0;
                public int startX=0;
                public int lastX=0;
                @Override
                public void onInteraction (int x, int buttonPosition, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        tapCount=0;
                        startX=x;
                    }else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                        tapCount+=1;
                        lastX=x;
                    }

                    int dXstart = Math.abs(lastX-startX);

                    // An action fires only with the thumb at an end, more than four move events
                    // and horizontal travel over a quarter of the screen width. On a 1080 px
                    // screen that means more than 270 px.
                    if (((buttonPosition==0)||(buttonPosition==2)) && (tapCount>4)&&(dXstart>width/4)) {
                        if (!actionDone) {
                            String btn = "";
                            String pathFile = "";
                            if (buttonPosition == 0) {
                                pathFile = pathFile0;
                                btn = taxiName0;

                                // Taking an order records the driver's start time, adjusted by
                                // resolveStartTime using the payload, and passes it to the main
                                // activity when that exists.
                                long timeStartDriver = System.currentTimeMillis();
                                timeStartDriver = app.orderDialogs.resolveStartTime(timeStartDriver,pathFile0);//получаем время старта возможно исходя из пред заказов
                                if(app.mainActivity != null) app.mainActivity.setStartTime(timeStartDriver);
                                app.saveSetting("timeStartDriver", String.valueOf(timeStartDriver));
                            } else if (buttonPosition == 2) {
                                pathFile = pathFile1;
                                btn = taxiName1;
                            }
                            String btnTag = app.getLocalizedString(R.string.pressed_button);
                            app.logEvent(btnTag, btn);//пишем стату
                            // With no connection an alert is shown and the method returns before
                            // actionDone is set, so a later swipe can try again.
                            if(!app.isConnected()){
                                String titleError = app.getLocalizedString(R.string.error);
                                String errorDesc = app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost);
                                app.showAlert(instance, titleError, errorDesc);
                                return;
                            }else {
                                try {
                                    // Cancel sends nothing to the server; take shows a progress
                                    // message and sends "02:" followed by the payload.
                                    if (buttonPosition == 2) {
                                    } else {
                                        String titleAwait = app.getLocalizedString(R.string.expect_a_response_from_the_server);
                                        app.showProgress(instance, titleAwait);//сообщения о ожидании
                                        app.sendCommand("02:" + pathFile);//формируем уведомление на сервер
                                    }
                                } catch (Exception e) {
                                    app.logException(e);//записываем ошибку
                                }
                            }

                            if (app.workerThread != null)
                                synchronized (app.workerThread) {
                                    app.workerThread.command = "";
                                    app.workerThread.interrupt();// обновляем
                                    app.workerThread.notify();
                                }
                            app.requestInProgress = false;

                            // Set only after a connected attempt, so a later gesture cannot send
                            // the command again.
                            actionDone=true;
                            if(finishWhenDone) finish();
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                        seekBar.setPosition(1);
                }
            });

        } catch (Exception e) {
            app.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        // Stops location updates and detaches the overlay so that the GPS provider does not keep
        // running after the activity is gone.
        super.onDestroy();

        if(locationOverlay != null) {
            locationOverlay.disableMyLocation();
            locationOverlay.disableFollowLocation();
            locationOverlay.onDetach(mapView);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onPause() {
        super.onPause();

      }

    @Override
    public final void onResume() {
        // The zoom is delayed by 100 ms and runs again on every resume, not only the first one.
        super.onResume();

        if(mapView != null) {
            if (pendingRunnable != null)
                mapView.postDelayed(pendingRunnable, 100);
        }

      }

   
}
