/*
 * Runs a background service that turns GPS fixes into a running fare for the current order, and
 * keeps that state in the shared application object and in persisted files. A fix comes from
 * onLocationChanged, or is replayed by onGpsSatellitesFixed, and passes through onLocationUpdate
 * and processLocation into calcAddPrice. There the step is priced with getTarifForKm and
 * calcDistancePrice, and the record is saved with saveTaxometr. initTaxometr or initTaxometrJson
 * must start an order before any fix is charged, and onCreate restores a running order through
 * loadTaxometrState. A one-second PeriodicTask polls GPS health, the fare display and foreground
 * apps, while two Timers count order time and prostoi time.
 */
package telsanix.driver;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import androidx.core.content.PermissionChecker;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sidemenu.SidemenuSampleActivity;

import unnamed.GnssCallbackRegistrar;
import unnamed.ServiceRunnable;
import unnamed.SatelliteTimeoutUpdater;
import unnamed.ReplyThread;
import unnamed.ServerSync;
import unnamed.GnssStatusCallback;
import unnamed.GpsLocationLogger;
import unnamed.SnackbarAction;
import unnamed.ServerSession;
import unnamed.TaxometerState;
import unnamed.DebugLogStore;

import telsanix.activity.InfoOrderActivityOSM;
import telsanix.stepper.CheckStoragePermissionsActivity;

/**
 * The same instance is registered by requestGps for fixes and, before API 24, for satellite
 * status. Most state is kept in public fields, so the inner tasks and other classes read and write
 * it directly. Times are System.currentTimeMillis values in milliseconds unless noted. Distances
 * are in metres and rates are per kilometre, as the division by 1000 in every distance charge
 * shows.
 */
public class AdditionService extends Service implements LocationListener, GpsStatus.Listener {
    /**
     * Shared application object that holds the tariff, the running prices, settings access and UI
     * references; most results of this service are written there.
     */
    public OsmandApplication app;
    /**
     * Offset between the finger and the overlay origin, set on touch down and applied while
     * dragging.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Overlay position at touch down; the release point is compared with it to tell a tap from a
     * drag.
     */
    public int startX;
    public int startY;
    /**
     * Timer for LocationTimerTask. endDowntime cancels it, so a new Timer must be assigned before
     * startLocationTimer schedules on it again.
     */
    public Timer locationTimer;
    public LocationTimerTask locationTask;
    public SimpleDateFormat dateFormat;
    /**
     * Per-km rate used when app.cityZone is 2.
     */
    public double tarifForKmMg;
    /**
     * Set to this by requestGps. While it is null no updates were requested, and onDestroy checks
     * it before removing them.
     */
    public AdditionService locationListener;
    /**
     * Largest count of whole 180,000 ms periods without a fix seen while an order runs.
     */
    public int stopMinuteCount;
    public Timer recalcTimer;
    public PeriodicTask periodicTask;
    public RecalcTimerTask recalcTask;
    /**
     * Package name fragments that may be in the foreground during an order, taken from the
     * comma-separated list_allowed_programs setting.
     */
    public List<String> allowedPrograms;
    /**
     * Order distance in metres, split by zone: cityZone 2 goes to distanceMg and any other zone to
     * distanceInCity; both are mirrored in tax_data.
     */
    public double distanceMg;
    public double distanceInCity;
    /**
     * Most recent fix handed to onLocationUpdate; endDowntime checks it for a clock jump.
     */
    public Location lastLocation;
    /**
     * Result of the last requestGps call; false makes PeriodicTask and onProviderEnabled try
     * again.
     */
    public boolean permissionsGranted;
    /**
     * Optional per-order calculator. When it is set it receives every fix as well, and the service
     * leaves the fare display to it.
     */
    public TaxometerState orderCalculator;
    /**
     * Overlay window layout, rebuilt by updateOverlayLayout and moved by the touch handler.
     */
    public WindowManager.LayoutParams layoutParams;
    public RelativeLayout overlayView;
    public TextView priceText;
    public WindowManager windowManager;
    /**
     * Offset of a fix's time against the phone clock, recorded by initDtime; 0 means it has not
     * been measured yet.
     */
    public long lastDtime = 0;
    /**
     * Period of RecalcTimerTask in milliseconds.
     */
    public long recalcPeriod = 10000;
    /**
     * Previous accepted fix; 0,0 means there is none yet, so the next fix only seeds it.
     */
    public double lastLat = 0.0d;
    public double lastLon = 0.0d;
    /**
     * Anchor from which the next step's distance is measured; it stays put on jitter steps.
     */
    public double savedLat = 0.0d;
    public double savedLon = 0.0d;
    /**
     * 1 while an order is being charged and 0 otherwise; it is saved under startcalcprice.
     */
    public int taxometrState = 0;
    public double tarifMinim = 0.0d;
    public double tarifForKm = 0.0d;
    public double tarifForHour = 0.0d;
    public double tarifMinWait = 0.0d;
    public double podacha = 0.0d;
    public double predzakaz = 0.0d;
    public double skidka = 0.0d;
    /**
     * Wall-clock start of the order; 0 means no order is running.
     */
    public long timeStart = 0;
    public long timeStartShift = 0;
    /**
     * Total charged distance of the order in metres.
     */
    public double distanceSumm = 0.0d;
    /**
     * Total time of all charged steps in milliseconds, checked against the minimal-time
     * thresholds.
     */
    public long timeSumm = 0;
    /**
     * Milliseconds since timeStart, refreshed by RecalcTimerTask.
     */
    public int elapsedSinceStart = 0;
    public int shiftElapsed = 0;
    public Handler handler = new Handler();
    /**
     * Marker of the saved record; -1 means none, and endDowntime then skips the save.
     */
    public long rowId = -1;
    /**
     * Last charged point in the form "lon,lat"; empty when there is none.
     */
    public String lastPoint = "";
    /**
     * Wall-clock end of the last charged step; the next step's time runs from here.
     */
    public long lastTimeMs = 0;
    /**
     * Moment speed first fell below minSpeed; 0 while moving.
     */
    public long stopTime = 0;
    /**
     * Moment movement resumed after a stop; 0 when it has not resumed.
     */
    public long rideStopTime = 0;
    /**
     * Distance seen by calcDistancePrice, used for the free-distance test.
     */
    public double saveDistSum = 0.0d;
    /**
     * Latches once the time charges pass limitSummProbki.
     */
    public boolean limitReached = false;
    /**
     * A value of 1 makes time-charged steps pay for their distance as well.
     */
    public int probkaMode = 0;
    /**
     * Latches to 1 once the free time or the free distance is used up.
     */
    public int minimalkuFlag = 0;
    /**
     * Resume time of the last ended stop; it drives app.downtimeDuration.
     */
    public long stopStart = 0;
    /**
     * Start of the current run of time-charged steps; 0 otherwise.
     */
    public long timeProbka = 0;
    /**
     * Current order id. The values 0 and -1 make getOrderId consult the id_order_tek setting.
     */
    public int orderId = 0;
    /**
     * Wall-clock start of the running prostoi; 0 when none is running.
     */
    public long prostoiStart = 0;
    /**
     * Milliseconds charged by the hour, including settled gaps without GPS.
     */
    public long timeT = 0;
    /**
     * Milliseconds of the running prostoi; prostoiTotal holds the sum of the counted ones.
     */
    public int prostoiElapsed = 0;
    public int prostoiTotal = 0;
    /**
     * False while the GPS provider is switched off.
     */
    public boolean gpsEnabled = true;
    /**
     * True while the last fix is younger than stopThresholdSec.
     */
    public boolean moving = false;
    /**
     * elapsedRealtime of the last fix, read by checkGpsStatus.
     */
    public long lastLocationMillis = 0;
    public int stopThresholdSec = 30;
    /**
     * True when no fix has arrived for over 5 s; LocationTimerTask then stops saving prostoi
     * progress.
     */
    public boolean stopped = false;
    public boolean gpsDead = false;
    /**
     * Distance in metres past which tarifForKmPosle applies; 0 disables the border.
     */
    public double granicaTarifa = 0.0d;
    public double tarifForKmPosle = 0.0d;
    /**
     * Tick counter for the checks PeriodicTask runs every eighth call.
     */
    public int gpsRetryCount = 0;
    /**
     * Tick counter for the block PeriodicTask runs every fifth call.
     */
    public int gpsTickCount = 0;
    /**
     * Wall-clock time of the last fix; PeriodicTask measures gaps without GPS from it.
     */
    public long lastLocMillis2 = 0;
    public long sosLastMs = 0;
    /**
     * Anchor for app.sumDp while driverStatus is 2; 0,0 means unset.
     */
    public double dslastLa = 0.0d;
    public double dslastLo = 0.0d;
    /**
     * Keeps the blocked-time warning to one per blocked period.
     */
    public boolean timeBlockWarned = false;

