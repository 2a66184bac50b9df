/*
 * Shows an osmdroid map for a driver in one of two modes. In the normal mode it plots the pending
 * orders in app.orders as tappable markers. In info mode, entered when the launching intent
 * carries an "info_order_json" extra, it draws a single order's addresses, route and details with
 * take/cancel controls. State held on the application object links this screen to the rest of the
 * app: manualPoint, pointSetTime, orders, currentStatus and workerThread. A long press can place a
 * manual car position, which stops GPS following and, when a wait time is set, schedules an
 * OrderTimerTask. Overlay index 1 is swapped between route markers and order markers, so the
 * insertion order in onCreate matters.
 */
package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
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
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import phasedseekbar.PhasedSeekBar;

import unnamed.MapRouteHelper;
import unnamed.ActivityActionClickListener;
import unnamed.ItemActionListener;
import unnamed.CancelButtonListener;
import unnamed.TimeoutChoiceListener;
import unnamed.SeekBarInteractionListener;
import unnamed.OrderTimerTask;
import unnamed.ButtonSliderAdapter;

import telsanix.driver.OsmandApplication;

public class MapInfoListOrderActivityOSM extends Activity {

    /**
     * Static reference that onCreate sets to the most recently created instance; the slider
     * listener uses it as the context for alerts and progress dialogs.
     */
    public static MapInfoListOrderActivityOSM activeInstance;
    public OsmandApplication app;
    public String logTag = "MILOAOSM";
    public MapView mapView;
    /**
     * Localized status word; the order-marker tap handler looks for it in the lowercased current
     * status to decide whether order details may be requested.
     */
    public String readyKey;

    /**
     * Filled by showButtons, one Button per "label:command" entry, in the same order as the
     * entries.
     */
    public Button[] buttons;
    /**
     * Hidden in onCreate and by loadOrderMarkers, shown by showOrderInfo, and toggled by
     * expand/collapseDescription only while infoMode is true.
     */
    public RelativeLayout orderPanel;

    /**
     * Holds the manually placed car marker; it is removed from and re-added to the map's overlay
     * list whenever that point changes.
     */
    public ItemizedOverlayWithFocus<OverlayItem> pointOverlay;
    /**
     * Markers for the addresses of the displayed order; updateRouteMarkers puts it at overlay
     * index 1, where loadOrderMarkers puts its order overlay instead.
     */
    public ItemizedOverlayWithFocus<OverlayItem> routeOverlay;
    public ArrayList<OverlayItem> routeItems = new ArrayList<OverlayItem>();
    public ArrayList<OverlayItem> pointItems = new ArrayList<OverlayItem>();

    public ImageButton centerMapButton, mapModeButton, zoomOutButton, zoomInButton;

    /**
     * Set once a slider swipe completes an action; after that, further swipes on this instance do
     * nothing.
     */
    public boolean orderSent = false;

    /**
     * When true, back finishes this activity; otherwise back is passed to app.handleBack. It is
     * set true for info mode started from an intent or when no order info arrives, and false after
     * tapping an order marker.
     */
    public boolean finishOnBack = false;

    /**
     * The timer and its task exist only when onCreate restores a manual point with a positive wait
     * time; onDestroy cancels both.
     */
    public Timer refreshTimer;
    public OrderTimerTask orderTimerTask;

    /**
     * Route polyline returned by mapProvider.drawRoute for the order shown in info mode.
     */
    public Polyline routeLine;

    /**
     * GPS position overlay; it follows the device only while neither info mode nor a manual point
     * is active, and it is set to null in onDestroy.
     */
    public MyLocationNewOverlay locationOverlay;

    public Handler uiHandler = new Handler();

    /**
     * Font size in sp for the order text, parsed from a preference whose default is "20"; a
     * non-numeric stored value makes Integer.valueOf throw during onCreate.
     */
    public Integer textSizeSp;

    /**
     * Initial zoom, used both for setZoom and for the first centerMap call.
     */
    public double zoomLevel = 14;
    /**
     * Written by onPause and onResume; volatile so a write on the UI thread is visible to other
     * threads that read it.
     */
    public volatile boolean paused = false;

    /**
     * True while one order's details are shown; expand/collapseDescription do nothing otherwise,
     * and onResume then neither reloads order markers nor restarts GPS following.
     */
    public boolean infoMode = false;


    /**
     * Wraps the base context through the application's wrapContext before the Activity stores it,
     * so later resource lookups go through the wrapped context; the cast requires the application
     * to be an OsmandApplication.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
        super.attachBaseContext(app.wrapContext(newBase));
    }

    /**
     * Back either finishes the activity directly or lets the application decide, depending on
     * finishOnBack.
     */
    @Override
    public final void onBackPressed() {

        if (!finishOnBack) {
            app.handleBack();
        } else {
            finish();
        }
    }

