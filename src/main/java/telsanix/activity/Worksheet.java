/*
 * Drives the driver's order screen: it shows server order text, one button per step of the current
 * order, a map with client, address, delivery and route overlays, and the shift, delivery and work
 * timers. Server text and the button list arrive through fields on the shared OsmandApplication
 * (textOnScreen, buttonsOnScreen, deliveryOrders, orderState). refreshStatusPanel replays those
 * fields into handleOrderMessage, createButtons and the map methods after every resume. Button
 * presses go back to the server through app.sendCommand, or into the local taximeter and downtime
 * logic in AdditionService when the connection is down. Timers run on java.util.Timer threads and
 * post every view change through handler, so the views are only touched on the main thread.
 */
package telsanix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.WordUtils;
import org.json.JSONObject;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.CustomZoomButtonsDisplay;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import isqd.telsanix.R;

import sidemenu.SidemenuSampleActivity;

import unnamed.BaseActivity;
import unnamed.ChatOrderTask;
import unnamed.DeliveryInfoBottomSheet;
import unnamed.DialNumberListener;
import unnamed.DowntimeTask;
import unnamed.LocationTracker;
import unnamed.MapSelectTask;
import unnamed.NoOpClickListener2;
import unnamed.OrderCountdownTask;
import unnamed.OrderDialogs;
import unnamed.OrientationSensor;
import unnamed.ServiceCallbacks;
import unnamed.StartCalculationThread;
import unnamed.TaxometerState;
import unnamed.UpdateManager;
import unnamed.UpdateSuccessListener;
import unnamed.WorksheetConfirmListener;

import telsanix.driver.AdditionService;
import telsanix.driver.OsmandApplication;

/**
 * Acts as the location listener for raw GPS and network fixes, as the date and time callback for
 * the pre-order picker, and as the update listener for the in-app update flow. One live instance
 * is published through app.worksheet and the static instance field in onCreate.
 */