    /**
     * Rebuilds the running order from the JSON that saveTaxometr wrote, then layers the separately
     * stored values on top. Each getJson* call turns a missing or blank key into zero, so a
     * partial record loads with zeros instead of failing. A parse failure of the whole string
     * lands in the inner catch, which logs the raw text. restoreTarifs runs after the JSON block,
     * so a nonzero stored tarifForKm overrides the one in the record.
     */
    public final void loadTaxometrState() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            String stringFrom = this.app.getStringFrom("jsonTaxometr", "jsonTaxometr");
            try {
                // An empty record means no order was in progress; only the file-based values below
                // are restored.
                if (!stringFrom.equals("")) {
                    JSONObject json = new JSONObject(stringFrom);
                    this.rowId = getJsonLong("rowIdTaxometr", json);
                    this.timeStart = getJsonLong("timestart", json);
                    this.timeStartShift = getJsonLong("timestartShift", json);
                    this.lastTimeMs = getJsonLong("told", json);
                    this.stopTime = getJsonLong("vremyaOstanovki", json);
                    this.rideStopTime = getJsonLong("vremyaVipriga", json);
                    this.timeSumm = getJsonLong("timeSumm", json);
                    this.prostoiStart = getJsonLong("timestartProstoi", json);
                    this.timeProbka = getJsonLong("timeSchitaemProbku", json);
                    this.app.timesumShift = getJsonInt("timesumShift", json);
                    this.app.intervalProbki = getJsonInt("intervalProbki", json);
                    this.app.mfree = getJsonInt("mfree", json);
                    this.app.timeMinMs = getJsonInt("timeMin", json);
                    this.app.skidka2 = getJsonInt("skidka2", json);
                    this.app.timeUpMs = getJsonInt("timeUp", json);
                    this.orderId = getJsonInt("idorder", json);
                    this.minimalkuFlag = getJsonInt("minimalkuOtrabotali", json);
                    this.app.limitSummProbki = getJsonInt("limitSummProbki", json);
                    this.app.timesumProstoi = getJsonInt("timesumProstoi", json);
                    this.app.additionService.taxometrState = getJsonInt("startcalcprice", json);
                    this.distanceSumm = getJsonDouble("distanceSumm", json);
                    this.tarifMinim = getJsonDouble("tarifMinim", json);
                    this.tarifForKm = getJsonDouble("tarifForKm", json);
                    this.tarifForHour = getJsonDouble("tarifForHour", json);
                    this.tarifMinWait = getJsonDouble("tarifMinWait", json);
                    this.podacha = getJsonDouble("podacha", json);
                    this.predzakaz = getJsonDouble("predzakaz", json);
                    this.skidka = getJsonDouble("skidka", json);
                    this.app.priceS = getJsonDouble("priceS", json);
                    this.app.priceT = getJsonDouble("priceT", json);
                    this.app.curPrice = getJsonDouble("curPrice", json);
                    this.app.minSpeed = getJsonDouble("minspeed", json);
                    this.saveDistSum = getJsonDouble("saveDistSum", json);
                    this.lastPoint = getJsonString("lastpoint", json);
                    this.timeT = getJsonInt("timesumShift", json);
                    this.app.priceZaPodachu = getJsonDouble("price_za_podachu", json);
                    this.app.distanceSummApp = this.distanceSumm;
                    // The shift counter is zeroed after being read; when timeStartShift is set,
                    // updateShiftElapsed below computes it again.
                    this.app.timesumShift = 0;
                    this.prostoiTotal = this.app.timesumProstoi;
                    // The value is a millisecond count, because diffSeconds returns the raw
                    // difference: with timeStart 1,000,000 and now 1,090,000 it is 90,000.
                    if (this.timeStart != 0) {
                        int elapsed = diffSeconds(this.timeStart, currentTimeMillis);
                        this.elapsedSinceStart = elapsed;
                        this.app.elapsedTime = elapsed;
                        this.app.timeNtcStart = this.app.getLong("timentc_start");
                        this.app.getIntSetting("timesecNTC");
                    }
                    // lastPoint is stored as "lon,lat", so index 1 is the latitude; any other
                    // shape leaves the previous coordinates as they are.
                    if (this.lastPoint != "") {
                        String[] split = this.lastPoint.split(",");
                        if (split.length == 2) {
                            this.lastLat = this.app.parseDouble(split[1]);
                            this.lastLon = this.app.parseDouble(split[0]);
                        }
                    }
                    if (this.timeStartShift != 0) {
                        updateShiftElapsed();
                    }
                    // A saved prostoiStart means the prostoi timer was running. Its elapsed time
                    // is restored, and a fresh Timer is assigned before startLocationTimer
                    // schedules on it.
                    if (this.prostoiStart != 0) {
                        this.prostoiElapsed = diffSeconds(this.prostoiStart, currentTimeMillis);
                        this.locationTimer = new Timer();
                        startLocationTimer();
                    }
                    // The order clock resumes on a new Timer, because a Timer cancelled by
                    // resetCalcState cannot take new tasks.
                    if (this.timeStart != 0) {
                        this.recalcTimer = new Timer();
                        startRecalcTimer();
                    }
                    // The restored tariff is pushed into the app, so the app-side price
                    // calculation uses the same values as this service.
                    this.app.setTarifValues(this.tarifMinim, this.tarifForKm, this.tarifForHour, this.tarifMinWait, this.podacha, this.predzakaz, this.skidka, this.app.minSpeed, this.app.intervalProbki, this.app.mfree);
                    this.app.writeLog("readRowTaxometr json tarifMinim=" + String.valueOf(this.tarifMinim));
                }
            } catch (Exception e) {
                this.app.writeLog("jsonTaxometr:" + stringFrom);
                this.app.logException(e);
            }
            restoreTarifs();
            try {
                this.app.zonesStartTarif = this.app.getDoubleFrom("zonesStartTarif", "tax_data");
                this.app.priceZonesKm = this.app.getDoubleFrom("priceZonesKm", "tax_data");
            } catch (Exception e2) {
                this.app.logException(e2);
            }
            restoreTaxometr2();
            this.lastDtime = this.app.getLong("dtime");
            this.app.pricePN = this.app.getDouble("pricePN");
            this.app.priceDoTochka = this.app.getDouble("price_do_tochka");
            this.app.taxometrPausa = this.app.getBooleanSetting("taxometr_pausa");
            this.app.writeLog("readRowTaxometr dtime=" + String.valueOf(this.lastDtime));
        } catch (Exception e3) {
            this.app.logException(e3);
        }
    }

    /**
     * Forgets the stored point and the distance gathered while driverStatus was 2. The dslast
     * anchor is zeroed in memory and on file, so processLocation seeds it again from the next fix,
     * and sumDp starts again from zero.
     */
    public final void clearCachedTariffs() {
        this.app.removePref("tochka_gdu_lat");
        this.app.removePref("tochka_gdu_lon");
        try {
            this.app.putFileValue("dslastLa", "0", "tax_data");
            this.app.putFileValue("dslastLo", "0", "tax_data");
        } catch (Exception e) {
            this.app.logException(e);
        }
        this.app.removePref("dslastLo");
        this.app.removePref("sumDP");
        this.dslastLa = 0.0d;
        this.dslastLo = 0.0d;
        this.app.sumDp = 0.0d;
    }

    /**
     * Wipes the current order: per-order settings and file values, the saved JSON record, the
     * in-memory counters through resetAllState, all rows of the taxometr table, and the order
     * calculator. Each file write has its own try, so one failure does not stop the rest. Both
     * init methods call it when the order id changes, before the new tariff is read.
     */
    public final void resetTaxometr3() {
        try {
            this.app.writeLog("ads resetTaxometr()");
            try {
                this.app.saveSetting("sprashivat_pro_vstrechn", "");
            } catch (Exception e) {
                this.app.logException(e);
            }
            this.app.clearValue("najali_dop_adress");
            this.app.clearValue("price_route");
            this.app.clearValue("fix_price_route");
            this.app.clearValue("fix_price_podacha");
            this.app.removePref("tochka_gdu_lat");
            this.app.removePref("tochka_gdu_lon");
            try {
                this.app.putFileValue("tmp_price_podacha", "0", "tax_data");
            } catch (Exception e) {
                this.app.logException(e);
            }
            try {
                this.app.putFileValue("tmp_price_route", "0", "tax_data");
            } catch (Exception e) {
                this.app.logException(e);
            }
            this.app.clearValue("tmp_id_cur_zones");
            this.app.saveSetting("calcPriceTochka", "false");
            this.app.saveSetting("tochka_najata", "false");
            this.rowId = -1;
            // Emptying the record matters because onCreate and loadTaxometrState treat an empty
            // jsonTaxometr as no running order.
            this.app.putFileValue("jsonTaxometr", "", "jsonTaxometr");
            resetAllState();
            OsmandApplication application = this.app;
            DebugLogStore taxometrDb;
            // The database helper is created and opened lazily while holding the application's
            // lock, so callers that also lock the application share one instance.
            synchronized (application) {
                try {
                    if (application.taxometrDb == null) {
                        application.taxometrDb = new DebugLogStore(application);
                        application.taxometrDb.openDatabaseSafely();
                    }
                } catch (Exception e) {
                    application.logException(e);
                }
                taxometrDb = application.taxometrDb;
            }
            boolean deleted;
            try {
                // delete returns the number of rows removed, so an already empty table is logged
                // the same way as a failure.
                deleted = ((SQLiteDatabase) taxometrDb.database).delete("taxometr", null, null) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                deleted = false;
            }
            if (!deleted) {
                this.app.writeLog("deleteAllTaxometr()=false");
            }
            try {
                this.app.putFileValue("priceZonesDopAdres", "0", "tax_data");
            } catch (Exception e) {
                this.app.logException(e);
            }
            this.app.writeLog("resetTaxometr()");
            TaxometerState calculator = this.orderCalculator;
            if (calculator != null) {
                // stop the order calculator's own price timer before resetting it
                try {
                    calculator.log("calcPrice()");
                    calculator.startCalcPrice = 0;
                    calculator.timeStart = 0L;
                    calculator.timeSinceStart = 0;
                    calculator.timeSumShift = 0;
                    Timer timer = calculator.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                } catch (Exception e) {
                    calculator.app.logException(e);
                }
                // After the calculator's timer is stopped, it is reset, its cached point and
                // distance keys are cleared and it is reset again. It is then dropped, so the next
                // initTaxometr decides whether a new one is needed.
                this.orderCalculator.resetTaxometr();
                TaxometerState calculator2 = this.orderCalculator;
                calculator2.resetTaxData("tochka_gdu_lat");
                calculator2.resetTaxData("tochka_gdu_lon");
                calculator2.resetTaxData("dslastLa");
                calculator2.resetTaxData("dslastLo");
                calculator2.resetTaxData("sumDP");
                this.orderCalculator.resetTaxometr();
                this.orderCalculator = null;
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Starts or restarts the one-second prostoi tick. lastPoint is parsed first, so the distance
     * checks in processLocation measure from the last charged point. When the last fix is recent
     * (moving), the worksheet's downtime dialog is opened unless it is already showing; otherwise
     * a ServiceRunnable is posted to the main activity. locationTimer must be a live Timer,
     * because a cancelled one rejects schedule calls with an exception that the ParseException
     * catch does not handle.
     */
    public final void startLocationTimer() {
        try {
            if (this.lastPoint != "") {
                String[] split = this.lastPoint.split(",");
                if (split.length == 2) {
                    this.lastLat = this.app.parseDouble(split[1]);
                    this.lastLon = this.app.parseDouble(split[0]);
                }
            }
            if (this.moving) {
                if (this.app.worksheet != null && (this.app.worksheet.downtimeDialog == null || !this.app.worksheet.downtimeDialog.isShowing())) {
                    this.app.worksheet.showDowntimeDialog();
                }
            } else if (this.app.mainActivity != null) {
                this.app.mainActivity.handler.post(new ServiceRunnable(this));
            }
            if (this.locationTask != null) {
                this.locationTask.cancel();
            }
            this.locationTask = new LocationTimerTask();
            // A delay of 0 makes the first tick run at once, then once per second.
            this.locationTimer.schedule(this.locationTask, 0L, 1000L);
        } catch (ParseException e) {
            this.app.logException(e);
        }
    }

    /**
     * Handles a satellite count report; before API 24, checkSatellites makes this call. The counts
     * are posted to the main activity's handler so the views change on the UI thread. With fewer
     * than three satellites in use, the last known location may be fed into charging. With three
     * or more, a GPS fix is replayed only while the driver's status text matches the no-GPS label,
     * and the age of both fix sources is logged.
     */
    public final synchronized void onGpsSatellitesFixed(final int totalSats, final int usedSats) {
        String noGpsStatus = this.app.getLocalizedString(isqd.telsanix.R.string.key_no_gps).toLowerCase();
        if (this.app.mainActivity != null) {
            this.app.mainActivity.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdditionService.this.app.mainActivity.updateSatelliteInfo(String.valueOf(totalSats), String.valueOf(usedSats));
                    } catch (Exception e) {
                        AdditionService.this.app.logException(e);
                    }
                }
            });
        }
        // Fewer than three satellites in use is treated as no usable fix.
        if (usedSats < 3) {
            if (this.app.isDebugLog()) {
                ServerSession serverSession = this.app.serverSession;
                if (!serverSession.gpsLost) {
                    serverSession.gpsLost = true;
                }
            }
            // Charging without GPS has to be switched on through calc_price_if_not_gps, and it is
            // skipped while driverStatus is 4.
            if (this.app.getIntSetting("calc_price_if_not_gps") != 1) {
                return;
            }
            if (this.app.driverStatus == 4) {
                return;
            }
            Location lastKnown = this.app.getLastLocation();
            if (lastKnown != null) {
                this.app.writeLog("getLocation getLastKnownLocation last_loc:" + lastKnown);
                // The last known location passes through the normal pipeline with external false,
                // so checkTimeJump still inspects it, while the order calculator receives it
                // flagged as external.
                onLocationUpdate(lastKnown, false);
                if (this.orderCalculator != null) {
                    this.orderCalculator.onLocationChanged(lastKnown, true);
                }
                return;
            }
            this.app.writeLog("getLocation getLastKnownLocation last_loc:null");
        } else if (usedSats < 3 || !this.app.currentStatus.toLowerCase().equals(noGpsStatus)) {
        } else {
            Location lastKnown = this.app.getLastLocation();
            boolean mock = false;
            String locationText = "null";
            long age = -1;
            if (lastKnown != null) {
                mock = lastKnown.isFromMockProvider();
                locationText = lastKnown.toString();
                age = locationAge(lastKnown);
                // Only a fix from the gps provider is replayed, as external so checkTimeJump
                // ignores it. The logger is updated first, so its stored coordinates match the fix
                // being charged.
                if (lastKnown.getProvider() != null && lastKnown.getProvider().equals("gps") && age < 5 * 60 * 1000) {
                    this.app.locationLogger.setLocation(lastKnown);
                    onLocationUpdate(lastKnown, true);
                    if (this.orderCalculator != null) {
                        this.orderCalculator.onLocationChanged(lastKnown, true);
                    }
                    this.app.writeLog("посчитали по сторонним показаниям gps mock:" + String.valueOf(mock));
                }
            }
            this.app.writeLog("зафиксировано " + String.valueOf(usedSats) + " спутников, статус у водителя " + this.app.currentStatus + " посл коорд:" + locationText + " mock:" + String.valueOf(mock) + " свежесть координат:" + String.valueOf(age) + " мс");
            long currentTimeMillis = System.currentTimeMillis();
            long sinceTaxometr = currentTimeMillis - this.lastLocMillis2;
            int roundedSec;
            try {
                // Whole seconds since the last fix that onLocationUpdate accepted; 12,700 ms gives
                // 12. The result counts as 0 while lastLocMillis2 is still 0, meaning no fix has
                // been seen.
                roundedSec = Math.round(sinceTaxometr / 1000L);
            } catch (Exception e) {
                this.app.logException(e);
                roundedSec = 0;
            }
            int ageSec = 0;
            if (this.lastLocMillis2 == 0) {
                this.app.writeLog("координат от таксометра нет");
            } else {
                ageSec = roundedSec;
            }
            int lastCoordsAgeSec = this.app.lastCoordsAgeSec;
            if (ageSec > lastCoordsAgeSec && ageSec > lastCoordsAgeSec) {
                this.app.writeLog("последние координаты полученные от таксометра старее " + String.valueOf(this.app.lastCoordsAgeSec) + " сек на " + String.valueOf(ageSec - lastCoordsAgeSec));
            }
            // The listener-side age is only logged; a missing logger ends the method here.
            GpsLocationLogger gpsLogger = this.app.locationLogger;
            if (gpsLogger == null) {
                this.app.writeLog("app.mylmGPS==null");
                return;
            }
            long sinceListener = currentTimeMillis - gpsLogger.lastUpdateTime;
            try {
                Math.round(sinceListener / 1000L);
            } catch (Exception e2) {
                this.app.logException(e2);
            }
            if (this.app.locationLogger.lastUpdateTime == 0) {
                this.app.writeLog("координат от слушателя нет");
            }
        }
    }

    /**
     * Shows or hides the floating fare window, and does nothing unless app.overlayEnabled is set.
     * On API 23 and later without overlay permission, it shows a snackbar whose action is a
     * SnackbarAction instead of touching the window. With permission, the window is shown only
     * when show is true and idBort is not empty; otherwise it is removed. Any failure is swallowed
     * by the empty catch.
     */
    public final void toggleOverlay(boolean show) {
        try {
            if (!this.app.overlayEnabled) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                OsmandApplication application = this.app;
                SidemenuSampleActivity activity = application.mainActivity;
                if (activity != null) {
                    String settings = application.getResources().getString(isqd.telsanix.R.string.menu_settings);
                    String lacksPermissions = application.getResources().getString(isqd.telsanix.R.string.app_lacks_permissions);
                    application.snackbar = Snackbar.make(activity.findViewById(isqd.telsanix.R.id.main_activity_view), lacksPermissions, 5000)
                            .setAction(settings, new SnackbarAction(application, activity)).setActionTextColor(-65536);
                    application.snackbar.show();
                }
            } else if (!this.app.idBort.equals("") && show) {
                if (this.windowManager != null && this.overlayView != null) {
                    // The layout is rebuilt first so its size matches the current taxometrState.
                    // The view is removed before it is added because addView throws for a view
                    // that is already attached, and a failed removal of a detached view is
                    // ignored.
                    updateOverlayLayout();
                    try {
                        this.windowManager.removeView(this.overlayView);
                    } catch (Exception e) {
                    }
                    this.windowManager.addView(this.overlayView, this.layoutParams);
                }
            } else if (this.windowManager != null && this.overlayView != null) {
                this.windowManager.removeView(this.overlayView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Charges one step between two accepted fixes and publishes the result. timeDelta is in
     * milliseconds and dist in metres; speed and minSpeed are metres per second, as
     * processLocation computes them. The method updates the stop timestamps, picks a time or
     * distance charge, and settles any pending gap without GPS. It then adds to the totals, builds
     * the trek line and refreshes the fare display. Finally it persists everything through
     * saveTaxometr.
     */
    public final void calcAddPrice(double timeDelta, double dist, long now, double speed, double latitude, double longitude, double minSpeed, String lat, String lon, String speedText, boolean keepSaved) {
        try {
            OsmandApplication application = this.app;
            application.currentSpeed = speed;
            // On a jitter step keepSaved is true and the old anchor is kept, so the next moving
            // fix measures the whole distance from it.
            if (!keepSaved) {
                this.savedLat = latitude;
                this.savedLon = longitude;
            }
            // The timestamps form a small state machine. stopTime marks when speed fell below
            // minSpeed, and rideStopTime marks when movement resumed. Once movement has lasted
            // longer than timeUpMs, the stop is forgotten, its resume time moves to stopStart and
            // timeProbka is cleared. Example with timeUpMs 20,000: a stop at 100 s and a move at
            // 160 s set rideStopTime, and a fix at 185 s clears stopTime.
            if (speed < minSpeed) {
                this.rideStopTime = 0;
            }
            if (this.stopTime == 0 && speed < minSpeed) {
                this.stopTime = now;
                application.downtimeDuration = 0L;
            }
            if (this.rideStopTime == 0 && speed > minSpeed && this.stopTime > 0) {
                this.rideStopTime = now;
            }
            if (speed > minSpeed) {
                long rideStop = this.rideStopTime;
                if (now - rideStop > application.timeUpMs) {
                    this.stopTime = 0;
                    if (rideStop != 0) {
                        this.stopStart = rideStop;
                    }
                    this.rideStopTime = 0;
                    this.timeProbka = 0;
                }
            }
            // These durations are exported to the app, and zero means the matching timestamp is
            // unset. stopStart is cleared while a stop is open, so downtimeDuration counts only
            // after a stop has ended.
            if (this.stopTime > 0) {
                application.stopDuration = now - this.stopTime;
                this.stopStart = 0;
            } else {
                application.stopDuration = 0L;
            }
            if (this.rideStopTime > 0) {
                application.rideStopDuration = now - this.rideStopTime;
            } else {
                application.rideStopDuration = 0L;
            }
            if (this.stopStart > 0) {
                application.downtimeDuration = now - this.stopStart;
            } else {
                application.downtimeDuration = 0L;
            }
            if (this.timeProbka > 0) {
                application.probkaDuration = now - this.timeProbka;
            } else {
                application.probkaDuration = 0L;
            }
            // zonesLog is used only in the debug JSON below.
            String zonesLog = application.calcZonesLog(latitude, longitude, dist, application.getSetting("id_tarifa"));
            this.app.distPodacha = distanceToPoint(latitude, longitude);
            // Effective per-km rate for this step. A rate of 0 sends the step into the time branch
            // below.
            double rate = getTarifForKm(dist);
            this.app.tarifForKm = rate;
            double priceDistance;
            double priceTime;
            String sumLog;
            // in a traffic jam the time is charged instead of the distance
            if (this.app.isTaxometrActive() && now > this.stopTime + this.app.intervalProbki * 1000 && speed <= minSpeed || rate == 0.0d) {
                // timeProbka marks the first time-charged step of a run; it is cleared once
                // movement outlasts timeUpMs.
                if (this.timeProbka == 0) {
                    this.timeProbka = now;
                }
                long timeSummBefore = this.timeSumm;
                String prefix;
                // minimalkuFlag latches to 1 the first time the total time passes timeMinMs, and
                // the sumLog prefix records that step. In this method it is only ever set to 1,
                // never cleared.
                if (timeSummBefore + timeDelta > this.app.timeMinMs && this.minimalkuFlag == 0) {
                    this.minimalkuFlag = 1;
                    prefix = "t,minimalkuOtrabotali=1,";
                } else {
                    prefix = "t,";
                }
                boolean byDistance;
                // The time charge applies only after timeMinProbkaMs of total time and while
                // app.isProbkaTime() allows it; before that the step is priced by distance. The
                // hourly rate is prorated by milliseconds: 600 per hour over a 5,000 ms step gives
                // 600 / 3600 × 5 = 0.833. After limitReached the rate becomes hourPriceAfterLimit.
                if (timeSummBefore + timeDelta > this.app.timeMinProbkaMs && this.app.isProbkaTime()) {
                    if (!this.limitReached) {
                        sumLog = prefix + "1,";
                        priceTime = this.tarifForHour / 3600.0d * timeDelta / 1000.0d;
                    } else {
                        sumLog = prefix + "2,";
                        priceTime = this.app.hourPriceAfterLimit / 3600.0d * timeDelta / 1000.0d;
                    }
                    // timeT gathers only the time actually charged by the hour.
                    this.timeT = (long) (this.timeT + timeDelta);
                    priceDistance = 0.0d;
                    byDistance = false;
                } else {
                    sumLog = prefix + "5,";
                    priceDistance = calcDistancePrice(dist, rate);
                    priceTime = 0.0d;
                    byDistance = true;
                }
                // With probkaMode 1, a time-charged step also pays for its distance, so both parts
                // are added.
                if (this.probkaMode == 1 && !byDistance) {
                    sumLog = sumLog + "6,";
                    priceDistance = calcDistancePrice(dist, rate);
                }
            } else {
                // The codes in sumLog record which branch priced the step: 1 or 2 for time before
                // or after the limit, 5 for distance inside the time branch, 6 for added distance,
                // 7 for plain distance. They appear only in the debug JSON.
                sumLog = "7,";
                priceDistance = calcDistancePrice(dist, rate);
                priceTime = 0.0d;
            }
            // timeSumm grows on every charged step, whichever branch priced it, so the
            // minimal-time checks see the total order time.
            this.timeSumm = (long) (this.timeSumm + timeDelta);
            this.app.lastMoveMs = this.timeSumm;
            // A gap recorded by PeriodicTask while fixes were missing is settled on the next step,
            // and its hourly price replaces this step's time charge if it is larger. Example: a
            // 120,000 ms gap at 600 per hour is worth 20, so if this step priced 1.5 in total,
            // priceTime becomes 20 and timeT gains the gap. The gap is then cleared in memory and
            // on file, so it is paid only once.
            if (this.app.takeTimeIfNoGps == 1) {
                long tempTimeProbki = this.app.tempTimeProbki;
                if (tempTimeProbki != 0) {
                    double probkaPrice = tempTimeProbki / 3600000.0d * this.tarifForHour;
                    sumLog = sumLog + "ttp=" + String.valueOf(roundTo(this.app.tempTimeProbki / 3600000.0d, 3)) + ",priceS=" + String.valueOf(roundTo(priceDistance, 3)) + ",priceT=" + String.valueOf(roundTo(priceTime, 3)) + ",";
                    if (priceDistance + priceTime < probkaPrice) {
                        sumLog = sumLog + "prt=" + probkaPrice + ",";
                        this.timeT += this.app.tempTimeProbki;
                        priceTime = probkaPrice;
                    }
                    this.app.tempTimeProbki = 0L;
                    this.app.putFileValue("tempTimeProbki", String.valueOf(0L), "tax_data");
                }
            }
            // The total for the current zone is written to tax_data at once, so a restart keeps
            // the split.
            this.distanceSumm += dist;
            double zoneDistance;
            String zoneKey;
            if (this.app.cityZone == 2) {
                this.distanceMg += dist;
                zoneDistance = this.distanceMg;
                zoneKey = "distanceSummMg";
            } else {
                this.distanceInCity += dist;
                zoneDistance = this.distanceInCity;
                zoneKey = "distanceSummInCity";
            }
            this.app.putFileValue(zoneKey, String.valueOf(zoneDistance), "tax_data");
            // The "lon,lat" order is the one loadTaxometrState and startLocationTimer parse.
            this.lastPoint = lon + "," + lat;
            this.app.priceS += priceDistance;
            this.app.priceT += priceTime;
            // limitReached latches once the time-charge total passes limitSummProbki; later time
            // steps then use hourPriceAfterLimit.
            if (this.app.priceT > this.app.limitSummProbki && !this.limitReached) {
                this.limitReached = true;
                sumLog = sumLog + "limitSummProbkiOtrabotali=true,";
            }
            this.app.curPrice = roundTo(this.app.priceT + this.app.priceS, 6);
            this.app.distanceSummApp = this.distanceSumm;
            this.lastTimeMs = now;
            // idBort is loaded lazily. A read failure stores "-1" and an empty setting stores
            // "-2", so it is not empty after this point and the later length checks pass.
            if (this.app.idBort.equals("")) {
                try {
                    this.app.idBort = this.app.getSetting("idbort");
                } catch (Exception e) {
                    this.app.idBort = "-1";
                    this.app.logException(e);
                }
            }
            if (this.app.idBort.equals("")) {
                this.app.idBort = "-2";
            }
            // priceItog from the app's calculation JSON is the fare shown; a missing key gives 0
            // instead of aborting the step.
            JSONObject calcJson = this.app.buildCalcJson(true, false);
            double priceItog;
            try {
                priceItog = calcJson.getDouble("priceItog");
            } catch (JSONException e2) {
                this.app.logException(e2);
                priceItog = 0.0d;
            }
            double roundedPrice = roundTo(priceItog, 3);
            // Debug details are attached under "const" only while hideDebugInfo is 0.
            if (this.app.hideDebugInfo == 0) {
                JSONObject constJson = new JSONObject();
                constJson.put("mfree", this.app.mfree);
                constJson.put("minimalkuOtrabotali", this.minimalkuFlag);
                constJson.put("tarifForKm", this.app.tarifForKm);
                constJson.put("vgorode", this.app.cityZone);
                constJson.put("taxometrStatus", this.app.orderStatus);
                constJson.put("priceZonesDopAdres", this.app.priceZonesDopAdres);
                constJson.put("fix_price_route", this.app.fixPriceRoute);
                constJson.put("fix_price_podacha", this.app.fixPricePodacha);
                constJson.put("price_podacha", this.app.getPricePodacha());
                constJson.put("price_route", this.app.priceRoute);
                constJson.put("id_start_zones", this.app.idStartZones);
                constJson.put("id_start_zones_all", this.app.idStartZonesAll.toString());
                constJson.put("id_cur_zones", this.app.idCurZones);
                constJson.put("id_cur_zones_all", this.app.idCurZonesAll.toString());
                constJson.put("dist_podacha", this.app.distPodacha);
                constJson.put("price_za_podachu", this.app.priceZaPodachu);
                constJson.put("dist_podacha_for_address", this.app.distPodachaForAddress);
                constJson.put("sum_price_log", sumLog);
                constJson.put("zones_log", zonesLog);
                calcJson.put("const", constJson);
            }
            String calcJsonText = calcJson.toString();
            // The trek record is a semicolon list in this order: step time, step distance, time
            // price, distance price, total distance, total distance price, total seconds, total
            // time price, fare, driver status, speed, idBort, the uspel value and the calculation
            // JSON.
            String trekData = String.valueOf(roundTo(timeDelta, 3)) + ";" + String.valueOf(roundTo(dist, 3)) + ";" + String.valueOf(roundTo(priceTime, 3)) + ";"
                    + String.valueOf(roundTo(priceDistance, 3)) + ";" + String.valueOf(roundTo(this.distanceSumm, 3)) + ";" + String.valueOf(roundTo(this.app.priceS, 3)) + ";"
                    + String.valueOf(roundTo(this.timeSumm / 1000.0d, 3)) + ";" + String.valueOf(roundTo(this.app.priceT, 3)) + ";"
                    + String.valueOf(roundedPrice) + ";" + String.valueOf(this.app.driverStatus) + ";" + speedText + ";" + this.app.idBort + ";" + this.app.uspelValue + ";" + calcJsonText;
            // The service writes the fare only while no order calculator exists. A trailing ".0"
            // or ".00" is dropped, so 150.0 shows as 150.
            if (this.app.worksheet != null && this.orderCalculator == null) {
                String price = String.valueOf(this.app.roundPrice(roundedPrice));
                String shortPrice = !price.endsWith(".00") && !price.endsWith(".0") ? price : price.replace(".00", "").replace(".0", "");
                if (this.priceText != null) {
                    this.priceText.setText(shortPrice);
                }
                this.app.worksheet.setFareText(price);
            }
            // In debug mode with a known idBort, the trek goes to the local log when trek logging
            // is on; otherwise it is sent through app.sendTrek. In both branches an empty
            // lastPoint is not written.
            if (this.app.isDebugLog() && this.app.idBort.length() > 0) {
                if (this.app.trekLogging) {
                    if (this.lastPoint != null && this.lastPoint.trim().length() != 0) {
                        String date = this.dateFormat.format(new Date());
                        this.app.logTaxometr("trek:" + getOrderId() + ";" + date + ";" + this.lastPoint + ";" + trekData);
                    }
                }
            } else if (this.lastPoint != null && this.lastPoint.trim().length() != 0) {
                this.app.sendTrek(String.valueOf(getOrderId()), this.lastPoint, trekData);
            }
            // Saving on every step lets onCreate resume the order after the process restarts.
            saveTaxometr();
        } catch (Exception e3) {
            this.app.logException(e3);
        }
    }

    /**
     * Stops the order clock. With taxometrState at 0, processLocation stops charging fixes. The
     * pause flag and the elapsed counters are cleared, and both the recurring task and its Timer
     * are cancelled, so startRecalcTimer needs a new Timer afterwards.
     */
    public final void resetCalcState() {
        try {
            this.app.writeLog("calcPrice()");
            this.taxometrState = 0;
            this.app.taxometrPausa = false;
            this.timeStart = 0;
            this.elapsedSinceStart = 0;
            if (this.recalcTask != null) {
                this.recalcTask.cancel();
            }
            this.shiftElapsed = 0;
            if (this.recalcTimer != null) {
                this.recalcTimer.cancel();
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Chooses the per-km rate for a step of dist metres, in this order: a matching row of the km
     * table for the distance the order will reach, then app.priceKmOverride when nonzero, then
     * tarifForKmMg when cityZone is 2, and last tarifForKm, or tarifForKmPosle past the border.
     * Example: granicaTarifa 10,000, distanceSumm 9,800 and dist 300 make a total of 10,100, so
     * with tarifForKm 30 and tarifForKmPosle 20 the result is 20.
     */
    public final double getTarifForKm(double dist) {
        double tableRate = findRateByDistance(this.distanceSumm + dist);
        if (tableRate != -1.0d) {
            return tableRate;
        }
        double priceKmOverride = this.app.priceKmOverride;
        if (priceKmOverride != 0.0d) {
            return priceKmOverride;
        }
        int cityZone = this.app.cityZone;
        if (cityZone == 2) {
            return this.tarifForKmMg;
        }
        double total = this.distanceSumm + dist;
        boolean afterBorder;
        // The border rate applies only when a border is set and the after-border rate is nonzero
        // and differs from tarifForKm.
        try {
            afterBorder = this.granicaTarifa != 0.0d && total > this.granicaTarifa && cityZone != 2 && this.tarifForKmPosle != 0.0d && this.tarifForKm != this.tarifForKmPosle;
        } catch (Exception e) {
            this.app.logException(e);
            afterBorder = false;
        }
        return afterBorder ? this.tarifForKmPosle : this.tarifForKm;
    }

    /**
     * Registers the service with the app. If the setServiceRun setting is true, it asks for GPS
     * and restores any saved order: the main record through loadTaxometrState, and a
     * TaxometerState when a record exists under "jsonTaxometr" followed by the current order id.
     * With no main activity and no running activity, it sends itself a start command and sets
     * setServiceRun to true. Whatever the setting, the one-second PeriodicTask is started and the
     * overlay is inflated.
     */
    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // app must be set before anything else, because every later step reads it; the app
            // also keeps a reference back to this service.
            this.app = (OsmandApplication) getApplication();
            this.app.additionService = this;
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            boolean serviceRun;
            try {
                serviceRun = this.app.getBooleanSetting("setServiceRun");
            } catch (Exception e) {
                this.app.logException(e);
                serviceRun = false;
            }
            if (serviceRun) {
                this.permissionsGranted = requestGps();
                this.app.writeLog("AdditionService onCreate");
                if (!this.app.getStringFrom("jsonTaxometr", "jsonTaxometr").equals("")) {
                    loadTaxometrState();
                    if (this.orderCalculator != null) {
                        String idOrder = this.app.getSetting("id_order_tek");
                        this.orderCalculator.readRowTaxometr(idOrder);
                    } else {
                        String idOrder = this.app.getSetting("id_order_tek");
                        if (!this.app.getStringFrom("jsonTaxometr", "jsonTaxometr" + idOrder).equals("")) {
                            // Integer.valueOf throws on a blank or non-numeric id. The outer catch
                            // then logs it, and the rest of onCreate, including the PeriodicTask
                            // start, is skipped.
                            this.orderCalculator = new TaxometerState(this.app, Integer.valueOf(idOrder).intValue());
                            this.orderCalculator.readRowTaxometr(idOrder);
                        }
                    }
                    this.app.writeLog("AdditionService onCreate jsonTaxometr readRowTaxometr");
                }
                if (this.app.mainActivity == null) {
                    try {
                        boolean activityRunning = this.app.checkActivity(false);
                        if (!activityRunning) {
                            this.app.prepareServiceStart();
                            startService(new Intent(this, AdditionService.class));
                            try {
                                this.app.saveSetting("setServiceRun", "true");
                            } catch (Exception e) {
                                this.app.logException(e);
                            }
                        } else if (activityRunning) {
                            this.app.serviceReady = false;
                        }
                    } catch (Exception e2) {
                        this.app.logException(e2);
                    }
                }
            } else {
                this.app.handleNoService();
            }
            // The task reposts itself every second from its own run method.
            this.periodicTask = new PeriodicTask();
            this.handler.postDelayed(this.periodicTask, 1000L);
            this.gpsRetryCount = 0;
            setupOverlay();
        } catch (Exception e3) {
            this.app.logException(e3);
        }
    }

    /**
     * Derives movement flags from how long ago the last fix arrived, on the elapsedRealtime clock
     * that onLocationUpdate stamps. moving means a fix within stopThresholdSec seconds, 30 by
     * default. stopped means no fix for over 5 s; an open downtime dialog is then refreshed
     * through SatelliteTimeoutUpdater, and otherwise its title is restored. PeriodicTask calls
     * this every fifth tick.
     */
    public final void checkGpsStatus() {
        long sinceFix = SystemClock.elapsedRealtime() - this.lastLocationMillis;
        this.moving = sinceFix < this.stopThresholdSec * 1000;
        if (sinceFix > 5000) {
            this.stopped = true;
            if (this.app.worksheet != null && this.app.worksheet.downtimeDialog != null && this.app.worksheet.downtimeDialog.isShowing()) {
                this.app.worksheet.handler.post(new SatelliteTimeoutUpdater(this));
            }
        } else {
            this.stopped = false;
            showDowntimeTitle();
        }
        long sinceFix2 = SystemClock.elapsedRealtime() - this.lastLocationMillis;
        // gpsDead is set while the last fix is under 70 s old and cleared after that.
        boolean recent = sinceFix2 < 70000L;
        // Counts whole 180,000 ms periods since the last fix; 400,000 ms gives 2. The count only
        // rises while an order runs, and onGpsStatusChanged zeroes it.
        int periods = (int) sinceFix2 / 180000;
        if (periods > this.stopMinuteCount && this.taxometrState == 1) {
            this.stopMinuteCount = periods;
        }
        try {
            if (!recent) {
                if (this.gpsDead) {
                    this.gpsDead = false;
                }
            } else if (!this.gpsDead) {
                this.gpsDead = true;
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        // With recent fixes and no prostoi running, the dialog title is reset. Without recent
        // fixes, a running prostoi gets a ServiceRunnable posted on the UI thread.
        if (this.moving) {
            if (this.prostoiStart == 0) {
                showDowntimeTitle();
            }
        } else if (this.prostoiStart != 0 && this.app.mainActivity != null) {
            this.app.mainActivity.handler.post(new ServiceRunnable(this));
        }
    }

    /**
     * Subscribes this service to GPS fixes once the fine location permission is granted. Without
     * it, the permission screen is started as a new task and false is returned, so PeriodicTask
     * and onProviderEnabled try again later. Satellite status uses the GNSS callback on API 24 and
     * later and the legacy listener before that. The method returns false when the device has no
     * gps provider. It returns true after requesting updates every 1,000 ms with no distance
     * threshold, and also when any step throws.
     */
    public final boolean requestGps() {
        try {
            if (!this.app.hasPermission(this.app.mainActivity, "android.permission.ACCESS_FINE_LOCATION")) {
                this.app.appContext.startActivity(new Intent(this.app.appContext, CheckStoragePermissionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return false;
            }
            this.locationListener = this;
            this.app.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 24) {
                if (this.app.locationManager != null && sdkInt >= 24) {
                    GnssStatusCallback gnssStatusCallback = new GnssStatusCallback(this);
                    GnssCallbackRegistrar.register(this.app.locationManager, gnssStatusCallback);
                }
            } else {
                this.app.locationManager.addGpsStatusListener(this);
            }
            loadDriverStatus();
            List<String> providers = this.app.locationManager.getProviders(false);
            boolean hasGps = false;
            for (int i = 0; i < providers.size(); i++) {
                if (providers.get(i).equals("gps")) {
                    hasGps = true;
                }
            }
            // A disabled provider only clears gpsEnabled; updates are still requested below.
            if (!this.app.locationManager.isProviderEnabled("gps")) {
                this.gpsEnabled = false;
            }
            if (!hasGps) {
                return false;
            }
            this.app.locationManager.requestLocationUpdates("gps", 1000L, 0.0f, this.locationListener);
            return true;
        } catch (Exception e) {
            this.app.logException(e);
            return true;
        }
    }

    /**
     * Starts or refreshes the order from a positional tariff array. Entries 7 to 20 are read
     * directly, so the array needs at least 21 entries, and blank ones become "0". Later entries
     * go through getArrayDouble and getArrayInt, which give 0 when an entry is absent or blank.
     * values[44] is also read directly, so a shorter array ends in the outer catch. When the id in
     * values[14] differs from the current one, the order state is reset first, and a fresh order
     * starts after the tariff is stored.
     */
    public final void initTaxometr(String[] values) {
        try {
            for (int i = 7; i <= 20; i++) {
                if (values[i].length() == 0) {
                    values[i] = "0";
                }
            }
            int newOrderId = this.app.parseInt(values[14]);
            String currentOrderId = getOrderId();
            this.app.writeLog("value15=" + String.valueOf(newOrderId) + " idorder=" + String.valueOf(this.orderId) + " new startcalcprice=" + String.valueOf(this.taxometrState) + "determinateIdOrder:" + currentOrderId);
            // An orderId of -1 is replaced by the id getOrderId reports, so the comparison below
            // uses the stored current order.
            if (this.orderId == -1) {
                this.orderId = this.app.parseInt(currentOrderId);
            }
            // A different id means a new order: the app order, the order clock, every counter and
            // the cached points are cleared before the new tariff is read. orderId is not updated
            // yet, so the second check below sees the same difference.
            if (newOrderId != this.orderId) {
                this.app.resetOrder();
                resetCalcState();
                resetTaxometr3();
                clearCachedTariffs();
            }
            this.tarifMinim = this.app.parseDouble(values[0]);
            this.app.writeLog("initTaxometr tarifMinim=" + String.valueOf(this.tarifMinim) + " arrStr2[0]=" + values[0]);
            this.tarifForKm = this.app.normalizeTarif(this.app.parseDouble(values[1]));
            this.tarifForHour = this.app.parseDouble(values[2]);
            this.tarifMinWait = this.app.parseDouble(values[3]);
            this.podacha = this.app.parseDouble(values[4]);
            this.predzakaz = this.app.parseDouble(values[5]);
            this.skidka = this.app.parseDouble(values[6]);
            this.app.minSpeed = this.app.parseInt(values[7]);
            this.app.intervalProbki = this.app.parseInt(values[8]);
            int mfree = this.app.parseInt(values[9]);
            // Times arrive in seconds and are kept in milliseconds: 300 becomes 300,000.
            this.app.timeMinMs = this.app.parseInt(values[10]) * 1000;
            this.app.skidka2 = this.app.parseInt(values[11]);
            this.app.timeUpMs = this.app.parseInt(values[12]) * 1000;
            this.app.timeShiftFree = this.app.parseInt(values[13]) * 1000;
            this.app.saveSetting("timeShiftFree", String.valueOf(this.app.timeShiftFree));
            this.app.limitSummProbki = this.app.parseInt(values[15]);
            this.app.hourPriceAfterLimit = this.app.parseInt(values[16]);
            double priceShiftPredz = this.app.parseDouble(values[17]);
            this.app.priceNakrutka = this.app.parseDouble(values[18]);
            this.app.zaSMS = this.app.parseDouble(values[19]);
            this.app.neustoika = this.app.parseDouble(values[20]);
            this.app.slugba = values.length > 21 ? values[21] : this.app.defaultSlugba;
            this.app.timeMinProbkaMs = getArrayInt(22, values) * 1000;
            this.tarifForKmMg = this.app.normalizeTarif(getArrayDouble(23, values));
            this.granicaTarifa = getArrayDouble(24, values);
            this.tarifForKmPosle = this.app.normalizeTarif(getArrayDouble(25, values));
            this.probkaMode = getArrayInt(26, values);
            this.app.nakrutkaZaTochku = getArrayDouble(27, values);
            this.app.fixPrice = getArrayDouble(28, values);
            this.app.radiusOtTochkiB = getArrayDouble(29, values);
            this.app.poinBX = getArrayDouble(30, values);
            this.app.poinBY = getArrayDouble(31, values);
            this.app.saveSetting("uspel", values.length > 32 ? values[32] : "");
            this.app.fixPrice2 = getArrayDouble(33, values);
            this.app.startSkidki = getArrayDouble(35, values);
            this.app.razmerSkidki = getArrayDouble(36, values);
            this.app.plus = getArrayDouble(37, values);
            this.app.optionFix = getArrayDouble(39, values);
            this.app.optionProc = getArrayDouble(40, values);
            this.app.bespl = getArrayDouble(41, values);
            this.app.bonus = getArrayDouble(42, values);
            this.app.roundPriceNumberTarif = getArrayInt(43, values);
            this.app.routeTarifCode = values[44];
            this.app.priceForGibrid = getArrayDouble(46, values);
            this.app.mMinimalkaForDriver = getArrayDouble(47, values);
            this.app.priceKmForDriver = getArrayDouble(48, values);
            this.app.priceGibridForDriver = getArrayDouble(49, values);
            Arrays.toString(values);
            this.app.putFileValue("round_price_number_tarif", String.valueOf(this.app.roundPriceNumberTarif), "tax_data");
            // A TaxometerState is created only when one of the driver-side prices is positive and
            // none exists; resetTaxometr3 may have dropped the previous one above.
            if ((this.app.mMinimalkaForDriver > 0.0d || this.app.priceKmForDriver > 0.0d || this.app.priceGibridForDriver > 0.0d) && this.orderCalculator == null) {
                this.orderCalculator = new TaxometerState(this.app, newOrderId);
            }
            // These trailing entries are optional; a shorter array leaves the previous app values
            // as they were.
            if (values.length > 53) {
                this.app.clientPromoPercent = getArrayDouble(53, values);
                this.app.promoLimit = getArrayDouble(54, values);
                this.app.promoSkidkaBaza = getArrayDouble(55, values);
            }
            if (values.length > 56) {
                this.app.promoRate1 = getArrayDouble(56, values);
            }
            if (values.length > 57) {
                this.app.promoRate2 = getArrayDouble(57, values);
            }
            this.app.tarifMinim = this.tarifMinim;
            this.app.tarifForKm = this.tarifForKm;
            this.app.tarifForHour = this.tarifForHour;
            this.app.tarifMinWait = this.tarifMinWait;
            this.app.predzakaz = this.predzakaz;
            this.app.skidka = this.skidka;
            this.app.podacha = this.podacha;
            this.app.tempPrice = 0.0d;
            if (values.length > 50) {
                this.app.kRegOrderPrice = getArrayDouble(50, values);
            }
            saveTarifs();
            // Runs only for a new order. It stores the one-time values and clears the totals in
            // the app and on file. It then sets taxometrState to 1, starts the order clock from
            // now on a new Timer and saves the fresh record.
            if (newOrderId != this.orderId) {
                this.app.routeTarif = isRouteTarif(values);
                this.app.putFileValue("routeTarif", String.valueOf(this.app.routeTarif), "tax_data");
                this.app.mfree = mfree;
                this.app.priceShiftPredz = priceShiftPredz;
                this.app.putFileValue("priceShiftPredz", String.valueOf(priceShiftPredz), "tax_data");
                new ReplyThread(this.app);
                this.app.priceN = this.app.getDoubleFrom("price_n", "tax_data");
                this.limitReached = false;
                this.app.zonesStartTarif = 0.0d;
                if (this.tarifForKm == 0.0d) {
                    this.app.logTaxometr("05 log = tarifForKmNew = 0");
                }
                this.taxometrState = 1;
                this.orderId = newOrderId;
                this.timeStart = System.currentTimeMillis();
                this.recalcTimer = new Timer();
                startRecalcTimer();
                this.app.priceS = 0.0d;
                this.app.priceT = 0.0d;
                this.app.totalPriceSum = 0.0d;
                this.app.timesumProstoi = 0;
                this.app.pricePN = 0.0d;
                this.app.priceDoTochka = 0.0d;
                this.app.saveSetting("pricePN", "0");
                this.app.saveSetting("price_do_tochka", "0");
                this.app.curPrice = 0.0d;
                this.distanceSumm = 0.0d;
                this.app.distanceSummApp = 0.0d;
                this.distanceMg = 0.0d;
                this.distanceInCity = 0.0d;
                this.timeT = 0L;
                this.app.putFileValue("timeT", "0", "tax_data");
                this.app.putFileValue("distanceSummMg", String.valueOf(this.distanceMg), "tax_data");
                this.app.putFileValue("distanceSummInCity", String.valueOf(this.distanceInCity), "tax_data");
                this.app.elapsedTime = 0;
                updateShiftElapsed();
                try {
                    saveTaxometr();
                } catch (Exception e) {
                    this.app.logException(e);
                }
            }
            // An existing calculator gets the same array even when the order did not change.
            if (this.orderCalculator != null) {
                this.orderCalculator.initTarif(values);
            }
            try {
                new ServerSync(this.app);
            } catch (Exception e3) {
                this.app.logException(e3);
            }
            try {
                // PeriodicTask treats a foreground package that contains any entry of this list as
                // allowed. An empty setting keeps the previous list.
                String allowed = this.app.getSetting("list_allowed_programs");
                if (allowed.length() > 0) {
                    this.allowedPrograms = Arrays.asList(allowed.split(","));
                }
            } catch (Exception e4) {
                this.app.logException(e4);
            }
        } catch (Exception e5) {
            this.app.logException(e5);
        }
    }

    /**
     * Follows the same flow as initTaxometr, with the tariff read from named JSON keys. getJson*
     * turns absent or blank keys into 0 or an empty string, so a sparse object still starts an
     * order. It also stores the km table in app.jsonKmTable and, for a new order, sets the start
     * zone from the logger's last location. Unlike the array form, it neither creates nor updates
     * a TaxometerState, and it passes neither tarifForKmMg nor tarifForKmPosle through
     * normalizeTarif.
     */
    public final void initTaxometrJson(JSONObject json) {
        try {
            int newOrderId = getJsonInt("id_order", json);
            String id = getJsonString("id", json);
            if (this.app.isDebugLog()) {
                try {
                    this.app.logTaxometr("05:taxometr_start=" + id + ";" + this.app.locationLogger.getFreshCoordinates());
                } catch (Exception e2) {
                    this.app.logException(e2);
                }
            }
            this.app.writeLog("value15=" + String.valueOf(newOrderId) + " idorder=" + String.valueOf(this.orderId) + " new startcalcprice=" + String.valueOf(this.taxometrState));
            if (newOrderId != this.orderId) {
                this.app.resetOrder();
                resetCalcState();
                resetTaxometr3();
                clearCachedTariffs();
            }
            this.tarifMinim = getJsonDouble("minimalka", json);
            this.tarifForKm = this.app.normalizeTarif(getJsonDouble("rub_km", json));
            this.tarifForHour = getJsonDouble("rub_chas", json);
            this.tarifMinWait = getJsonDouble("rub_min_ogidaniya", json);
            this.podacha = getJsonDouble("podacha", json);
            this.predzakaz = getJsonDouble("predzakaz", json);
            this.skidka = getJsonDouble("skidka", json);
            this.app.minSpeed = getJsonInt("taxometr_speed_probka", json);
            this.app.intervalProbki = getJsonInt("taxometr_time_probka", json);
            int mfree = getJsonInt("m_minimalka", json);
            this.app.timeMinMs = getJsonInt("time_minimalka", json) * 1000;
            this.app.skidka2 = getJsonInt("skidka2", json);
            this.app.timeUpMs = getJsonInt("time_up", json) * 1000;
            this.app.timeShiftFree = getJsonInt("besplatnoe_ogidanie", json) * 1000;
            this.app.saveSetting("timeShiftFree", String.valueOf(this.app.timeShiftFree));
            this.app.limitSummProbki = getJsonInt("max_nakrutka_za_probki", json);
            this.app.hourPriceAfterLimit = getJsonInt("rub_chas_after_limit", json);
            double priceShiftPredz = getJsonDouble("priceShiftPredz", json);
            this.app.priceNakrutka = getJsonDouble("priceNakrutka", json);
            this.app.zaSMS = getJsonDouble("zaSMS", json);
            this.app.neustoika = getJsonDouble("neustoika", json);
            this.app.slugba = getJsonString("slugba", json);
            this.app.timeMinProbkaMs = getJsonInt("time_minimalka_probka", json) * 1000;
            this.tarifForKmMg = getJsonDouble("rub_km_mejgorod1", json);
            this.granicaTarifa = getJsonDouble("granica_tarifa", json);
            this.tarifForKmPosle = getJsonDouble("rub_km_posle_granici", json);
            this.probkaMode = getJsonInt("probeg_v_probkah", json);
            this.app.nakrutkaZaTochku = getJsonDouble("cena_prostoya", json);
            this.app.fixPrice = getJsonDouble("fix_price", json);
            this.app.radiusOtTochkiB = getJsonDouble("radius_ot_tochki_b", json);
            this.app.poinBX = getJsonDouble("poinbx", json);
            this.app.poinBY = getJsonDouble("poinby", json);
            this.app.saveSetting("uspel", getJsonString("uspel", json));
            this.app.fixPrice2 = getJsonDouble("fix_price2", json);
            this.app.startSkidki = getJsonDouble("start_skidki", json);
            this.app.razmerSkidki = getJsonDouble("razmer_skidki", json);
            this.app.plus = getJsonDouble("plus", json);
            this.app.optionFix = getJsonDouble("option_fix", json);
            this.app.optionProc = getJsonDouble("option_proc", json);
            this.app.bespl = getJsonDouble("bespl", json);
            this.app.bonus = getJsonDouble("bonus", json);
            this.app.priceForGibrid = getJsonDouble("price_for_gibrid", json);
            this.app.roundPriceNumberTarif = getJsonInt("round_price_number_tarif", json);
            this.app.tarifMinim = this.tarifMinim;
            this.app.tarifForKm = this.tarifForKm;
            this.app.tarifForHour = this.tarifForHour;
            this.app.tarifMinWait = this.tarifMinWait;
            this.app.predzakaz = this.predzakaz;
            this.app.skidka = this.skidka;
            this.app.podacha = this.podacha;
            this.app.tempPrice = 0.0d;
            this.app.jsonKmTable = getJsonString("json_km_table", json);
            this.app.writeLog("initTaxometrJSON():" + this.app.jsonKmTable);
            saveTarifs();
            if (newOrderId != this.orderId) {
                boolean routeTarif;
                try {
                    // getBoolean throws when the key is missing, so routeTarif then defaults to
                    // false.
                    routeTarif = json.getBoolean("routetarif");
                } catch (Exception e3) {
                    this.app.logException(e3);
                    routeTarif = false;
                }
                this.app.routeTarif = routeTarif;
                this.app.putFileValue("routeTarif", String.valueOf(this.app.routeTarif), "tax_data");
                this.app.mfree = mfree;
                this.app.priceShiftPredz = priceShiftPredz;
                this.app.putFileValue("priceShiftPredz", String.valueOf(priceShiftPredz), "tax_data");
                new ReplyThread(this.app);
                this.app.priceN = this.app.getDoubleFrom("price_n", "tax_data");
                this.limitReached = false;
                this.app.zonesStartTarif = 0.0d;
                String idTarifa = this.app.getSetting("id_tarifa");
                this.app.setZoneFromLocation(this.app.locationLogger.lastLocation, idTarifa);
                if (this.tarifForKm == 0.0d) {
                    this.app.logTaxometr("05 log = tarifForKmNew = 0");
                }
                this.taxometrState = 1;
                this.orderId = newOrderId;
                this.timeStart = System.currentTimeMillis();
                this.recalcTimer = new Timer();
                startRecalcTimer();
                this.app.priceS = 0.0d;
                this.app.priceT = 0.0d;
                this.app.totalPriceSum = 0.0d;
                this.app.timesumProstoi = 0;
                this.app.pricePN = 0.0d;
                this.app.priceDoTochka = 0.0d;
                this.app.saveSetting("pricePN", "0");
                this.app.saveSetting("price_do_tochka", "0");
                this.app.curPrice = 0.0d;
                this.distanceSumm = 0.0d;
                this.app.distanceSummApp = 0.0d;
                this.distanceMg = 0.0d;
                this.distanceInCity = 0.0d;
                this.timeT = 0L;
                this.app.putFileValue("timeT", "0", "tax_data");
                this.app.putFileValue("distanceSummMg", String.valueOf(this.distanceMg), "tax_data");
                this.app.putFileValue("distanceSummInCity", String.valueOf(this.distanceInCity), "tax_data");
                this.app.elapsedTime = 0;
                updateShiftElapsed();
                try {
                    saveTaxometr();
                } catch (Exception e4) {
                    this.app.logException(e4);
                }
            }
            try {
                new ServerSync(this.app);
            } catch (Exception e5) {
                this.app.logException(e5);
            }
            try {
                String allowed = this.app.getSetting("list_allowed_programs");
                if (allowed.length() > 0) {
                    this.allowedPrograms = Arrays.asList(allowed.split(","));
                }
            } catch (Exception e6) {
                this.app.logException(e6);
            }
        } catch (Exception e7) {
            this.app.logException(e7);
        }
    }

    /**
     * Common entry for every fix, from the listener or replayed by onGpsSatellitesFixed with
     * external set; a null location is ignored. Mock detection runs unless app.mockDisabled is
     * set. It uses isFromMockProvider when app.sdkVersion is above 17, and otherwise the secure
     * mock_location setting, where any value but "0" counts. A mock fix only raises a notice and
     * is still processed. A zero latitude or longitude is stored in the logger but stops before
     * the timestamps and charging.
     */
    public final void onLocationUpdate(Location location, boolean external) {
        if (location == null) {
            return;
        }
        try {
            boolean mock = false;
            if (!this.app.mockDisabled) {
                if (this.app.sdkVersion > 17) {
                    try {
                        mock = location.isFromMockProvider();
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        mock = !Settings.Secure.getString(getApplicationContext().getContentResolver(), "mock_location").equals("0");
                    } catch (Exception e) {
                        this.app.logException(e);
                    }
                }
            }
            if (mock) {
                String mockMessage = getResources().getString(isqd.telsanix.R.string.mock_coord);
                this.app.showNotice(mockMessage, "");
            }
            this.app.locationLogger.setLocation(location);
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            this.lastLocation = location;
            if (latitude == 0.0d || longitude == 0.0d) {
                return;
            }
            try {
                Activity current = this.app.currentActivity;
                if (current instanceof InfoOrderActivityOSM && !((InfoOrderActivityOSM) current).finished) {
                    ((InfoOrderActivityOSM) current).moveCarMarker(location.getLatitude(), location.getLongitude());
                }
                // UI and coordinate updates have their own catch, so a failure there does not stop
                // the charge.
                this.app.updateCoordinates(latitude, longitude);
            } catch (Exception e) {
                this.app.logException(e);
            }
            // initDtime runs first, so the first fix sets the clock-offset baseline that
            // checkTimeJump compares against. lastLocationMillis uses elapsedRealtime for
            // checkGpsStatus, and lastLocMillis2 uses wall time for the gap check in PeriodicTask.
            initDtime(location);
            this.lastLocationMillis = SystemClock.elapsedRealtime();
            this.lastLocMillis2 = System.currentTimeMillis();
            processLocation(location, external);
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * The toast is posted to the main activity's handler so it is made on the UI thread; with no
     * main activity nothing is shown.
     */
    public final void showToast(final String text) {
        try {
            if (this.app.mainActivity != null) {
                this.app.mainActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(AdditionService.this.app, text, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            AdditionService.this.app.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Looks up a per-km rate in app.jsonKmTable, a JSON object whose keys are distance thresholds
     * and whose values are rates. Entries are scanned from the last one keys() yields back to the
     * first, and the first threshold below dist wins; a positive app.optionProc raises that rate
     * by its percentage. Example: {"0":"30","5000":"25"} with dist 6000 gives 25, or 27.5 with
     * optionProc 10. The result is -1 when nothing matches: an empty or "null" table, no threshold
     * below dist, or a parse failure.
     */
    public final double findRateByDistance(double dist) {
        try {
            ArrayList<double[]> rates = new ArrayList<>();
            if (!this.app.jsonKmTable.equals("") && !this.app.jsonKmTable.equals("null")) {
                JSONObject table = new JSONObject(this.app.jsonKmTable);
                Iterator<String> keys = table.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    table.getString(key);
                    rates.add(new double[]{Double.valueOf(key).doubleValue(), Double.valueOf(table.getString(key)).doubleValue()});
                }
                for (int index = rates.size() - 1; index >= 0; index--) {
                    double[] rate = rates.get(index);
                    if (dist > rate[0]) {
                        String.valueOf(rate[1]);
                        double optionProc = this.app.optionProc;
                        if (optionProc > 0.0d) {
                            return optionProc * rate[1] / 100.0d + rate[1];
                        }
                        return rate[1];
                    }
                }
                rates.size();
            }
            return -1.0d;
        } catch (Exception e) {
            this.app.logException(e);
            return -1.0d;
        }
    }

    /**
     * Loads app.driverStatus from settings; processLocation and onGpsSatellitesFixed branch on it.
     */
    public final void loadDriverStatus() {
        try {
            this.app.driverStatus = this.app.getIntSetting("driver_status");
            this.app.getLong("told2");
            this.app.getDouble("savelastLa2");
            this.app.getDouble("savelastLo2");
            this.app.getDouble("distanceSumm2");
            this.app.getLong("timeSumm2");
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Restores the two per-km rates from tax_data only when the stored value is nonzero, so a zero
     * on file never overwrites a rate already loaded. A zero is only logged, in debug mode.
     */
    public final void restoreTarifs() {
        try {
            double storedTarifForKmMg = this.app.getDoubleFrom("tarifForKmMg", "tax_data");
            if (storedTarifForKmMg != 0.0d) {
                this.tarifForKmMg = storedTarifForKmMg;
            } else {
                try {
                    String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(new Date());
                    if (this.app.isDebugLog()) {
                        this.app.logTaxometr("05 log=" + date + " tarifForKmMgNew=0");
                    }
                } catch (Exception e) {
                    this.app.logException(e);
                }
            }
            double storedTarifForKm = this.app.getDoubleFrom("tarifForKm", "tax_data");
            if (storedTarifForKm != 0.0d) {
                this.tarifForKm = storedTarifForKm;
                this.app.tarifForKm = storedTarifForKm;
            } else {
                try {
                    String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(new Date());
                    if (this.app.isDebugLog()) {
                        this.app.logTaxometr("05 log=" + date + " tarifForKmNew=0");
                    }
                } catch (Exception e) {
                    this.app.logException(e);
                }
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Reloads the tariff extras and per-order counters that live in tax_data and settings instead
     * of the JSON record. The keys match those written by saveTarifs, calcAddPrice and
     * PeriodicTask. Everything runs in one try, so a failing read or JSON parse skips every later
     * line. The zone patch, the route table and goToPoints have their own catch.
     */
    public final void restoreTaxometr2() {
        try {
            this.app.distPodachaForAddress = this.app.getDouble("dist_podacha_for_address");
            this.granicaTarifa = this.app.getDoubleFrom("granicaSmeniTarifa", "tax_data");
            this.tarifForKmPosle = this.app.getDoubleFrom("tarifForKmPosleGranici", "tax_data");
            this.probkaMode = this.app.getIntFrom("odnovremenno_schitat_probki_i_rasstoyanie", "tax_data");
            this.app.priceShiftPredz = this.app.getDoubleFrom("priceShiftPredz", "tax_data");
            this.app.priceNakrutka = this.app.getDoubleFrom("priceNakrutka", "tax_data");
            this.app.zaSMS = this.app.getDoubleFrom("zaSMS", "tax_data");
            this.app.poinBY = this.app.getDoubleFrom("poinBY", "tax_data");
            this.app.poinBX = this.app.getDoubleFrom("poinBX", "tax_data");
            this.app.nakrutkaZaTochku = this.app.getDoubleFrom("nakrutka_za_tochku", "tax_data");
            this.app.fixPrice = this.app.getDoubleFrom("fix_price", "tax_data");
            this.app.priceForGibrid = this.app.getDoubleFrom("price_for_gibrid", "tax_data");
            this.app.mMinimalkaForDriver = this.app.getDoubleFrom("m_minimalka_for_driver", "tax_data");
            this.app.priceGibridForDriver = this.app.getDoubleFrom("price_gibrid_for_driver", "tax_data");
            this.app.priceKmForDriver = this.app.getDoubleFrom("price_km_for_driver", "tax_data");
            this.app.clientPromoPercent = this.app.getDoubleFrom("client_promo_percent", "tax_data");
            this.app.promoLimit = this.app.getDoubleFrom("promo_limit", "tax_data");
            this.app.promoSkidkaBaza = this.app.getDoubleFrom("promo_skidka_baza", "tax_data");
            this.app.fixPrice2 = this.app.getDoubleFrom("fix_price2", "tax_data");
            this.app.neustoika = this.app.getDoubleFrom("neustoika", "tax_data");
            this.app.slugba = this.app.getStringFrom("slugba", "tax_data");
            this.app.radiusOtTochkiB = this.app.getDoubleFrom("radius_ot_tochki_B", "tax_data");
            this.app.timeMinProbkaMs = this.app.getIntFrom("timeMin2", "tax_data");
            this.app.uchitivatMinimalku = this.app.getIntSetting("uchitivat_minimalku_za_gorodom");
            this.app.priceZonesDopAdres = this.app.getDoubleFrom("priceZonesDopAdres", "tax_data");
            this.app.startSkidki = this.app.getDoubleFrom("start_skidki", "tax_data");
            this.app.razmerSkidki = this.app.getDoubleFrom("razmer_skidki", "tax_data");
            // Both fix timestamps are read back from file, so the gap check in PeriodicTask spans
            // a restart.
            this.lastLocationMillis = this.app.getLongFrom("mLastLocationMillis", "tax_data");
            this.lastLocMillis2 = this.app.getLongFrom("mLastLocationMillis2", "tax_data");
            this.app.tempTimeProbki = this.app.getLongFrom("tempTimeProbki", "tax_data");
            this.distanceMg = this.app.getDoubleFrom("distanceSummMg", "tax_data");
            this.distanceInCity = this.app.getDoubleFrom("distanceSummInCity", "tax_data");
            this.timeT = this.app.getLongFrom("timeT", "tax_data");
            this.app.idStartZones = this.app.getStringFrom("id_start_zones", "tax_data");
            this.app.idStartZonesAll = new JSONArray(this.app.getStringFrom("id_start_zones_all", "tax_data"));
            try {
                if (!this.app.getSetting("id_zone_patch").equals("")) {
                    this.app.idZonePatch = new JSONArray(this.app.getSetting("id_zone_patch"));
                }
            } catch (Exception e) {
                this.app.logException(e);
            }
            this.app.priceRoute = this.app.getDoubleFrom("price_route", "tax_data");
            this.app.najaliDopAdress = this.app.getBooleanFrom("najali_dop_adress", "tax_data");
            this.app.fixPriceRoute = this.app.getDoubleFrom("fix_price_route", "tax_data");
            this.app.priceN = this.app.getDoubleFrom("price_n", "tax_data");
            this.app.plus = this.app.getDoubleFrom("plus", "tax_data");
            this.dslastLa = this.app.getDoubleFrom("dslastLa", "tax_data");
            this.dslastLo = this.app.getDoubleFrom("dslastLo", "tax_data");
            this.app.jsonKmTable = this.app.getStringFrom("json_km_table", "tax_data");
            this.app.writeLog("restoreTaxometr():" + this.app.jsonKmTable);
            this.app.calcPriceTochka = this.app.getBooleanSetting("calcPriceTochka");
            // The route table is parsed from settings only when none is in memory yet.
            if (this.app.tableRoutes == null) {
                String tableRoutes = this.app.getSetting("tableRoutes");
                if (tableRoutes != null && !tableRoutes.equals("")) {
                    try {
                        if (this.app.tableRoutes == null) {
                            this.app.tableRoutes = new JSONObject(tableRoutes);
                            this.app.writeLog("Восстановили таблицу маршрутов из настроек");
                        }
                    } catch (Exception e2) {
                        this.app.logException(e2);
                    }
                }
            }
            this.app.optionFix = this.app.getDoubleFrom("option_fix", "tax_data");
            this.app.optionProc = this.app.getDoubleFrom("option_proc", "tax_data");
            this.app.routeTarif = this.app.getBooleanFrom("routeTarif", "tax_data");
            this.app.bespl = this.app.getDoubleFrom("bespl", "tax_data");
            this.app.bonus = this.app.getDoubleFrom("bonus", "tax_data");
            try {
                this.app.goToPoints = new JSONArray(this.app.getSetting("goToPoints"));
            } catch (Exception e3) {
                this.app.logException(e3);
            }
            this.app.fixPricePodacha = this.app.getDoubleFrom("fix_price_podacha", "tax_data");
            this.app.tmpPricePodacha = this.app.getDoubleFrom("tmp_price_podacha", "tax_data");
            this.app.tmpPriceRoute = this.app.getDoubleFrom("tmp_price_route", "tax_data");
            this.app.tmpIdCurZones = this.app.getStringFrom("tmp_id_cur_zones", "tax_data");
            this.app.tmpIdCurZonesAll = new JSONArray(this.app.getStringFrom("tmp_id_cur_zones_all", "tax_data"));
            this.app.distDoAdresaTrue = this.app.getBooleanFrom("dist_do_adresa_true", "tax_data");
            this.app.roundPriceNumber = this.app.getIntSetting("round_price_number");
            this.app.roundPriceNumberTarif = this.app.getIntFrom("round_price_number_tarif", "tax_data");
            this.app.kRegOrderPrice = this.app.getDoubleFrom("k_reg_order_price", "tax_data");
        } catch (Exception e4) {
            this.app.logException(e4);
        }
    }

    public final double roundTo(double value, int digits) {
        return this.app.round(value, digits);
    }

    /**
     * Persists the current tariff to tax_data under the keys that restoreTarifs and
     * restoreTaxometr2 read back, so a restart keeps the same prices. Both init methods call it
     * after every tariff update, whether the order is new or not.
     */
    public final void saveTarifs() {
        try {
            this.app.putFileValue("tarifForKmMg", String.valueOf(this.tarifForKmMg), "tax_data");
            this.app.putFileValue("tarifForKm", String.valueOf(this.tarifForKm), "tax_data");
            this.app.putFileValue("granicaSmeniTarifa", String.valueOf(this.granicaTarifa), "tax_data");
            this.app.putFileValue("tarifForKmPosleGranici", String.valueOf(this.tarifForKmPosle), "tax_data");
            this.app.putFileValue("odnovremenno_schitat_probki_i_rasstoyanie", String.valueOf(this.probkaMode), "tax_data");
            this.app.putFileValue("priceShiftPredz", String.valueOf(this.app.priceShiftPredz), "tax_data");
            this.app.putFileValue("priceNakrutka", String.valueOf(this.app.priceNakrutka), "tax_data");
            this.app.putFileValue("zaSMS", String.valueOf(this.app.zaSMS), "tax_data");
            this.app.putFileValue("poinBY", String.valueOf(this.app.poinBY), "tax_data");
            this.app.putFileValue("poinBX", String.valueOf(this.app.poinBX), "tax_data");
            this.app.putFileValue("nakrutka_za_tochku", String.valueOf(this.app.nakrutkaZaTochku), "tax_data");
            this.app.putFileValue("fix_price", String.valueOf(this.app.fixPrice), "tax_data");
            this.app.putFileValue("price_for_gibrid", String.valueOf(this.app.priceForGibrid), "tax_data");
            this.app.putFileValue("m_minimalka_for_driver", String.valueOf(this.app.mMinimalkaForDriver), "tax_data");
            this.app.putFileValue("price_gibrid_for_driver", String.valueOf(this.app.priceGibridForDriver), "tax_data");
            this.app.putFileValue("price_km_for_driver", String.valueOf(this.app.priceKmForDriver), "tax_data");
            this.app.putFileValue("client_promo_percent", String.valueOf(this.app.clientPromoPercent), "tax_data");
            this.app.putFileValue("promo_limit", String.valueOf(this.app.promoLimit), "tax_data");
            this.app.putFileValue("promo_skidka_baza", String.valueOf(this.app.promoSkidkaBaza), "tax_data");
            this.app.putFileValue("fix_price2", String.valueOf(this.app.fixPrice2), "tax_data");
            this.app.putFileValue("radius_ot_tochki_B", String.valueOf(this.app.radiusOtTochkiB), "tax_data");
            this.app.putFileValue("slugba", String.valueOf(this.app.slugba), "tax_data");
            this.app.putFileValue("timeMin2", String.valueOf(this.app.timeMinProbkaMs), "tax_data");
            this.app.putFileValue("neustoika", String.valueOf(this.app.neustoika), "tax_data");
            this.app.putFileValue("start_skidki", String.valueOf(this.app.startSkidki), "tax_data");
            this.app.putFileValue("razmer_skidki", String.valueOf(this.app.razmerSkidki), "tax_data");
            this.app.putFileValue("plus", String.valueOf(this.app.plus), "tax_data");
            this.app.putFileValue("option_fix", String.valueOf(this.app.optionFix), "tax_data");
            this.app.putFileValue("option_proc", String.valueOf(this.app.optionProc), "tax_data");
            this.app.putFileValue("bespl", String.valueOf(this.app.bespl), "tax_data");
            this.app.putFileValue("bonus", String.valueOf(this.app.bonus), "tax_data");
            this.app.putFileValue("json_km_table", String.valueOf(this.app.jsonKmTable), "tax_data");
            this.app.putFileValue("k_reg_order_price", String.valueOf(this.app.kRegOrderPrice), "tax_data");
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Replaces the order-clock task with one that runs at once and then every recalcPeriod ms,
     * 10,000 by default; a period of 0 or less leaves no task. recalcTimer must be a live Timer,
     * which is why every caller assigns a new one first.
     */
    public final void startRecalcTimer() {
        try {
            if (this.recalcTask != null) {
                this.recalcTask.cancel();
            }
            if (this.recalcPeriod > 0) {
                this.recalcTask = new RecalcTimerTask();
                this.recalcTimer.schedule(this.recalcTask, 0L, this.recalcPeriod);
            }
        } catch (ParseException e) {
            this.app.logException(e);
        }
    }

    /**
     * Records once the offset between a fix's own time and the phone clock; checkTimeJump compares
     * each later fix with it. 0 marks the baseline as unset, so a measured offset of exactly 0 is
     * stored as -1 to keep the two apart. The value is saved under "dtime", which
     * loadTaxometrState reads back.
     */
    public final void initDtime(Location location) {
        try {
            if (this.lastDtime == 0) {
                this.lastDtime = locationAge(location);
                if (this.lastDtime == 0) {
                    this.lastDtime = -1;
                }
                this.app.saveSetting("dtime", String.valueOf(this.lastDtime));
                this.app.writeLog("dtime=" + String.valueOf(this.lastDtime));
            }
        } catch (ParseException e) {
            this.app.logException(e);
        }
    }

    /**
     * Restores the usual downtime dialog title and the text colour of its two sum fields, posted
     * on the worksheet's handler; it does nothing while the dialog is not showing.
     */
    public final void showDowntimeTitle() {
        if (this.app.worksheet != null && this.app.worksheet.downtimeDialog != null && this.app.worksheet.downtimeDialog.isShowing()) {
            this.app.worksheet.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String title = AdditionService.this.app.getLocalizedString(isqd.telsanix.R.string.calculation_of_downtime);
                        AdditionService.this.app.worksheet.downtimeDialog.setTitle(title.toUpperCase());
                        TextView summProstoi = (TextView) AdditionService.this.app.worksheet.downtimeDialog.findViewById(isqd.telsanix.R.id.textSummProstoi);
                        ((TextView) AdditionService.this.app.worksheet.downtimeDialog.findViewById(isqd.telsanix.R.id.textSummItogo)).setTextColor(-1);
                        summProstoi.setTextColor(-1);
                    } catch (Exception e) {
                        AdditionService.this.app.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Sizes the overlay from the screen. While idle (taxometrState 0) it takes 1/8 of the width
     * and 1/16 of the height, and its text is cleared; during an order it takes 1/4 of the width
     * and 1/10 of the height. On a 1080 × 1920 screen that is 270 × 192 pixels during an order.
     * The window type depends on whether the API level is above 26. The position comes from the
     * topParamsX and topParamsY settings that the touch handler saves.
     */
    public final void updateOverlayLayout() {
        int widthDivisor = 8;
        int heightDivisor;
        if (this.taxometrState == 0) {
            if (this.priceText != null) {
                this.priceText.setText("");
            }
            heightDivisor = 8;
        } else {
            widthDivisor = 4;
            heightDivisor = 5;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int windowType = Build.VERSION.SDK_INT > 26 ? 2038 : 2002;
        this.layoutParams = new WindowManager.LayoutParams(displayMetrics.widthPixels / widthDivisor, displayMetrics.heightPixels / (heightDivisor * 2), windowType, 8, -3);
        this.layoutParams.x = this.app.getIntSetting("topParamsX");
        this.layoutParams.y = this.app.getIntSetting("topParamsY");
    }

    /**
     * Stops the prostoi timer and decides whether the elapsed time counts. Mode 0 compares only
     * this session with app.prostoiFreeLimit seconds; any other mode compares the stored total
     * plus this session. Past the limit, counted adds the whole session, while not counted adds
     * only app.prostoiLastSec and tells the driver. Below the limit, or after a clock jump on
     * lastLocation, nothing is added. Example in mode 0 with limit 120: a counted session of
     * 150,000 ms adds 150,000.
     */
    public final void endDowntime(int mode, boolean counted) {
        try {
            if (this.locationTask != null) {
                this.locationTask.cancel();
            }
            if (this.locationTimer != null) {
                this.locationTimer.cancel();
            }
            // prostoiStart is zeroed before the decision, so LocationTimerTask and processLocation
            // stop treating prostoi as running.
            this.prostoiStart = 0L;
            String message;
            if (!checkTimeJump(this.lastLocation, false)) {
                int freeLimit = this.app.prostoiFreeLimit;
                if (mode == 0) {
                    int elapsed = this.prostoiElapsed;
                    if (elapsed / 1000 >= freeLimit && counted) {
                        this.prostoiTotal += elapsed;
                        this.app.timesumProstoi = this.prostoiTotal;
                    } else if (elapsed / 1000 >= freeLimit && !counted) {
                        int lastSec = this.app.prostoiLastSec;
                        this.prostoiTotal += lastSec;
                        this.app.timesumProstoi += lastSec;
                        message = this.app.getLocalizedString(isqd.telsanix.R.string.amount_is_not_counted);
                        this.app.writeLog(message);
                        showToast(message);
                    }
                } else {
                    int timesumProstoi = this.app.timesumProstoi;
                    int elapsed = this.prostoiElapsed;
                    int total = timesumProstoi + elapsed;
                    if (total / 1000 >= freeLimit && counted) {
                        this.prostoiTotal += elapsed;
                        this.app.timesumProstoi = this.prostoiTotal;
                    } else if (total / 1000 >= freeLimit && !counted) {
                        int lastSec = this.app.prostoiLastSec;
                        this.prostoiTotal += lastSec;
                        this.app.timesumProstoi = timesumProstoi + lastSec;
                        message = this.app.getLocalizedString(isqd.telsanix.R.string.amount_is_not_counted);
                        this.app.writeLog(message);
                        showToast(message);
                    }
                }
            } else {
                message = this.app.getLocalizedString(isqd.telsanix.R.string.amount_is_not_counted2);
                this.app.writeLog(message);
                showToast(message);
            }
            this.prostoiElapsed = 0;
            if (this.rowId != -1) {
                saveTaxometr();
            }
            if (this.app.worksheet != null && this.app.worksheet.downtimeDialog != null && this.app.worksheet.downtimeDialog.isShowing()) {
                this.app.worksheet.downtimeDialog.dismiss();
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Serializes the running order to the jsonTaxometr file. The keys are the ones
     * loadTaxometrState reads, so a new field must be added in both places. It is called after
     * every charged step and on prostoi ticks, so the write time is measured and anything over
     * 1,000 ms is logged.
     */
    public final void saveTaxometr() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("rowIdTaxometr", this.rowId);
            json.put("distanceSumm", this.distanceSumm);
            json.put("timestart", this.timeStart);
            json.put("lastpoint", this.lastPoint);
            json.put("tarifMinim", this.tarifMinim);
            json.put("tarifForKm", this.tarifForKm);
            json.put("tarifForHour", this.tarifForHour);
            json.put("tarifMinWait", this.tarifMinWait);
            json.put("podacha", this.podacha);
            json.put("predzakaz", this.predzakaz);
            json.put("skidka", this.skidka);
            json.put("timesumShift", this.app.timesumShift);
            json.put("timestartShift", this.timeStartShift);
            json.put("startcalcprice", this.taxometrState);
            json.put("priceS", this.app.priceS);
            json.put("priceT", this.app.priceT);
            json.put("curPrice", this.app.curPrice);
            json.put("told", this.lastTimeMs);
            json.put("minspeed", this.app.minSpeed);
            json.put("intervalProbki", this.app.intervalProbki);
            json.put("vremyaOstanovki", this.stopTime);
            json.put("saveDistSum", this.saveDistSum);
            json.put("mfree", this.app.mfree);
            json.put("timeMin", this.app.timeMinMs);
            json.put("skidka2", this.app.skidka2);
            json.put("timeUp", this.app.timeUpMs);
            json.put("idorder", getOrderId());
            json.put("vremyaVipriga", this.rideStopTime);
            json.put("minimalkuOtrabotali", this.minimalkuFlag);
            json.put("timeSumm", this.timeSumm);
            json.put("limitSummProbki", this.app.limitSummProbki);
            json.put("timesumProstoi", this.app.timesumProstoi);
            json.put("timestartProstoi", this.prostoiStart);
            json.put("timeSchitaemProbku", this.timeProbka);
            json.put("timesumProstoiItog", this.prostoiTotal);
            json.put("timeT", this.timeT);
            json.put("price_za_podachu", this.app.priceZaPodachu);
            this.app.putFileValue("jsonTaxometr", json.toString(), "jsonTaxometr");
            long finishedMillis = System.currentTimeMillis();
            PrintStream printStream = System.out;
            long duration = finishedMillis - currentTimeMillis;
            printStream.println("updateTaxometr()=false json time=" + String.valueOf(duration));
            if (duration > 1000) {
                this.app.writeLog("медленная скорость записи в json. " + String.valueOf(duration) + " мс");
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Returns the distance to the nearest city-border point, capped at app.distPodachaForAddress,
     * but only while cityZone is 2; any other zone, or an empty border, gives 0. Border entries
     * are "(lat,lon)" strings, and entries of any other shape are skipped. Example: a nearest
     * point 3,500 m away with a cap of 2,000 gives 2,000. A parse failure returns 0.
     */
    public final double distanceToPoint(double latitude, double longitude) {
        double minDistance = Double.MAX_VALUE;
        try {
            int length = this.app.cityBorder.length;
            if (this.app.cityZone != 2 || length <= 0) {
                return 0.0d;
            }
            for (int i = 0; i < length; i++) {
                String[] split = this.app.cityBorder[i].replace("(", "").replace(")", "").split(",");
                if (split.length == 2) {
                    double pointLat = Double.parseDouble(split[0]);
                    double pointLon = Double.parseDouble(split[1]);
                    double distance = this.app.distance(latitude, pointLat, longitude, pointLon);
                    if (minDistance > distance) {
                        minDistance = distance;
                    }
                }
            }
            double limit = this.app.distPodachaForAddress;
            return minDistance > limit ? limit : minDistance;
        } catch (Exception e) {
            this.app.logException(e);
            return 0.0d;
        }
    }

    /**
     * Detects a change of the phone clock between fixes. The offset between fix time and phone
     * time is compared with the baseline lastDtime. A shift over 60,000 ms adopts the new offset
     * as the baseline and returns true, so the caller skips charging that interval. Example:
     * baseline -800 and new offset -75,000 give a shift of 74,200. External fixes, non-GPS fixes,
     * an unset baseline and exceptions all return false.
     */
    public final boolean checkTimeJump(Location location, boolean external) {
        if (external || !location.getProvider().equals("gps")) {
            return false;
        }
        try {
            if (this.lastDtime != 0) {
                long age = locationAge(location);
                long shift = Math.abs(this.lastDtime - age);
                if (shift > 60000) {
                    String changedTime = this.app.getLocalizedString(isqd.telsanix.R.string.changed_time_of);
                    String notTaken = this.app.getLocalizedString(isqd.telsanix.R.string.time_is_not_taken_into_calculation);
                    String message = changedTime + " " + String.valueOf(shift) + " " + notTaken;
                    this.app.writeLog(message + " getDtime=" + String.valueOf(age) + " dtime=" + this.lastDtime);
                    this.lastDtime = age;
                    this.app.saveSetting("dtime", String.valueOf(age));
                    return true;
                }
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        return false;
    }

    /**
     * Reports whether the logger's position is farther than dist_no_dop_adres from the stored
     * tochka point; an unset point (latitude 0) gives false. Each setting read falls back to 0
     * when it fails.
     */
    public final boolean isFarFromPoint() {
        try {
            double limit;
            try {
                limit = this.app.getDouble("dist_no_dop_adres");
            } catch (Exception e) {
                this.app.logException(e);
                limit = 0.0d;
            }
            double pointLat;
            try {
                pointLat = this.app.getDouble("tochka_lat");
            } catch (Exception e) {
                this.app.logException(e);
                pointLat = 0.0d;
            }
            double pointLon;
            try {
                pointLon = this.app.getDouble("tochka_lon");
            } catch (Exception e) {
                this.app.logException(e);
                pointLon = 0.0d;
            }
            GpsLocationLogger gpsLogger = this.app.locationLogger;
            double distance = this.app.distance(pointLat, gpsLogger.latitude, pointLon, gpsLogger.longitude);
            if (pointLat == 0.0d) {
                return false;
            }
            return distance > limit;
        } catch (Exception e) {
            this.app.logException(e);
            return false;
        }
    }

    /**
     * Returns orderId as text. When it is 0 or -1, the id_order_tek setting is read and logged,
     * and returned in its place when it holds an id.
     */
    public final synchronized String getOrderId() {
        String idOrder = "";
        if (this.orderId == -1 || this.orderId == 0) {
            idOrder = this.app.getSetting("id_order_tek");
            this.app.writeLog("idorder=" + String.valueOf(this.orderId) + " id_order_tek=" + idOrder);
        }
        if (this.orderId == -1 || this.orderId == 0) {
            if (idOrder != "") {
                return idOrder;
            }
            this.app.writeLog("id_order_tek=" + idOrder);
        }
        return String.valueOf(this.orderId);
    }

    /**
     * Returns to minus from in milliseconds; the long difference is rounded through float into an
     * int. endDowntime and LocationTimerTask treat the result as milliseconds.
     */
    public final int diffSeconds(long from, long to) {
        int round;
        try {
            round = Math.round(to - from);
        } catch (Exception e) {
            this.app.logException(e);
            round = 0;
        }
        return round;
    }

    /**
     * Returns the fix time minus the current phone time in milliseconds, so a fix from the past
     * gives a negative value; initDtime and checkTimeJump use only how this value changes.
     */
    public final long locationAge(Location location) {
        long age;
        try {
            age = location.getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            this.app.logException(e);
            age = 0;
        }
        return age;
    }

    /**
     * Reads the key as text and parses it. A missing key, a blank value or a parse error gives 0,
     * and errors are logged. The int and long readers below follow the same rule, and
     * getJsonString gives "" for a missing key.
     */
    public final double getJsonDouble(String key, JSONObject json) {
        try {
            String string = json.getString(key);
            if (!string.equals("")) {
                return Double.valueOf(string).doubleValue();
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        return 0.0d;
    }

    public final int getJsonInt(String key, JSONObject json) {
        try {
            String string = json.getString(key);
            if (!string.equals("")) {
                return Integer.valueOf(string).intValue();
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        return 0;
    }

    public final long getJsonLong(String key, JSONObject json) {
        try {
            String string = json.getString(key);
            if (!string.equals("")) {
                return Long.valueOf(string).longValue();
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        return 0L;
    }

    public final String getJsonString(String key, JSONObject json) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            this.app.logException(e);
            return "";
        }
    }

    /**
     * Before API 24, counts all satellites and the ones used in the fix from the legacy GpsStatus
     * and passes both counts to onGpsSatellitesFixed. It returns quietly without the fine location
     * permission, and does nothing on API 24 and later.
     */
    public final void checkSatellites() {
        try {
            if (Build.VERSION.SDK_INT < 24) {
                if (PermissionChecker.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                    return;
                }
                Iterable<GpsSatellite> satellites = this.app.locationManager.getGpsStatus(null).getSatellites();
                int total = 0;
                int used = 0;
                if (satellites != null) {
                    Iterator<GpsSatellite> iterator = satellites.iterator();
                    while (iterator.hasNext()) {
                        GpsSatellite satellite = iterator.next();
                        total++;
                        if (satellite.usedInFix()) {
                            used++;
                        }
                    }
                }
                onGpsSatellitesFixed(total, used);
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Prices dist metres at a per-km rate while honouring the free distance app.mfree; a positive
     * app.priceKmNext replaces the rate. Inside the free distance, only the excess of an override
     * rate over the base rate is charged. The step that crosses mfree pays only for the part
     * beyond it and latches minimalkuFlag, and later steps pay in full. With uchitivatMinimalku 1,
     * the free distance is checked against the city distance only, and zone 2 always pays in full.
     * The effective rate is left in app.tarifForKm.
     */
    public final double calcDistancePrice(double dist, double rate) {
        double prevDist = this.saveDistSum;
        OsmandApplication application = this.app;
        double priceKmNext = application.priceKmNext;
        if (priceKmNext > 0.0d) {
            rate = priceKmNext;
        }
        double newDist = prevDist + dist;
        // saveDistSum is the distance this method has seen, and it drives the free-distance test;
        // resetAllState zeroes it.
        this.saveDistSum = newDist;
        double price;
        if (application.uchitivatMinimalku != 1) {
            int mfree = application.mfree;
            if (!(newDist > mfree) && this.minimalkuFlag != 1) {
                // inside the free distance only the surcharge over the base rate is charged
                if (application.priceKmOverride > 0.0d) {
                    // Example: an override of 40 over a base of 30 on a 100 m step charges (40 -
                    // 30) × 100 / 1000 = 1.0; an override that is not above the base charges
                    // nothing.
                    double tableRate = findRateByDistance(this.distanceSumm + dist);
                    if (tableRate != -1.0d) {
                        double override = this.app.priceKmOverride;
                        if (override > tableRate) {
                            rate = override - tableRate;
                            price = rate * dist / 1000.0d;
                        } else {
                            price = 0.0d;
                        }
                    } else if (this.app.cityZone != 2) {
                        double override = this.app.priceKmOverride;
                        if (override > this.tarifForKm) {
                            rate = override - this.tarifForKm;
                            price = rate * dist / 1000.0d;
                        } else {
                            price = 0.0d;
                        }
                    } else {
                        double override = this.app.priceKmOverride;
                        if (override > this.tarifForKm) {
                            rate = override - this.tarifForKmMg;
                            price = rate * dist / 1000.0d;
                        } else {
                            price = 0.0d;
                        }
                    }
                } else if (!(priceKmNext > 0.0d)) {
                    price = 0.0d;
                } else {
                    double tableRate = findRateByDistance(this.distanceSumm + dist);
                    if (tableRate != -1.0d) {
                        double next = this.app.priceKmNext;
                        if (!(next > tableRate)) {
                            price = 0.0d;
                        } else {
                            rate = next - tableRate;
                            price = rate * dist / 1000.0d;
                        }
                    } else if (this.app.cityZone != 2) {
                        double next = this.app.priceKmNext;
                        if (!(next > this.tarifForKm)) {
                            price = 0.0d;
                        } else {
                            rate = next - this.tarifForKm;
                            price = rate * dist / 1000.0d;
                        }
                    } else if (!(this.app.priceKmOverride > this.tarifForKm)) {
                        price = 0.0d;
                    } else {
                        rate = this.app.priceKmNext - this.tarifForKmMg;
                        price = rate * dist / 1000.0d;
                    }
                }
            } else if (newDist > mfree && prevDist <= mfree && this.minimalkuFlag == 0) {
                // The crossing step pays only the part past mfree: with mfree 1,000, 900 m before
                // and 1,200 m after at rate 30, it charges 200 × 30 / 1000 = 6.0.
                price = (newDist - mfree) * rate / 1000.0d;
                this.minimalkuFlag = 1;
            } else {
                price = dist * rate / 1000.0d;
            }
        } else if (application.cityZone != 2) {
            // distanceInCity here is the value before this step, because calcAddPrice adds dist to
            // it only after pricing.
            double inCity = this.distanceInCity;
            int mfree = application.mfree;
            if (!(inCity > mfree) && this.minimalkuFlag != 1) {
                price = 0.0d;
            } else if (inCity > mfree && prevDist <= mfree && this.minimalkuFlag == 0) {
                price = (inCity - mfree) * rate / 1000.0d;
                this.minimalkuFlag = 1;
            } else {
                price = dist * rate / 1000.0d;
            }
        } else {
            price = dist * rate / 1000.0d;
        }
        this.app.tarifForKm = rate;
        return price;
    }

    /**
     * Reads an optional array entry; an index past the end, a null or blank entry, or a parse
     * error gives 0. getArrayInt below follows the same rule.
     */
    public final double getArrayDouble(int index, String[] values) {
        try {
            if (values.length > index) {
                String value = values[index];
                if (value != null && !value.equals("")) {
                    return this.app.parseDouble(value);
                }
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        return 0.0d;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removes the location updates only if requestGps set the listener, and stops the
     * PeriodicTask.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.app.writeLog("AdditionService:onDestroy");
        if (this.locationListener != null && this.app.locationManager != null) {
            this.app.locationManager.removeUpdates(this.locationListener);
        }
        this.handler.removeCallbacks(this.periodicTask);
        // Only a shown overlay can be removed; removeView throws for one that is not attached.
        if (this.overlayView != null && this.overlayView.isAttachedToWindow()) {
            this.windowManager.removeView(this.overlayView);
        }
    }

    /**
     * Legacy status callback. For event code 3 it marks the service as moving and GPS as live, and
     * resets the count of stopped periods; other events are ignored.
     */
    @Override
    public final void onGpsStatusChanged(int event) {
        if (event == 3) {
            this.moving = true;
            this.gpsDead = true;
            this.stopMinuteCount = 0;
        }
    }

    /**
     * Framework entry for GPS fixes: the service charges the fix first, then the order calculator
     * gets the same fix flagged as not external.
     */
    @Override
    public final void onLocationChanged(Location location) {
        onLocationUpdate(location, false);
        if (this.orderCalculator != null) {
            this.orderCalculator.onLocationChanged(location, false);
        }
    }

    /**
     * Clears gpsEnabled; LocationTimerTask then shows the no-GPS state while prostoi runs.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        if (provider.equals("gps")) {
            this.gpsEnabled = false;
            if (this.app.isDebugLog()) {
                this.app.logTaxometr("05:gps_disabled");
            }
        }
    }

    /**
     * Sets gpsEnabled, and calls requestGps again when the earlier registration failed.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        if (provider.equals("gps")) {
            this.gpsEnabled = true;
            if (this.app.isDebugLog()) {
                this.app.logTaxometr("05:gps_enabled");
            }
            if (!this.permissionsGranted) {
                requestGps();
            }
        }
    }

    /**
     * Moves the service to the foreground with the app's notification each time a start command
     * arrives.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("AdditionService onStartCommand");
        Notification notification = this.app.createNotification(0, this.app.getLocalizedString(isqd.telsanix.R.string.background_service));
        startForeground(this.app.serviceNotificationId, notification);
        return 1;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        try {
            switch (status) {
            case 0:
                if (provider.equals("gps")) {
                    System.currentTimeMillis();
                }
                break;
            case 1:
                if (provider.equals("gps")) {
                    System.currentTimeMillis();
                }
                break;
            case 2:
                if (provider.equals("gps")) {
                    System.currentTimeMillis();
                }
                break;
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Entry 38 equal to "t" marks a route tariff; any other value or a missing entry gives false.
     */
    public final boolean isRouteTarif(String[] values) {
        try {
            if (values.length > 38) {
                String value = values[38];
                if (value != null && value.equals("t")) {
                    return true;
                }
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        return false;
    }

    public final int getArrayInt(int index, String[] values) {
        try {
            if (values.length > index) {
                String value = values[index];
                if (value != null && !value.equals("")) {
                    return Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        return 0;
    }

    /**
     * Recomputes the shift time since timeStartShift in milliseconds and publishes it minus the
     * free allowance app.timeShiftFree, also in milliseconds. Example: a shift started 90,000 ms
     * ago with 60,000 free gives 30,000; the result is negative during the free part.
     */
    public final void updateShiftElapsed() {
        if (this.timeStartShift != 0) {
            this.shiftElapsed = diffSeconds(this.timeStartShift, System.currentTimeMillis());
        }
        this.app.timesumShift = this.shiftElapsed - this.app.timeShiftFree;
    }

    /**
     * Zeroes every per-order counter and anchor, in memory and in the matching tax_data entries,
     * so the next fix starts a new track. lastLocationMillis is written with its current value
     * instead of being cleared, and the tariff itself is not touched.
     */
    public final void resetAllState() {
        this.distanceSumm = 0.0d;
        this.timeStart = 0;
        this.lastTimeMs = 0;
        this.lastPoint = "";
        this.lastLat = 0.0d;
        this.lastLon = 0.0d;
        this.distanceMg = 0.0d;
        this.distanceInCity = 0.0d;
        this.timeT = 0;
        this.app.putFileValue("distanceSummMg", "0", "tax_data");
        this.app.putFileValue("distanceSummInCity", "0", "tax_data");
        this.app.extraPrice = 0.0d;
        this.app.priceKmOverride = 0.0d;
        this.app.priceKmNext = 0.0d;
        this.timeStartShift = 0;
        this.shiftElapsed = 0;
        this.savedLat = 0.0d;
        this.savedLon = 0.0d;
        this.timeSumm = 0;
        this.elapsedSinceStart = 0;
        this.stopTime = 0;
        this.rideStopTime = 0;
        this.saveDistSum = 0.0d;
        this.minimalkuFlag = 0;
        this.stopStart = 0;
        this.timeProbka = 0;
        this.prostoiStart = 0;
        this.prostoiTotal = 0;
        this.prostoiElapsed = 0;
        this.lastLocMillis2 = 0;
        this.app.putFileValue("mLastLocationMillis2", String.valueOf(0L), "tax_data");
        this.app.putFileValue("mLastLocationMillis", String.valueOf(this.lastLocationMillis), "tax_data");
        this.app.putFileValue("tempTimeProbki", "0", "tax_data");
        this.app.putFileValue("distanceSummMg", "0", "tax_data");
        this.app.putFileValue("distanceSummInCity", "0", "tax_data");
        this.app.putFileValue("timeT", "0", "tax_data");
        this.app.tempTimeProbki = 0L;
        this.app.tempPrice = 0.0d;
        this.app.writeLog("initVar()");
    }

    /**
     * Inflates the overlay once; later calls return early. toggleOverlay attaches the view to the
     * window.
     */
    public final void setupOverlay() {
        if (this.overlayView != null) {
            return;
        }
        this.overlayView = (RelativeLayout) LayoutInflater.from(this).inflate(isqd.telsanix.R.layout.widget_layout, null);
        this.priceText = (TextView) this.overlayView.findViewById(isqd.telsanix.R.id.grab);
        updateOverlayLayout();
        ImageView arrowView = (ImageView) this.overlayView.findViewById(isqd.telsanix.R.id.imup);
        // the overlay can be dragged; a tap without movement brings the app forward
        this.overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down stores the start position and the finger offset, move places the window
                // under the finger, and up saves the position. An up within 10 pixels of the start
                // on both axes counts as a tap and calls app.lockApp.
                switch (motionEvent.getAction()) {
                    case 0:
                        AdditionService.this.startX = AdditionService.this.layoutParams.x;
                        AdditionService.this.startY = AdditionService.this.layoutParams.y;
                        AdditionService.this.touchOffsetX = AdditionService.this.startX - motionEvent.getRawX();
                        AdditionService.this.touchOffsetY = AdditionService.this.layoutParams.y - motionEvent.getRawY();
                        return true;
                    case 1:
                        float upX = motionEvent.getRawX() + AdditionService.this.touchOffsetX;
                        float upY = motionEvent.getRawY() + AdditionService.this.touchOffsetY;
                        int x = (int) upX;
                        int y = (int) upY;
                        if (Math.abs(AdditionService.this.startX - x) < 10 && Math.abs(AdditionService.this.startY - y) < 10) {
                            AdditionService.this.app.lockApp();
                        }
                        AdditionService.this.app.saveSetting("topParamsX", String.valueOf(x));
                        AdditionService.this.app.saveSetting("topParamsY", String.valueOf(y));
                        return true;
                    case 2:
                        float moveX = motionEvent.getRawX() + AdditionService.this.touchOffsetX;
                        float moveY = motionEvent.getRawY() + AdditionService.this.touchOffsetY;
                        AdditionService.this.layoutParams.x = (int) moveX;
                        AdditionService.this.layoutParams.y = (int) moveY;
                        AdditionService.this.windowManager.updateViewLayout(view, AdditionService.this.layoutParams);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Turns a fix into a charge step. While driverStatus is 2 it adds the distance from the
     * previous dslast point to app.sumDp. Charging runs only while taxometrState is 1, and stops
     * while auto time is required and the taximeter is not active. A step spans from lastTimeMs to
     * now and from the anchor to the fix. Steps are dropped on a NaN distance, held back by the
     * small-step filter and skipped on a clock jump; above 200 km/h they are rejected unless
     * gpsMode is nonzero. During prostoi the fix only checks whether the car moved too far.
     */
    public final void processLocation(Location location, boolean external) {
        try {
            double speed = location.getSpeed();
            String latString = Double.toString(this.app.round(location.getLatitude(), 6));
            String lonString = Double.toString(this.app.round(location.getLongitude(), 6));
            String speedString = Double.toString(this.app.round(speed, 2));
            location.getBearing();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String lat = latString.replace(",", ".");
            String lon = lonString.replace(",", ".");
            String speedText = speedString.replace(",", ".");
            // distance driven while on the way to the client
            if (this.app.driverStatus == 2) {
                // An anchor of zero in whole degrees means none is set yet: the fix becomes the
                // anchor without adding any distance.
                if ((int) this.dslastLa == 0 && (int) this.dslastLo == 0) {
                    this.app.writeLog("if((((int)dslastLa)==0&&((int)dslastLo)==0))");
                    this.dslastLa = latitude;
                    this.dslastLo = longitude;
                    this.app.putFileValue("dslastLa", String.valueOf(latitude), "tax_data");
                    this.app.putFileValue("dslastLo", String.valueOf(this.dslastLo), "tax_data");
                } else {
                    double distance = this.app.distance(this.dslastLa, latitude, this.dslastLo, longitude);
                    // A move counts only when both the distance and the reported speed are
                    // nonzero; otherwise the anchor stays where it was.
                    if (distance != 0.0d && speed != 0.0d) {
                        this.app.sumDp += distance;
                        this.app.saveSetting("sumDP", String.valueOf(Math.round(this.app.sumDp)));
                        this.dslastLa = latitude;
                        this.dslastLo = longitude;
                        this.app.putFileValue("dslastLa", String.valueOf(latitude), "tax_data");
                        this.app.putFileValue("dslastLo", String.valueOf(this.dslastLo), "tax_data");
                    }
                }
            }
            if (this.taxometrState != 1) {
                return;
            }
            // While auto time is required and the taximeter is not active, the driver is warned
            // once and the block is reported. Any running prostoi then ends as not counted, and no
            // charge is made. timeBlockWarned is cleared as soon as charging resumes.
            if (!this.app.isTaxometrActive() && this.app.autoTimeRequired == 1) {
                if (!this.timeBlockWarned) {
                    try {
                        final String title = this.app.getLocalizedString(isqd.telsanix.R.string.calculation_of_the_taximeter_is_blocked);
                        final String message = this.app.getLocalizedString(isqd.telsanix.R.string.set_the_phone_settings_auto_detection_date_and_time);
                        Toast.makeText(this, title + " " + message, Toast.LENGTH_SHORT).show();
                        this.app.writeLog(title + " " + message);
                        this.timeBlockWarned = true;
                        this.app.reportTimeBlock(this.app.getTimeBlockInfo());
                        if (this.app.mainActivity != null) {
                            this.app.mainActivity.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        OsmandApplication application = AdditionService.this.app;
                                        application.showAlert(application.mainActivity, title, message);
                                    } catch (Exception e) {
                                        AdditionService.this.app.logException(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        this.app.logException(e);
                    }
                }
                if (this.prostoiStart != 0) {
                    endDowntime(this.app.getIntSetting("prostoi_t_free"), false);
                }
                return;
            }
            this.timeBlockWarned = false;
            long currentTimeMillis = System.currentTimeMillis();
            // The first step of an order measures its time from timeStart.
            if (this.lastTimeMs == 0) {
                this.lastTimeMs = this.timeStart;
            }
            long elapsed = diffSeconds(this.lastTimeMs, currentTimeMillis);
            this.app.elapsedMs = elapsed;
            // Charging needs a previous fix; the first fix only becomes lastLat and lastLon at the
            // end.
            if ((int) this.lastLat != 0 || (int) this.lastLon != 0) {
                if (this.savedLat == 0.0d && this.savedLon == 0.0d) {
                    this.savedLat = this.lastLat;
                    this.savedLon = this.lastLon;
                    this.app.writeLog("savelastLa:" + this.savedLat + "savelastLo:" + this.savedLon);
                }
                double rawDistance = this.app.distance(this.savedLat, latitude, this.savedLon, longitude);
                if (Double.isNaN(rawDistance) || Double.isInfinite(rawDistance)) {
                    this.app.writeLog("Double.isNaN(dist)||Double.isInfinite(dist)");
                    return;
                }
                // a shift reported while standing still is treated as GPS jitter
                double distance = 0.0d;
                boolean jitter;
                // Example: a 7 m shift with speed 0 is charged as 0 m with keepSaved true, so the
                // anchor stays where the car stopped.
                if (rawDistance != 0.0d && speed == 0.0d && !this.app.mockDisabled) {
                    jitter = true;
                } else {
                    distance = rawDistance;
                    jitter = false;
                }
                try {
                    long now = System.currentTimeMillis();
                    // During the first 40 s of an order, the start zone is set from the fix if
                    // none is known yet.
                    if (this.app.idStartZones.equals("") && now - this.timeStart < 40000L) {
                        this.app.setZoneFromLocation(location, this.app.getSetting("id_tarifa"));
                    }
                    // The extra point is credited once: when the car is farther than the limit
                    // from it, the flag is cleared in memory and in settings, and the tariff is
                    // recalculated.
                    if (this.app.calcPriceTochka && isFarFromPoint()) {
                        this.app.calcPriceTochka = false;
                        this.app.recalcTarif();
                        this.app.saveSetting("calcPriceTochka", "false");
                        this.app.writeLog("засчитали доп точку lat=" + this.app.locationLogger.latitude + " lon=" + this.app.locationLogger.longitude);
                    }
                } catch (Exception e) {
                    this.app.logException(e);
                }
                double elapsedTime = elapsed;
                // calcSpeed is in metres per second: 50 m over 2,000 ms gives 25 m/s, which is 90
                // km/h. minSpeed converts the km/h setting the same way.
                double calcSpeed = distance / elapsedTime * 1000.0d;
                double minSpeed = this.app.minSpeed / 3.6d;
                this.app.distanceCurrent = distance;
                if (this.prostoiStart == 0) {
                    double speedKmh = calcSpeed * 3.6d;
                    // A fix implying more than 200 km/h is handled by gpsMode. With gpsMode 0 it
                    // is only logged and lastTimeMs stays, so its time carries into the next step;
                    // otherwise the time is charged with zero distance.
                    if (!(speedKmh > 200.0d)) {
                        if (!checkTimeJump(location, external)) {
                            // The small-step filter returns before lastTimeMs and the anchors
                            // move, so a short step merges into the next accepted one.
                            if (this.app.filterSmallSteps == 1 && (distance < this.app.minStepDistance && elapsed < this.app.minStepTime)) {
                                return;
                            }
                            calcAddPrice(elapsedTime, distance, currentTimeMillis, calcSpeed, latitude, longitude, minSpeed, lat, lon, speedText, jitter);
                        } else {
                            // After a clock jump, lastTimeMs moves to now so the jumped interval
                            // is not charged.
                            this.lastTimeMs = currentTimeMillis;
                            this.app.writeLog("checkTime() return true");
                        }
                    } else if (this.app.gpsMode != 0) {
                        if (!checkTimeJump(location, external)) {
                            if (this.app.filterSmallSteps == 1 && (distance < this.app.minStepDistance && elapsed < this.app.minStepTime)) {
                                return;
                            }
                            calcAddPrice(elapsedTime, 0.0d, currentTimeMillis, calcSpeed, latitude, longitude, minSpeed, lat, lon, speedText, jitter);
                        } else {
                            this.lastTimeMs = currentTimeMillis;
                            this.app.writeLog("2 checkTime() return true");
                        }
                    } else {
                        this.app.writeLog("скорость " + speedKmh + ">200");
                    }
                } else if (distance > this.app.stopDistanceLimit) {
                    endDowntime(this.app.getIntSetting("prostoi_t_free"), true);
                    if (this.app.mainActivity != null) {
                        this.app.orderDialogs.dialogShown = false;
                        this.app.mainActivity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    OsmandApplication application = AdditionService.this.app;
                                    String title = application.getLocalizedString(isqd.telsanix.R.string.message);
                                    double limit = application.stopDistanceLimit;
                                    String text = application.getLocalizedString(isqd.telsanix.R.string.you_move_more) + " " + String.valueOf(application.distanceUnit == 1 ? limit * 3.28d : limit) + " " + application.getLocalizedString(isqd.telsanix.R.string.metrov) + " " + application.getLocalizedString(isqd.telsanix.R.string.downtime_calculation_is_stopped);
                                    application.showAlert(application.mainActivity, title, text);
                                } catch (Exception e) {
                                    AdditionService.this.app.logException(e);
                                }
                            }
                        });
                    }
                } else {
                    this.app.calcZonesLog(latitude, longitude, distance, this.app.getSetting("id_tarifa"));
                    this.lastTimeMs = currentTimeMillis;
                }
            }
            // The fix becomes the previous point for the next call; the early returns above skip
            // this.
            this.lastLat = latitude;
            this.lastLon = longitude;
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Runs on the service handler once a second and reposts itself at the end, so an exception
     * before that line stops the loop. Every fifth tick it retries GPS registration, polls
     * satellites and fix age, and refreshes the fare; while the SOS command is stop_sos it also
     * vibrates once every 30 s. Every eighth tick during an order with takeTimeIfNoGps on, it
     * records a gap without fixes as pending time for calcAddPrice. Outside that mode, altGpsMode
     * or gpsFallback seed the logger from the last known location while idle. During an order with
     * mockCheckMode 1, it locks the app when a foreign package is in front.
     */
    public final class PeriodicTask implements Runnable {
        @Override
        public final void run() {
            try {
                // gpsTickCount is reset inside the block and incremented after it, so the block
                // runs on the sixth call and then every fifth call.
                if (AdditionService.this.gpsTickCount >= 5) {
                    if (!AdditionService.this.permissionsGranted) {
                        AdditionService.this.permissionsGranted = AdditionService.this.requestGps();
                    }
                    AdditionService.this.checkSatellites();
                    AdditionService.this.checkGpsStatus();
                    if (AdditionService.this.app.worksheet != null) {
                        if (AdditionService.this.taxometrState == 1 && AdditionService.this.app.idBort.length() > 0) {
                            // The fare text drops a trailing ".0" or ".00", as calcAddPrice does.
                            String price = String.valueOf(AdditionService.this.app.roundPrice(AdditionService.this.app.getCurrentPrice(true, false)));
                            if (price.endsWith(".00") || price.endsWith(".0")) {
                                price = price.replace(".00", "").replace(".0", "");
                            }
                            if (AdditionService.this.app.worksheet != null && AdditionService.this.orderCalculator == null) {
                                AdditionService.this.priceText.setText(price);
                                AdditionService.this.app.worksheet.setFareText(price);
                            }
                        }
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    if (AdditionService.this.sosLastMs == 0) {
                        AdditionService.this.sosLastMs = currentTimeMillis;
                    }
                    if (currentTimeMillis - AdditionService.this.sosLastMs >= 30000) {
                        String sosCommand = AdditionService.this.app.getSetting("sosCommand");
                        if (AdditionService.this.app.getIntSetting("vibrate_when_sos_pressed") == 1 && sosCommand.equals("stop_sos")) {
                            Vibrator vibrator = AdditionService.this.app.vibrator;
                            if (vibrator != null) {
                                vibrator.vibrate(300L);
                            }
                        }
                        AdditionService.this.sosLastMs = currentTimeMillis;
                    }
                    AdditionService.this.gpsTickCount = 0;
                }
                AdditionService.this.gpsTickCount++;
                OsmandApplication application = AdditionService.this.app;
                if (application.takeTimeIfNoGps == 1 && AdditionService.this.taxometrState == 1 && application.idBort.length() > 0) {
                    int retryCount = AdditionService.this.gpsRetryCount;
                    // The same counting scheme as the tick counter: the check runs on the first
                    // call and then every eighth call.
                    if (retryCount == 0 || retryCount >= 8) {
                        try {
                            long currentTimeMillis = System.currentTimeMillis();
                            // With no fix since the order began, the gap is measured from the last
                            // known fix if it is newer than timeStart, and otherwise from
                            // timeStart.
                            if (AdditionService.this.lastLocMillis2 == 0) {
                                Location lastKnown = AdditionService.this.app.getLastLocation();
                                if (lastKnown != null) {
                                    if (lastKnown.getTime() > AdditionService.this.timeStart) {
                                        AdditionService.this.lastLocMillis2 = lastKnown.getTime();
                                    } else {
                                        AdditionService.this.lastLocMillis2 = AdditionService.this.timeStart;
                                    }
                                }
                            }
                            long lastMillis = AdditionService.this.lastLocMillis2;
                            long sinceLast = currentTimeMillis - lastMillis;
                            long timeStart = AdditionService.this.timeStart;
                            long timeMinProbka = AdditionService.this.app.timeMinProbkaMs;
                            // no coordinates for a while after the minimal time: count the gap as jam time
                            if (sinceLast > 10000 && currentTimeMillis - timeStart > timeMinProbka) {
                                // Only time past the end of the minimal period counts. Example:
                                // timeStart 0, timeMinProbka 300,000, last fix at 280,000 and now
                                // 330,000; the minimal period ends after the last fix, so the
                                // pending time is 330,000 - 300,000 = 30,000 instead of the full
                                // 50,000.
                                long minimalEnd = timeMinProbka + timeStart;
                                if (minimalEnd - lastMillis < 0) {
                                    AdditionService.this.app.tempTimeProbki = sinceLast;
                                } else {
                                    AdditionService.this.app.tempTimeProbki = currentTimeMillis - minimalEnd;
                                }
                                try {
                                    Location location = AdditionService.this.app.getLastLocation();
                                    if (location != null) {
                                        String point = String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude());
                                        String priceT = String.valueOf(Math.round(AdditionService.this.app.priceT));
                                        // The line is shaped like a trek record with zero speed
                                        // and distance, so the gap shows in the log. With no last
                                        // location, it goes to the general log with a 0,0 point.
                                        String trek = "00;(" + point + ");0;0;" + AdditionService.this.getOrderId() + ";" + String.valueOf(AdditionService.this.app.getCurrentPrice(false, false)) + ";" + priceT + ";" + Math.round(AdditionService.this.app.distanceSummApp) + ";" + Math.round(AdditionService.this.app.priceS) + ";" + Math.round(AdditionService.this.app.totalPriceSum) + ";" + AdditionService.this.app.locationLogger.buildLocationJson(location, -1.0d);
                                        AdditionService.this.app.logTaxometr(trek);
                                    } else {
                                        String point = String.valueOf(0) + "," + String.valueOf(0);
                                        String priceT = String.valueOf(Math.round(AdditionService.this.app.priceT));
                                        String trek = "00;(" + point + ");0;0;" + AdditionService.this.getOrderId() + ";" + String.valueOf(AdditionService.this.app.getCurrentPrice(false, false)) + ";" + priceT + ";" + Math.round(AdditionService.this.app.distanceSummApp) + ";" + Math.round(AdditionService.this.app.priceS) + ";" + Math.round(AdditionService.this.app.totalPriceSum) + ";" + AdditionService.this.app.locationLogger.buildLocationJson(location, -1.0d);
                                        AdditionService.this.app.writeLog(trek);
                                    }
                                } catch (Exception e) {
                                    AdditionService.this.app.logException(e);
                                }
                                // restoreTaxometr2 reads these values back, so a restart keeps the
                                // pending time.
                                AdditionService.this.app.putFileValue("mLastLocationMillis2", String.valueOf(AdditionService.this.lastLocMillis2), "tax_data");
                                AdditionService.this.app.putFileValue("mLastLocationMillis", String.valueOf(AdditionService.this.lastLocationMillis), "tax_data");
                                AdditionService.this.app.putFileValue("tempTimeProbki", String.valueOf(AdditionService.this.app.tempTimeProbki), "tax_data");
                            }
                        } catch (Exception e2) {
                            AdditionService.this.app.logException(e2);
                        }
                        AdditionService.this.gpsRetryCount = 0;
                    }
                    AdditionService.this.gpsRetryCount++;
                } else if (AdditionService.this.app.altGpsMode == 1 || AdditionService.this.app.gpsFallback == 1) {
                    // Emergency seeding happens only while idle and while the logger has no fresh
                    // coordinates.
                    if (AdditionService.this.taxometrState == 0 && AdditionService.this.app.locationLogger.getFreshCoordinates().equals("")) {
                        try {
                            int retryCount = AdditionService.this.gpsRetryCount;
                            if (retryCount == 0 || retryCount >= 8) {
                                Location lastKnown = AdditionService.this.app.getLastLocation();
                                if (lastKnown != null) {
                                    AdditionService.this.app.locationLogger.setLocation(lastKnown);
                                    AdditionService.this.app.writeLog("зашли в аварийную инициализацию координат Provider:" + lastKnown.getProvider());
                                }
                                AdditionService.this.gpsRetryCount = 0;
                            }
                            AdditionService.this.gpsRetryCount++;
                        } catch (Exception e4) {
                            AdditionService.this.app.logException(e4);
                        }
                    }
                }
                if (AdditionService.this.taxometrState == 1) {
                    OsmandApplication application2 = AdditionService.this.app;
                    // A foreground package is allowed when it is this app or contains any
                    // allowedPrograms entry as a substring; an empty package name never locks the
                    // app.
                    if (application2.mockCheckMode == 1 && application2.idBort.length() > 0) {
                        if (!AdditionService.this.app.mockDisabled) {
                            try {
                                String foregroundPackage = AdditionService.this.app.getForegroundPackage();
                                if (!foregroundPackage.equals(AdditionService.this.getPackageName())) {
                                    boolean blocked = true;
                                    for (int i = 0; i < AdditionService.this.allowedPrograms.size(); i++) {
                                        if (foregroundPackage.contains(AdditionService.this.allowedPrograms.get(i))) {
                                            blocked = false;
                                        }
                                    }
                                    if (blocked && !foregroundPackage.equals("")) {
                                        AdditionService.this.app.lockApp();
                                        AdditionService.this.app.writeLog("блокирован пакет:" + foregroundPackage);
                                    }
                                }
                            } catch (Exception e5) {
                                AdditionService.this.app.logException(e5);
                            }
                        }
                    }
                }
                AdditionService.this.handler.postDelayed(this, 1000L);
            } catch (Exception e6) {
                AdditionService.this.app.logException(e6);
            }
        }
    }

    /**
     * Updates the order's elapsed milliseconds from timeStart every recalcPeriod, and does nothing
     * while timeStart is 0.
     */
    public final class RecalcTimerTask extends TimerTask {
        @Override
        public final void run() {
            if (AdditionService.this.timeStart != 0) {
                long currentTimeMillis = System.currentTimeMillis();
                AdditionService.this.elapsedSinceStart = AdditionService.this.diffSeconds(AdditionService.this.timeStart, currentTimeMillis);
                AdditionService.this.app.elapsedTime = AdditionService.this.elapsedSinceStart;
            }
        }
    }

    /**
     * Ticks once a second while prostoi runs. It refreshes prostoiElapsed from prostoiStart. While
     * fixes are not stopped, it keeps app.prostoiLastSec and the saved record current, which gives
     * endDowntime the last good value to fall back on. With the GPS provider off, it posts the
     * no-GPS state to the main activity.
     */
    public final class LocationTimerTask extends TimerTask {
        @Override
        public final void run() {
            if (AdditionService.this.prostoiStart != 0) {
                if (!AdditionService.this.gpsEnabled) {
                    SidemenuSampleActivity activity = AdditionService.this.app.mainActivity;
                    if (activity != null) {
                        activity.handler.post(new ServiceRunnable(AdditionService.this, isqd.telsanix.R.string.key_no_gps));
                    }
                }
                long currentTimeMillis = System.currentTimeMillis();
                int elapsed = AdditionService.this.diffSeconds(AdditionService.this.prostoiStart, currentTimeMillis);
                // a jump of 30 seconds or more means the clock was changed
                if (AdditionService.this.diffSeconds(AdditionService.this.prostoiElapsed, elapsed) < 30000) {
                    AdditionService.this.prostoiElapsed = elapsed;
                    if (!AdditionService.this.stopped) {
                        AdditionService.this.app.prostoiLastSec = elapsed;
                        AdditionService.this.saveTaxometr();
                    }
                } else {
                    AdditionService.this.prostoiStart = currentTimeMillis;
                    AdditionService.this.app.writeLog("водитель перевел время при расчете простоя");
                }
            }
        }
    }
}