    /**
     * Shows the description and order panel and swaps the arrow from "show" to "hide"; it is a
     * no-op outside info mode. It runs when a touch on the map ends and from the show arrow.
     */
    public final void expandDescription() {
        if (!infoMode) {
            return;
        }
        LinearLayout descriptionLayout = findViewById(R.id.info_order_description_layout);
        descriptionLayout.setVisibility(View.VISIBLE);
        orderPanel.setVisibility(View.VISIBLE);
        RelativeLayout arrowLayoutShow = this.findViewById(R.id.arrowLayoutShow);
        arrowLayoutShow.setVisibility(View.GONE);
        RelativeLayout arrowLayoutHide = this.findViewById(R.id.arrowLayoutHide);
        arrowLayoutHide.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of expandDescription: hides the panel and shows the "show" arrow. It runs when a
     * touch on the map begins, so the panel is out of the way while the map is dragged.
     */
    public final void collapseDescription() {
        if (!infoMode) {
            return;
        }
        LinearLayout descriptionLayout = findViewById(R.id.info_order_description_layout);
        descriptionLayout.setVisibility(View.GONE);
        orderPanel.setVisibility(View.GONE);
        RelativeLayout arrowLayoutShow = this.findViewById(R.id.arrowLayoutShow);
        arrowLayoutShow.setVisibility(View.VISIBLE);
        RelativeLayout arrowLayoutHide = this.findViewById(R.id.arrowLayoutHide);
        arrowLayoutHide.setVisibility(View.GONE);
    }


    /**
     * Both arrow handlers take a View, the signature View click handlers use, and only delegate to
     * expand/collapse.
     */
    public void arrowOnClickHide(View view) {
        collapseDescription();
    }

    public void arrowOnClickShow(View view) {
        expandDescription();
    }


    /**
     * Runs the default Activity back handling, which finishes the activity, and then
     * app.handleBack, whatever the value of finishOnBack.
     */
    public void backOnClick(View view) {
        super.onBackPressed();
        app.handleBack();
    }

    /**
     * Handles picks from the map-type menu built in onCreateContextMenu; it saves the choice,
     * reloads the tile source and always consumes the event.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item id is an index into mapTypeNames, as added in onCreateContextMenu.
        app.saveSetting("mapType", app.mapProvider.mapTypeNames[id]);
        mapView.setTileSource(app.mapProvider.getTileSource());
        mapView.postInvalidate();
        return true;
    }

    /**
     * Consumes every options-menu item without acting on it.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout is picked by orientation at creation time; both layouts must provide every
        // view id looked up below.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.car_map_activity_horizontal);
        } else {
            setContentView(R.layout.car_map_activity2);
        }

        // store the active instance of the activity.

        activeInstance = this;
        app = (OsmandApplication) this.getApplication();

        this.readyKey = app.getLocalizedString(R.string.key_gotov);

        // A VmPolicy built from an empty builder enables no checks and replaces any earlier VM
        // policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Context context = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference key comes from a string resource, and "20" is used when nothing is
        // stored.
        String sTextSize = prefs.getString(getString(R.string.pref_fontOrderDialog), "20");

        textSizeSp = Integer.valueOf(sTextSize);

        // A non-empty extra switches the screen into info mode further down.
        String info_order_json = getIntent().getStringExtra("info_order_json");

        // Single taps return false so other overlays still receive them; long presses may set a
        // manual car position and are always consumed.
        MapEventsReceiver mapEventsReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                String mapClickLat = String.valueOf(p.getLatitude());
                String mapClickLon = String.valueOf(p.getLongitude());
                app.writeLog("longPressHelper lat=" + mapClickLat + " lon=" + mapClickLon);
                try {
                    // Manual placement is allowed when the "allow_set_coord_manual" setting is 1
                    // or the application flag is set; otherwise the long press is consumed and
                    // nothing changes.
                    int paramValue1 = app.getIntSetting("allow_set_coord_manual");
                    if (paramValue1 == 1 || app.manualPointAllowed)
                    {// установить точку ручную

                        // The old marker and overlay are cleared first, because showPointMarker
                        // adds both back; this keeps a single car marker and a single listing of
                        // the overlay.
                        pointItems.clear();
                        mapView.getOverlays().remove(pointOverlay);
                        // The placement time is stored so that a later onCreate can work out how
                        // much of the chosen wait remains.
                        app.pointSetTime = System.currentTimeMillis();
                        app.manualPoint = p;
                        showPointMarker(p);
                        showWaitTimeDialog();
                    }
                } catch (Exception e) {
                    app.logException(e);
                }
                return true;
            }
        };

        org.osmdroid.config.Configuration.getInstance().setUserAgentValue("isqd.telsanix");

        // This overlay is added first, so it sits at index 0, beneath every overlay added later.
        MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(mapEventsReceiver);
        mapView = (MapView) this.findViewById(R.id.mapview);

        mapView.getOverlays().add(mapEventsOverlay);

        // Tiles come from the cache only; the map never downloads them.
        mapView.setUseDataConnection(false);

        // Zoom is handled by pinch gestures and the separate plus and minus buttons rather than
        // osmdroid's built-in controls.
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        mapView.setTilesScaledToDpi(true);
        
        // The header stays hidden unless info mode reveals it later in onCreate.
        LinearLayout header = this.findViewById(R.id.headerLayout);
        header.setVisibility(View.GONE);
        // The panel collapses on touch down and expands on touch up. Returning false lets the map
        // still pan and zoom with the same gesture.
        View.OnTouchListener touchLi = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch ( event.getAction() ){
                    case MotionEvent.ACTION_DOWN:
                        collapseDescription();
                        break;
                    case MotionEvent.ACTION_UP:
                        expandDescription();
                }
                return false;
            }
        };
        mapView.setOnTouchListener(touchLi);

        mapView.setTileSource(app.mapProvider.getTileSource());

        mapView.getController().setZoom(zoomLevel);

        // The map is centered on the last known location only if one exists; otherwise it keeps
        // osmdroid's default center.
        Location currentLocation = app.getLastLocation();
        if (currentLocation != null)
        {
            OsmandApplication.centerMap(currentLocation.getLatitude(), currentLocation.getLongitude(), true, 0, this.mapView, zoomLevel);
        }

        orderPanel = this.findViewById(R.id.relLayout2);
        orderPanel.setVisibility(View.GONE);

        centerMapButton = this.findViewById(R.id.ic_center_map);
        mapModeButton = this.findViewById(R.id.ic_menu_mapmode);
        zoomOutButton = this.findViewById(R.id.ic_minus);
        zoomInButton = this.findViewById(R.id.ic_plus);

        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.VISIBLE);
        centerMapButton.setVisibility(View.VISIBLE);
        mapModeButton.setVisibility(View.VISIBLE);

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.getController().zoomIn();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.getController().zoomOut();
            }
        });

        // Animates to the last known location; if there is none, the click only logs.
        centerMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "centerMap clicked ");
                Location currentLocation = app.getLastLocation();
                if (currentLocation != null) {
                    Log.i(logTag, "centerMap2 clicked ");
                    org.osmdroid.util.GeoPoint currentPosition = new org.osmdroid.util.GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
                    mapView.getController().animateTo(currentPosition);
                    mapView.postInvalidate();
                }
            }
        });

        // The context menu is registered on the map-mode button, and a plain click opens it
        // explicitly, so no long press is needed.
        mapModeButton.setOnCreateContextMenuListener(this);
        registerForContextMenu(mapModeButton);

        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "ic_menu_mapmode clicked ");
                v.showContextMenu();
            }
        });

        // Uses a GPS-backed provider; onResume and clearCurrentPoint enable it, while onPause and
        // showPointMarker disable it.
        this.locationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), mapView);
        // One bitmap serves as both the person and the direction icon; the cast requires the
        // drawable to be a BitmapDrawable.
        Bitmap icon = ((BitmapDrawable) mapView.getContext().getResources().getDrawable(org.osmdroid.bonuspack.R.drawable.twotone_navigation_black_48)).getBitmap();
        // the direction arrow is anchored at its center
        this.locationOverlay.setPersonIcon(icon);
        this.locationOverlay.setDirectionIcon(icon);
        this.locationOverlay.setDirectionAnchor(0.5f, 0.5f);
        // At this point it lands at index 1; the two inserts below push it to index 3.
        mapView.getOverlays().add(this.locationOverlay);

        // Tapping the car marker shows its title and then offers two actions that
        // ItemActionListener receives as codes 1 and 2. The dialog is built on app.mainActivity,
        // so that activity must exist.
        pointOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this.getApplicationContext(), pointItems,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        String address_way = item.getTitle();
                        if (!address_way.equals("")) {
                            Toast.makeText(getApplicationContext(), address_way, Toast.LENGTH_SHORT).show();
                        }

                        // The choice labels and the codes in firstMassive are matched by position.
                        String[] choiceItems = {"изменить время", "удалить"};
                        Integer[] firstMassive = {1, 2};

                        try {
                            app.getLocalizedString(R.string.cancel);
                            AlertDialog.Builder builder = new AlertDialog.Builder(app.mainActivity, R.style.MyAlertDialogTheme);
                            builder
                                    .setItems(choiceItems, new ItemActionListener(MapInfoListOrderActivityOSM.this, firstMassive))
                                    .setCancelable(true);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            app.logException(e);
                        }

                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        return false;
                    }
                });

        // Route markers only show their address title when tapped; long presses fall through.
        routeOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this.getApplicationContext(), routeItems,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        String address_way = item.getTitle();
                        if (!address_way.equals("")) {
                            Toast.makeText(getApplicationContext(), address_way, Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        return false;
                    }
                });
        // Inserting at index 1 places it above the events overlay and pushes the location overlay
        // to index 2.
        mapView.getOverlays().add(1, routeOverlay);

        // orderItems is declared lower in the class, but field initializers run before onCreate,
        // so the list already exists here.
        ItemizedOverlayWithFocus<OverlayItem> zakaziOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this.getApplicationContext(), orderItems,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        String address_way = item.getTitle();
                        if (!address_way.equals("")) {
                            Toast.makeText(getApplicationContext(), address_way, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        return false;
                    }
                });

        // Index 2 here; loadOrderMarkers later replaces index 1, not this overlay.
        mapView.getOverlays().add(2, zakaziOverlay);


        // Info mode shows the header, makes back finish the activity, and fills the panel from the
        // extra's JSON.
        if (info_order_json != null && !info_order_json.equals("")) {
            TextView mainTitle = (TextView) this.findViewById(R.id.headerTextView);
            mainTitle.setText(app.getLocalizedString(R.string.info_about_order));
            header = this.findViewById(R.id.headerLayout);
            header.setVisibility(View.VISIBLE);
            infoMode = true;
            finishOnBack = true;
            this.showOrderInfo(info_order_json);
        }

        // Added last, so the car marker draws above the other overlays.
        mapView.getOverlays().add(pointOverlay);

        // "timeYaTut" holds the chosen wait in seconds; clearCurrentPoint saves it as an empty
        // string.
        int paramValue1 = app.getIntSetting("timeYaTut");
        GeoPoint curPoint = app.manualPoint;
        // The manual point lives on the application object, so it survives recreation of this
        // activity and is shown again here.
        if (curPoint != null) {
            showPointMarker(curPoint);
            if (paramValue1 > 0) {
                long timeMillis = app.pointSetTime;
                long currentTimeMillis = System.currentTimeMillis();
                // Example: a 300-second wait set 120 seconds ago gives diffSeconds 120, so the
                // task is scheduled (300 − 120) × 1000 = 180000 ms from now.
                long diffMillis = currentTimeMillis - timeMillis;
                int diffSeconds = 0;
                try {
                    diffSeconds = Math.round(diffMillis / 1000);
                } catch (Exception e) {
                    app.logException(e);
                }
                long sleepPeriodMillis = (paramValue1 - diffSeconds) * 1000;
                // the chosen time may already be over; then the task runs at once
                if (sleepPeriodMillis < 0) {
                    sleepPeriodMillis = 0;
                }
                // Each creation makes a new Timer; onDestroy cancels it together with the task.
                refreshTimer = new Timer();
                orderTimerTask = new OrderTimerTask(this);
                refreshTimer.schedule(orderTimerTask, sleepPeriodMillis);
            }
        }
    }

    /**
     * GPS updates and following stop while the activity is not in the foreground.
     */
    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        locationOverlay.disableMyLocation();
        locationOverlay.disableFollowLocation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // GPS tracking resumes only for the normal map; a manual point or info mode keeps the map
        // where it is.
        if (!infoMode && app.manualPoint == null) {
            // включить обновление точки положения
            locationOverlay.enableMyLocation();
            locationOverlay.enableFollowLocation();
        }
        paused = false;
        try {
            // Outside info mode the order markers are rebuilt on each resume, so they reflect the
            // current contents of app.orders.
            if (!infoMode) {
                loadOrderMarkers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending timer and task, so OrderTimerTask does not fire after this activity is
     * destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.locationOverlay = null;
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        if (this.orderTimerTask != null) {
            this.orderTimerTask.cancel();
        }
    }

    /**
     * Builds the map-type menu for the map-mode button under a localized header.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        contextMenu.setHeaderTitle(app.getLocalizedString(R.string.selecting_map));
        String[] choiceItems = app.mapProvider.mapTypeNames;
        // Item id i matches mapTypeNames[i], and onContextItemSelected reads the id back as that
        // index.
        for (int i = 0; i < choiceItems.length; i++) {
            contextMenu.add(0, i, 0, choiceItems[i]);
        }
    }

    /**
     * Each entry must look like "label:command". Splitting on ':' keeps only the first two parts,
     * and an entry without ':' throws. For example, "Take:get;12;Main St;100" gives label "Take"
     * and command "get;12;Main St;100". Previous buttons are removed first.
     */
    public final void showButtons(final String[] BUTTONS, int displayWidth, int displayHeight) {

        buttons = new Button[BUTTONS.length];

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        linearLayout.removeAllViewsInLayout();

        int l = BUTTONS.length;

        for (int i = 0; i < BUTTONS.length; i++) {
            final String item = BUTTONS[i];
            String[] pair = item.split(":");
            String label = pair[0];
            String command = pair[1];

            final Button button = new Button(this);
            button.setText(label.toUpperCase());

            // The background depends on the command, as decided by app.orderDialogs.
            app.orderDialogs.setButtonBackground(button, command);
            button.setTextColor(Color.WHITE);

            final Resources acRes = getResources();
            int orientation = getResources().getConfiguration().orientation;
            // The minimum height is 80 sp in portrait and 40 sp in landscape. At a scaled density
            // of 2, 80 sp becomes 160 px.
            int numButtons = 80;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numButtons = 40;
            }

            final int minHeightButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, numButtons, acRes.getDisplayMetrics());

            // TableLayout.LayoutParams is a subclass of LinearLayout.LayoutParams; weight 1 makes
            // the buttons share the row equally.
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            button.setLayoutParams(params);
            button.setMinHeight(minHeightButton);

            boolean orderDialogButton = false;
            if ("time_dialoga:60000".contains(command.split("=")[0])) {
                orderDialogButton = true;
            }

            RelativeLayout.LayoutParams tableRow = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final Resources resource = getResources();
            final DisplayMetrics metrics = resource.getDisplayMetrics();
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, metrics);
            // long labels get a smaller font when there are several buttons
            float intSize1 = 20;
            // Example: with two buttons and a 25-character label the text drops to 13 sp; a single
            // button keeps 20 sp at any length.
            if (l > 1 && label.length() > 20) {
                intSize1 = 13;
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, intSize1);

            // Clicks go to ActivityActionClickListener together with this entry's command and
            // label.
            button.setOnClickListener(new ActivityActionClickListener(MapInfoListOrderActivityOSM.this, command, label));

            buttons[i] = button;
            linearLayout.addView(button);

            linearLayout.invalidate();
        }
    }

    /**
     * Choice labels map by position to wait times in seconds, with -1 for the last choice, "until
     * order". TimeoutChoiceListener receives that array, and cancelling goes to
     * CancelButtonListener.
     */
    public final void showWaitTimeDialog() {
        String[] choiceItems = new String[]{
                "1 мин", "3 мин", "5 мин", "10 мин", "15 мин", "30 мин", "до заказа"};
        Integer[] timeoutMassive = {60, 180, 300, 600, 900, 1800, -1};
        try {
            String cancel = app.getLocalizedString(R.string.cancel);
            CancelButtonListener cancelListener = new CancelButtonListener(this);
            TimeoutChoiceListener listener = new TimeoutChoiceListener(this, timeoutMassive);
            AlertDialog.Builder builder = new AlertDialog.Builder(app.mainActivity, R.style.MyAlertDialogTheme);
            builder.setTitle("Выберите сколько времени вы будете на этой локации".toUpperCase())
                    .setItems(choiceItems, listener)
                    .setNegativeButton(cancel, cancelListener)
                    .setCancelable(true);
            AlertDialog dialog1 = builder.create();
            dialog1.show();
            // An AlertDialog creates its buttons only once shown, so the negative button is
            // recoloured after show().
            dialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(app.getResources().getColor(R.color.telsanix_logo_color));
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Replaces the button row with a three-position PhasedSeekBar. Position 0 acts as the first
     * entry, position 2 as the second, and the middle is neutral. Fewer than two entries make the
     * array access throw, which is caught and logged.
     */
    public final void showSlider(String[] BUTTONS) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int displayWidth = displayMetrics.widthPixels;
            Resources acRes = getResources();
            LinearLayout sliderLayout = (LinearLayout) findViewById(R.id.sliderLayout);
            LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
            sliderLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            final PhasedSeekBar slider = (PhasedSeekBar) findViewById(R.id.psb_hor);
            int[] drawables = {R.drawable.btn_like_selector, R.drawable.btn_triangle_selector, R.drawable.btn_unlike_selector};
            slider.setAdapter(new ButtonSliderAdapter(acRes, drawables));
            String[] pair1 = BUTTONS[0].split(":");
            final String label1 = pair1[0];
            final String command1 = pair1[1];
            String[] pair2 = BUTTONS[1].split(":");
            final String label2 = pair2[0];
            final String command2 = pair2[1];
            slider.setInteractionListener(new SeekBarInteractionListener() {

                // Per-gesture state: touchCount counts move events since the last down event, x0
                // is the item at the down event and x1 the latest item during moves.
                private int touchCount = 0;
                private int x0 = 0;
                private int x1 = 0;

                @Override
                public final void onInteraction(int currentItem, int positionChecked, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        touchCount = 0;
                        x0 = currentItem;
                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        touchCount++;
                        x1 = currentItem;
                    }
                    // Example: with a 1080 px wide display the threshold is 270, so an action
                    // needs more than 4 moves, a change of more than 270 in currentItem, and an
                    // end at position 0 or 2.
                    int delta = Math.abs(x1 - x0);

                    // an action fires only after a long enough swipe to one of the ends
                    boolean bingo = (positionChecked == 0 || positionChecked == 2) && touchCount > 4 && delta > displayWidth / 4;
                    if (!bingo) {
                        // An incomplete swipe snaps back to the middle when the finger lifts.
                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            slider.setPosition(1);
                        }
                    } else if (!orderSent) {
                        String command = "";
                        String label = "";

                        // Before the connectivity check, the first action resolves a start time
                        // from the current clock and the command, then passes it to mainActivity
                        // and saves it as "timeStartDriver".
                        if (positionChecked == 0) {
                            label = label1;
                            command = command1;
                            long value = System.currentTimeMillis();
                            long v1 = app.orderDialogs.resolveStartTime(value, command);
                            if (app.mainActivity != null) {
                                app.mainActivity.setStartTime(v1);
                            }
                            app.saveSetting("timeStartDriver", String.valueOf(v1));
                        } else if (positionChecked == 2) {
                            label = label2;
                            command = command2;
                        }
                        String m = app.getLocalizedString(R.string.pressed_button);
                        app.logEvent(m, label);
                        // When offline, an alert is shown and the method returns before orderSent
                        // is set, so the user can swipe again.
                        if (!app.isConnected()) {
                            m = app.getLocalizedString(R.string.error);
                            String m1 = app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost);
                            app.showAlert(MapInfoListOrderActivityOSM.activeInstance, m, m1);
                            return;
                        }
                        try {
                            // Position 2 sends nothing; only position 0 shows progress and sends
                            // the command with the "02:" prefix.
                            if (positionChecked == 2) {
                            } else {
                                m = app.getLocalizedString(R.string.expect_a_response_from_the_server);
                                app.showProgress(activeInstance, m);
                                app.sendCommand("02:" + command);
                            }
                        } catch (Exception e2) {
                            app.logException(e2);
                        }

                        // сбрасывыать потоков
                        if (app.workerThread != null) {
                            // notify requires holding the thread object's monitor, so the command
                            // reset, interrupt and notify run inside this block.
                            synchronized (app.workerThread) {
                                app.workerThread.command = "";
                                app.workerThread.interrupt();
                                app.workerThread.notify();
                            }
                        }

                        // Clears the request flag and blocks repeat swipes; an activity opened
                        // with order info then finishes.
                        app.requestInProgress = false;
                        orderSent = true;
                        if (finishOnBack) {
                            finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * The three lists are parallel, but has_zakaz is read only at index 0. The first point gets a
     * passenger marker (pass_pre for a preorder), middle points get plain markers, and the last
     * point of two or more gets a finish flag. Example: three points on a non-satellite map give
     * pass, marker_black and finish_flag.
     */
    public final void updateRouteMarkers(ArrayList<GeoPoint> gps, ArrayList<String> addresses, ArrayList<Boolean> has_zakaz) {
        try {
            routeItems.clear();

            float scale = getResources().getDisplayMetrics().density;

            // A missing mapType setting makes toUpperCase throw; the catch below prints the
            // exception and leaves the markers unchanged.
            String mt = app.getSetting("mapType");
            String m2 = mt.toUpperCase();

            for (int i = 0; i < gps.size(); i++) {

                OverlayItem overlayItem = new OverlayItem(addresses.get(i), "", gps.get(i));
                // White marker variants are used only for the "GOOGLE-SAT" and "GOOGLE-HYBRID" map
                // types, both compared in upper case.
                overlayItem.setMarker(i == 0 ? (has_zakaz.get(i)) ? getResources().getDrawable(R.drawable.pass_pre) : getResources().getDrawable(R.drawable.pass) : (m2.toUpperCase().equals("GOOGLE-SAT") || m2.toUpperCase().equals("GOOGLE-HYBRID")) ? getResources().getDrawable(R.drawable.marker_white) : getResources().getDrawable(R.drawable.marker_black));
                if (i != 0 && i == gps.size() - 1) {
                    overlayItem.setMarker((m2.toUpperCase().equals("GOOGLE-SAT") || m2.toUpperCase().equals("GOOGLE-HYBRID")) ? getResources().getDrawable(R.drawable.finish_flag_white) : getResources().getDrawable(R.drawable.finish_flag));
                }

                routeItems.add(overlayItem);
            }

            routeOverlay.addItems(routeItems);
            // Index 1 is set back to the route overlay, replacing any order overlay that
            // loadOrderMarkers put there.
            mapView.getOverlays().set(1, routeOverlay);
            mapView.invalidate();

        } catch (Exception ef) {
            ef.printStackTrace();
        }
    }

    /**
     * Rebuilds the order markers from app.orders, placing each at its order's first address. The
     * order count on mainActivity is reset to 0 and updated after each added marker, so it ends
     * equal to the number of markers. A bad entry skips only that order; a missing mainActivity
     * aborts the whole rebuild in the outer catch.
     */
    public final void loadOrderMarkers() {
        try {
            // заполнение списка адресов
            GeoPoint point;

            orderItems.clear();

            // очистить существующие маркеры
            routeItems.clear();
            orderPanel.setVisibility(View.GONE);
            RelativeLayout arrowLayoutHide = this.findViewById(R.id.arrowLayoutHide);
            arrowLayoutHide.setVisibility(View.GONE);

            // очистить количество заказов
            app.mainActivity.updateOrderCounts(0);

            for (Map.Entry<String, JSONObject> entry : app.orders.entrySet()) {
                try {

                    JSONObject jsonObject = entry.getValue();

                    String command = jsonObject.getString("command");

                    String addresses = jsonObject.getString("addresses");

                    JSONArray addrArray = new JSONArray(addresses);

                    JSONObject obj = addrArray.getJSONObject(0);

                    String lat = obj.getString("coord_x");
                    String lon = obj.getString("coord_y");

                    String id_order = jsonObject.getString("id_order");
                    String firma = jsonObject.getString("firma");

                    // dt_pre_order is optional; when it is absent, preorder stays empty and the
                    // plain passenger marker is used.
                    String preorder = "";
                    try {
                        preorder = jsonObject.getString("dt_pre_order");
                    } catch (Exception ew) {

                    }
                    // Orders whose coord_y is "", "0" or "0.0" get no marker and do not change the
                    // count.
                    if (!lon.equals("") && !lon.equals("0") && !lon.equals("0.0")) {
                        double lon1 = Double.parseDouble(lon);
                        double lat1 = Double.parseDouble(lat);

                        // As in showOrderInfo, coord_y is passed as the GeoPoint latitude and
                        // coord_x as its longitude, whatever the local variable names suggest.
                        point = new GeoPoint(lon1, lat1);

                        Drawable pointMarker;
                        boolean hasZakaz = preorder != null && !preorder.equals("");

                        pointMarker = hasZakaz ? getResources().getDrawable(R.drawable.pass_pre) : getResources().getDrawable(R.drawable.pass);

                        // The title carries firma and the snippet carries id_order; the tap
                        // handler reads both back.
                        OverlayItem overlayItem = new OverlayItem(firma, id_order, point);
                        overlayItem.setMarker(pointMarker);
                        orderItems.add(overlayItem);

                        // получать количество заказов
                        app.mainActivity.updateOrderCounts(orderItems.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A tap requests the order's details when "show_square" is not 1 or the current status
            // is ready. It switches to info mode with finishOnBack false and sends
            // "get_info_order2:<id>:<firma>". In any other status it only shows an alert.
            ItemizedOverlayWithFocus<OverlayItem> orderOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this.getApplicationContext(), orderItems,
                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                            // дополнительная информация о заказе  получение
                            String label = item.getTitle();
                            String id_order = item.getSnippet();

                            boolean showSquare = app.getIntSetting("show_square") == 1;
                            if ((!showSquare || app.currentStatus.toLowerCase().contains(readyKey) || app.currentStatus.equals("ГОТОВ"))) {
                                infoMode = true;
                                finishOnBack = false;
                                String m = app.getLocalizedString(R.string.expect_a_response_from_the_server);
                                app.showProgress(MapInfoListOrderActivityOSM.this, m);
                                app.sendCommand("get_info_order2:" + id_order + ":" + label);
                            } else {
                                String m = app.getLocalizedString(R.string.attention);
                                String m1 = app.getLocalizedString(R.string.to_view_orders_you_have_placed_in_the_status_ready);
                                app.showAlert(app.mainActivity, m, m1);
                            }
                            return true;
                        }

                        @Override
                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                            return false;
                        }
                    });
            // The new order overlay takes index 1, where updateRouteMarkers keeps its route
            // markers.
            mapView.getOverlays().set(1, orderOverlay);

            mapView.invalidate();
        } catch (Exception ef) {
            ef.printStackTrace();
        }
    }

    /**
     * Order markers shared by the overlay created in onCreate and the ones rebuilt by
     * loadOrderMarkers; showOrderInfo clears it.
     */
    public ArrayList<OverlayItem> orderItems = new ArrayList<OverlayItem>();

    /**
     * Fills the info panel from one order's JSON and draws its markers and route, then offers
     * take/cancel as buttons or a slider. An input of "{}" or "" shows a toast and finishes
     * instead. Any parse error is printed and leaves the panel partly filled.
     */
    public final void showOrderInfo(String info_order_json) {
        try {
            app.hideProgress();
            if (!info_order_json.equals("{}") && !info_order_json.equals("")) {
                orderItems.clear();

                // очистить существующие маркеры
                routeItems.clear();
                orderPanel.setVisibility(View.VISIBLE);
                RelativeLayout arrowLayoutHide = this.findViewById(R.id.arrowLayoutHide);
                arrowLayoutHide.setVisibility(View.VISIBLE);
                TextView textView = findViewById(R.id.info_order_description);

                String text = "";
                textView.setText("");

                JSONObject jsonObject = new JSONObject(info_order_json);

                String order_id = OsmandApplication.getJsonString("order_id", jsonObject);
                String tariff = OsmandApplication.getJsonString("tariff", jsonObject);
                String order_length = OsmandApplication.getJsonString("order_length", jsonObject);
                String addresses = OsmandApplication.getJsonString("addresses", jsonObject);
                String options = OsmandApplication.getJsonString("options", jsonObject);
                String street = OsmandApplication.getJsonString("firma", jsonObject);
                String date_preorder = OsmandApplication.getJsonString("date_preorder", jsonObject);

                boolean has_zakaz;

                String timePreparationOfCar = "";

                // A date that fails to parse is logged and treated as no preorder, so has_zakaz
                // becomes false.
                if (date_preorder != null && !date_preorder.equals("")) {
                    try {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'+'ss");
                        Date date = dateFormat.parse(date_preorder);
                        timePreparationOfCar = new SimpleDateFormat("dd MMMM, HH:mm").format(date);
                    } catch (Exception ew) {
                        app.logException(ew);
                        timePreparationOfCar = "";
                    }
                } else {
                    timePreparationOfCar = "";
                }
                JSONArray addrArray = new JSONArray(addresses);

                ArrayList<GeoPoint> gps = new ArrayList<GeoPoint>();
                ArrayList<String> addrs = new ArrayList<String>();
                ArrayList<Boolean> hasZakazs = new ArrayList<Boolean>();

                // addresses are numbered with the circled digits starting at U+278A
                String telsanixLetter = Character.toString((char) 10122);

                String address = "";
                String addressWay = "";
                double lat = 0;
                double lon = 0;

                int addIncement = 10122;

                Polyline line = new Polyline();
                line.setGeodesic(true);

                Paint paint = line.getOutlinePaint();
                paint.setStrokeCap(Paint.Cap.ROUND);

                int color = app.getResources().getColor(R.color.osmbug_closed);
                line.getOutlinePaint().setColor(color);

                for (int i = 0; i < addrArray.length(); i++) {
                    double address1 = addrArray.getJSONObject(i).getDouble("coord_x");
                    double address2 = addrArray.getJSONObject(i).getDouble("coord_y");

                    // The last address with side 1 supplies the coordinates passed to getNotes; if
                    // no address has side 1, both stay 0.
                    if (addrArray.getJSONObject(i).getInt("side") == 1) {
                        lat = address2;
                        lon = address1;
                    }

                    // An address with either coordinate equal to 0 is left out of the text, the
                    // markers and the polyline points.
                    if (address1 != 0 && address2 != 0) {

                        addressWay = MapRouteHelper.formatAddress(addrArray.getJSONObject(i));

                        address = telsanixLetter + " " + addressWay;

                        if (i < 10) {
                            addIncement++;
                            telsanixLetter = Character.toString((char) (addIncement));
                        } else {
                            telsanixLetter = "(" + (i + 1) + ")";
                        }

                        // Order here is latitude = coord_y, longitude = coord_x, matching
                        // loadOrderMarkers.
                        gps.add(new GeoPoint(address2, address1));
                        addrs.add(address);
                    }
                }
                line.setPoints(gps);
                for (int i = 0; i < addrs.size(); i++) {
                    String addr = addrs.get(i).trim();
                    text += addr + "\n";
                }

                if (!timePreparationOfCar.equals("")) {
                    has_zakaz = true;
                    // A non-empty preorder time is shown first, on its own line after an
                    // alarm-clock symbol.
                    timePreparationOfCar = "\u23f0" + timePreparationOfCar + "\n";
                } else {
                    has_zakaz = false;
                }

                hasZakazs.add(has_zakaz);

                String optionDescription = "";
                // Options arrive as JSON-array text. Quotes and brackets are stripped and the rest
                // is split on commas, so ["A","B"] becomes "✅A\n✅B\n", and empty items are
                // dropped.
                if (!options.equals("")) {
                    options = options.replaceAll("\"", "");
                    options = options.replace("[", "");
                    options = options.replace("]", "");
                    String[] optionsMassive = options.split(",");

                    for (int i = 0; i < optionsMassive.length; i++) {
                        String item = optionsMassive[i].trim();
                        if (!item.equals("")) {
                            optionDescription += "\u2705" + item + "\n";
                        }

                    }
                }

                String notes = app.mapProvider.getNotes(lon, lat);
                optionDescription = new String(optionDescription + notes);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                textView.setVisibility(View.VISIBLE);
                textView.setText(timePreparationOfCar + text + optionDescription);
                textView.setMovementMethod(new ScrollingMovementMethod());

                TextView priceText = findViewById(R.id.price);
                // The price line appears only for a non-empty tariff; otherwise its view is
                // hidden.
                if (tariff != null &&
                        !tariff.equals("")) {
                    priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                    priceText.setText("\uD83D\uDCB0" + tariff);
                    priceText.setSelected(true);
                } else {
                    priceText.setVisibility(View.GONE);
                }

                TextView distanceText = findViewById(R.id.distance);
                distanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

                // A length starting with "0.0 " counts as unknown and hides the distance line.
                if (!order_length.startsWith("0.0 ")) {
                    String length_order = app.getLocalizedString(R.string.length_order);
                    distanceText.setVisibility(View.VISIBLE);
                    distanceText.setText("\uD83D\uDCCF" + length_order + " " + order_length);
                    distanceText.setSelected(true);
                } else {
                    distanceText.setText("");
                    distanceText.setVisibility(View.GONE);
                }


                updateRouteMarkers(gps, addrs, hasZakazs);

                String points = OsmandApplication.getJsonString("points", jsonObject);
                routeLine = app.mapProvider.drawRoute(points, mapView);

                String label_get = app.getLocalizedString(R.string.take_the_order);
                // The take button's command packs order_id, street and tariff separated by ';'.
                // showButtons splits on ':', so any ':' inside these values would shorten the
                // command.
                String id1 = label_get + ":get;" + order_id + ";" + street + ";" + tariff;

                String label_cancel = app.getLocalizedString(R.string.cancel);
                String id2 = label_cancel + ":ok";

                String[] BUTTONS = new String[]{id1, id2};

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int displayWidth = displayMetrics.widthPixels;
                int displayHeight = displayMetrics.heightPixels;

                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    String s = app.getLocalizedString(R.string.buttons);
                    String s1 = app.getLocalizedString(R.string.slider);
                    // The slider is used only when the "pref_beru" preference equals the localized
                    // "slider" string; any other value, including the default, gives plain
                    // buttons.
                    if (prefs.getString("pref_beru", s).equals(s1)) {
                        showSlider(BUTTONS);
                    } else {
                        showButtons(BUTTONS, displayWidth, displayHeight);
                    }
                } catch (Exception ep) {
                    ep.printStackTrace();
                }

                routeLine.getActualPoints().size();

            } else {
                infoMode = false;
                finishOnBack = true;
                Toast.makeText(getApplicationContext(), "С сервера не пришла информация о заказе", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes a manual placement: removes the car marker and its overlay, resets the point state on
     * the application, clears the saved wait time and resumes GPS following.
     */
    public final void clearCurrentPoint() {
        try {
            pointItems.clear();
            mapView.getOverlays().remove(pointOverlay);
            app.pointSetTime = 0;
            app.manualPoint = null;
            app.saveSetting("timeYaTut", "");
            locationOverlay.enableMyLocation();
            locationOverlay.enableFollowLocation();
            mapView.invalidate();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * GPS updates and following stop so the map does not move away from the manual point. The car
     * marker, titled app.carTitle, is added and pointOverlay is appended to the overlay list; the
     * long-press path removes the overlay beforehand.
     */
    public final void showPointMarker(GeoPoint geoPoint) {
        locationOverlay.disableMyLocation();
        locationOverlay.disableFollowLocation();

        Drawable pointMarker;
        pointMarker = getResources().getDrawable(R.drawable.car);

        OverlayItem overlayItem = new OverlayItem(app.carTitle, "", geoPoint);
        overlayItem.setMarker(pointMarker);
        pointItems.add(overlayItem);
        pointOverlay.addItems(pointItems);
        mapView.getOverlays().add(pointOverlay);
        mapView.invalidate();
    }
}