public class Worksheet extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, LocationListener, ServiceCallbacks, UpdateManager.UpdateListener {
    public RelativeLayout taxometrLayout;
    public RelativeLayout messageLayout;
    public LinearLayout timeLayout;
    public AppCompatButton priceButton;
    public AppCompatButton phoneButton;
    public OsmandApplication app;
    /**
     * Set in onCreate and used as the host context for alerts, including from the static
     * runTaximeterAction and from runnables posted after the activity may have been replaced.
     */
    public static Worksheet instance;
    public DowntimeTask downtimeTask;
    public Dialog downtimeDialog;
    public DatePickerDialog datePicker;
    public TimePickerDialog timePicker;
    public SharedPreferences prefs;
    public TextView debugText;
    public TextView orderText;
    public TextView timeText;
    public TextView workingTimeText;
    public Timer downtimeTimer;
    /**
     * Height in pixels of each order button, 15% of the screen height; for a 1920-pixel-tall
     * display that is 288. createButtons recomputes it and also uses it as the bottom margin of
     * RelativeLayout1, so the order text sits above the button row.
     */
    public int buttonHeight;
    /**
     * Holds the buttons built from the last non-empty buttonsOnScreen value, one per ';' segment;
     * clearButtons removes them from the row and nulls the slots, but the array keeps its length.
     */
    public Button[] actionButtons;
    public ProgressDialog progressDialog;
    public Calendar calendar;
    public Timer shiftTimer;
    public Timer workingTimer;
    public OrderCountdownTask shiftTask;
    public TimerTask workingTask;
    public Timer driverTimer;
    public TimerTask driverTask;
    public int fotoCounter;
    /**
     * Marked volatile because location callbacks, route tasks and timer runnables read it, while
     * initMapView assigns it only once on the main thread.
     */
    public volatile MapView mapView;
    /**
     * Index in the map's overlay list of the delivery-order overlay; -1 means refreshOrderOverlays
     * has not added one yet. Later calls replace the overlay at this index instead of adding
     * another, so the index must stay valid while other overlays are added after it.
     */
    public int focusOverlayIndex = -1;
    /**
     * clientMarker is the single marker for the pickup (either the order address or the client's
     * own coordinates). addressMarker is added only when the client stands more than 100 away from
     * the address; clearMarkers nulls both so the next update rebuilds them.
     */
    public Marker clientMarker, addressMarker;
    /**
     * Reused list of delivery-order points; refreshOrderOverlays clears and refills it on every
     * call before wrapping it in a new overlay.
     */
    public ArrayList<OverlayItem> orderItems = new ArrayList<>();
    public OSRMRoadManager roadManager;
    /**
     * Polyline for turn-by-turn navigation from the current fix, removed by requestRoute and
     * refreshNavigation when navigation is off; routePolyline below is the stored route drawn by
     * refreshRouteOverlay.
     */
    public Polyline navPolyline;
    public GeoPoint startPoint;
    public Polyline routePolyline;
    public Worksheet updateActivity;
    public DeliveryInfoBottomSheet passengerSheet;
    public GpsMyLocationProvider iconProvider;
    public MyLocationNewOverlay locationOverlay;
    public OrientationSensor orientationSensor = null;
    /**
     * Deferred map fit created by updateClientMarker; onResume runs it once, 500 ms after
     * resuming, and then drops it.
     */
    public Runnable runnable;
    /**
     * Whether the map rotates with the travel bearing; mirrored to the "orient" setting and read
     * in onLocationChanged.
     */
    public boolean compassOn;
    public static final HashMap<Integer, Object> directionStringIds;
    public int pendingStep = 2;
    /**
     * True between onPause and onResume; showPassengerSheet and centerOnClient do nothing while it
     * is set, so no bottom sheet or camera move is started on a hidden screen.
     */
    public boolean paused = false;
    /**
     * True after the user collapses the controls with the arrow; while set, map touches no longer
     * hide and show the order panel.
     */
    public boolean mapDragged = false;
    public String statusText = "";
    public int routeStep = 0;
    static {
        // maneuver codes by OSRM instruction
        HashMap<String, Integer> maneuvers = new HashMap<>();
        maneuvers.put("new name", 2);
        maneuvers.put("turn-straight", 1);
        maneuvers.put("turn-slight right", 6);
        maneuvers.put("turn-right", 7);
        maneuvers.put("turn-sharp right", 8);
        maneuvers.put("turn-uturn", 12);
        maneuvers.put("turn-sharp left", 5);
        maneuvers.put("turn-left", 4);
        maneuvers.put("turn-slight left", 3);
        maneuvers.put("depart", 24);
        maneuvers.put("arrive", 24);
        maneuvers.put("roundabout-1", 27);
        maneuvers.put("roundabout-2", 28);
        maneuvers.put("roundabout-3", 29);
        maneuvers.put("roundabout-4", 30);
        maneuvers.put("roundabout-5", 31);
        maneuvers.put("roundabout-6", 32);
        maneuvers.put("roundabout-7", 33);
        maneuvers.put("roundabout-8", 34);
        maneuvers.put("merge-left", 20);
        maneuvers.put("merge-sharp left", 20);
        maneuvers.put("merge-slight left", 20);
        maneuvers.put("merge-right", 21);
        maneuvers.put("merge-sharp right", 21);
        maneuvers.put("merge-slight right", 21);
        maneuvers.put("merge-straight", 22);
        maneuvers.put("ramp-left", 17);
        maneuvers.put("ramp-sharp left", 17);
        maneuvers.put("ramp-slight left", 17);
        maneuvers.put("ramp-right", 18);
        maneuvers.put("ramp-sharp right", 18);
        maneuvers.put("ramp-slight right", 18);
        maneuvers.put("ramp-straight", 19);
        // Maps a maneuver code to the string resource shown for it; getDirectionText looks codes
        // up here. Codes 20, 21 and 22 have no entry, so getDirectionText returns null for them.
        directionStringIds = new HashMap<Integer, Object>();
        directionStringIds.put(1, R.string.osmbonuspack_directions_1);
        directionStringIds.put(2, R.string.osmbonuspack_directions_2);
        directionStringIds.put(3, R.string.osmbonuspack_directions_3);
        directionStringIds.put(4, R.string.osmbonuspack_directions_4);
        directionStringIds.put(5, R.string.osmbonuspack_directions_5);
        directionStringIds.put(6, R.string.osmbonuspack_directions_6);
        directionStringIds.put(7, R.string.osmbonuspack_directions_7);
        directionStringIds.put(8, R.string.osmbonuspack_directions_8);
        directionStringIds.put(12, R.string.osmbonuspack_directions_12);
        directionStringIds.put(17, R.string.osmbonuspack_directions_17);
        directionStringIds.put(18, R.string.osmbonuspack_directions_18);
        directionStringIds.put(19, R.string.osmbonuspack_directions_19);
        directionStringIds.put(24, R.string.osmbonuspack_directions_24);
        directionStringIds.put(27, R.string.osmbonuspack_directions_27);
        directionStringIds.put(28, R.string.osmbonuspack_directions_28);
        directionStringIds.put(29, R.string.osmbonuspack_directions_29);
        directionStringIds.put(30, R.string.osmbonuspack_directions_30);
        directionStringIds.put(31, R.string.osmbonuspack_directions_31);
        directionStringIds.put(32, R.string.osmbonuspack_directions_32);
        directionStringIds.put(33, R.string.osmbonuspack_directions_33);
        directionStringIds.put(34, R.string.osmbonuspack_directions_34);
    }
    /**
     * Last speech-recognition result, filled in onActivityResult for request code 3000 and copied
     * into the input dialog.
     */
    public String speechText = "";
    /**
     * Directory chosen by checkStorageSpace; openCamera creates the photo file in it, so
     * checkStorageSpace must run first.
     */
    public String storageDir = "";
    /**
     * Builds the camera file name from the local time with second resolution, so two calls within
     * the same second return the same name.
     */
    public static String makePhotoFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "foto" + timeStamp + ".jpg";
    }
    /**
     * Request code used both when launching the camera in openCamera and when matching its result
     * in onActivityResult.
     */
    public int photoRequestCode = 1888;
    /**
     * Set in onCreate when the display is wider than tall; updatePanelVisibility shows the
     * set-address panel next to the running taximeter only in this mode.
     */
    public boolean landscape = false;
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread; timer
     * tasks and the photo upload thread use it for every view change.
     */
    public Handler handler = new Handler();

    /**
     * Picks one of three noun forms from the last digits of count: noun[0] for 1, noun[1] for 2 to
     * 4, noun[2] otherwise. Numbers ending 11 to 19 stay in the teens and fall to noun[2].
     * Examples: 21 gives 21 % 100 = 21, above 19, so 21 % 10 = 1 and noun[0]; 11 gives noun[2];
     * 104 gives 4 and noun[1]; 112 gives 12 and noun[2]. A negative count leaves a negative
     * remainder and always gets noun[2].
     */
    public static String formatCountWithNoun(int count, String[] noun) {
        // Only the last two digits decide the form; above 19 only the last digit does.
        int countMod = count % 100;
        if (countMod > 19) countMod %= 10;
        switch (countMod) {
            case 1:
                return count + " " + noun[0];
            case 2:
            case 3:
            case 4:
                return count + " " + noun[1];
        }
        return count + " " + noun[2];
    }

    /**
     * Opens the bottom sheet for one delivery order, keyed by its id_order as stored in the
     * overlay item's snippet. Any sheet already open is dismissed and a fresh one is built, so
     * only one is ever shown. The key is saved in "snippet_delivery_dialog" so
     * refreshOrderOverlays can reopen the same sheet after the order list changes.
     */
    public final void showPassengerSheet(final String snipped) {
        try {
            // Showing a fragment dialog while paused is skipped entirely; the order is not
            // remembered for later.
            if (paused == true) return;
            if (passengerSheet == null) {
                passengerSheet = new DeliveryInfoBottomSheet();
            } else {
                passengerSheet.dismiss();
                passengerSheet = new DeliveryInfoBottomSheet();
            }
            // A snippet missing from deliveryOrders yields a null JSON object; whatever
            // getJsonString does with it, any exception ends here in the catch and no sheet is
            // shown.
            JSONObject jsonObject = app.deliveryOrders.get(snipped);
            String get_info_order = app.getJsonString("get_info_order", jsonObject).trim();
            String p_kuda_ehat = app.getJsonString("p_kuda_ehat", jsonObject);
            String id_order = app.getJsonString("id_order", jsonObject);
            String button = app.getJsonString("button", jsonObject);
            String firma = app.getJsonString("firma", jsonObject);
            // Only the first empty field among these four is reported in a toast, and the sheet is
            // still shown with the empty value.
            String field_not_filled = app.getLocalizedString(R.string.field_is_not_filled);
            if (get_info_order.equals("")) {
                app.orderDialogs.showToast(field_not_filled + ":get_info_order");
            } else if (p_kuda_ehat.equals("")) {
                app.orderDialogs.showToast(field_not_filled + ":p_kuda_ehat");
            } else if (id_order.equals("")) {
                app.orderDialogs.showToast(field_not_filled + ":id_order");
            } else if (button.equals("")) {
                app.orderDialogs.showToast(field_not_filled + ":button");
            }
            // formatText runs after the emptiness check, so the check sees the raw trimmed text.
            get_info_order = OsmandApplication.formatText(get_info_order).trim();
            Bundle arguments = new Bundle();
            arguments.putString("get_info_order", get_info_order);
            arguments.putString("p_kuda_ehat", p_kuda_ehat);
            arguments.putString("id_order", id_order);
            arguments.putString("button", button);
            arguments.putString("firma", firma);
            passengerSheet.setArguments(arguments);
            passengerSheet.show(getSupportFragmentManager(), "requestPassBottomDialogFragment");
            app.saveSetting("snippet_delivery_dialog", snipped);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Closes an open downtime period in AdditionService using the free-downtime allowance from
     * "prostoi_t_free" and reports the stop with the current coordinates. dialogShown is cleared
     * so the next downtime request builds a new dialog instead of reshowing an old one. The stop
     * is always written to the local log; it is sent to the server only while connected.
     */
    public final void endDowntime() {
        try {
            final int downtimeFree = app.getIntSetting("prostoi_t_free");
            app.additionService.endDowntime(downtimeFree, true);
            app.orderDialogs.dialogShown = false;
            String message = "01:prostoi_stop" + ";" + app.locationTracker.getFreshCoordinates();
            app.writeLog(message);
            if (app.isConnected()) {
                app.sendCommand(message);
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Settles an intermediate point ("tochka") the driver pressed earlier. createButtons stores
     * the screen text at press time in "tochka_text_na_ekrane" and sets "tochka_najata"; this
     * method acts once a later order message differs from that saved text, and clears the flag so
     * it acts only once per press.
     */
    public final void handleArrivalAtPoint(String buttonTemp) {
        try {
            // Route tariff with a known route price: instead of adding a surcharge, the current
            // route price, pickup price and zone ids are snapshotted into the tmp fields and the
            // "tax_data" file, and calcPriceTochka is set for the price calculation to pick up.
            if (app.getBooleanFrom("routeTarif", "tax_data") && app.priceRoute > 0) {
                String tochka_text_na_ekrane = app.getSetting("tochka_text_na_ekrane");
                if (app.getBooleanSetting("tochka_najata") && !buttonTemp.equals(tochka_text_na_ekrane)) {
                    String eventName = app.getLocalizedString(R.string.clicked_point);
                    app.pointPressed = true;
                    app.tmpPriceRoute = app.priceRoute;
                    app.tmpPricePodacha = app.getPricePodacha();
                    app.tmpIdCurZones = app.idCurZones;
                    app.tmpIdCurZonesAll = app.idCurZonesAll;
                    app.putFileValue("tmp_id_cur_zones", app.tmpIdCurZones, "tax_data");
                    app.putFileValue("tmp_id_cur_zones_all", app.tmpIdCurZonesAll.toString(), "tax_data");
                    app.putFileValue("tmp_price_podacha", String.valueOf(app.tmpPricePodacha), "tax_data");
                    app.putFileValue("tmp_price_route", String.valueOf(app.tmpPriceRoute), "tax_data");
                    app.saveSetting("calcPriceTochka", "true");
                    app.writeLog(eventName + " " + buttonTemp + " lat=" + app.getDouble("tochka_lat") + " lon=" + app.getDouble("tochka_lon"));
                    app.saveSetting("tochka_najata", "false");
                }
                // The route-tariff case always ends here, whether or not a point was pending, so
                // the surcharge branch below is skipped.
                return;
            }
            String tochka_text_na_ekrane = app.getSetting("tochka_text_na_ekrane");
            if (app.getBooleanSetting("tochka_najata") && !buttonTemp.equals(tochka_text_na_ekrane)) {
                app.saveSetting("tochka_najata", "false");
                // The surcharge nakrutkaZaTochku is added to pricePN only when AdditionService
                // says the driver is not far from the point; otherwise the refusal and the
                // distance limit are only logged.
                if (!app.additionService.isFarFromPoint()) {
                    String eventName = "прибавили " + app.nakrutkaZaTochku + " за промежуточный адрес при нажатии завершить точку";
                    app.writeLog(eventName);
                    // The price before the point is captured before pricePN grows, so
                    // price_do_tochka excludes this surcharge.
                    app.priceDoTochka = app.getCurrentPrice(true, true);
                    app.pricePN += app.nakrutkaZaTochku;
                    app.saveSetting("price_do_tochka", String.valueOf(app.priceDoTochka));
                    app.saveSetting("pricePN", String.valueOf(app.pricePN));
                    // The point's coordinates become the new downtime reference and the tariff
                    // zone is recomputed from the last fix, so later zone pricing starts from this
                    // point.
                    app.saveSetting("last_point_prostoi_lat", app.locationTracker.latText);
                    app.saveSetting("last_point_prostoi_lot", app.locationTracker.lonText);
                    String ID_TARIFA = app.getSetting("id_tarifa");
                    app.setZoneFromLocation(app.locationTracker.lastLocation, ID_TARIFA);
                } else {
                    Double distNoDopAdres = app.getDouble("dist_no_dop_adres");
                    String tochkaLon = app.getSetting("tochka_lon");
                    String tochkaLat = app.getSetting("tochka_lat");
                    String eventName = "не прибавили " + app.nakrutkaZaTochku + " за промежуточный адрес потому что более " + distNoDopAdres + "м от адреса tochka_lon=" + tochkaLon + " tochka_lat=" + tochkaLat;
                    app.writeLog(eventName);
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Renders a server order message into the order panel. Parts are separated by '&': the first
     * replaces the order text, middle parts are appended with a newline, and the last part is
     * treated as the client's phone when it contains one. For "Order 5&Street 1&Call +7000" the
     * text becomes "Order 5\n", then "Street 1\n" is appended, and "Call +7000" goes to the phone
     * button. handleArrivalAtPoint runs first, because a new message is what settles a pending
     * intermediate point.
     */
    public final synchronized void handleOrderMessage(String message) {
        try {
            handleArrivalAtPoint(message);
            if (!message.trim().equals("")) {
                SidemenuSampleActivity mainActivity = app.mainActivity;
                if (mainActivity != null) {
                    // Any non-blank message brings the GPRS tab of the main activity to the front.
                    mainActivity.tabHost.setCurrentTabByTag("GPRS");
                }
            }
            final String[] parts = message.split("&");
            // The phone panel is hidden up front and shown again only when the last part yields a
            // phone.
            messageLayout.setVisibility(View.GONE);
            if (parts.length > 1) {
                for (int i = 0; i < parts.length; i++) {
                    if (i == 0) {
                        setOrderText(parts[i] + "\n");
                        continue;
                    }
                    if (i == parts.length - 1) {
                        final String phoneNumber = app.extractPhone(parts[i]);
                        if (parts[i].contains(phoneNumber)) {
                            ImageButton ordersound2 = (ImageButton) findViewById(R.id.ordersound2);
                            String soundUrl = app.getSetting("sound_url");
                            // The order-sound button appears only when a sound URL is stored; the
                            // literal "null" string counts as missing.
                            if (soundUrl != null && !soundUrl.equals("null") && !soundUrl.equals("")) {
                                ordersound2.setVisibility(View.VISIBLE);
                            } else {
                                ordersound2.setVisibility(View.GONE);
                            }
                            messageLayout.setVisibility(View.VISIBLE);
                            // What is left after removing the number decides the button mode: when
                            // it still contains a "show" word (Russian, English or the localized
                            // one), the number is hidden and a press asks the server for it with
                            // "05:tel_klienta".
                            String res = parts[i].replace(phoneNumber, "");
                            String go = "показать";
                            if (!res.contains("показать")) {
                                go = "show";
                                if (!res.contains("show")) {
                                    go = app.getLocalizedString(R.string.key_show);
                                }
                            }
                            if (res.contains(go)) {
                                phoneButton.setText(res);
                                app.clientPhone = res;
                                phoneButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        app.orderDialogs.sendWaitMessage();
                                        app.sendCommand("05:tel_klienta");
                                    }
                                });
                            } else {
                                // Otherwise the button shows only the first five characters
                                // followed by dots, and a press either asks the server to dial
                                // ("05:dial_client") or, when offline or when
                                // "srazu_zvonim_klientu_bez_dialoga" is 1, dials clientPhone
                                // directly if the CALL_PHONE permission is granted.
                                String sub_res = res.substring(0, 5) + "......";
                                phoneButton.setText(sub_res);
                                app.clientPhone = res;
                                phoneButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (app.isConnected() && app.getIntSetting("srazu_zvonim_klientu_bez_dialoga") != 1) {
                                            app.orderDialogs.sendWaitMessage();
                                            app.sendCommand("05:dial_client");
                                        } else {
                                            if (app.hasPermission(app.mainActivity, Manifest.permission.CALL_PHONE))
                                                app.orderDialogs.dialPhone(app.clientPhone);
                                        }
                                    }
                                });
                            }
                            continue;
                        }
                        // A last part without a phone is appended without a trailing newline.
                        if (parts[i].length() > 0) {
                            appendLog(parts[i]);
                        }
                    } else {
                        if (parts[i].length() > 0) {
                            appendLog(parts[i] + "\n");
                        }
                    }
                }
            } else {
                // A message without '&' replaces the order text as a whole and leaves the phone
                // panel hidden.
                setOrderText(message);
            }
            // When the message mentions the taximeter and asking for a second point is enabled,
            // "sprashivat_pro_vstrechn" is set to "1" only if it is still empty, so an existing
            // value is never overwritten.
            if (message.contains(app.getLocalizedString(R.string.key_on_taximetr)) && app.getIntSetting("sprashivat_vtoruyou_tochku") == 1) {
                if (app.getSetting("sprashivat_pro_vstrechn").equals("")) app.saveSetting("sprashivat_pro_vstrechn", "1");
            }

        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Prepares the photo at app.photoUri for upload: it is scaled so its longer side is at most
     * 1024 pixels, encoded to PNG, and stored as base64 in app.photoBase64, with a quarter-size
     * copy in app.photoMiniBase64. For 4000x3000 the factor is 4000 / 1024 = 3.90625, giving
     * 1024x768 and a 256x192 thumbnail. A square image has no longer side, so it keeps its full
     * size. sendPhotoToServer reads both strings afterwards.
     */
    public final void compressPhotoForUpload() {
        Uri photo = app.photoUri;
        try {
            Bitmap bm = loadBitmapFromPath(photo.getPath());
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleFactor = 1;
            if (width > height && width > 1024) {
                scaleFactor = (float) (width / 1024.0);
            } else if (height > width && height > 1024) {
                scaleFactor = (float) (height / 1024.0);
            }
            width = (int) (width / scaleFactor);
            height = (int) (height / scaleFactor);
            Bitmap resizedbitmap = Bitmap.createScaledBitmap(bm, width, height, false);
            ByteArrayOutputStream streamLoad = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 has no effect on the result.
            resizedbitmap.compress(Bitmap.CompressFormat.PNG, 0, streamLoad);
            byte[] byteArrayLoad = streamLoad.toByteArray();
            bm = Bitmap.createScaledBitmap(resizedbitmap, width / 4, height / 4, false);
            ByteArrayOutputStream streamLoad22 = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 0, streamLoad22);
            byte[] byteArrayLoad22 = streamLoad22.toByteArray();
            app.photoBase64 = Base64.encodeToString(byteArrayLoad, Base64.DEFAULT);
            app.photoMiniBase64 = Base64.encodeToString(byteArrayLoad22, Base64.DEFAULT);
        } catch (Exception e) {
            Toast.makeText(this, app.getLocalizedString(R.string.error_loading) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("Camera", e.toString());
        }
    }

    /**
     * Reads the whole file into memory and decodes it at full resolution. Mode "rws" opens the
     * file for writing as well, so a missing path is created empty rather than reported as
     * missing, and a read-only file fails to open. The file length is cast to int, so the buffer
     * size is taken from the low 32 bits of the length.
     */
    public static Bitmap loadBitmapFromPath(String path) throws IOException {
        File file = new File(path);
        FileChannel ch = new RandomAccessFile(file, "rws").getChannel();
        int p = (int) ch.size();
        byte[] b = new byte[p];
        ByteBuffer buf = ByteBuffer.allocate(p);
        byte[] bytes = buf.array();
        buf.arrayOffset();
        System.currentTimeMillis();
        ch.position(0);
        // One read call fills the buffer; the decode below uses buf's backing array, which holds
        // the same bytes as the copy in b.
        ch.read(buf);
        buf.flip();
        buf.get(b);
        long startTime = System.currentTimeMillis();
        BitmapFactory.Options op2 = new BitmapFactory.Options();
        op2.inDither = false;
        op2.inPurgeable = true;
        op2.inInputShareable = true;
        op2.inTempStorage = new byte[32 * 1024];
        op2.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, op2);
        long endTime = System.currentTimeMillis();
        // The decode time goes to standard output, not to the app log.
        System.out.println("Time taken to load: " + (endTime - startTime) + "ms");
        return bitmap;
    }

    /**
     * Sets up the osmdroid map once after setContentView. The user agent identifies tile requests,
     * and with the data connection disabled tiles are not fetched over the network. The zoom
     * buttons end up always visible at the left centre, since the later visibility call wins. The
     * map is first centred on the last known location and then on the order address.
     */
    public final void initMapView() {
        try {
            Configuration.getInstance().setUserAgentValue("example.taxiclient");
            mapView = (MapView) findViewById(R.id.mapview);
            mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
            mapView.setMultiTouchControls(true);
            mapView.setTilesScaledToDpi(true);
            mapView.setUseDataConnection(false);
            OnlineTileSourceBase tileSource = app.mapProvider.getTileSource();
            mapView.setTileSource(tileSource);
            tileSource.getBaseUrl();
            mapView.getController().setZoom(15.0);
            mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
            mapView.getZoomController().getDisplay().setPositions(false, CustomZoomButtonsDisplay.HorizontalPosition.LEFT, CustomZoomButtonsDisplay.VerticalPosition.CENTER);
            // Unless the controls were collapsed on purpose, touching the map hides the order
            // panel and lifting the finger restores it. Returning false leaves the event to the
            // map so panning and zooming still work.
            mapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mapDragged == false)
                                hideControls();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mapDragged == false)
                                showControls();
                            break;
                    }
                    return false;
                }
            });
            Location lastKnownLocation = app.getLastLocation();
            if (lastKnownLocation != null) {
                mapView.getController().setCenter(new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
            }
            // centerOnClient returns at once while addressLat is 0, so without an order only the
            // last-location centre applies.
            centerOnClient(app.addressLat, app.addressLon);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Creates the pickup markers once per order. It returns at once while clientMarker exists, so
     * clearMarkers must run before it to rebuild them. The marker starts at the order address;
     * when a client position is stored and the order is not in state 4, it is replaced by a
     * "Client" marker at that position, with a separate address marker if the two are more than
     * 100 apart. The location overlay is created or re-enabled here so the driver's own position
     * shows next to the markers.
     */
    public final synchronized void updateClientMarkers() {
        try {
            if (mapView == null) return;
            if (clientMarker != null) return;
            if (locationOverlay == null || locationOverlay.getMyLocationProvider() == null) {
                if (locationOverlay == null) initOverlay(mapView);
            } else {
                locationOverlay.enableMyLocation();
                locationOverlay.enableFollowLocation();
            }
            // client_coord is stored as "(lon,lat)"; for "(37.6,55.7)" the parsing below yields
            // lat 55.7 and lon 37.6.
            String client_coord = app.getSetting("client_coord");
            if (app.addressLat != 0) {
                GeoPoint clientTo = new GeoPoint(app.addressLat, app.addressLon);
                if (mapView != null && mapView.getRepository() != null) {
                    if (clientMarker == null) {
                        clientMarker = new Marker(mapView);
                        clientMarker.setIcon(getResources().getDrawable(R.mipmap.marker_red3));
                        clientMarker.setPosition(clientTo);
                        clientMarker.setTitle("Address");
                    } else {
                        clientMarker.setPosition(clientTo);
                    }
                }
            }
            // In state 4 the stored client position is ignored and only the address marker is
            // kept.
            if (app.orderState != 4 && !client_coord.equals("") && !client_coord.equals("null") && client_coord.contains(",")) {
                client_coord = client_coord.replace("(", "");
                client_coord = client_coord.replace(")", "");
                String coord[] = client_coord.split(",");
                Arrays.toString(coord);
                double lat = Double.parseDouble(coord[1]);
                double lon = Double.parseDouble(coord[0]);
                // A zero latitude or longitude counts as missing and leaves the address marker in
                // place.
                if (lat != 0 && lon != 0) {
                    GeoPoint clientTo = new GeoPoint(lat, lon);
                    clientMarker = new Marker(mapView);
                    clientMarker.setIcon(getResources().getDrawable(R.mipmap.pass2));
                    clientMarker.setTitle("Client");
                    clientMarker.setPosition(clientTo);
                }
                if (app.addressLat != 0) {
                    double dist = app.distance(app.addressLat, lat, app.addressLon, lon);
                    if (dist > 100) {
                        GeoPoint clientTo = new GeoPoint(app.addressLat, app.addressLon);
                        if (mapView != null && mapView.getRepository() != null) {
                            addressMarker = new Marker(mapView);
                            addressMarker.setIcon(getResources().getDrawable(R.mipmap.marker_red3));
                            addressMarker.setPosition(clientTo);
                            addressMarker.setTitle("Address");
                        }
                        // The bottom-centre anchor puts the tip of the pin on the point.
                        addressMarker.setAnchor(0.5f, 1.0f);
                        mapView.getOverlays().add(addressMarker);
                    }
                }
            }
            // The marker is added to the overlays only here, after all replacements, then the map
            // is zoomed to show it and the optional address marker.
            if (clientMarker != null) {
                clientMarker.setAnchor(0.5f, 1.0f);
                mapView.getOverlays().add(clientMarker);
                fitMapToMarkers();
                mapView.postInvalidate();
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Restarts the whole process through ProcessPhoenix: the app's launcher intent, flagged to
     * start a new task and clear the old one, is handed to the ProcessPhoenix activity together
     * with the current pid. Throws IllegalStateException when the package has no launcher
     * activity, before anything is started.
     */
    public final void restartApplication() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            throw new IllegalStateException(
                    "Unable to determine default activity for " + packageName + ". "
                            + "Does an activity specify the DEFAULT category in its intent filter?");
        }

        Intent[] intents = {launchIntent};
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent restartIntent = new Intent(context, ProcessPhoenix.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.putParcelableArrayListExtra(
                "phoenix_restart_intents", new ArrayList<>(Arrays.asList(intents)));
        restartIntent.putExtra("phoenix_main_process_pid", android.os.Process.myPid());
        context.startActivity(restartIntent);
    }

    /**
     * Calls the dispatcher from an order button caption. A caption with several comma-separated
     * numbers opens a list to pick one, and DialNumberListener dials the choice. A single number
     * is cleaned and dialled directly, but only when the CALL_PHONE permission is granted, and the
     * server is told with "05:ring_to_disp" when connected.
     */
    public final void callDispatcher(final Activity ctx, final String btn) {
        String call_manager = app.getLocalizedString(R.string.call_manager);
        if (btn.contains(",")) {
            String display_of_cells = btn.replace(call_manager, "").trim();
            String dislpayCell[] = display_of_cells.split(",");
            final OsmandApplication application = this.app;
            try {
                String key_cancel = application.getLocalizedString(R.string.cancel);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialogTheme);
                builder.setTitle(call_manager);
                builder.setNegativeButton(key_cancel, new CancelDialogListener());
                builder.setCancelable(true);
                builder.setItems(dislpayCell, new DialNumberListener(application, dislpayCell, ctx));
                // Other app dialogs are dismissed first, and the new one is kept in app.callDialog
                // so later dismissDialogs calls can close it.
                application.dismissDialogs();
                application.callDialog = builder.create();
                application.callDialog.show();
            } catch (Exception e) {
                application.logException(e);
            }
        } else {
            if (app.hasPermission(ctx, Manifest.permission.CALL_PHONE)) {
                if (app.isConnected()) {
                    app.sendCommand("05:ring_to_disp");
                }
                // Spaces, brackets and dashes are removed and then the last "+digits" run is kept:
                // "<caption> +7 (900) 123-45-67" becomes "+79001234567". Without any '+' number
                // the cleaned text is dialled as it is.
                String phone = btn.replace(call_manager, "").trim();
                phone = phone.replace(" ", "");
                phone = phone.replace("(", "");
                phone = phone.replace(")", "");
                phone = phone.replace("-", "");
                Pattern p = Pattern.compile("\\+[0-9]+");
                Matcher m = p.matcher(phone);
                while (m.find()) {
                    phone = m.group();
                }
                app.orderDialogs.dialPhone(phone);
            }
        }
    }

    /**
     * Back first closes the sliding side menu when it is open; only otherwise is the press passed
     * to app.handleBack, and the activity's default back handling never runs.
     */
    @Override
    public final void onBackPressed() {
        try {
            if (app.mainActivity.slidingMenu.isMenuShowing()) {
                app.mainActivity.closeMenu();
            } else {
                app.handleBack();
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Handles the order menu built in onCreateContextMenu; the item ids checked here are the ids
     * given to addMenuItem there, so both must change together. Any exception is logged, and false
     * is always returned so the platform keeps its normal processing.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == 1) {
                // Address editing gets the driver role and the current order id as extras.
                Intent intent = new Intent(this, AdressActivity.class);
                intent.putExtra("hu", "driver");
                intent.putExtra("idorder", app.currentOrderId); // a cancel names the order
                startActivity(intent);
            } else if (item.getItemId() == 2) {
                app.listenOrder();
            } else if (item.getItemId() == 3) {
                showDatePicker();
            } else if (item.getItemId() == 4) {
                String key_download_messages = app.getLocalizedString(R.string.download_the_list_of_messages);
                app.showProgress(app.mainActivity, key_download_messages);
                // The progress dialog shown here is closed by whatever handles the loaded message
                // list, not by this method.
                new ChatOrderTask(app);
            } else if (item.getItemId() == 5) {
                // Item 5 toggles the taximeter between running and paused. It resumes only when
                // stopped (state 0) with order buttons on screen; otherwise it pauses, and with no
                // buttons it does nothing. lastTimeMs restarts from now on resume, and the menu
                // title flips to the action the next press will perform.
                if (app.additionService.taxometrState == 0 && !app.buttonsOnScreen.equals("")) {
                    app.additionService.lastTimeMs = System.currentTimeMillis();
                    AdditionService additionService = app.additionService;
                    additionService.taxometrState = 1;
                    TaxometerState orderCalculator = additionService.orderCalculator;
                    if (orderCalculator != null) {
                        orderCalculator.startCalcPrice = 1;
                    }
                    item.setTitle(WordUtils.capitalize(app.getLocalizedString(R.string.pause_str), new char[0]));
                    app.taxometrPausa = false;
                    app.saveSetting("taxometr_pausa", "false");
                } else {
                    if (app.buttonsOnScreen.equals("")) return false;
                    item.setTitle(app.getLocalizedString(R.string.next));
                    app.taxometrPausa = true;
                    AdditionService additionService = app.additionService;
                    additionService.taxometrState = 0;
                    TaxometerState orderCalculator = additionService.orderCalculator;
                    if (orderCalculator != null) {
                        orderCalculator.startCalcPrice = 0;
                    }
                    app.saveSetting("taxometr_pausa", "true");
                }
                // The new state is saved in both paths so it survives a restart.
                app.additionService.saveTaxometr();
            } else if (item.getItemId() == 6) {
                String id_order_tek = app.getSetting("id_order_tek");
                app.sendCommand("get_info_order:" + id_order_tek);
            } else if (item.getItemId() == 7) {
                app.getLocalizedString(R.string.attention);
                final String mark = app.getLocalizedString(R.string.are_you_sure);
                app.orderDialogs.showConfirm(mark);
            } else if (item.getItemId() == 8) {
                app.openWhatsApp(app.clientPhone, true);
            } else if (item.getItemId() == 9) {
                // Switches between day and night tiles; an empty setting counts as day, so the
                // first press turns on night mode. applyMapTiles then swaps the location icon to
                // match.
                String map_view_mode = app.getSetting("map_view_mode");
                if (map_view_mode.equals("") || map_view_mode.equals("day_map")) {
                    applyNightMap();
                    app.saveSetting("map_view_mode", "night_map");
                    applyMapTiles(mapView);
                } else {
                    clearMapTint();
                    app.saveSetting("map_view_mode", "day_map");
                    applyMapTiles(mapView);
                }
                mapView.postInvalidate();
            } else if (item.getItemId() == 10) {
                String map_view_visible = app.getSetting("map_view_visible");
                app.getLocalizedString(R.string.hide_map);
                app.getLocalizedString(R.string.view_map);
                RelativeLayout arrowLayout1 = (RelativeLayout) findViewById(R.id.arrowLayout1);
                RelativeLayout LayoutTextView2 = (RelativeLayout) findViewById(R.id.LayoutTextView2);
                // An empty setting counts as visible, so the first press hides the map along with
                // the arrow and compass button.
                if (map_view_visible.equals("") || map_view_visible.equals("visible")) {
                    mapView.setVisibility(View.INVISIBLE);
                    arrowLayout1.setVisibility(View.INVISIBLE);
                    app.saveSetting("map_view_visible", "hide");
                    mapView.postInvalidate();
                    ImageView ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
                    ic_menu_orient.setVisibility(View.INVISIBLE);
                    return false;
                }
                app.saveSetting("map_view_visible", "visible");
                mapView.setVisibility(View.VISIBLE);
                arrowLayout1.setVisibility(View.VISIBLE);
                ImageView ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
                ic_menu_orient.setVisibility(View.VISIBLE);
                mapView.postInvalidate();
            } else if (item.getItemId() == 11) {
                if (app.isConnected()) {
                    app.sendCommand("klient_v_mashine_srazu");
                    String taxometr_calc = app.getLocalizedString(R.string.pressed_button);
                    app.logEvent(taxometr_calc, "klient_v_mashine_srazu");
                } else {
                    String mistake = app.getLocalizedString(R.string.error);
                    String message = app.getLocalizedString(R.string.first_establish_a_connection_with_the_server);
                    app.showAlert(this, mistake, message);
                }
            }
            else if (item.getItemId() == 12) {
                selectMapMode();
            }
            else if (item.getItemId() == 13) {
                // Flips turn-by-turn navigation and redraws or removes the navigation line at
                // once.
                boolean bool = app.getBooleanSetting("map_view_navigate");
                app.saveSetting("map_view_navigate", String.valueOf(!bool));
                refreshNavigation();
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return false;
    }

    /**
     * Redraws or removes the navigation line. In order states 1 and 3 an existing line is removed
     * and nothing is drawn; without a line, or in other states, a route is requested from the last
     * tracked fix. requestRoute itself removes the line when navigation is off or there is no
     * address.
     */
    public final void refreshNavigation() {
        if (mapView != null) {
            if (app.orderState == 3 || app.orderState == 1) {
                if (navPolyline != null) {
                    if (navPolyline != null) {
                        mapView.getOverlays().remove(navPolyline);
                        mapView.postInvalidate();
                    }
                    return;
                }
            }
            if (app.locationTracker.lastLocation != null) {
                GeoPoint startPoint2 = new GeoPoint(app.locationTracker.lastLocation.getLatitude(), app.locationTracker.lastLocation.getLongitude());
                Log.e("addRoute", "1 startPoint:" + startPoint2);
                requestRoute(startPoint2, app.locationTracker.lastLocation);
            }
        }

    }

    /**
     * Receives raw fixes registered in onCreate. Network fixes that NetworkLocationIgnorer marks
     * as redundant next to GPS are dropped, and fixes arriving less than 2000 ms after the last
     * accepted one are skipped. Each accepted fix updates the stored motion fields, requests a new
     * navigation route and, with the compass on and the car moving, rotates the map.
     */
    @Override
    public final void onLocationChanged(Location arg0) {

        if (mapView == null)
            return;
        long now = System.currentTimeMillis();
        if (networkIgnorer.shouldIgnore(arg0.getProvider(), now)) return;
        if (now - lastUpdate < 2000) {
            return;
        }
        lastUpdate = now;
        bearing = arg0.getBearing();
        speed = arg0.getSpeed();
        latitude = (float) arg0.getLatitude();
        longitude = (float) arg0.getLongitude();
        altitude = (float) arg0.getAltitude();
        fixTime = arg0.getTime();
        GeoPoint startPoint2 = new GeoPoint(arg0.getLatitude(), arg0.getLongitude());
        Log.e("addRoute", "2 startPoint:" + startPoint2);
        requestRoute(startPoint2, arg0);
        if (locationOverlay != null) {
            locationOverlay.enableMyLocation();
            locationOverlay.enableFollowLocation();
        }
        // Map orientation is the reverse of the travel bearing, corrected for screen rotation and
        // wrapped into 0 to 360; bearing 37 with rotation 90 gives 360 - 37 - 90 = 233.
        float lastOrientationToServer = 360 - bearing - screenRotation;
        if (lastOrientationToServer < 0) lastOrientationToServer += 360;
        if (lastOrientationToServer > 360) lastOrientationToServer -= 360;
        // round the map orientation down to 5 degrees
        float orientation = (int) ((int) lastOrientationToServer / 5.0f) * 5.0f;
        // 233 rounds down to 230. Rotation is applied only above 0.01 m/s, so the map keeps its
        // last heading while standing, when bearings are not meaningful.
        if (speed >= 0.01 && compassOn == true) {
            mapView.setMapOrientation(orientation);
        }
    }

    /**
     * Display rotation in degrees (0, 90, 180 or 270), set in onResume and subtracted from the
     * bearing in onLocationChanged.
     */
    public int screenRotation = 0;
    public float bearing;
    public float speed;
    public float altitude = 0.0f;
    public float latitude = 0.0f;
    public float longitude = 0.0f;
    public long fixTime = 0L;

    /**
     * Builds the screen and restores running state after a restart or rotation. The layout is
     * chosen by aspect ratio, then views are bound, and timers whose persisted start time is
     * nonzero are restarted. Zones are reloaded and raw location updates are registered. After
     * that the downtime dialog and photo panel are restored, and the map is set up. Every step
     * needs views from setContentView, so the layout must be set first.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            app = (OsmandApplication) getApplication();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                setContentView(R.layout.worksheet);
            } else {
                landscape = true;
                setContentView(R.layout.worksheet_h);
            }
            // Published before anything else so callers through app.worksheet and the static
            // instance see this activity during the rest of setup.
            app.worksheet = this;
            instance = this;
            compassOn = Boolean.valueOf(app.getSetting("orient"));
            ImageView ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
            if (compassOn == true) {
                ic_menu_orient.setImageResource(R.drawable.compass1);
            } else ic_menu_orient.setImageResource(R.drawable.compass2);
            // Installing an empty VM policy drops the platform's default file-URI exposure check,
            // which openCamera relies on when it passes a file Uri to the camera app.
            final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            AppCompatButton TaxometrButton = (AppCompatButton) findViewById(R.id.start_taxometr);
            workingTimeText = (TextView) findViewById(R.id.timeWorking);
            downtimeTimer = new Timer();

            orderText = (TextView) findViewById(R.id.textViewid2);
            priceButton = (AppCompatButton) findViewById(R.id.taxometrPrice);
            phoneButton = (AppCompatButton) findViewById(R.id.buttontel2);
            messageLayout = (RelativeLayout) findViewById(R.id.TableLayouttel);
            bindTimeViews();
            taxometrLayout = (RelativeLayout) findViewById(R.id.taxometrLayout);
            orderText.setMovementMethod(new ScrollingMovementMethod());
            orderText.setWidth(displayMetrics.widthPixels);
            orderText.setVerticalScrollBarEnabled(true);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.getString(getString(R.string.pr_login), "");
            prefs.getString(getString(R.string.pr_password), "");
            prefs.getString(getString(R.string.pr_server), "");
            prefs.getString(getString(R.string.pr_gnomer), "");
            prefs.getBoolean(getString(R.string.pr_debug), false);
            calendar = Calendar.getInstance(TimeZone.getDefault());
            buttonHeight = (int) (displayMetrics.heightPixels * 0.15);
            try {
                // Each start time is persisted when its timer starts and reset to 0 when it stops,
                // so 0 means the timer was not running and no task is scheduled.
                long shiftStart = app.getLong("timeStartShift");
                if (shiftStart != 0) {
                    int seconds = app.getIntSetting("timeShiftFree");
                    app.writeLog("onCreate timeShiftFree:" + seconds + " timeStartShift:" + shiftStart);
                    startShiftTimer(seconds, shiftStart);

                }
                long driverStart = app.getLong("timeStartWorking");
                if (driverStart != 0) {
                    startWorkingTimer(driverStart);
                }
                long driver = app.getLong("timeStartDriver");
                if (driver != 0) {
                    app.writeLog("onCreate timeStartDriver:" + String.valueOf(driver));
                    startDriverTimer(driver);
                }
                String loadedJSONArrayZone = app.getSetting("zones");
                if (loadedJSONArrayZone.length() > 0) {
                    app.loadZones(loadedJSONArrayZone);
                }
                String loadedJSONArrayZoneMg = app.getSetting("zonesMg");
                if (loadedJSONArrayZoneMg.length() > 0) {
                    app.loadZonesMg(loadedJSONArrayZoneMg);
                }
                // GPS and, when enabled, network fixes are requested every 1000 ms or 10 metres,
                // and only when fine or coarse location permission is granted; without it no fixes
                // arrive here.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                try {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);
                    }
                } catch (Exception e) {
                    app.logException(e);
                }
            } catch (Exception e) {
                app.logException(e);
            }

            restoreSavedState();
            initMapView();
            // The Play update check runs only for builds whose package is not "telsanix.driver"
            // and when "check_version_update_google_play" is 1; UpdateSuccessListener handles the
            // answer.
            if (!app.getAppPackage().equals("telsanix.driver") && app.getIntSetting("check_version_update_google_play") == 1) {
                updateActivity = this;
                UpdateManager updateManager = UpdateManager.getInstance();
                updateManager.appUpdateManager = AppUpdateManagerFactory.create(this);
                updateManager.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateSuccessListener(updateManager, this));
            }
            // The road manager is created last, after the map exists; setMean selects the driving
            // profile path that the route requests go to.
            roadManager = new OSRMRoadManager(getApplicationContext(), "example.taxiclient");

            roadManager.setMean("routed-car/route/v1/driving/");

        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * The base context is replaced by the application's wrapper before any resources are loaded,
     * so strings and layouts resolve through it.
     */
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(((OsmandApplication) context.getApplicationContext()).wrapContext(context));
    }

    /**
     * URL-encodes one form value and returns "" when the input is null or encoding fails, so the
     * upload form never receives null.
     */
    public final String encodeParam(String str) {
        String value = "";
        try {
            String encoded = URLEncoder.encode(str);
            if (encoded == null) {
                app.writeLog("getValue=null");
            } else {
                value = encoded;
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return value;
    }

    /**
     * Returns the initial great-circle bearing from point 1 to point 2 in degrees clockwise from
     * north, in the range [0, 360). X is latitude and Y is longitude. Due east along the equator,
     * from (0, 0) to (0, 1), B is 0, atan(-A/B) gives -90, and after negation this becomes 90. Due
     * north, from (0, 0) to (1, 0), A is 0 and the result is 0. The distance, using an earth
     * radius of 6372795 m, is only logged.
     */
    public static double computeBearing(double X1, double Y1, double X2, double Y2) {
        double D2R = Math.PI / 180;
        double rEarth = 6372795;
        // convert degrees to radians
        X1 = X1 * D2R;
        X2 = X2 * D2R;
        double cosX1 = Math.cos(X1);
        double cosX2 = Math.cos(X2);
        double sinX1 = Math.sin(X1);
        double sinX2 = Math.sin(X2);
        double deltaY = Y2 * D2R - Y1 * D2R;
        double cosDeltaY = Math.cos(deltaY);
        double A = Math.sin(deltaY) * cosX2;
        double B = cosX1 * sinX2 - sinX1 * cosX2 * cosDeltaY;
        // Distance
        double distance = Math.atan2(Math.sqrt(Math.pow(B, 2) + Math.pow(A, 2)), cosX1 * cosX2 * cosDeltaY + sinX1 * sinX2) * rEarth;
        // Initial bearing
        double alpha = Math.toDegrees(Math.atan(-A / B));
        // atan alone only covers -90 to 90, so a negative B moves the angle into the opposite
        // half-plane.
        if (B < 0) {
            alpha += 180;
        }
        // The angle is folded into [-180, 180) and negated; the next step then turns the negated
        // radians into a positive 0 to 360 bearing.
        alpha = -Math.toRadians((alpha + 180) % 360 - 180);
        // Interval [0, 360)
        alpha = (alpha - Math.floor(alpha / (2 * Math.PI)) * (2 * Math.PI)) * 180 / Math.PI;
        Log.e("getAzimut", "Distance >>" + distance + " [meters]");
        Log.e("getAzimut", "Initial bearing >>" + alpha + " [degrees]");
        return alpha;
    }

    /**
     * Asks for a new navigation route from startPoint when navigation is enabled and the order has
     * an address; otherwise it removes the current navigation line. The route work is handed to a
     * RouteTask posted on the main handler, so this method returns at once and is synchronized
     * only against overlapping calls.
     */
    public final synchronized void requestRoute(GeoPoint startPoint, Location arg0) {
        try {
            Log.e("addRoute", "startPoint:" + startPoint);
            float speed = arg0.getSpeed();
            float bearing = arg0.getBearing();
            boolean bool = app.getBooleanSetting("map_view_navigate");
            if (mapView == null || app.addressLat == 0 || !bool) {
                if (navPolyline != null) {
                    mapView.getOverlays().remove(navPolyline);
                    mapView.postInvalidate();
                }
                return;
            }
            handler.post(new RouteTask(this, startPoint, speed, bearing));
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Asks the driver to confirm sending command; "no" does nothing and "yes" hands the command to
     * WorksheetConfirmListener.
     */
    public final void showConfirmDialog(String logMessage, String command) {
        String ok = app.getLocalizedString(R.string.yes);
        String cancel = app.getLocalizedString(R.string.no);
        androidx.appcompat.app.AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setMessage(logMessage)
                .setNegativeButton(cancel, new NoOpClickListener2())
                .setPositiveButton(ok, new WorksheetConfirmListener(this, command))
                .show();
        // Button colours can only be set after show(), because AlertDialog.getButton returns null
        // before the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
    }

    /**
     * Completes an order offline: on "yes" any running downtime is closed, the full completion
     * command is built and saved in "command_buffer", and the total is shown locally. The dialog
     * cannot be cancelled, only answered.
     */
    public final void showFinishDialog(String titleMessage, String logMessage, final String command) {
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            String ok = app.getLocalizedString(R.string.yes);
            String cancel = app.getLocalizedString(R.string.no);
            final String OK = "#OK:next zakaz;sound:0";
            final String Time = "#60000:next zakaz";
            alertDialog.setTitle(titleMessage).setMessage(logMessage).setCancelable(false)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int id) {
                            try {
                                if (app.additionService.prostoiStart != 0) {
                                    final int downtimeFree = app.getIntSetting("prostoi_t_free");
                                    app.additionService.endDowntime(downtimeFree, true);
                                }
                                // cnd[0] is the completion command and cnd[1] the rounded price;
                                // see buildOrderPayload.
                                String cnd[] = buildOrderPayload(Worksheet.this, command);
                                app.saveSetting("command_buffer", cnd[0]);
                                // Splitting on '#' gives showTotal three entries, for example
                                // "итого: 350", "OK:next zakaz;sound:0" and "60000:next zakaz".
                                String END = "итого: " + cnd[1] + OK + Time;
                                app.saveSetting("taxometr_tochka", "true");
                                app.showTotal(cnd[1], END.split("#"));
                                // The delivery-time labels are cleared because the order is over.
                                debugText.setText("");
                                timeText.setText("");
                                timeText.setTextColor(Color.WHITE);
                                timeLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                app.logException(e);
                            }
                        }

                    })
                    .setNegativeButton(cancel, new NoOpClickListener());
            alertDialog.setInverseBackgroundForced(true);
            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            app.logException(e);
        }

    }

    /**
     * Builds the order completion command and returns it with the rounded price as {command,
     * price}. The command is "01:<command>=<price>" followed by ';'-separated fields in a fixed
     * order, ending with the current coordinates. Amounts are rounded to whole numbers.
     * elapsedTime in milliseconds becomes rounded seconds (61500 becomes 62), while timeT is cut
     * by integer division (61500 becomes 61). price_for_driver is "0" when AdditionService has no
     * order calculator.
     */
    public static String[] buildOrderPayload(Worksheet activity, String command) {
        double price = activity.app.getCurrentPrice(false, true);
        String roundedPrice = String.valueOf(activity.app.formatPrice(price));
        TaxometerState orderCalculator = activity.app.additionService.orderCalculator;
        String driverPrice;
        if (orderCalculator != null) {
            double calculated = orderCalculator.calcPrice(false, true);
            driverPrice = String.valueOf(activity.app.formatPrice(calculated));
        } else {
            driverPrice = "0";
        }
        return new String[]{"01:" + command + "=" + roundedPrice + ";S_=" + Math.round(activity.app.distanceSummApp) + ";t_="
                + Math.round(activity.app.elapsedTime / 1000.0) + ";ps=" + Math.round(activity.app.priceS) + ";pt="
                + Math.round(activity.app.priceT) + ";pp=" + Math.round(activity.app.priceZaPodachu) + ";p_sms="
                + String.valueOf(activity.app.zaSMS) + ";pn=" + Math.round(activity.app.pricePN) + ";r="
                + Math.round(activity.app.roundValue) + ";s_mg=" + Math.round(activity.app.additionService.distanceMg) + ";s_in_city="
                + Math.round(activity.app.additionService.distanceInCity) + ";za_zonu=" + Math.round(activity.app.priceZones) + ";id_order="
                + activity.app.getSetting("id_order_tek") + ";cena_s_uchetom_bespl=" + activity.app.getCurrentPrice(true, true) + ";time_t="
                + activity.app.additionService.timeT / 1000L + ";price_for_driver=" + driverPrice + ";promo_skidka=" + activity.app.promoSkidkaBaza + ";calc_tax="
                + activity.app.calcTax + ";" + activity.app.locationTracker.getFreshCoordinates(), roundedPrice};
    }

    /**
     * Offers to apply a downloaded update in a bottom sheet; UpdateClickListener handles "yes" and
     * DismissClickListener closes the sheet on "no".
     */
    public final void showUpdatePrompt() {
        try {
            String txt = app.getLocalizedString(R.string.update_has_downloaded);
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View bottomSheet = getLayoutInflater().inflate(R.layout.bottom_sheet_load_prompt, null);
            AppCompatTextView appCompatTextView = (AppCompatTextView) bottomSheet.findViewById(R.id.appCompatTextView);
            appCompatTextView.setText(txt);
            AppCompatButton appCompatButtonYes = (AppCompatButton) bottomSheet.findViewById(R.id.appCompatButtonYes);
            appCompatButtonYes.setOnClickListener(new UpdateClickListener(bottomSheetDialog));
            AppCompatButton appCompatButtonNo = (AppCompatButton) bottomSheet.findViewById(R.id.appCompatButtonNo);
            appCompatButtonNo.setOnClickListener(new DismissClickListener(bottomSheetDialog));
            bottomSheetDialog.setContentView(bottomSheet);
            bottomSheetDialog.show();
        } catch (Exception e) {
            e.getMessage();
            app.logException(e);
        }
    }

    /**
     * Returns the localized text for a maneuver code with the first bracketed part removed, or
     * null when the code is not in directionStringIds. A resource "abc[def]gh" becomes "abcgh",
     * and only the first bracket pair is removed.
     */
    public final String getDirectionText(int mode) {
        Integer directionStringID = (Integer) directionStringIds.get(mode);
        if (directionStringID == null) return null;
        // remove the text in square brackets
        return getString(directionStringID.intValue()).replaceFirst("\\[[^\\]]*\\]", "");
    }

    /**
     * Shows the photo panel and starts a countdown for the requested photo. parametr starts with a
     * duration in milliseconds before the first ':'; "120000:..." gives a 120-second countdown
     * ticking every second after a 1-second delay. The start time and the raw millisecond duration
     * are saved so onActivityResult can decide whether the photo came in time. A first field of
     * "-1000000" divides to -1000 and schedules no countdown. A non-numeric field throws after the
     * panel is already visible; the exception is logged.
     */
    public final void startPhotoTimer(String parametr) {
        try {
            RelativeLayout RelativeLayoutFoto = (RelativeLayout) findViewById(R.id.RelativeLayoutFoto);
            RelativeLayoutFoto.setVisibility(View.VISIBLE);
            final Timer timeFoto = new Timer();
            fotoCounter = 0;
            String timeShiftSeconds = parametr.split(":")[0].toString();
            int secondsShiftFree = Integer.parseInt(timeShiftSeconds) / 1000;
            app.saveSetting("timeFoto", String.valueOf(System.currentTimeMillis()));
            app.saveSetting("timeFotoCommandTime", timeShiftSeconds);
            if (secondsShiftFree != -1000)
                timeFoto.schedule(new CountdownTask(this, secondsShiftFree, timeFoto), 1000, 1000);
        } catch (Exception e) {
            app.logException(e);
        }

    }

    /**
     * Starts the shift countdown that OrderCountdownTask draws every second, starting at once. The
     * previous timer and task are cancelled first, because a cancelled Timer cannot schedule again
     * and two tasks would otherwise write the same label.
     */
    public final void startShiftTimer(int timeShiftSeconds, final long timeShiftFrom) {
        try {
            bindTimeViews();
            updatePanelVisibility();
            if (shiftTimer != null) shiftTimer.cancel();
            shiftTimer = new Timer();
            if (shiftTask != null) shiftTask.cancel();
            shiftTask = new OrderCountdownTask(this, timeShiftFrom, timeShiftSeconds);
            shiftTimer.schedule(shiftTask, 0, 1000);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Starts the delivery-time counter shown while the order is in state 2. The shift timer is
     * cancelled first, so only this task writes to timeText. The label is minutes and seconds
     * since timeShiftFrom, and minutes are not wrapped at 60: 125000 ms gives "02:05" and 75
     * minutes show as "75:xx".
     */
    public final void startDriverTimer(final long timeShiftFrom) {
        try {
            reloadMetrics();
            bindTimeViews();
            if (shiftTimer != null) shiftTimer.cancel();
            shiftTimer = new Timer();
            if (shiftTask != null) shiftTask.cancel();
            if (driverTimer != null) driverTimer.cancel();
            driverTimer = new Timer();
            if (driverTask != null) driverTask.cancel();
            driverTask = new TimerTask() {

                @Override
                public void run() {
                    try {
                        // The difference is cast to int milliseconds and then split into whole
                        // seconds and whole minutes.
                        int count = (int) (System.currentTimeMillis() - timeShiftFrom);
                        int sec = count / 1000;
                        final int totalMinutes = count / 60000;
                        int min = Math.abs(totalMinutes);
                        String secString = String.valueOf(sec - totalMinutes * 60);
                        String minString = String.valueOf(min);
                        if (minString.length() == 0) {
                            minString = "00";
                        } else if (minString.length() == 1) {
                            minString = "0" + minString;
                        }
                        if (secString.length() == 0) {
                            secString = "00";
                        } else if (secString.length() == 1) {
                            secString = "0" + secString;
                        }
                        final String timeLabel = minString + ":" + secString;
                        // The text is computed on the timer thread, but the views change only
                        // inside the posted runnable, which checks the order buttons again because
                        // they may have been cleared in between.
                        if (app.buttonsOnScreen.length() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (app.buttonsOnScreen.length() > 0) {
                                            if (app.orderState == 2) {
                                                timeText.setText(timeLabel);
                                                // Over 15 minutes the label turns red.
                                                if (totalMinutes > 15) {
                                                    timeText.setTextColor(Color.RED);
                                                } else {
                                                    timeText.setTextColor(Color.parseColor("#b0b0ff"));
                                                }

                                                String key_time_delivery = app.getLocalizedString(R.string.time_delivery);
                                                debugText.setText(key_time_delivery + ":");
                                                timeLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        app.logException(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        app.logException(e);
                    }
                }

            };
            driverTimer.schedule(driverTask, 0, 1000);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Starts the in-ride working-time counter shown with a clock glyph while the order is in state
     * 4. The task runs every second, but it posts only while a shift and an order are active, the
     * server is connected and buttons are on screen. While that is false the label keeps its last
     * text; in other order states it is cleared.
     */
    public final void startWorkingTimer(final long timeShiftFrom) {
        try {
            if (workingTimer != null) workingTimer.cancel();
            workingTimer = new Timer();
            if (workingTask != null) workingTask.cancel();
            workingTask = new TimerTask() {

                @Override
                public void run() {
                    try {
                        int count = (int) (System.currentTimeMillis() - timeShiftFrom);
                        int sec = count / 1000;
                        int totalMinutes = count / 60000;
                        int secToShow = sec - totalMinutes * 60;
                        int min = Math.abs(totalMinutes);
                        String secString;
                        String minString;
                        // For a start time in the future the minute count is reduced by one; only
                        // the minute part is adjusted, the seconds are shown as computed.
                        if (totalMinutes >= 0) {
                            secString = String.valueOf(secToShow);
                            minString = String.valueOf(min);
                        } else {
                            secString = String.valueOf(secToShow);
                            minString = String.valueOf(min - 1);
                        }
                        if (minString.length() == 0) {
                            minString = "00";
                        } else if (minString.length() == 1) {
                            minString = "0" + minString;
                        }
                        if (secString.length() == 0) {
                            secString = "00";
                        } else if (secString.length() == 1) {
                            secString = "0" + secString;
                        }
                        final String timeLabel = minString + ":" + secString;
                        if (app.shiftActive && app.orderActive && app.isConnected() && app.buttonsOnScreen.length() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (app.orderActive && !app.buttonsOnScreen.equals("") && app.orderState == 4) {
                                            app.getLocalizedString(R.string.time_working);
                                            workingTimeText.setText("\uD83D\uDD50 " + timeLabel);
                                            workingTimeText.setTextColor(Color.parseColor("#b0b0ff"));
                                            return;
                                        }
                                        workingTimeText.setText("");
                                    } catch (Exception e) {
                                        app.logException(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        app.logException(e);
                    }
                }

            };
            workingTimer.schedule(workingTask, 0, 1000);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Clears the shift and delivery labels on the main thread; callers may be on any thread.
     */
    public final void clearTimerLabels() {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        timeText.setText("");
                        timeText.setTextColor(Color.WHITE);
                        debugText.setText("");
                    } catch (Exception e) {
                        app.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Stops the shift countdown and persists a zero start time so onCreate does not restart it.
     */
    public final void stopShiftTimers() {
        try {
            app.saveSetting("timeStartShift", "0");
            if (shiftTimer != null) shiftTimer.cancel();
            if (shiftTask != null) shiftTask.cancel();
            clearTimerLabels();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Stops the delivery-time counter and persists a zero start time; the working-time counter
     * started by startWorkingTimer keeps running.
     */
    public final void stopWorkingTimers() {
        try {
            app.saveSetting("timeStartDriver", "0");
            if (driverTimer != null) driverTimer.cancel();
            if (driverTask != null) driverTask.cancel();
            clearTimerLabels();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Goes back to the shift countdown after an order. The delivery counter is stopped and the
     * downtime dialog flag cleared. For pre-orders, recognised by the text containing both the
     * localized pre-order word and "предв ", no new countdown starts. Otherwise the countdown
     * restarts from now and the start time is stored in both AdditionService and settings.
     * "gettime" is always sent, whatever the connection state.
     */
    public final void resumeShift() {
        try {
            stopWorkingTimers();
            long timeStartShift;
            app.orderDialogs.dialogShown = false;
            String preorder = app.getLocalizedString(R.string.pre_order);
            if (app.textOnScreen.contains(preorder) && app.textOnScreen.contains("предв ")) {
                reloadMetrics();
            } else {
                timeStartShift = System.currentTimeMillis();
                startShiftTimer(app.timeShiftFree, timeStartShift);
                app.writeLog("endTimeDriver timeShiftFree:" + app.timeShiftFree + "timeStartShift:" + timeStartShift);
                app.additionService.timeStartShift = timeStartShift;
                app.saveSetting("timeStartShift", String.valueOf(timeStartShift));
            }
            app.sendCommand("gettime");
        } catch (Exception e) {
            app.logException(e);
        }

    }

    /**
     * Uploads the prepared photo with the login, photo id and server database details to the photo
     * endpoint on the configured host, and reports the result through showPhotoResult. It performs
     * a network request, so onActivityResult calls it on a separate thread. Only a response
     * containing "ok" counts as success, and only then are the base64 strings cleared, so a failed
     * upload keeps them.
     */
    public final void sendPhotoToServer() {
        try {
            String status;
            String message;
            if (app.getServerHost() != null) {
                String address = "http://" + app.getServerHost() + "/driverService2/sendFoto2.php";
                String pr_id = app.getSetting("id_foto");
                Uri.Builder postData = new Uri.Builder();

                postData.appendQueryParameter("phone", encodeParam(app.login));
                postData.appendQueryParameter("id", encodeParam(pr_id));
                postData.appendQueryParameter("scan", app.photoBase64);
                postData.appendQueryParameter("scanMini", app.photoMiniBase64);
                postData.appendQueryParameter("REMOTE_ADDR", encodeParam(app.remoteAddr));
                postData.appendQueryParameter("DB_PORT", encodeParam(String.valueOf(app.dbPort)));
                postData.appendQueryParameter("DBNAME", encodeParam(app.dbName));

                String msg = app.post(address, postData);
                String key_send_error = app.getLocalizedString(R.string.error);
                if (!msg.contains("ok")) {
                    if (msg.contains("error") || msg.contains("norecord")) {
                        showPhotoResult(key_send_error, app.getLocalizedString(R.string.database_error_when_sending));
                    } else if (msg.contains("connectionerror")) {
                        showPhotoResult(key_send_error, app.getLocalizedString(R.string.connection_error_check_the_internet));
                    } else {
                        showPhotoResult(key_send_error, key_send_error + " " + msg);
                    }
                    return;
                }
                app.photoBase64 = "";
                app.photoMiniBase64 = "";
                status = app.getLocalizedString(R.string.message);
                message = app.getLocalizedString(R.string.key_photo_sent);
            } else {
                status = app.getLocalizedString(R.string.error);
                message = app.getLocalizedString(R.string.select_a_company_in_the_settings);
            }
            showPhotoResult(status, message);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Shows an upload result on the main thread and closes the progress dialog. The photo panel is
     * hidden only when the message is the localized "photo sent" text, so any error leaves it
     * visible for another attempt.
     */
    public final void showPhotoResult(final String status, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) progressDialog.dismiss();
                    String msgSentSuccessfully = app.getLocalizedString(R.string.key_photo_sent);
                    if (message.equals(msgSentSuccessfully)) {
                        RelativeLayout RelativeLayoutFoto = (RelativeLayout) findViewById(R.id.RelativeLayoutFoto);
                        RelativeLayoutFoto.setVisibility(View.GONE);
                    }
                    app.showAlert(instance, status, message);
                } catch (Exception e) {
                    app.logException(e);
                }
            }
        });
    }

    /**
     * Picks the photo directory and checks that more than 10 MB is free there. A mounted external
     * storage is used directly; otherwise the public DCIM directory is used. When space is short,
     * the alert gives the missing amount in whole megabytes: with 4 MB free, (10 - 4) MB gives 6.
     * Returns true only when there is enough space; openCamera uses storageDir only in that case.
     * Only ActivityNotFoundException is caught here, so a StatFs failure propagates to
     * openCamera's catch.
     */
    public final boolean checkStorageSpace() {
        boolean enoughSpace = false;
        try {
            boolean isSDSupportedDevice;
            boolean isSDPresent;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                isSDSupportedDevice = true;
                isSDPresent = true;
            } else {
                isSDSupportedDevice = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
                isSDPresent = false;
            }
            StatFs stat;
            if (isSDSupportedDevice && isSDPresent) {
                storageDir = Environment.getExternalStorageDirectory().getPath();
                stat = new StatFs(storageDir);
            } else {
                storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                stat = new StatFs(storageDir);
            }
            long size = 10L * 1024 * 1024;
            // Free space is available blocks times block size, computed as long to avoid int
            // overflow.
            long sdSize = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            if (sdSize > size) {
                enoughSpace = true;
            } else {
                final long avaliableMbs = (size - sdSize) / 1024 / 1024;
                final boolean sdCardPresent = isSDPresent;
                final boolean isSdSupported = isSDSupportedDevice;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sdCardPresent && isSdSupported) {
                            String key_error = app.getLocalizedString(R.string.error);
                            String on_the_flash_card_does_not_have_enough_free_space = app.getLocalizedString(R.string.on_the_flash_card_does_not_have_enough_free_space);
                            String by_removing_unnecessary_files = app.getLocalizedString(R.string.by_removing_unnecessary_files);
                            String textshow = on_the_flash_card_does_not_have_enough_free_space + " " + String.valueOf(avaliableMbs) + " " + by_removing_unnecessary_files;
                            app.showAlert(instance, key_error, textshow);
                        } else {
                            app.getLocalizedString(R.string.error);
                            String phone_does_not_have_enough_free_space = app.getLocalizedString(R.string.phone_does_not_have_enough_free_space);
                            String by_removing_unnecessary_files = app.getLocalizedString(R.string.by_removing_unnecessary_files);
                            String textshow = phone_does_not_have_enough_free_space + " " + String.valueOf(avaliableMbs) + " " + by_removing_unnecessary_files;
                            app.showAlert(instance, "Ошибка", textshow);
                        }
                    }
                });
            }
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(this, app.getLocalizedString(R.string.your_device_does_not_support_shooting), Toast.LENGTH_SHORT);
            toast.show();
        }
        return enoughSpace;
    }

    /**
     * Layout click handler that starts navigation to the order address in the main activity.
     */
    public void bunnonOnMapClick(View view) {
        if (app.mainActivity != null) {
            double lat = app.addressLat;
            double lon = app.addressLon;
            app.mainActivity.navigateToPoint(lat, lon, this);
        }
    }

    /**
     * Sets the order text and applies the font size from the order-dialog preference (default 20
     * sp) to both the order text and the delivery-time label. A non-numeric preference throws
     * after the text is already set, so the size is left unchanged.
     */
    public final void setOrderText(String text) {
        try {
            orderText.setText(text);
            int textSizeInt = Integer.valueOf(prefs.getString(getString(R.string.pref_fontOrderDialog), "20"));
            orderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt);

        } catch (Exception e) {
            app.logException(e);
        }
    }

    public final void appendLog(String text) {
        try {
            orderText.append(text);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Delegates every options menu item to the application and always returns false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        app.handleOptionsItem(item);
        return false;
    }

    /**
     * Routes results from activities started here: in-app updates (codes 8 and 889), overlay
     * permission (1404), speech input (3000) and the camera (photoRequestCode).
     * externalActivityOpen, set when the camera or speech input were launched, is cleared for
     * every result.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            if (resultCode != 1 && resultCode == RESULT_OK) {
                UpdateManager.getInstance().completeUpdate();
            }
        } else if (requestCode == 889) {
            if (resultCode != 1 && resultCode == RESULT_OK) {
                UpdateManager.getInstance().completeUpdate();
            }
        }
        SidemenuSampleActivity mainActivity = app.mainActivity;
        // After returning from the overlay-permission screen, the overlay is turned on only if the
        // permission is now granted.
        if (requestCode == 1404 && Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)) {
            AdditionService additionService = app.additionService;
            if (additionService != null) additionService.toggleOverlay(true);
        }
        app.externalActivityOpen = false;
        if (requestCode == 112 && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "RESULT_OK", Toast.LENGTH_SHORT).show();

        }
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            try {
                // Only the best recognition result is used and placed into the open input dialog.
                speechText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                Dialog inputDialog = app.inputDialog;
                if (inputDialog != null) {
                    inputDialog.show();
                    TextView read1 = (TextView) app.inputDialog.findViewById(R.id.editInput);
                    read1.setText(speechText);
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_SHORT).show();
                app.logException(e);
            }
        }
        try {
            if (requestCode == photoRequestCode) {
                Toast.makeText(getApplicationContext(), "onActivityResult", Toast.LENGTH_SHORT).show();
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "RESULT_OK", Toast.LENGTH_SHORT).show();
                    long timeToPhoto = app.getLong("timeFoto");
                    long timeDuration = app.getLong("timeFotoCommandTime");
                    // A photo arriving later than the requested duration after the command is
                    // refused unless a photo set is in progress. For example, with a duration of
                    // 120000 ms, a result 130000 ms after the start time is too late.
                    if ((System.currentTimeMillis()) - timeToPhoto > timeDuration && app.getSetting("photoset").equals("")) {
                        String attantion = app.getLocalizedString(R.string.attention);
                        String notenaughtime11 = app.getLocalizedString(R.string.you_do_not_have_time_to_send_photos_in_the_allotted_time);
                        app.orderDialogs.showAlert(attantion, notenaughtime11);
                    } else {
                        // Compression runs here on the main thread; the upload runs on a new
                        // thread because network requests are not allowed on the main thread.
                        compressPhotoForUpload();
                        String key_send_foto = app.getLocalizedString(R.string.sending_photos);
                        showProgress(key_send_foto + "...");
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendPhotoToServer();
                                } catch (Exception e) {
                                    app.logException(e);
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_SHORT).show();
            app.logException(e);
        }
    }

    /**
     * Rebuilds the order button row from buttonsOnScreen, formatted as
     * "caption:command;caption:command". For example, "Arrived:tochka;+Dispatcher:dial" yields an
     * "ARRIVED" button that sends "01:tochka" and a dispatcher button. An empty string clears the
     * row and marks no order active. The whole build holds the activity lock, so concurrent calls
     * from the main thread and refreshStatusPanel cannot interleave. A segment without ':' makes
     * parts[1] throw, and the row is left incomplete with the error logged.
     */
    public final void createButtons(String btns) {
        synchronized (this) {
            try {
                // orderActive stays false until a non-empty list has been parsed below.
                app.orderActive = false;
                RelativeLayout TableLayoutSetAdress = (RelativeLayout) findViewById(R.id.TableLayoutSetAdress);
                // Map, panels, order data, navigation and route overlays are refreshed before the
                // buttons, so they reflect the new order state even when the list is empty.
                updateMapVisibility();
                updatePanelVisibility();
                app.refreshOrder();
                refreshNavigation();
                refreshRouteOverlay();
                if (btns.equals("")) {
                    if (app.getIntSetting("razreshit_ispolzovat_taxometr") == 1) {
                        synchronized (this) {
                        }
                    }
                    clearButtons();
                    if (TableLayoutSetAdress != null) TableLayoutSetAdress.setVisibility(View.GONE);
                    app.mainActivity.updateGprsTab("gprs");

                } else {
                    synchronized (this) {
                    }
                    app.mainActivity.updateGprsTab("star");
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    buttonHeight = (int) (displayMetrics.heightPixels * 0.15);
                    app.orderActive = true;
                    RelativeLayout RelativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
                    ViewGroup.MarginLayoutParams buttonMargins2 = (ViewGroup.MarginLayoutParams) RelativeLayout1.getLayoutParams();
                    // The order content is pushed up by one button height so the row does not
                    // cover it.
                    buttonMargins2.bottomMargin = buttonHeight;
                    RelativeLayout1.setLayoutParams(buttonMargins2);
                    clearButtons();
                    String tmp[] = btns.split(";");
                    actionButtons = new Button[tmp.length];
                    TableRow tableRow = (TableRow) findViewById(R.id.TableLayout_view);
                    // The row's weight sum equals the button count, and each button below has
                    // weight 1 and width 0, so all buttons share the width equally.
                    TableRow.LayoutParams params3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Float.valueOf(tmp.length).floatValue());
                    params3.gravity = Gravity.CENTER_VERTICAL;
                    tableRow.setLayoutParams(params3);

                    for (int i = 0; i < tmp.length; i++) {
                        final Button button = new Button(this);
                        final String[] parts = tmp[i].split(":");
                        button.setTextColor(Color.WHITE);

                        OrderDialogs.setButtonBackground(button, parts[1]);
                        LinearLayout.LayoutParams buttonParams = new TableRow.LayoutParams(0, buttonHeight, 1);
                        buttonParams.gravity = Gravity.CENTER_VERTICAL;
                        if (parts[1].contains("taxometr tochka")) {
                            TaxometrActivity taxometrActivity = app.taxometrActivity;
                            if (taxometrActivity != null) {
                                taxometrActivity.updateTaxometrButton();
                            }
                        }

                        // A caption starting with '+' marks the dispatcher button: it shows the
                        // "manager" word when disp_button_mode is 1, a "call manager" caption when
                        // it holds several numbers, and otherwise the number itself. It uses a
                        // smaller font than the other buttons.
                        if (parts[0].startsWith("+")) {
                            if (app.getIntSetting("disp_button_mode") == 1) {
                                String key_manager = app.getLocalizedString(R.string.key_manager);
                                setUpperButtonText(button, key_manager);
                            } else {
                                String text = parts[0].replace("+", "");
                                if (text.contains(",")) {
                                    String caption = app.getLocalizedString(R.string.call_manager);
                                    setUpperButtonText(button, caption);
                                } else {
                                    button.setText(text.toUpperCase());
                                }
                            }
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        } else {
                            setUpperButtonText(button, parts[0]);
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                        }
                        button.setHeight(buttonHeight);
                        button.setLayoutParams(buttonParams);
                        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                                .getDisplayMetrics()));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "dial" works even offline, because it only calls or opens
                                // messages on the device.
                                if (parts[1].equals("dial")) {
                                    try {
                                        String pressed_the_button = app.getLocalizedString(R.string.pressed_button);
                                        app.logEvent(pressed_the_button, parts[0]);
                                        String key_manager = app.getLocalizedString(R.string.key_manager);
                                        String title = app.getLocalizedString(R.string.call_manager) + " " + parts[0].replace(key_manager, "").trim();
                                        if (app.getIntSetting("disp_button_mode") == 1) {
                                            app.mainActivity.openMessages(title);
                                        } else {
                                            callDispatcher(app.mainActivity, title);
                                        }
                                    } catch (Exception e) {
                                        app.logException(e);
                                    }

                                } else if (!app.isConnected()) {
                                    // Offline, "taxometr tochka" completes the order locally
                                    // through showFinishDialog, and the downtime commands still
                                    // run locally; every other command reports the lost
                                    // connection.
                                    if (parts[1].contains("taxometr tochka")) {
                                        String stringbutton = parts[1];
                                        String titleMessage = app.getLocalizedString(R.string.attention);
                                        String logMessage = app.getLocalizedString(R.string.complete_the_order_and_calculate_the_cost);
                                        app.saveSetting("id_order_last", app.getSetting("id_order_tek"));
                                        showFinishDialog(titleMessage, logMessage, stringbutton);
                                    } else if (!parts[1].contains("gdu klienta temp") && !parts[1].contains("gdu klienta taxometr temp")) {
                                        OrderDialogs dialogs = app.orderDialogs;
                                        try {
                                            dialogs.showAlert(dialogs.app.getLocalizedString(R.string.error), dialogs.app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost));
                                        } catch (Exception e) {
                                            dialogs.app.logException(e);
                                        }
                                    } else {
                                        runTaximeterAction(Worksheet.this, parts[1]);
                                    }
                                } else {
                                    try {
                                        // Connection is checked again because the listener runs
                                        // later than when it was created, and the state may have
                                        // changed.
                                        if (!app.isConnected()) {
                                            String title = app.getLocalizedString(R.string.error);
                                            String message = app.getLocalizedString(R.string.connection_to_the_server_check_your_internet_connection);
                                            app.orderDialogs.showAlert(title, message);
                                            return;
                                        }
                                        if (parts[1].contains("taxometr tochka")) {
                                            String stringbutton = parts[1];
                                            app.getLocalizedString(R.string.attention);
                                            String logMessage = app.getLocalizedString(R.string.complete_the_order_and_calculate_the_cost);
                                            app.saveSetting("id_order_last", app.getSetting("id_order_tek"));
                                            showConfirmDialog(logMessage, stringbutton);
                                        } else {
                                            // Every command except "taxometr tochka" is sent at
                                            // once with fresh coordinates; the local side effects
                                            // below run after the send.
                                            app.orderDialogs.sendWaitMessage();
                                            app.sendCommand("01:" + parts[1] + ";" + app.locationTracker.getFreshCoordinates());
                                        }
                                        // "tochka gdu" resets the point and taximeter state and
                                        // stores the driver's position as the pickup point, but
                                        // only when the last fix is at most 300000 ms (5 minutes)
                                        // old.
                                        if (parts[1].equals("tochka gdu")) {
                                            app.writeLog("tochka gdu");
                                            app.resetPointState();
                                            app.additionService.resetCalcState();
                                            app.additionService.resetTaxometr3();
                                            LocationTracker tracker = app.locationTracker;
                                            Location locationData;
                                            try {
                                                // only a location not older than 5 minutes
                                                if (System.currentTimeMillis() - tracker.lastLocationTime > 300000L) {
                                                    locationData = null;
                                                } else {
                                                    locationData = tracker.lastLocation;
                                                }
                                            } catch (Exception e) {
                                                tracker.logError(e);
                                                locationData = tracker.lastLocation;
                                            }
                                            if (locationData != null) {
                                                app.saveSetting("tochka_gdu_lat", String.valueOf(locationData.getLatitude()));
                                                app.saveSetting("tochka_gdu_lon", String.valueOf(locationData.getLongitude()));
                                            }
                                        } else if (parts[1].equals("klient v mashine na 1 tochke")) {
                                            app.additionService.clearCachedTariffs();
                                            stopShiftTimers();
                                            stopWorkingTimers();
                                            setFareText("");
                                            int previousStep = pendingStep;
                                            reloadMetrics();

                                            app.saveSetting("klient_v_mashine_lat", app.locationTracker.latText);
                                            app.saveSetting("klient_v_mashine_lon", app.locationTracker.lonText);
                                            app.sendCommand("01:start_working");
                                            try {
                                                clearMarkers();
                                                centerOnClient(app.addressLat, app.addressLon);
                                            } catch (Exception e) {
                                                app.logException(e);
                                            }
                                        } else if (parts[1].equals("tochka")) {
                                            app.saveSetting("tochka_lat", app.locationTracker.latText);
                                            app.saveSetting("tochka_lon", app.locationTracker.lonText);
                                            app.saveSetting("tochka_text_na_ekrane", app.textOnScreen);
                                            app.saveSetting("tochka_najata", "true");
                                        } else if (parts[1].contains("gdu klienta temp") || parts[1].contains("gdu klienta taxometr temp")) {
                                            runTaximeterAction(Worksheet.this, parts[1]);
                                        }
                                    } catch (Exception ex) {
                                        // A failure is shown in the order text and the log, not as
                                        // a dialog.
                                        String send_status = app.getLocalizedString(R.string.failed_to_send_status);
                                        orderText.append(send_status + " " + ex.getMessage());
                                        app.writeLog(send_status + " " + ex.getMessage());
                                    }
                                }
                            }
                        });
                        actionButtons[i] = button;
                        tableRow.addView(button);
                    }
                    if (tableRow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams p3 = (ViewGroup.MarginLayoutParams) tableRow.getLayoutParams();
                        p3.setMargins(8, 8, 8, 8);
                        tableRow.requestLayout();
                    }
                    tableRow.invalidate();

                }
            } catch (Exception e) {
                app.logException(e);
                app.writeLog("CreateButton Exception=" + e.getMessage());
            }
        }
    }

    public static void setUpperButtonText(Button button, String caption) {
        button.setText(caption.toUpperCase());
    }

    /**
     * Starts downtime ("prostoi") locally when the driver asks for it. It is allowed when the app
     * reports downtime available, or for the explicit "gdu klienta taxometr temp" command. If the
     * driver earlier dismissed the downtime dialog, that dialog is only shown again. Otherwise the
     * taximeter must be running (state 1). With moving false the no-satellites alert is shown;
     * with moving set but gpsDead false the GPS-disabled alert is shown. Only with both set does
     * downtime begin. Every refusal is also written to the log.
     */
    public static void runTaximeterAction(Worksheet activity, String title) {
        try {
            if (activity.app.isDowntimeAvailable() || title.contains("gdu klienta taxometr temp")) {
                if (activity.app.orderDialogs.dialogShown) {
                    if (activity.downtimeDialog != null) {
                        activity.downtimeDialog.show();
                    }
                    return;
                }
                AdditionService service = activity.app.additionService;
                if (service.taxometrState == 1) {

                    if (service.moving) {
                        if (service.gpsDead) {
                            try {
                                // Any open downtime is closed first, so the new period starts
                                // cleanly from now with a fresh location timer.
                                service.endDowntime(service.app.getIntSetting("prostoi_t_free"), true);
                                service.prostoiStart = System.currentTimeMillis();
                                service.locationTimer = new Timer();
                                service.startLocationTimer();
                            } catch (Exception e) {
                                service.app.logException(e);
                            }
                            // The start is logged always and sent only when connected, with the
                            // last coordinates rather than fresh ones.
                            String message = "01:prostoi_start" + ";" + activity.app.locationTracker.lastCoordinates;
                            activity.app.writeLog(message);
                            if (activity.app.isConnected()) {
                                activity.app.sendCommand(message);
                            }
                            // The downtime reference point is stored only when the app has a
                            // location fix.
                            if (activity.app.hasLocationFix()) {
                                activity.app.saveSetting("last_point_prostoi_lat", activity.app.locationTracker.latText);
                                activity.app.saveSetting("last_point_prostoi_lot", activity.app.locationTracker.lonText);
                            }
                            return;
                        } else {
                            String errorTitle = activity.app.getLocalizedString(R.string.gps_disable);
                            String errorText = activity.app.getLocalizedString(R.string.calculation_of_downtime_possible_first_turn_on_gps);
                            activity.app.showAlert(instance, errorTitle, errorText);
                            String logMessage = "!app.ads.gpsenable " + errorTitle + " " + errorText;
                            activity.app.writeLog(logMessage);
                        }
                    } else {
                        String errorText = activity.app.getLocalizedString(R.string.calculation_of_downtime_possible_no_connection_with_satellites);
                        String errorTitle = activity.app.getLocalizedString(R.string.key_no_gps);
                        activity.app.showAlert(instance, errorTitle, errorText);
                        String logMessage = " !app.ads.isGPSFix " + errorTitle + " " + errorText;
                        activity.app.writeLog(logMessage);
                    }
                } else {
                    String errorTitle = activity.app.getLocalizedString(R.string.early);
                    String errorText = activity.app.getLocalizedString(R.string.taximeter_is_not_running_try_later);
                    activity.app.showAlert(instance, errorTitle, errorText);
                    String warning = " app.ads.startcalcprice==0 " + errorTitle + " " + errorText;
                    activity.app.writeLog(warning);
                }
            } else {
                String errorTitle = activity.app.getLocalizedString(R.string.early);
                String errorText = activity.app.getLocalizedString(R.string.calculation_of_downtime_is_not_running);
                activity.app.showAlert(instance, errorTitle, errorText);
                String message = errorTitle + " " + errorText;
                activity.app.writeLog(message);
            }
        } catch (Exception e) {
            activity.app.logException(e);
        }
    }

    /**
     * Resets the paused flag, reattaches the update manager and replays app state into the views.
     * A pending map fit is run 500 ms later so the map has been laid out, and is then dropped. The
     * display rotation is read again for map orientation (skipped on Android-x86 brand devices,
     * which keep the previous value). The orientation sensor is created once and registered at UI
     * rate.
     */
    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        try {
            if (updateActivity != null)
                UpdateManager.getInstance().activity = updateActivity;
            refreshStatusPanel();
            if (mapView != null && runnable != null) {
                mapView.postDelayed(runnable, 500);
                runnable = null;
            }
        } catch (Exception e) {
            app.logException(e);
        }
        if (!"Android-x86".equalsIgnoreCase(Build.BRAND)) {
            WindowManager mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
            int displayRotation = mWinMgr.getDefaultDisplay().getRotation();
            switch (displayRotation) {
                case 0:
                    screenRotation = 0;
                    break;
                case 1:
                    screenRotation = 90;
                    break;
                case 2:
                    screenRotation = 180;
                    break;
                default:
                    screenRotation = 270;
                    break;
            }
        }
        if (orientationSensor == null) {
            orientationSensor = new OrientationSensor(this);
        }
        OrientationSensor sensor = orientationSensor;
        sensor.listener = this;
        Sensor defaultSensor = sensor.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (defaultSensor != null) {
            sensor.sensorManager.registerListener(sensor, defaultSensor, SensorManager.SENSOR_DELAY_UI);
        }

    }

    /**
     * Brings every part of the screen back in line with the shared app state: panels, fare, order
     * text, pending message, order buttons, delivery overlays and the pickup markers. Each step
     * has its own catch, so one failure does not stop the rest.
     */
    public final void refreshStatusPanel() {
        try {
            updatePanelVisibility();
            AdditionService additionService = app.additionService;
            // The fare is shown only while the taximeter runs, from the order calculator when
            // present, otherwise from the app's own price.
            if (additionService != null && additionService.taxometrState == 1) {
                String price;
                if (additionService.orderCalculator != null) {
                    price = String.valueOf(app.formatPrice(additionService.orderCalculator.calcPrice(true, false)));
                } else {
                    price = String.valueOf(app.formatPrice(app.getCurrentPrice(true, false)));
                }
                setFareText(price);
            }
            if (app.textOnScreen.length() > 0) {
                try {
                    // Replaying the current text also lets handleArrivalAtPoint settle a pending
                    // point.
                    handleOrderMessage(app.textOnScreen);
                } catch (Exception ex) {
                    app.logException(ex);
                }
            }
            if (app.pendingMessage.length() > 0) {
                try {
                    app.showPendingMessage(app.pendingMessage);
                } catch (Exception e) {
                    app.logException(e);
                }
            }
            System.out.println(String.valueOf("app.buttonNaEkrane.length" + app.buttonsOnScreen.length()));
            if (app.buttonsOnScreen.length() > 0) {
                try {
                    if (app.mainActivity != null) {
                        app.mainActivity.updateGprsTab("star");
                        synchronized (this) {
                        }
                    }
                } catch (Exception ex) {
                    app.logException(ex);
                }
                try {
                    createButtons(app.buttonsOnScreen);
                } catch (Exception ex) {
                    app.logException(ex);
                }
            } else {
                synchronized (this) {
                }
            }
            refreshOrderOverlays("", "");
            try {
                // Markers are cleared first, so centerOnClient rebuilds them through
                // updateClientMarkers with the current order data.
                clearMarkers();
                centerOnClient(app.addressLat, app.addressLon);
            } catch (Exception ex) {
                app.logException(ex);
            }
            // Keeps the controls collapsed if the driver had collapsed them.
            if (mapDragged == true) hideControls();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Posts the map-type chooser to the main activity's handler with the provider's type names;
     * MapSelectTask shows the choice.
     */
    public final void selectMapMode() {
        app.getLocalizedString(R.string.selecting_map);
        String[] m = app.mapProvider.mapTypeNames;
        OrderDialogs dialogs = app.orderDialogs;
        try {
            dialogs.app.mainActivity.handler.post(new MapSelectTask(dialogs, m));
        } catch (Exception e) {
            dialogs.app.logException(e);
        }
    }

    /**
     * Chooses the driver's location icon to match the map mode: a dark arrow for day tiles and a
     * white one for night. The same bitmap serves as both person and direction icon, anchored at
     * its centre so it turns in place.
     */
    public final void applyMapTiles(MapView mapView) {
        if (mapView == null) return;
        Drawable currentLocationDrawable = mapView.getContext().getResources().getDrawable(org.osmdroid.bonuspack.R.drawable.twotone_navigation_black_48);
        Bitmap bitmap = ((BitmapDrawable) currentLocationDrawable).getBitmap();
        String map_view_mode = app.getSetting("map_view_mode");
        if (map_view_mode.equals("night_map")) {
            currentLocationDrawable = mapView.getContext().getResources().getDrawable(org.osmdroid.bonuspack.R.drawable.round_navigation_white_48);
            bitmap = ((BitmapDrawable) currentLocationDrawable).getBitmap();
        }
        if (locationOverlay != null) {
            locationOverlay.setPersonIcon(bitmap);
            locationOverlay.setDirectionIcon(bitmap);
            locationOverlay.setDirectionAnchor(0.5f, 0.5f);
            locationOverlay.setPersonIcon(bitmap);
        }
    }

    /**
     * Creates the location provider and the driver-position overlay once, then enables following
     * and adds the overlay to the map. Each call adds the overlay again, so callers invoke it only
     * while no overlay exists.
     */
    public final synchronized void initOverlay(MapView map) {
        if (map == null) return;
        try {
            if (iconProvider == null) {
                iconProvider = new GpsMyLocationProvider(this);
            }
            if (iconProvider != null) {
                if (locationOverlay == null) {
                    locationOverlay = new MyLocationNewOverlay(iconProvider, map);
                }
                applyMapTiles(map);
                if (locationOverlay != null) {
                    locationOverlay.enableMyLocation();
                    locationOverlay.enableFollowLocation();
                    map.getOverlays().add(locationOverlay);
                    map.postInvalidate();
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Adds a menu entry with an upper-cased caption. The groupId argument becomes the item id that
     * onContextItemSelected checks, and position sets its order in the menu.
     */
    public static void addMenuItem(int groupId, int position, String caption, ContextMenu menu) {
        menu.add(0, groupId, position, caption.toUpperCase());
        menu.findItem(groupId);
    }

    /**
     * Shows the single progress dialog, creating it on first use and only updating its text
     * afterwards, so repeated calls never stack dialogs. It cannot be cancelled by touch;
     * BackKeyDismissListener receives key presses.
     */
    public final void showProgress(String text) {
        try {
            if (progressDialog == null) progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);
            progressDialog.onBackPressed();
            progressDialog.setOnKeyListener(new BackKeyDismissListener());
            progressDialog.show();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public String lastCenterKey = "";

    /**
     * Frames the pickup markers. With none the map zooms to 15; with one it is centred and the
     * zoom kept. With both, the map zooms to their bounding box, moves one level further out so
     * the pins are not at the edge, and stays at or below level 18. Markers at (55.70, 37.60) and
     * (55.75, 37.65) are centred on (55.725, 37.625).
     */
    public final synchronized void fitMapToMarkers() {
        try {
            if (mapView == null) return;
            mapView.getZoomLevelDouble();
            ArrayList<Marker> markersList = new ArrayList<>();
            if (clientMarker != null) markersList.add(clientMarker);
            if (addressMarker != null) markersList.add(addressMarker);
            if (markersList.size() == 1) {
                mapView.getZoomLevelDouble();
                mapView.getController().setZoom(mapView.getZoomLevelDouble());
                Marker first = markersList.get(0);
                mapView.getController().setCenter(first.getPosition());
                return;
            } else if (markersList.size() == 0) {
                mapView.getZoomLevelDouble();
                mapView.getController().setZoom(15.0);
                return;
            }
            double north = -Double.MAX_VALUE;
            double south = Double.MAX_VALUE;
            double est = -Double.MAX_VALUE;
            double west = Double.MAX_VALUE;
            for (int i = 0; i < markersList.size(); i++) {
                GeoPoint p = markersList.get(i).getPosition();
                double lat = p.getLatitude();
                double lon = p.getLongitude();
                north = Math.max(lat, north);
                south = Math.min(lat, south);
                est = Math.max(lon, est);
                west = Math.min(lon, west);
            }
            double latSpan = north - south;
            double latSpanAbs = Math.abs(latSpan);
            double lonSpan = est - west;
            double lonSpanAbs = Math.abs(lonSpan);
            // With both markers on the same latitude or longitude the span is zero and zoomToSpan
            // cannot be used, so the map only zooms out one level around the midpoint.
            if (latSpanAbs == 0 || lonSpanAbs == 0) {
                mapView.getController().setZoom(mapView.getZoomLevelDouble() - 1);
                mapView.getController().animateTo(new GeoPoint((north + south) / 2, (est + west) / 2));
            } else {
                BoundingBox bb = new BoundingBox(north, est, south, west);
                mapView.getController().zoomToSpan(latSpan, lonSpan);
                mapView.getController().zoomToSpan(bb.getLatitudeSpan(), bb.getLongitudeSpan());
                mapView.getController().animateTo(new GeoPoint((north + south) / 2, (est + west) / 2));
                double nextZoom = mapView.getZoomLevelDouble() - 1;
                double maxZoomLevel = 18;
                if (nextZoom > maxZoomLevel) {
                    nextZoom = maxZoomLevel;
                }
                mapView.getController().setZoom(nextZoom);
            }
            mapView.postInvalidate();
            System.currentTimeMillis();
            mapView.getZoomLevelDouble();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Moves the pickup marker and the map to the order. A zero latitude means no order and does
     * nothing, as does a paused screen. Without a marker the markers are built instead. In state 4
     * the marker shows the address at (zlat, zlon). Otherwise a valid stored client position
     * "(lon,lat)" takes over with the client icon. The map is then animated there and framed.
     */
    public final synchronized void centerOnClient(final double zlat, final double zlon) {
        if (zlat == 0) return;
        try {
            if (mapView == null) return;
            if (paused == true) return;
            mapView.getVisibility();
            if (clientMarker == null) {
                updateClientMarkers();
            } else {
                GeoPoint startPoint = new GeoPoint(zlat, zlon);
                String client_coord = app.getSetting("client_coord");
                if (!(zlat == 0)) {
                    clientMarker.setIcon(getResources().getDrawable(R.mipmap.marker_red3));
                    clientMarker.setTitle("Address");
                }
                if (app.orderState == 4) {
                    clientMarker.setIcon(getResources().getDrawable(R.mipmap.marker_red3));
                    clientMarker.setTitle("Address");
                } else if (!client_coord.equals("") && !client_coord.equals("null") && client_coord.contains(",")) {
                    client_coord = client_coord.replace("(", "");
                    client_coord = client_coord.replace(")", "");
                    String coord[] = client_coord.split(",");
                    double lat = Double.parseDouble(coord[1]);
                    double lon = Double.parseDouble(coord[0]);
                    if (lat != 0 && lon != 0) {
                        startPoint = new GeoPoint(lat, lon);
                        clientMarker.setIcon(getResources().getDrawable(R.mipmap.pass2));
                        clientMarker.setTitle("Client");
                    }
                }
                clientMarker.setPosition(startPoint);
                mapView.getController().animateTo(startPoint);

                int x = mapView.getScrollX();
                int y = mapView.getScrollY();
                mapView.getController().scrollBy(x, y);
                fitMapToMarkers();
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Applies a client position update given as "(lon,lat)". Without a marker it builds the
     * markers instead and ignores data. In state 4 the marker stays on the address. Otherwise
     * empty, "null", comma-free or zero coordinates are ignored. A valid point moves the marker,
     * and adds or moves the address marker when the two are more than 100 apart.
     */
    public final synchronized void updateClientMarker(String data) {
        try {
            if (mapView == null) return;

            if (clientMarker == null) {
                updateClientMarkers();
                return;
            }
            if (app.orderState == 4) {
                clientMarker.setIcon(getResources().getDrawable(R.mipmap.marker_red3));
                clientMarker.setTitle("Address");
            } else {
                if (data.equals("") || data.equals("null") || !data.contains(",")) {
                    return;
                }
                data = data.replace("(", "");
                data = data.replace(")", "");
                String coord[] = data.split(",");
                double lat = Double.parseDouble(coord[1]);
                double lon = Double.parseDouble(coord[0]);

                if (lat == 0 || lon == 0) {
                    return;
                }
                GeoPoint startPoint = new GeoPoint(lat, lon);
                clientMarker.setIcon(getResources().getDrawable(R.mipmap.pass2));
                clientMarker.setPosition(startPoint);
                clientMarker.setTitle("Client");
                if (app.addressLat != 0 && app.distance(app.addressLat, lat, app.addressLon, lon) > 100) {
                    GeoPoint clientTo = new GeoPoint(app.addressLat, app.addressLon);
                    if (addressMarker == null) {
                        if (mapView != null && mapView.getRepository() != null) {
                            addressMarker = new Marker(mapView);
                            addressMarker.setIcon(getResources().getDrawable(R.mipmap.marker_red3));
                            addressMarker.setPosition(clientTo);
                            addressMarker.setTitle("Address");
                        }
                        addressMarker.setAnchor(0.5f, 1.0f);
                        mapView.getOverlays().add(addressMarker);
                    } else {
                        addressMarker.setPosition(clientTo);
                    }
                }
                // Only the first accepted position of an order recentres the map, so later updates
                // do not pull the view away from where the driver panned. The framing itself is
                // left to onResume through runnable.
                if (lastCenterKey.equals("")) {
                    lastCenterKey = data;
                    mapView.getController().animateTo(startPoint);
                    int x = mapView.getScrollX();
                    int y = mapView.getScrollY();
                    mapView.getController().scrollBy(x, y);

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            fitMapToMarkers();
                        }
                    };
                }
            }
            mapView.postInvalidate();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Draws the stored route for the order state: the pickup path ("path_podachi") in state 2 and
     * the ride points ("points") in state 4; any other state removes the old route without drawing
     * a new one. The location overlay is removed and added again so it stays drawn above the
     * route, since overlays draw in list order.
     */
    public final void refreshRouteOverlay() {
        try {
            if (mapView == null) return;
            if (routePolyline != null) {
                mapView.getOverlays().remove(routePolyline);
            }
            if (app.orderState == 2) {
                String defaultString = app.getSetting("path_podachi");
                routePolyline = app.mapProvider.drawRoute(defaultString, mapView);
                if (locationOverlay == null)
                    return;
                mapView.getOverlays().remove(locationOverlay);
                mapView.getOverlays().add(locationOverlay);
            } else if (app.orderState == 4) {
                String defaultString = app.getSetting("points");
                routePolyline = app.mapProvider.drawRoute(defaultString, mapView);
                if (locationOverlay == null)
                    return;
                mapView.getOverlays().remove(locationOverlay);
                mapView.getOverlays().add(locationOverlay);
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Rebuilds the delivery-order overlay from app.deliveryOrders. Each order becomes a point from
     * its "p_kuda_ehat" value "(lon,lat)", tagged with its id_order as snippet and its firma as
     * title; a tap opens the passenger sheet. idTemp "del" or "add" with idOrder matching the
     * sheet on screen closes it or reopens it with new data. With exactly one order the sheet
     * opens on its own. Errors are printed to standard error rather than the app log.
     */
    public final synchronized void refreshOrderOverlays(String idTemp, String idOrder) {
        try {
            RelativeLayout arrowLayout1 = (RelativeLayout) findViewById(R.id.arrowLayout1);
            RelativeLayout LayoutTextView2 = (RelativeLayout) findViewById(R.id.LayoutTextView2);
            ImageButton ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
            TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayout);
            // With delivery orders the map takes over the screen; without them the order table
            // returns and the remembered sheet key is cleared.
            if (app.deliveryOrders.size() > 0) {
                tableLayout.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                arrowLayout1.setVisibility(View.GONE);
                LayoutTextView2.setVisibility(View.GONE);
                ic_menu_orient.setVisibility(View.VISIBLE);
            } else if (app.deliveryOrders.size() == 0) {
                tableLayout.setVisibility(View.VISIBLE);
                app.saveSetting("snippet_delivery_dialog", "");
            }
            orderItems.clear();
            String idOneOrder = "";
            for (Map.Entry<String, JSONObject> entries : app.deliveryOrders.entrySet()) {
                try {
                    JSONObject jsonObject = entries.getValue();
                    String delivery = app.getJsonString("p_kuda_ehat", jsonObject);
                    // Entries not in bracketed "(lon,lat)" form, with other than two parts, or
                    // with an empty or zero latitude are skipped without a marker.
                    if (!(delivery.length() > 0 && delivery.startsWith("("))) continue;

                    delivery = delivery.replace("(", "");
                    delivery = delivery.replace(")", "");
                    String[] coordinates = delivery.split(",");
                    if (!(coordinates.length == 2)) continue;
                    String lon = coordinates[0];
                    String lat = coordinates[1];
                    String snipped = jsonObject.getString("id_order");
                    // The single-order id is taken before the latitude check, so that order's
                    // sheet still opens even when it has no map point.
                    if (app.deliveryOrders.size() == 1) idOneOrder = snipped;
                    String name = jsonObject.getString("firma");
                    if (lat.equals("") || lat.equals("0") || lat.equals("0.0")) continue;
                    double dlat = Double.parseDouble(lat);
                    double dlon = Double.parseDouble(lon);
                    GeoPoint orderPoint = new GeoPoint(dlat, dlon);
                    Drawable basket = getResources().getDrawable(R.drawable.delivery_box);
                    OverlayItem overlayItem = new OverlayItem(name, snipped, orderPoint);
                    overlayItem.setMarker(basket);
                    orderItems.add(overlayItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ItemizedOverlayWithFocus<OverlayItem> itemizedIconOverlay = new ItemizedOverlayWithFocus<>(getApplicationContext(), orderItems,
                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                            final String snipped = item.getSnippet();
                            showPassengerSheet(snipped);
                            return true;
                        }
                        @Override
                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                            return false;
                        }
                    });
            // The first call adds the overlay and remembers its index; later calls swap in the new
            // overlay at that index so old points disappear.
            if (focusOverlayIndex == -1) {
                mapView.getOverlays().add(itemizedIconOverlay);
                focusOverlayIndex = mapView.getOverlays().indexOf(itemizedIconOverlay);
            } else {
                if (mapView.getOverlays().size() > focusOverlayIndex) {
                    mapView.getOverlays().set(focusOverlayIndex, itemizedIconOverlay);
                }
            }
            if (passengerSheet != null && passengerSheet.isVisible()) {
                String shownOrder = passengerSheet.getArguments().getString("id_order");
                if (idOrder.equals(shownOrder)) {
                    if (idTemp.equals("del")) {
                        passengerSheet.dismiss();
                    } else if (idTemp.equals("add")) {
                        passengerSheet.dismiss();
                        String idOrder2 = app.getSetting("snippet_delivery_dialog");
                        if (!idOrder2.equals("") && idOrder2.equals(shownOrder)) {
                            showPassengerSheet(idOrder2);
                        }
                    }
                }
            }

            if (app.deliveryOrders.size() == 1) {
                if (!idOneOrder.equals("")) {
                    showPassengerSheet(idOneOrder);
                }
            }
            mapView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the client chat for the current order id.
     */
    public void chatSKlientomOnClick(View view) {
        String id_order = app.getSetting("id_order_tek");
        Intent intent = new Intent(app.mainActivity, ChatClientActivity.class);
        intent.putExtra("id_order", id_order);
        startActivity(intent);

    }

    /**
     * Layout click handler that starts the photo capture.
     */
    public void buttonfotoOnClick(View view) {
        openCamera();
    }

    /**
     * Registers the view for a context menu and opens it, which builds the order menu in
     * onCreateContextMenu.
     */
    public void menuOrderActionOnClick(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
    }

    public void onClickMapMode(View view) {
        selectMapMode();
    }

    /**
     * Toggles map rotation. Turning it off points the map north at once and, in night mode,
     * inverts the compass icon to match the tiles. Turning it on only clears the filter; rotation
     * starts with the next moving fix in onLocationChanged.
     */
    public void onClickOrient(View view) {
        ImageView ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
        if (compassOn == true) {
            compassOn = false;
            app.saveSetting("orient", "false");
            ic_menu_orient.setImageResource(R.drawable.compass2);
            String map_view_mode = app.getSetting("map_view_mode");
            if (map_view_mode.equals("night_map")) {
                ic_menu_orient.setColorFilter(TilesOverlay.INVERT_COLORS);
            }
            mapView.setMapOrientation(0.0f);
        } else {
            compassOn = true;
            app.saveSetting("orient", "true");
            ic_menu_orient.setColorFilter(null);
            ic_menu_orient.setImageResource(R.drawable.compass1);
        }
    }

    /**
     * Opens the taximeter screen with the "back" extra set.
     */
    public void onClickTaxometrPrice(View view) {
        try {
            Intent intent = new Intent(this, TaxometrActivity.class);
            intent.putExtra("back", true);
            startActivity(intent);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Shows the fare on the price button without a zero fraction: "350.00" and "350.0" both become
     * "350", while "10.05" is unchanged. The change is posted to the main thread.
     */
    public final void setFareText(String rawPrice) {
        try { // cut .00
            if (rawPrice.endsWith(".00") || rawPrice.endsWith(".0")) {
                rawPrice = rawPrice.replace(".00", "");
                rawPrice = rawPrice.replace(".0", "");
            }
            if (handler != null) {
                final String finalPrice = rawPrice;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When the previous text wrapped onto more than one line, the font is
                            // reduced by 20 px before the new value is set, so long prices shrink
                            // step by step.
                            if (priceButton.getLineCount() > 1) {
                                priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceButton.getTextSize() - 20);
                                priceButton.setText(finalPrice);
                            } else {
                                priceButton.setText(finalPrice);
                            }
                        } catch (Exception e) {
                            app.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Opens the downtime dialog and starts its per-second DowntimeTask with the free-downtime
     * allowance. The previous task and dialog are replaced, so only one of each is active. The
     * dialog can only be closed by its buttons. "Poehali" ends downtime; the dismiss button only
     * hides the dialog and sets dialogShown, so runTaximeterAction later reopens this dialog
     * instead of starting a new period. Back also ends downtime but leaves the dialog open.
     */
    public final void showDowntimeDialog() {
        try {
            app.resetAlerts();
            try {
                if (downtimeTask != null) downtimeTask.cancel();
                int downtimeFree = app.getIntSetting("prostoi_t_free");
                downtimeTask = new DowntimeTask(this, downtimeFree);
                downtimeTimer.schedule(downtimeTask, 0, 1000);

            } catch (Exception e) {
                app.logException(e);
            }
            if (downtimeDialog != null) {
                downtimeDialog.dismiss();
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            String dzialog_proctoi = app.getLocalizedString(R.string.calculation_of_downtime);
            String key_word = dzialog_proctoi.toUpperCase();
            downtimeDialog = new Dialog(this, R.style.CustomDialog);
            int layout_width;
            // The content width is 98% of the screen in landscape and 96% (API 23 and above) or
            // 90% in portrait; for a 1080-pixel-wide portrait screen on API 23 that is 1036.
            if (width > height) {
                layout_width = (width * 98) / 100;
                downtimeDialog.setContentView(R.layout.prostoidialogh);
            } else {
                downtimeDialog.setContentView(R.layout.prostoidialogh);
                if (Build.VERSION.SDK_INT >= 23) {
                    layout_width = (width * 96) / 100;
                } else {
                    layout_width = (width * 90) / 100;
                }
            }
            downtimeDialog.setTitle(key_word);

            final LinearLayout mainlayout = (LinearLayout) downtimeDialog.findViewById(R.id.mainLayout);

            ViewGroup.LayoutParams params = mainlayout.getLayoutParams();
            params.width = layout_width;
            mainlayout.setLayoutParams(params);

            final LinearLayout buttonDopAdressLayout = (LinearLayout) downtimeDialog.findViewById(R.id.buttonLayoutDopAdress);
            // The extra-address button appears only when "dop_adress" is nonzero.
            if (app.getDouble("dop_adress") != 0) {
                buttonDopAdressLayout.setVisibility(View.VISIBLE);
                Button buttonDopAdress = (Button) downtimeDialog.findViewById(R.id.buttonDopAdress);
                buttonDopAdress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Refused, with the button hidden, while the driver is too close to
                            // any earlier extra address or, when the check is enabled, to the last
                            // one.
                            if (!isExtraAddressAllowed()) {
                                String mistake = app.getLocalizedString(R.string.error);
                                String msg = app.getLocalizedString(R.string.not_dop_adres_tochka);
                                app.showAlert(instance, mistake, msg);
                                buttonDopAdressLayout.setVisibility(View.GONE);
                                app.writeLog(msg);
                                return;
                            }
                            if (app.checkExtraAddressDistance && !isFarFromExtraAddress()) {
                                String key_too_close_extra = app.getLocalizedString(R.string.too_close_to_the_previous_extra_address);
                                String mistake = app.getLocalizedString(R.string.error);
                                app.showAlert(instance, mistake, key_too_close_extra);
                                buttonDopAdressLayout.setVisibility(View.GONE);
                                app.writeLog(key_too_close_extra);
                                return;
                            }
                            if (app.isConnected()) {
                                app.sendCommand("05:dop_adress" + ";" + app.locationTracker.getFreshCoordinates());
                                // The server is told in every case; onExtraAddress also runs
                                // locally when "dop_adres_new_" is 0.
                                if (app.getIntSetting("dop_adres_new_") == 0) {
                                    app.onExtraAddress();
                                }
                            } else {
                                String mistake = app.getLocalizedString(R.string.error);
                                String msg = app.getLocalizedString(R.string.there_is_no_communication_with_the_server);
                                app.showAlert(instance, mistake, msg);
                            }
                        } catch (Exception e) {
                            app.logException(e);
                        }
                    }
                });
            } else {
                buttonDopAdressLayout.setVisibility(View.GONE);
            }
            Button buttonPoehali = (Button) downtimeDialog.findViewById(R.id.buttonPoehali);
            // Both buttons are 50 sp tall, converted to pixels for the current display.
            int heightpix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, getResources()
                    .getDisplayMetrics());
            buttonPoehali.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        endDowntime();
                        app.resetAlerts();
                    } catch (Exception e) {
                        app.logException(e);
                    }
                    downtimeDialog.dismiss();
                }
            });
            Button buttonDissmis = (Button) downtimeDialog.findViewById(R.id.buttonDissmis);
            getResources();
            buttonPoehali.setHeight(heightpix);
            buttonDissmis.setHeight(heightpix);
            buttonDissmis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        app.orderDialogs.dialogShown = true;
                        app.resetAlerts();
                    } catch (Exception e) {
                        app.logException(e);
                    }
                    downtimeDialog.dismiss();
                }
            });
            downtimeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed: the driver is told to wait and downtime is ended, but the
                    // dialog stays open.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        app.orderDialogs.sendWaitMessage();
                        endDowntime();
                        return true;
                    }
                    return false;
                }
            });
            downtimeDialog.setCancelable(false);
            downtimeDialog.show();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Removes both pickup markers and nulls them so updateClientMarkers, which only builds markers
     * while clientMarker is null, creates them again.
     */
    public final void clearMarkers() {
        try {
            if (mapView == null) return;
            if (clientMarker != null) {
                mapView.getOverlays().remove(clientMarker);
                clientMarker = null;
            }
            if (addressMarker != null) {
                mapView.getOverlays().remove(addressMarker);
                addressMarker = null;
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Returns the tiles to normal colours and clears the compass icon's tint.
     */
    public final void clearMapTint() {
        try {
            if (mapView == null) return;
            mapView.getOverlayManager().getTilesOverlay().setColorFilter(null);
            mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.darker_gray);
            mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.argb(255, 0, 255, 0));
            ImageButton ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
            ic_menu_orient.setColorFilter(null);
            mapView.postInvalidate();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Inverts the tile colours for night mode; the compass icon is inverted too only while
     * rotation is off.
     */
    public final void applyNightMap() {
        try {
            if (mapView == null) return;
            mapView.getOverlayManager().getTilesOverlay().setColorFilter(TilesOverlay.INVERT_COLORS);
            mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.black);
            mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.argb(255, 0, 255, 0));
            if (compassOn == false) {
                ImageButton ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
                ic_menu_orient.setColorFilter(TilesOverlay.INVERT_COLORS);
            }
            mapView.postInvalidate();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Starts the camera app with a new file in storageDir as output. The main activity's
     * orientation is held and externalActivityOpen is set until onActivityResult. photoUri is
     * saved for compressPhotoForUpload. Nothing is launched when storage is short. Any failure,
     * including storage checks, shows the "device does not support shooting" toast.
     */
    public final void openCamera() {
        try {
            app.externalActivityOpen = true;
            lockOrientation();
            String photoFileName = makePhotoFileName();

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (checkStorageSpace() == true) {
                File photo = new File(storageDir, photoFileName);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                app.photoUri = Uri.fromFile(photo);
                startActivityForResult(cameraIntent, photoRequestCode);
            }
        } catch (Exception e) {
            Toast.makeText(this, app.getLocalizedString(R.string.your_device_does_not_support_shooting), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts free-form speech input; the result comes back under request code 3000.
     */
    public void buttonRecordOnClick(View view) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, 3000);
        app.externalActivityOpen = true;
    }

    /**
     * Dismisses the order dialog and stops the map tracking, then drops the location overlay and
     * orientation sensor so a new activity instance creates its own.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        app.orderDialogs.dismissDialog();
        app.killMapTaxi();

        locationOverlay = null;
        orientationSensor = null;
    }

    /**
     * Reports the outcome of permission request 114 in a toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 114) {
            String result = "Oops you just denied the permission";
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result = "Permission granted now you can read the storage";
            }
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Left empty: onTimeSet reads the chosen date straight from the date picker.
     */
    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }

    /**
     * Combines the date from datePicker with the chosen time and asks the server to turn the
     * current order into a pre-order. The month from the picker is zero-based, so 1 is added: a
     * month index of 0 is sent as "01". Every part except the year is padded to two digits.
     */
    @Override
    public final void onTimeSet(TimePicker view, int hour, int m) {
        try {
            int month = datePicker.getDatePicker().getMonth() + 1;
            int day = datePicker.getDatePicker().getDayOfMonth();
            String data2 = String.format("%d-%02d-%02d %02d:%02d", datePicker.getDatePicker().getYear(), month, day, hour, m);
            app.sendCommand("05:order_to_preorder=" + app.getSetting("id_order_tek") + ";dt_pre_order=" + data2);
        } catch (Exception e) {
            app.logException(e);
        }

    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    /**
     * Restores state that outlives the activity: an unfinished downtime reopens its dialog. A
     * stored photo set is resumed only while connected; otherwise the photo panel is hidden.
     */
    public final void restoreSavedState() {
        try {
            AdditionService addition = app.additionService;
            if (addition != null && addition.prostoiElapsed != 0) {
                showDowntimeDialog();
            }
            String photoset = app.getSetting("photoset");
            if (!photoset.equals("") && app.isConnected()) {
                final JSONObject jsonObject = new JSONObject(photoset);
                app.handlePhotoSet(jsonObject);
            } else {
                RelativeLayout RelativeLayoutFoto = (RelativeLayout) findViewById(R.id.RelativeLayoutFoto);
                RelativeLayoutFoto.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            app.logException(e);
        }

    }

    /**
     * Binds the delivery-time label, its caption and its container to one of two layout variants,
     * chosen by the "chat_s_klientom" setting. The old container is hidden first so only the new
     * one can be shown.
     */
    public final void bindTimeViews() {
        if (timeLayout != null) timeLayout.setVisibility(View.GONE);
        if (app.getBooleanSetting("chat_s_klientom")) {
            debugText = (TextView) findViewById(R.id.textdebug2);
            timeText = (TextView) findViewById(R.id.texttime2);
            timeLayout = (LinearLayout) findViewById(R.id.RelativeLayoutTime2);
        } else {
            debugText = (TextView) findViewById(R.id.textdebug);
            timeText = (TextView) findViewById(R.id.texttime);
            timeLayout = (LinearLayout) findViewById(R.id.RelativeLayoutTime);
        }
    }

    public final void reloadMetrics() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Expands the controls and leaves collapsed mode, so map touches hide and show the panel
     * again.
     */
    public void arrowOnClick(View view) {
        mapDragged = false;
        showControls();
    }

    /**
     * Collapses the controls and enters collapsed mode, so map touches stop toggling them.
     */
    public void arrowOnClickUp(View view) {
        mapDragged = true;
        hideControls();
    }

    /**
     * Hides the order table; with order buttons on screen the button panel is also hidden and the
     * arrow to expand it is shown.
     */
    public final void hideControls() {
        try {
            TableLayout tl = (TableLayout) findViewById(R.id.TableLayout);
            if (app.buttonsOnScreen.length() > 0) {
                RelativeLayout r1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
                RelativeLayout arrow = (RelativeLayout) findViewById(R.id.arrowLayout);
                r1.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
            }
            tl.setVisibility(View.GONE);
        } catch (Exception e) {
            app.logException(e);
        }

    }

    /**
     * With order buttons on screen, shows the order table and button panel and hides the arrow;
     * without buttons the table stays hidden.
     */
    public final void showControls() {
        try {
            TableLayout tl = (TableLayout) findViewById(R.id.TableLayout);
            if (app.buttonsOnScreen.length() > 0) {
                RelativeLayout r1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
                RelativeLayout arrow = (RelativeLayout) findViewById(R.id.arrowLayout);
                r1.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);
                tl.setVisibility(View.VISIBLE);
            } else {
                tl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            app.logException(e);
        }

    }

    public final void clearButtons() {
        try {
            TableRow tableRow = (TableRow) findViewById(R.id.TableLayout_view);
            if (actionButtons != null) {
                for (int i = 0; i < actionButtons.length; i++) {
                    if (actionButtons[i] != null) {
                        tableRow.removeView(actionButtons[i]);
                        actionButtons[i] = null;
                    }
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Passes the current configuration orientation to the main activity's requested orientation.
     */
    public final void lockOrientation() {
        try {
            int orientation = getResources().getConfiguration().orientation;
            app.mainActivity.setRequestedOrientation(orientation);

        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Returns true only when the driver is farther than "dist_no_dop_adres" from the last stored
     * extra address ("dop_adres_lat"/"dop_adres_lon"). With a limit of 300 and a distance of 450
     * the result is true. No stored address (latitude 0) and any failure give false, which the
     * downtime dialog treats as too close.
     */
    public final boolean isFarFromExtraAddress() {
        double distAllow;
        try {
            distAllow = app.getDouble("dist_no_dop_adres");
        } catch (Exception ex) {
            try {
                app.logException(ex);
                distAllow = 0;
            } catch (Exception e) {
                app.logException(e);
                return false;
            }
        }
        try {
            double lat3, lon3;
            try {
                lat3 = app.getDouble("dop_adres_lat");
            } catch (Exception ex) {
                app.logException(ex);
                lat3 = 0;
            }
            try {
                lon3 = app.getDouble("dop_adres_lon");
            } catch (Exception ex) {
                app.logException(ex);
                lon3 = 0;
            }
            LocationTracker tracker = app.locationTracker;
            double distMeters = app.distance(lat3, tracker.latitude, lon3, tracker.longitude);
            if (lat3 == 0) {
                return false;
            }
            return distMeters > distAllow;
        } catch (Exception e) {
            app.logException(e);
        }
        return false;
    }

    // checks the distance to every extra address
    public final boolean isExtraAddressAllowed() {
        if (app.getIntSetting("allow_press_dop_address_on_last_point") == 1) {
            if (!app.pointPressed && app.buttonsOnScreen.contains("taxometr tochka")) {
                return true;
            }
        }
        double distAllow;
        try {
            distAllow = app.getDouble("dist_no_dop_adres");
        } catch (Exception ex) {
            try {
                app.logException(ex);
                distAllow = 0;
            } catch (Exception e) {
                app.logException(e);
                return true;
            }
        }
        try {
            boolean allowPedestrian2 = true;
            for (int i = 0; i < app.extraAddresses.length(); i++) {
                JSONObject jsonData = app.extraAddresses.getJSONObject(i);
                double x = jsonData.getDouble("x");
                double y = jsonData.getDouble("y");
                LocationTracker tracker = app.locationTracker;
                double dist = app.distance(y, tracker.latitude, x, tracker.longitude);
                if (x == 0) {
                    allowPedestrian2 = false;
                } else {
                    if (dist < distAllow) {
                        return false;
                    }
                    allowPedestrian2 = true;
                }
            }
            return allowPedestrian2;
        } catch (Exception e) {
            app.logException(e);
        }
        return true;
    }

    /**
     * Posts updatePanelVisibility to the main thread for callers on other threads.
     */
    public final void postPanelRefresh() {
        try {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePanelVisibility();
                    }
                });
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Sets which panels show for the current order state. The delivery-time row shows only with
     * order buttons in state 2 or 3. In state 4, with the taximeter running or paused, the
     * taximeter panel shows, and the set-address panel shows only in landscape. Otherwise the
     * set-address panel shows for a "taxometr tochka" button, or for a "tochka" button while the
     * taximeter runs or is paused in state 4.
     */
    public final synchronized void updatePanelVisibility() {
        try {
            RelativeLayout TableLayoutSetAdress = (RelativeLayout) findViewById(R.id.TableLayoutSetAdress);
            TextView zakazdialogtext2 = (TextView) findViewById(R.id.textViewItogo);
            if (timeLayout != null) {
                if (app.buttonsOnScreen.length() > 0) {
                    if (app.orderState == 2 || app.orderState == 3) {
                        timeLayout.setVisibility(View.VISIBLE);
                    } else
                        timeLayout.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(View.GONE);
                }

            }
            boolean taxometrPause = app.taxometrPausa;
            if (app.additionService != null && (app.additionService.taxometrState == 1 || taxometrPause == true) && !app.buttonsOnScreen.equals("") && app.orderState == 4) {
                int calcPrice = app.additionService.taxometrState;
                if (taxometrLayout != null)
                    taxometrLayout.setVisibility(View.VISIBLE);
                if (TableLayoutSetAdress != null) {
                    if (landscape == true)
                        TableLayoutSetAdress.setVisibility(View.VISIBLE);
                    else
                        TableLayoutSetAdress.setVisibility(View.GONE);
                    if (landscape == true) {
                        if (zakazdialogtext2 != null) {
                            zakazdialogtext2.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                if (taxometrLayout != null) {
                    taxometrLayout.setVisibility(View.GONE);
                }
                if (zakazdialogtext2 != null) {
                    zakazdialogtext2.setVisibility(View.GONE);
                }
                if (TableLayoutSetAdress != null) {
                    if (!app.buttonsOnScreen.contains("taxometr tochka")) {
                        if (!app.buttonsOnScreen.contains("tochka")) {
                            TableLayoutSetAdress.setVisibility(View.GONE);
                            return;
                        }
                        // Reads as (stopped and not paused) or not in state 4, since && binds
                        // tighter than ||.
                        if (app.additionService.taxometrState != 1 && !app.taxometrPausa || app.orderState != 4) {
                            TableLayoutSetAdress.setVisibility(View.GONE);
                            return;
                        }
                    }
                    TableLayoutSetAdress.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            app.logException(ex);
        }
    }

    /**
     * Shows or hides the map for the current order. With buttons it follows the "map_view_visible"
     * setting (empty counts as visible), and the text panel stays shown. Without buttons, delivery
     * orders keep the map visible without the arrow and text panel. Otherwise everything is
     * hidden.
     */
    public final void updateMapVisibility() {
        if (mapView == null) return;
        String map_view_visible = app.getSetting("map_view_visible");
        RelativeLayout arrowLayout1 = (RelativeLayout) findViewById(R.id.arrowLayout1);
        RelativeLayout LayoutTextView2 = (RelativeLayout) findViewById(R.id.LayoutTextView2);
        ImageButton ic_menu_orient = (ImageButton) findViewById(R.id.ic_menu_orient);
        if ((map_view_visible.equals("") || map_view_visible.equals("visible")) && !app.buttonsOnScreen.equals("")) {
            mapView.setVisibility(View.VISIBLE);
            arrowLayout1.setVisibility(View.VISIBLE);
            LayoutTextView2.setVisibility(View.VISIBLE);
            ic_menu_orient.setVisibility(View.VISIBLE);
        } else if (map_view_visible.equals("hide") && !app.buttonsOnScreen.equals("")) {
            mapView.setVisibility(View.INVISIBLE);
            arrowLayout1.setVisibility(View.INVISIBLE);
            LayoutTextView2.setVisibility(View.VISIBLE);
            ic_menu_orient.setVisibility(View.INVISIBLE);
        } else if (app.deliveryOrders.size() > 0) {
            mapView.setVisibility(View.VISIBLE);
            arrowLayout1.setVisibility(View.INVISIBLE);
            LayoutTextView2.setVisibility(View.GONE);
            ic_menu_orient.setVisibility(View.VISIBLE);
        } else {
            mapView.setVisibility(View.INVISIBLE);
            arrowLayout1.setVisibility(View.INVISIBLE);
            LayoutTextView2.setVisibility(View.GONE);
            ic_menu_orient.setVisibility(View.INVISIBLE);
        }
        mapView.invalidate();
        mapView.postInvalidate();
    }

    /**
     * Opens a date picker starting at today in the activity's time zone. Cancel and the neutral
     * button both only close it. OK opens a time picker at the current time, unless one is already
     * showing. The chosen date is read from the picker later in onTimeSet.
     */
    public final void showDatePicker() {
        Calendar sourceCalendar = Calendar.getInstance(calendar.getTimeZone());
        int y = sourceCalendar.get(Calendar.YEAR);
        int m = sourceCalendar.get(Calendar.MONTH);
        int d = sourceCalendar.get(Calendar.DAY_OF_MONTH);
        String key_cancel = app.getResources().getString(R.string.cancel);
        String key_now = app.getResources().getString(R.string.clear);
        String key_ok = app.getResources().getString(R.string.ok);
        datePicker = new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, y, m, d);
        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, key_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int type) {
                        if (type == DatePickerDialog.BUTTON_NEGATIVE) {
                            datePicker.cancel();
                        }
                    }
                });
        datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, key_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int type) {
                if (type == DatePickerDialog.BUTTON_NEUTRAL) {
                    app.getResources().getString(R.string.now);
                    datePicker.cancel();
                }
            }
        });
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, key_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int type) {
                if (type == DatePickerDialog.BUTTON_POSITIVE) {
                    try {
                        Calendar calendar2 = Calendar.getInstance(calendar.getTimeZone());
                        int hour = calendar2.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar2.get(Calendar.MINUTE);
                        if (timePicker == null || !timePicker.isShowing()) {
                            timePicker = new TimePickerDialog(app.worksheet, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, app.worksheet, hour, minute, DateFormat.is24HourFormat(app.worksheet));
                            timePicker.show();
                        }
                    } catch (Exception e) {
                        app.logException(e);
                    }
                }

            }
        });
        datePicker.show();
    }

    /**
     * Builds the order menu. Item ids 1 to 13 must match the branches in onContextItemSelected.
     * Items appear only when their setting or order state allows. Item 5 is labelled with the
     * action it will perform: "next" while the taximeter is stopped, "pause" while it runs. The
     * map mode, visibility and navigator items likewise show the opposite of the current state.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        try {
            String action_order = app.getLocalizedString(R.string.action_order);
            String night_map = app.getLocalizedString(R.string.nigth_map);
            String day_map = app.getLocalizedString(R.string.day_map);
            String hide_map = app.getLocalizedString(R.string.hide_map);
            String view_map = app.getLocalizedString(R.string.view_map);
            String change_the_time = WordUtils.capitalize(app.getLocalizedString(R.string.change_the_time), new char[0]);
            String edit_adress = WordUtils.capitalize(app.getLocalizedString(R.string.edit_adress), new char[0]);
            String menu_listen_to_the_order = WordUtils.capitalize(app.getLocalizedString(R.string.menu_listen_to_the_order), new char[0]);
            String message_operator = WordUtils.capitalize(app.getLocalizedString(R.string.message_operator), new char[0]);
            String add_client_to_black_list = app.getLocalizedString(R.string.add_client_to_black_list);
            String invite_client_whatsapp = app.getLocalizedString(R.string.invite_client_whatsapp);

            String selecting_map = app.getLocalizedString(R.string.selecting_map);

            menu.setHeaderTitle(action_order.toUpperCase());
            if (app.orderState == 4) {
                addMenuItem(1, 1, edit_adress, menu);
            }
            if (app.getIntSetting("proslushivat_zakaz") == 1 && !app.getSetting("fname").equals("")) {
                if (!app.buttonsOnScreen.equals("")) {
                    addMenuItem(2, 3, menu_listen_to_the_order, menu);
                }
            }
            if (app.getIntSetting("show_button_change_time") == 1) {
                addMenuItem(3, 4, change_the_time, menu);
            }
            addMenuItem(4, 2, message_operator, menu);
            if (app.orderState == 4) {
                if (app.getIntSetting("razreshit_ispolzovat_taxometr") == 1) {
                    if (app.additionService != null && app.additionService.taxometrState == 0 && !app.buttonsOnScreen.equals("")) {
                        String btn_taxometr_prostoi_stop = app.getLocalizedString(R.string.next);
                        addMenuItem(5, 5, btn_taxometr_prostoi_stop, menu);
                    } else {
                        if (!app.buttonsOnScreen.equals("")) {
                            String calc_of_downtime = app.getLocalizedString(R.string.menu_pause_taxometr);
                            addMenuItem(5, 5, calc_of_downtime, menu);
                        }
                    }
                }
            }
            if (app.getBooleanSetting("show_button_info_order")) {
                String info_order = app.getLocalizedString(R.string.info_order);
                addMenuItem(6, 6, info_order, menu);
            }
            if (app.getBooleanSetting("show_button_black_list")) addMenuItem(7, 7, add_client_to_black_list, menu);
            // The WhatsApp invite needs a client phone longer than 8 characters and permission to
            // pass it to the driver.
            if ((app.clientPhone.length() > 8 && app.getBooleanSetting("otpravlyat_tel_klienta_driveru"))) {
                addMenuItem(8, 8, invite_client_whatsapp, menu);
            }
            String map_view_mode = app.getSetting("map_view_mode");
            if (map_view_mode.equals("") || map_view_mode.equals("day_map")) {
                addMenuItem(9, 9, night_map, menu);
            } else {
                addMenuItem(9, 9, day_map, menu);
            }
            String map_view_visible = app.getSetting("map_view_visible");
            if (map_view_visible.equals("") || map_view_visible.equals("visible")) {
                addMenuItem(10, 10, hide_map, menu);
            } else {
                addMenuItem(10, 10, view_map, menu);
            }
            if (app.orderState == 2 && app.clientInCarOption > 0) {
                addMenuItem(11, 11, app.getLocalizedString(R.string.client_in_car), menu);
            }
            addMenuItem(12, 12, selecting_map, menu);
            String key = !app.getBooleanSetting("map_view_navigate") ? app.getLocalizedString(R.string.navigator_on) : app.getLocalizedString(R.string.navigator_off);
            addMenuItem(13, 13, key, menu);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Marks the screen paused so deferred sheets and map moves are skipped, and detaches it from
     * the update manager until onResume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        if (updateActivity != null) {
            UpdateManager.getInstance().activity = null;
        }
    }

    /**
     * Drops network fixes that arrive shortly after a GPS fix; onLocationChanged also uses
     * lastUpdate to accept at most one fix every 2000 ms.
     */
    public final NetworkLocationIgnorer networkIgnorer = new NetworkLocationIgnorer();
    public long lastUpdate = 0;

    /**
     * Starts a calculation-only run from the taximeter tab in StartCalculationThread, but only
     * when the app allows it and no order is active; with an active order the driver is told to
     * stop it first.
     */
    public void startCalculationOnClick(View view) {
        if (app.canStartTaxometer()) {
            if (!app.orderActive) {
                StartCalculationThread startCalcThread = new StartCalculationThread(this);
                startCalcThread.start();
                app.writeLog("нажал кнопку меню на вкладке таксометра Старт расчёт");
            } else {
                String key_attention = app.getLocalizedString(R.string.attention);
                String message = app.getLocalizedString(R.string.first_stop_the_order);
                app.showAlert(this, key_attention, message);
            }
        }
    }

    /**
     * Opens the order's audio for playback by any app that handles it. The stored "sound_url"
     * value gets the http scheme and a ".mp3" suffix; a missing value, including the literal
     * "null", shows a toast instead.
     */
    public void buttonOnOrderSoundClick(View view) {
        try {
            String url = app.getSetting("sound_url");
            if (url == null || url.equals("null") || url.equals("")) {
                String key_audio_file_is_missing = app.getLocalizedString(R.string.audio_file_is_missing);
                Toast.makeText(getBaseContext(), key_audio_file_is_missing, Toast.LENGTH_SHORT).show();
            } else {
                url = "http://" + url + ".mp3";
                Uri myUri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
                startActivity(intent);
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public Float cachedOffset = 0f;

}
