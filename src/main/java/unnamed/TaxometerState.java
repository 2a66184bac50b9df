/*
 * Keeps the running fare of one order and turns location fixes into distance charges, hourly
 * charges and a total price. Tariff values arrive as a positional string array in initTarif. On a
 * fresh start it also sets startCalcPrice to 1, and until then processLocation prices nothing.
 * Each fix goes from onLocationChanged to processLocation to processMovement, which splits the
 * step into a distance part (getTarifForKm, calcPriceDistance) and an hourly part, adds both to
 * priceS and priceT, asks calcPrice for the total and ends with saveTaxometr. Counters live in a
 * per-order JSON snapshot that readRowTaxometr reads back, while single values go through
 * saveTaxData and the getTax* readers and are reloaded by restoreTaxometr and restoreTarifForKm;
 * resetTaxometr and initVar clear them.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ParseException;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import telsanix.driver.OsmandApplication;

public final class TaxometerState {
    public double distanceOutOfCity;
    public double tarifForKmMg;
    public long tempTimeProbki;
    public double fixPrice2;
    public double distanceSummMg;
    public double showZaSMS;
    public double distanceSummInCity;
    public String idTarifa;
    public double razmerSkidki;
    public double optionFix;
    public double optionProc;
    public double bespl;
    public JSONObject tableRoutes;
    public Timer timer;
    /**
     * processLocation prices steps only while this is 1. initTarif sets it on a fresh start and
     * readRowTaxometr restores it from the snapshot. It is volatile, so a value written on one
     * thread is visible to the thread that delivers fixes.
     */
    public volatile int startCalcPrice;
    public double nakrutkaZaTochku;
    public double fixPrice;
    public double plus;
    public String idStartZones;
    public String tmpIdCurZones;
    public int roundPriceNumberTarif;
    /**
     * Offset in ms between the fix time and the device clock, taken once by initDtime. 0 means not
     * yet taken. A measured offset of exactly 0 is stored as -1 so that it still counts as taken.
     */
    public long dtime = 0L;
    public double lastLat = 0.0;
    public double lastLon = 0.0;
    public double saveLastLat = 0.0;
    public double saveLastLon = 0.0;
    public double tarifMinim = 0.0;
    public double tarifForKm = 0.0;
    public double tarifForHour = 0.0;
    public double tarifMinWait = 0.0;
    public double podacha = 0.0;
    public double predzakaz = 0.0;
    public double skidka = 0.0;
    public long timeStart = 0L;
    public long timeStartShift = 0L;
    public double distanceSumm = 0.0;
    public long timeSumm = 0L;
    public int timeSinceStart = 0;
    public int timeSumShift = 0;
    /**
     * Kept in the JSON snapshot; resetTaxometr sets it back to -1.
     */
    public long rowIdTaxometr = -1L;
    /**
     * Last priced position as "lon,lat" with dot decimals; readRowTaxometr splits it back into
     * lastLat and lastLon.
     */
    public String lastPoint = "";
    public long timeOld = 0L;
    /**
     * Device time at which speed first fell below the minimum, 0 while moving. processMovement
     * adds intervalProbki seconds to it to decide when slow steps start to be charged by time.
     */
    public long vremyaOstanovki = 0L;
    /**
     * Device time at which speed first rose above the minimum after a stop. Once it is older than
     * app.timeUpMs, the stop is cleared.
     */
    public long vremyaVipriga = 0L;
    /**
     * Distance summed by calcPriceDistance on every call and used to place the mfree boundary.
     * Unlike distanceSumm, initTarif does not reset it; initVar does.
     */
    public double saveDistSum = 0.0;
    /**
     * Set once priceT exceeds limitSummProbki. From then on processMovement charges
     * tarifForHourAfterLimit instead of tarifForHour. initTarif clears it on a fresh start.
     */
    public boolean limitProbkiReached = false;
    public int countProbkiAndDistance = 0;
    /**
     * Holds 0 or 1. It becomes 1 either when summed time passes app.timeMinMs or when
     * calcPriceDistance crosses mfree. While it is 0, distance up to mfree costs nothing.
     */
    public int minimalkuOtrabotali = 0;
    public long timeSchitaemProbku = 0L;
    public long idOrder = 0L;
    /**
     * Milliseconds charged at the hourly rate, summed in processMovement.
     */
    public long timeT = 0L;
    public int timeSumProstoiItog = 0;
    public long mLastLocationMillis = 0L;
    public double granicaSmeniTarifa = 0.0;
    public double tarifForKmPosleGranici = 0.0;
    public double minSpeedTarif = 0.0;
    public int intervalProbki = 0;
    /**
     * Free distance for calcPriceDistance, in the unit of the distance steps; initTarif sets it
     * from entry 47.
     */
    public double mfree = 0.0;
    public int skidka2 = 0;
    public int timeUp = 0;
    public int limitSummProbki = 0;
    public int timeMin = 0;
    /**
     * Sum of distance charges. addTochkaPrice zeroes it together with curPrice when a point's
     * route price is booked.
     */
    public double priceS = 0.0;
    /**
     * Sum of hourly charges, compared with limitSummProbki after every step.
     */
    public double priceT = 0.0;
    /**
     * priceS plus priceT rounded to 6 digits; the last two calcPrice branches start from it.
     */
    public double curPrice = 0.0;
    public double priceZaPodachu = 0.0;
    public double lastDistanceSumm = 0.0;
    public double pricePN = 0.0;
    public int tarifForHourAfterLimit = 0;
    public double priceNakrutka = 0.0;
    public double zaSMS = 0.0;
    public double neustoika = 0.0;
    public String slugba = "";
    public int timeMin2 = 0;
    public double radiusOtTochkiB = 0.0;
    public double poinBX = 0.0;
    public double poinBY = 0.0;
    public double fixPriceRoute = 0.0;
    public double fixPricePodacha = 0.0;
    public double tmpPricePodacha = 0.0;
    public double tmpPriceRoute = 0.0;
    public double priceRoute = 0.0;
    public double pricePItog = 0.0;
    public double minimalkaForDriver = 0.0;
    public double priceShiftPredz = 0.0;
    public double priceZonesDopAdres = 0.0;
    public double raznicaVCene = 0.0;
    public double priceZones = 0.0;
    public double bonus = 0.0;
    public boolean calcPriceTochka = false;
    public JSONArray idZonePatch = new JSONArray();
    public double priceForGibrid = 0.0;
    public double priceGibridForDriver = 0.0;
    public double priceKmForDriver = 0.0;
    public String jsonKmTable = "";
    public OsmandApplication app;
    public SimpleDateFormat dateFormat;

    /**
     * Clears every persisted trace of the current order: route and point keys, the JSON snapshot,
     * the in-memory counters via initVar, and all rows of the taxometr table. The snapshot is
     * emptied under the current idOrder, so idOrder must still name the order being reset. initVar
     * leaves idOrder and the tariff values untouched.
     */
    public final void resetTaxometr() {
        try {
            log("tax resetTaxometr()");
            // clearTaxData stores an empty string while resetTaxData stores "0", so the keys below
            // read back as empty or as zero respectively.
            clearTaxData("sprashivat_pro_vstrechn");
            clearTaxData("najali_dop_adress");
            clearTaxData("price_route");
            clearTaxData("fix_price_route");
            clearTaxData("fix_price_podacha");
            resetTaxData("tochka_gdu_lat");
            resetTaxData("tochka_gdu_lon");
            resetTaxData("tmp_price_podacha");
            resetTaxData("tmp_price_route");
            clearTaxData("tmp_id_cur_zones");
            saveTaxData("calcPriceTochka", "false");
            saveTaxData("tochka_najata", "false");
            rowIdTaxometr = -1L;
            this.app.putFileValue("jsonTaxometr", "", "jsonTaxometr" + idOrder);
            initVar();
            OsmandApplication app = this.app;
            DebugLogStore database;
            // The database is opened lazily while holding the app lock, so concurrent callers
            // share one instance. A failed open is logged and leaves taxometrDb as it was,
            // possibly null.
            synchronized (app) {
                try {
                    if (app.taxometrDb == null) {
                        (app.taxometrDb = new DebugLogStore(app)).openDatabaseSafely();
                    }
                } catch (Exception e) {
                    app.logException(e);
                }
                database = app.taxometrDb;
            }
            boolean deleted = false;
            try {
                // delete with a null where clause removes all rows and returns their count. Zero
                // rows, or an exception from a null database, both count as not deleted and only
                // log.
                if (((SQLiteDatabase) database.database).delete("taxometr", null, null) > 0) {
                    deleted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!deleted) {
                log("tax deleteAllTaxometr()=false");
            }
            resetTaxData("priceZonesDopAdres");
            log("tax resetTaxometr()");
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Reloads the tariff and running values that saveTarif and saveTaxData stored, after
     * readRowTaxometr has restored the counters. Each getTax* call reads from the store named
     * tax_data plus idOrder, so idOrder must be set first. An exception in any step stops the rest
     * and leaves later fields with their previous values.
     */
    public final void restoreTaxometr() {
        try {
            OsmandApplication app = this.app;
            app.distPodachaForAddress = app.getDouble("dist_podacha_for_address");
            granicaSmeniTarifa = getTaxDouble("granicaSmeniTarifa");
            tarifForKmPosleGranici = getTaxDouble("tarifForKmPosleGranici");
            countProbkiAndDistance = getTaxInt("odnovremenno_schitat_probki_i_rasstoyanie");
            priceShiftPredz = getTaxDouble("priceShiftPredz");
            priceNakrutka = getTaxDouble("priceNakrutka");
            zaSMS = getTaxDouble("zaSMS");
            poinBY = getTaxDouble("poinBY");
            poinBX = getTaxDouble("poinBX");
            nakrutkaZaTochku = getTaxDouble("nakrutka_za_tochku");
            fixPrice = getTaxDouble("fix_price");
            priceForGibrid = getTaxDouble("price_for_gibrid");
            minimalkaForDriver = getTaxDouble("m_minimalka_for_driver");
            priceGibridForDriver = getTaxDouble("price_gibrid_for_driver");
            priceKmForDriver = getTaxDouble("price_km_for_driver");
            fixPrice2 = getTaxDouble("fix_price2");
            neustoika = getTaxDouble("neustoika");
            slugba = getTaxString("slugba");
            radiusOtTochkiB = getTaxDouble("radius_ot_tochki_B");
            timeMin2 = getTaxInt("timeMin2");
            this.app.getIntSetting("uchitivat_minimalku_za_gorodom");
            priceZonesDopAdres = getTaxDouble("priceZonesDopAdres");
            startSkidki = getTaxDouble("start_skidki");
            razmerSkidki = getTaxDouble("razmer_skidki");
            mLastLocationMillis = getTaxLong("mLastLocationMillis");
            getTaxLong("mLastLocationMillis2");
            tempTimeProbki = getTaxLong("tempTimeProbki");
            distanceSummMg = getTaxDouble("distanceSummMg");
            distanceSummInCity = getTaxDouble("distanceSummInCity");
            timeT = getTaxLong("timeT");
            idStartZones = getTaxString("id_start_zones");
            // id_zone_patch is parsed only when non-empty; a parse failure keeps the current
            // array.
            try {
                if (!this.app.getSetting("id_zone_patch").equals("")) {
                    idZonePatch = new JSONArray(this.app.getSetting("id_zone_patch"));
                }
            } catch (Exception e) {
                this.app.logException(e);
            }
            priceRoute = getTaxDouble("price_route");
            fixPriceRoute = getTaxDouble("fix_price_route");
            getTaxDouble("price_n");
            plus = getTaxDouble("plus");
            getTaxDouble("dslastLa");
            getTaxDouble("dslastLo");
            jsonKmTable = getTaxString("json_km_table");
            log("restoreTaxometr():" + jsonKmTable);
            calcPriceTochka = this.app.getBooleanSetting("calcPriceTochka");
            // The routes table is taken from settings only while nothing is loaded, so a table set
            // during this run is not overwritten. A bad JSON string is logged and leaves it null.
            if (tableRoutes == null) {
                String routes = this.app.getSetting("tableRoutes");
                if (routes != null && !routes.equals("")) {
                    try {
                        if (tableRoutes == null) {
                            tableRoutes = new JSONObject(routes);
                            log("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u043b\u0438 \u0442\u0430\u0431\u043b\u0438\u0446\u0443 \u043c\u0430\u0440\u0448\u0440\u0443\u0442\u043e\u0432 \u0438\u0437 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a");
                        }
                    } catch (Exception e) {
                        this.app.logException(e);
                    }
                }
            }
            optionFix = getTaxDouble("option_fix");
            optionProc = getTaxDouble("option_proc");
            this.app.getBooleanFrom("routeTarif", "tax_data" + idOrder);
            bespl = getTaxDouble("bespl");
            bonus = getTaxDouble("bonus");
            try {
                new JSONArray(this.app.getSetting("goToPoints"));
            } catch (Exception e) {
                this.app.logException(e);
            }
            fixPricePodacha = getTaxDouble("fix_price_podacha");
            tmpPricePodacha = getTaxDouble("tmp_price_podacha");
            tmpPriceRoute = getTaxDouble("tmp_price_route");
            tmpIdCurZones = getTaxString("tmp_id_cur_zones");
            this.app.getBooleanFrom("dist_do_adresa_true", "tax_data" + idOrder);
            this.app.getIntSetting("round_price_number");
            roundPriceNumberTarif = getTaxInt("round_price_number_tarif");
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    public double startSkidki;

    /** Stores the offset between the GPS time and the device clock once. */
    public final void initDtime(Location location) {
        try {
            // Only the first fix after a reset measures the offset; checkTime later sets dtime
            // back to 0 to force a new measurement here. Example: a fix stamped 1500 ms ahead of
            // the device clock gives dtime = 1500, which is then persisted under the dtime key.
            if (dtime == 0L) {
                long delta;
                try {
                    delta = location.getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    app.logException(e);
                    delta = 0L;
                }
                dtime = delta;
                // -1 marks a measured zero offset and keeps dtime non-zero, so checkTime still
                // compares against it.
                if (delta == 0L) {
                    dtime = -1L;
                }
                saveTaxData("dtime", String.valueOf(dtime));
                log("dtime=" + String.valueOf(dtime));
            }
        } catch (ParseException e) {
            app.logException(e);
        }
    }

    /**
     * Prices one accepted step. elapsed is the time in ms since timeOld, distance is the step
     * length, and speed uses the same per-second unit as minSpeed. The method updates the stop
     * timers, chooses hourly or distance charging, adds the step to the running sums, recomputes
     * the total through calcPrice, shows it, logs or sends a track line and saves the snapshot.
     * processLocation calls it only after its speed, time-jump and small-step filters.
     */
    public final void processMovement(double elapsed, double distance, long now, double speed, double latitude,
            double longitude, double minSpeed, String latText, String lonText, String speedText,
            boolean distanceZeroed) {
        try {
            // When processLocation zeroed the distance, the anchor point stays where it is, so the
            // next step is measured from the last counted position.
            if (!distanceZeroed) {
                this.saveLastLat = latitude;
                this.saveLastLon = longitude;
            }
            // Three-way compare with minSpeed: -1 below, 0 equal, 1 above.
            int speedCompare = speed < minSpeed ? -1 : speed == minSpeed ? 0 : 1;
            if (speedCompare < 0) {
                this.vremyaVipriga = 0L;
            }
            if (this.vremyaOstanovki == 0L && speedCompare < 0) {
                this.vremyaOstanovki = now;
            }
            if (this.vremyaVipriga == 0L && speed > minSpeed && this.vremyaOstanovki > 0L) {
                this.vremyaVipriga = now;
            }
            // A stop is cleared only after moving above the minimum for more than app.timeUpMs
            // since vremyaVipriga. Example: with timeUpMs 10000 and vipriga at 50000, a step at
            // 61000 clears both timers, while one at 58000 does not. With no stop recorded,
            // vipriga is 0 and the check passes at once, which changes nothing.
            if (speed > minSpeed) {
                long vipriga = this.vremyaVipriga;
                if (now - vipriga > this.app.timeUpMs) {
                    this.vremyaOstanovki = 0L;
                    this.vremyaVipriga = 0L;
                    timeSchitaemProbku = 0L;
                }
            }
            // Recomputed on every step; calcPrice turns it into priceZaPodachu.
            distanceOutOfCity = calcDistanceOutOfCity(latitude, longitude);
            double tarif = getTarifForKm(distance);
            String debug;
            double stepPriceS;
            double stepPriceT;
            // && binds tighter than ||, so a zero km tariff always takes this branch regardless of
            // activity or speed. Otherwise a step is charged by time when the taxometer is active,
            // speed is not above the minimum and more than intervalProbki seconds have passed
            // since vremyaOstanovki.
            if (this.app.isTaxometrActive() && now > this.vremyaOstanovki + intervalProbki * 1000
                    && speedCompare <= 0 || tarif == 0.0) {
                if (timeSchitaemProbku == 0L) {
                    timeSchitaemProbku = now;
                }
                long timeSumm = this.timeSumm;
                OsmandApplication app = this.app;
                // Passing app.timeMinMs of summed time also sets minimalkuOtrabotali, which ends
                // the free distance in calcPriceDistance.
                if (timeSumm + elapsed > app.timeMinMs && minimalkuOtrabotali == 0) {
                    minimalkuOtrabotali = 1;
                    debug = "taxt,minimalkuOtrabotali=1,";
                } else {
                    debug = "taxt,";
                }
                boolean distanceCounted;
                // Hourly charging starts only after app.timeMinProbkaMs of summed time. Before
                // that, a slow step is still priced by distance (tag 5).
                if (timeSumm + elapsed > app.timeMinProbkaMs) {
                    long time;
                    if (app.locationProvider != null) {
                        // With a location provider present, slow time outside app.isProbkaTime is
                        // charged nothing and adds nothing to timeT.
                        if (!app.isProbkaTime()) {
                            distanceCounted = false;
                            stepPriceS = 0.0;
                            stepPriceT = 0.0;
                        } else {
                            if (limitProbkiReached) {
                                debug = debug + "2,";
                                // Hourly rate applied per step: rate / 3600 per second times
                                // elapsed / 1000 seconds. Example: 600 per hour over a 5000 ms
                                // step gives 600 / 3600 * 5 = 0.833.
                                stepPriceT = tarifForHourAfterLimit / 3600.0 * elapsed / 1000.0;
                                time = timeT;
                            } else {
                                debug = debug + "1,";
                                stepPriceT = tarifForHour / 3600.0 * elapsed / 1000.0;
                                time = timeT;
                            }
                            timeT = (long) (time + elapsed);
                            stepPriceS = 0.0;
                            distanceCounted = false;
                        }
                    } else {
                        if (limitProbkiReached) {
                            debug = debug + "4,";
                            stepPriceT = tarifForHourAfterLimit / 3600.0 * elapsed / 1000.0;
                            time = timeT;
                        } else {
                            debug = debug + "3,";
                            stepPriceT = tarifForHour / 3600.0 * elapsed / 1000.0;
                            time = timeT;
                        }
                        timeT = (long) (time + elapsed);
                        stepPriceS = 0.0;
                        distanceCounted = false;
                    }
                } else {
                    debug = debug + "5,";
                    stepPriceS = calcPriceDistance(distance, tarif);
                    distanceCounted = true;
                    stepPriceT = 0.0;
                }
                // With countProbkiAndDistance set to 1, a time-charged step also gets its distance
                // price, so both parts add up.
                if (countProbkiAndDistance == 1 && !distanceCounted) {
                    debug = debug + "6,";
                    stepPriceS = calcPriceDistance(distance, tarif);
                }
            } else {
                debug = "tax7,";
                stepPriceS = calcPriceDistance(distance, tarif);
                stepPriceT = 0.0;
            }
            this.timeSumm = (long) (this.timeSumm + elapsed);
            // tempTimeProbki holds pending time in ms. Its hourly value replaces the step's time
            // charge only when it exceeds the step's distance plus time charge. Either way it is
            // cleared and persisted as 0, so it counts once. Example: 120000 ms at 600 per hour
            // gives 120000 / 3600000 * 600 = 20; with step charges of 1.5, the time part becomes
            // 20 and the distance part stays.
            if (this.app.takeTimeIfNoGps == 1) {
                long tempTime = tempTimeProbki;
                if (tempTime != 0L) {
                    double priceProbki = tempTime / 3.6E06 * tarifForHour;
                    debug = debug + "ttp=" + String.valueOf(round(tempTimeProbki / 3.6E06, 3)) + ",lpriceS="
                            + String.valueOf(round(stepPriceS, 3)) + ",priceT=" + String.valueOf(round(stepPriceT, 3))
                            + ",";
                    if (stepPriceS + stepPriceT < priceProbki) {
                        debug = debug + "prt=" + priceProbki + ",";
                        timeT += tempTimeProbki;
                        stepPriceT = priceProbki;
                    }
                    tempTimeProbki = 0L;
                    saveTaxData("tempTimeProbki", String.valueOf(0L));
                }
            }
            this.distanceSumm += distance;
            double zoneDistance;
            String zoneKey;
            // Zone 2 steps go to distanceSummMg and all others to distanceSummInCity. The chosen
            // sum is persisted on every step so it survives a restart.
            if (this.app.cityZone == 2) {
                zoneDistance = distanceSummMg + distance;
                distanceSummMg = zoneDistance;
                zoneKey = "distanceSummMg";
            } else {
                zoneDistance = distanceSummInCity + distance;
                distanceSummInCity = zoneDistance;
                zoneKey = "distanceSummInCity";
            }
            saveTaxData(zoneKey, String.valueOf(zoneDistance));
            this.lastPoint = lonText + "," + latText;
            priceS += stepPriceS;
            // The limit flips only once. With limitSummProbki at 0, the first positive time charge
            // already passes it.
            if ((priceT += stepPriceT) > limitSummProbki && !limitProbkiReached) {
                limitProbkiReached = true;
                debug = debug + "limitSummProbkiOtrabotali=true,";
            }
            curPrice = round(priceT + priceS, 6);
            lastDistanceSumm = this.distanceSumm;
            timeOld = now;
            // Passing true for useBespl applies the free amount; passing false for ignoreGibrid
            // lets a gibrid branch be chosen.
            double price = round(calcPrice(true, false), 3);
            String debugInfo = this.app.hideDebugInfo == 0
                    ? "mfree=" + String.valueOf(mfree) + " minimalkuOtrabotali=" + String.valueOf(minimalkuOtrabotali)
                    + " tarifForKm=" + String.valueOf(tarif) + " vgorode=" + String.valueOf(this.app.cityZone)
                    + " tax_stat=" + this.app.orderStatus + " priceZonesDopAdres=" + priceZonesDopAdres
                    + " fix_price_route=" + fixPriceRoute + " fix_price_podacha=" + fixPricePodacha
                    + " price_podacha=" + this.app.getPricePodacha() + " price_route=" + priceRoute
                    + " id_start_zones=" + idStartZones + " id_cur_zones=" + this.app.idCurZones + " dist_podacha="
                    + this.app.distPodacha + " price_za_podachu=" + this.app.priceZaPodachu
                    + " dist_podacha_for_address=" + this.app.distPodachaForAddress + " otl=" + debug + " " : "";
            // Track fields in order: elapsed, step distance, step time price, step distance price,
            // total distance, priceS, total seconds, priceT, shown price, order status, speed,
            // current status and zone price, then the optional debug and price text.
            String trackData = String.valueOf(round(elapsed, 3)) + ";" + String.valueOf(round(distance, 3)) + ";"
                    + String.valueOf(round(stepPriceT, 3)) + ";" + String.valueOf(round(stepPriceS, 3)) + ";"
                    + String.valueOf(round(this.distanceSumm, 3)) + ";" + String.valueOf(round(priceS, 3)) + ";"
                    + String.valueOf(round(this.timeSumm / 1000.0, 3)) + ";" + String.valueOf(round(priceT, 3)) + ";"
                    + String.valueOf(price) + ";" + String.valueOf(this.app.orderStatus) + ";" + speedText + ";"
                    + this.app.currentStatus + ";" + priceZones + ";" + debugInfo + getPriceInfo();
            if (this.app.worksheet != null) {
                // The displayed fare is rounded again with roundPrice at app.priceScale.
                String priceText = String.valueOf(roundPrice(price));
                this.app.worksheet.setFareText(priceText);
            }
            // With debug logging on and a board id set, the track line goes to the log only when
            // trekLogging is on and is not sent. Otherwise it is sent through app.sendTrek with
            // the order id.
            if (this.app.isDebugLog() && this.app.idBort.length() > 0) {
                if (this.app.trekLogging) {
                    String point = this.lastPoint;
                    if (point != null && point.trim().length() != 0) {
                        String date = dateFormat.format(new Date());
                        String trackLine = "trek:" + getIdOrder() + ";" + date + ";" + this.lastPoint + ";" + trackData;
                        this.app.writeLog(trackLine);
                    }
                }
            } else {
                String point = this.lastPoint;
                if (point != null && point.trim().length() != 0) {
                    this.app.sendTrek(String.valueOf(getIdOrder()), this.lastPoint, trackData);
                }
            }
            // The snapshot is written after every step so that a restart resumes from this point.
            saveTaxometr();
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Builds the fare from the running sums and the tariff extras. A positive fixPrice2 returns
     * early. Otherwise one of five branches gives priceU, then come the SMS extra, markups, route
     * price, out-of-city supply price, the startSkidki cap, bespl, and app.priceMultiplier when it
     * is non-zero. As side effects it writes priceZones, priceZonesDopAdres, pricePItog,
     * showZaSMS, priceZaPodachu and raznicaVCene. An exception returns the price reached so far,
     * after the multiplier.
     */
    public final double calcPrice(boolean useBespl, boolean ignoreGibrid) {
        double price = 0.0;
        try {
            price = 0.0;
            priceZones = app.priceZones;
            priceZonesDopAdres = app.priceZonesDopAdres;
            // timesumProstoi is in ms and is compared in seconds with freeWaitTime. With
            // subtractFreeWait at 1, only the seconds beyond freeWaitTime are charged per minute.
            // Example: 300 s, 120 s free, tarifMinWait 10 gives 180 / 60 * 10 = 30; with
            // subtractFreeWait at 0 it gives 300 / 60 * 10 = 50. pricePItog keeps its earlier
            // value while freeWaitTime is not reached.
            double prostoi = app.timesumProstoi / 1000.0;
            JSONObject debug = new JSONObject();
            double freeWait = app.freeWaitTime;
            double waitPrice;
            if (prostoi >= freeWait) {
                waitPrice = (app.subtractFreeWait == 1 ? prostoi - freeWait : prostoi) / 60.0 * tarifMinWait;
                pricePItog = waitPrice;
            } else {
                waitPrice = 0.0;
            }
            // A positive fixPrice2 ignores the distance and time sums and returns before SMS,
            // markups, the cap, bespl and the multiplier.
            if (fixPrice2 > 0.0) {
                double fixedPrice = roundPrice(fixPrice2 + waitPrice + priceShiftPredz + neustoika - bonus);
                if (app.debugPrice == 1) {
                    debug.put("priceU", fixedPrice);
                    debug.put("fix_price2", fixPrice2);
                    debug.put("pricePItog", waitPrice);
                    debug.put("priceShiftPredz", priceShiftPredz);
                    debug.put("function", "calcPrice");
                    debug.put("hu", "fix_price2>0");
                }
                return app.roundPriceNumber(fixedPrice);
            }
            double priceU;
            // Branches are tried in this order: route price, gibrid with a fixed-price order,
            // gibrid shown on screen, takeTimeIfNoGps, plain meter. The route branch adds the
            // stored pricePItog and priceT to calcPriceRoute.
            if (priceRoute > 0.0) {
                priceU = calcPriceRoute() + podacha + pricePItog + priceShiftPredz + priceT + optionFix - bonus;
                if (app.debugPrice == 1) {
                    debug.put("priceU", priceU);
                    debug.put("price_route", priceRoute);
                    debug.put("pricePItog", waitPrice);
                    debug.put("priceShiftPredz", priceShiftPredz);
                    debug.put("skidka2", skidka2);
                    debug.put("option_proc", optionProc);
                    debug.put("podacha", podacha);
                    debug.put("priceZones", priceZones);
                    debug.put("priceT", priceT);
                    debug.put("option_fix", optionFix);
                    debug.put("bonus", bonus);
                    debug.put("fix_price_podacha", fixPricePodacha);
                    debug.put("function", "calcPrice");
                }
            } else if (priceForGibrid != 0.0 && !app.najaliDopAdress && app.isFixPrice()) {
                double base = priceT + fixPrice;
                double discounted = PriceMath.subtractPercent(skidka2, base, 100.0, base);
                priceU = roundPrice(discounted + podacha + waitPrice + priceShiftPredz);
                if (app.debugPrice == 1) {
                    debug.put("priceU", priceU);
                    debug.put("fix_price", fixPrice);
                    debug.put("priceT", priceT);
                    debug.put("pricePItog", waitPrice);
                    debug.put("priceShiftPredz", priceShiftPredz);
                    debug.put("skidka2", skidka2);
                    debug.put("timeShift", 0);
                    debug.put("podacha", podacha);
                    debug.put("skidka", skidka);
                    debug.put("tarifMinim", tarifMinim);
                    debug.put("function", "calcPrice");
                    debug.put("hu", "fix_price>0&&!najali_dop_adress");
                }
            } else if (priceForGibrid != 0.0 && !app.najaliDopAdress && app.showPriceGibrid && !ignoreGibrid) {
                double base = priceT + fixPrice;
                double discounted = PriceMath.subtractPercent(skidka2, base, 100.0, base);
                priceU = roundPrice(discounted + podacha + waitPrice + priceShiftPredz);
                if (app.debugPrice == 1) {
                    debug.put("priceU", priceU);
                    debug.put("fix_price", fixPrice);
                    debug.put("priceT", priceT);
                    debug.put("pricePItog", waitPrice);
                    debug.put("priceShiftPredz", priceShiftPredz);
                    debug.put("skidka2", skidka2);
                    debug.put("timeShift", 0);
                    debug.put("podacha", podacha);
                    debug.put("skidka", skidka);
                    debug.put("tarifMinim", tarifMinim);
                    debug.put("function", "calcPrice");
                    debug.put("hu", "fix_price>0&&!najali_dop_adress&&show_price_gibrid");
                }
            } else if (app.takeTimeIfNoGps == 1) {
                // A positive fixPriceRoute zeroes the tarifMinim field itself, so the minimum
                // stays 0 for later calls and in the saved snapshot.
                if (fixPriceRoute > 0.0) {
                    tarifMinim = 0.0;
                }
                double discounted = PriceMath.subtractPercent(skidka2, curPrice, 100.0, curPrice);
                double base = roundPrice(discounted + podacha + tarifMinim - tarifMinim * skidka / 100.0 + waitPrice
                        + priceShiftPredz + priceZones + priceZonesDopAdres);
                // Pending tempTimeProbki that processMovement has not yet moved into priceT is
                // added here at the hourly rate. pricePN is added outside the roundPrice call.
                priceU = tempTimeProbki / 3.6E06 * tarifForHour + pricePN + base;
                if (fixPriceRoute > 0.0) {
                    priceU -= bonus;
                }
                if (app.debugPrice == 1) {
                    debug.put("priceU", priceU);
                    debug.put("curPrice", curPrice);
                    debug.put("priceT", priceT);
                    debug.put("pricePItog", waitPrice);
                    debug.put("priceShiftPredz", priceShiftPredz);
                    debug.put("skidka2", skidka2);
                    debug.put("timeShift", 0);
                    debug.put("podacha", podacha);
                    debug.put("skidka", skidka);
                    debug.put("tarifMinim", tarifMinim);
                    debug.put("priceZones", priceZones);
                    debug.put("priceZonesDopAdres", priceZonesDopAdres);
                    debug.put("tempTimeProbki", tempTimeProbki);
                    debug.put("tarifForHour", tarifForHour);
                    debug.put("pricePN", pricePN);
                    debug.put("function", "calcPrice");
                    debug.put("hu", "take_time_if_no_gps==1");
                }
            } else {
                if (fixPriceRoute > 0.0) {
                    tarifMinim = 0.0;
                }
                double discounted = PriceMath.subtractPercent(skidka2, curPrice, 100.0, curPrice);
                priceU = roundPrice(discounted + podacha + tarifMinim - tarifMinim * skidka / 100.0 + waitPrice
                        + priceShiftPredz + priceZones + priceZonesDopAdres + pricePN);
                if (fixPriceRoute > 0.0) {
                    priceU -= bonus;
                }
                if (app.debugPrice == 1) {
                    debug.put("priceU", priceU);
                    debug.put("curPrice", curPrice);
                    debug.put("pricePItog", waitPrice);
                    debug.put("priceShiftPredz", priceShiftPredz);
                    debug.put("skidka2", skidka2);
                    debug.put("timeShift", 0);
                    debug.put("podacha", podacha);
                    debug.put("skidka", skidka);
                    debug.put("tarifMinim", tarifMinim);
                    debug.put("priceZones", priceZones);
                    debug.put("priceZonesDopAdres", priceZonesDopAdres);
                    debug.put("pricePN", pricePN);
                    debug.put("function", "calcPrice");
                    debug.put("hu", "else take_time_if_no_gps==1");
                }
            }
            // zaSMS is added when priceU is above the value PriceMath.subtractPercent derives from
            // skidka and tarifMinim, or whenever app.alwaysZaSMS is 1. showZaSMS records what was
            // added.
            if (fixPrice2 == 0.0) {
                double minPrice = PriceMath.subtractPercent(skidka, tarifMinim, 100.0, tarifMinim);
                if (!(priceU > minPrice) && app.alwaysZaSMS != 1) {
                    showZaSMS = 0.0;
                } else {
                    double smsPrice = this.zaSMS;
                    priceU += smsPrice;
                    showZaSMS = smsPrice;
                    debug.put("zaSMS", smsPrice);
                }
            }
            double total;
            // In the gibrid case with no route price and najaliDopAdress unset, fixPriceRoute is
            // left out of the total.
            if (priceForGibrid > 0.0 && priceRoute == 0.0 && !app.najaliDopAdress) {
                total = priceNakrutka + priceU + neustoika + 0.0 + plus;
            } else {
                total = priceNakrutka + priceU + neustoika + 0.0 + plus + fixPriceRoute;
            }
            boolean fullDiscount = false;
            try {
                // priceZaPodachu is recomputed only when a location tracker exists; otherwise its
                // last value is added again.
                if (app.locationTracker != null) {
                    priceZaPodachu = tarifForKmMg / 1000.0 * distanceOutOfCity;
                }
                total += priceZaPodachu;
                price = startSkidki;
                // With startSkidki S and razmerSkidki R both non-zero, totals below S pass
                // unchanged, totals from S up to S + R give S, and higher totals give total minus
                // R. Example with S 500 and R 100: 450 stays 450, 550 gives 500, 700 gives 600.
                if (price != 0.0 && razmerSkidki != 0.0 && total >= price + razmerSkidki) {
                    price = total - razmerSkidki;
                    fullDiscount = true;
                }
            } catch (Exception e) {
                // On an exception here, the uncapped total is kept as the price before the outer
                // handler takes over.
                price = total;
                throw e;
            }
            // Between start_skidki and start_skidki + razmer_skidki the price stays at start_skidki
            if (fullDiscount || (price != 0.0 && razmerSkidki != 0.0 && total >= price)) {
                debug.put("razmer_skidki", razmerSkidki);
                debug.put("start_skidki", startSkidki);
            } else {
                price = total;
            }
            // The amount removed by the cap; 0 when the cap did not apply.
            raznicaVCene = total - price;
            // bespl is subtracted after the cap, and the result does not go below 0.
            if (useBespl) {
                double free = bespl;
                if (free > 0.0) {
                    price -= free;
                    if (!(price > 0.0)) {
                        price = 0.0;
                    }
                }
            }
            if (app.debugPrice == 1) {
                debug.put("priceU2", priceU);
                debug.put("priceNakrutka", priceNakrutka);
                debug.put("neustoika", neustoika);
                debug.put("tarifpredv", 0.0);
                debug.put("plus", plus);
                debug.put("fix_price_route", fixPriceRoute);
                debug.put("priceItog", price);
                app.writeLog(debug.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OsmandApplication app = this.app;
        // A multiplier of 0 means no scaling.
        double multiplier = app.priceMultiplier;
        return app.roundPriceNumber(multiplier != 0.0 ? price * multiplier : price);
    }

    /** Adds the price of an additional route point once it has been reached. */
    public final void addTochkaPrice() {
        // When a route price for the point is pending, the point's zone becomes the new start zone
        // and is appended to the zone path, and the point's price is added to fixPriceRoute.
        // Example: tmpPriceRoute 200 with optionProc 10 adds 200 * 10 / 100 = 20 plus the
        // PriceMath.subtractPercent value, rounded.
        if (this.tmpPriceRoute > 0.0) {
            saveTaxData("id_start_zones", idStartZones = tmpIdCurZones);
            idZonePatch.put(idStartZones);
            saveTaxData("id_zone_patch", idZonePatch.toString());
            double tmpRoute = this.tmpPriceRoute;
            double podachaPrice;
            // With najaliDopAdress unset, fixPricePodacha is replaced by the pending supply price;
            // with it set, the pending price is added.
            if (tmpRoute > 0.0 && !app.najaliDopAdress) {
                double routePrice = this.fixPriceRoute;
                double discounted = PriceMath.subtractPercent(skidka2, tmpRoute, 100.0, tmpRoute);
                this.fixPriceRoute = roundPrice(tmpRoute * optionProc / 100.0 + discounted) + routePrice;
                podachaPrice = this.tmpPricePodacha;
                fixPricePodacha = podachaPrice;
            } else if (tmpRoute > 0.0 && app.najaliDopAdress) {
                double routePrice = this.fixPriceRoute;
                double discounted = PriceMath.subtractPercent(skidka2, tmpRoute, 100.0, tmpRoute);
                this.fixPriceRoute = roundPrice(tmpRoute * optionProc / 100.0 + discounted) + routePrice;
                podachaPrice = fixPricePodacha + this.tmpPricePodacha;
                fixPricePodacha = podachaPrice;
            }
            saveTaxData("fix_price_podacha", String.valueOf(fixPricePodacha));
            this.tmpPriceRoute = 0.0;
            tmpIdCurZones = "";
            this.tmpPricePodacha = 0.0;
            // Zeroing curPrice and priceS restarts distance pricing after the point, while priceT
            // and the time sums are kept.
            curPrice = 0.0;
            priceS = 0.0;
        } else {
            // With no route price pending, the point only adds nakrutkaZaTochku to pricePN and
            // stores routeTarif as false.
            saveTaxData("routeTarif", "false");
            pricePN += nakrutkaZaTochku;
        }
        saveTaxData("fix_price_route", String.valueOf(this.fixPriceRoute));
    }

    /** Returns true when the GPS time jumped by more than a minute against the stored offset. */
    public final boolean checkTime(Location location, boolean skip) {
        // skip bypasses the check, and the step is then priced as usual.
        if (skip) {
            return false;
        }
        try {
            // With no stored offset there is nothing to compare with, so the fix is accepted.
            if (dtime != 0L) {
                long delta;
                try {
                    delta = location.getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    app.logException(e);
                    delta = 0L;
                }
                // Example: dtime 1000 and a new offset of 70000 give diff 69000, which exceeds
                // 60000, so the step is refused. Setting dtime to 0 makes the next
                // onLocationChanged measure a new offset in initDtime, and processLocation moves
                // timeOld to now so the refused interval is not charged.
                long diff = Math.abs(dtime - delta);
                if (diff > 60000L) {
                    String changed = app.getLocalizedString(isqd.telsanix.R.string.changed_time_of);
                    String notTaken = app.getLocalizedString(isqd.telsanix.R.string.time_is_not_taken_into_calculation);
                    String message = changed + " " + String.valueOf(diff) + " " + notTaken;
                    log(message + " getDtime=" + String.valueOf(delta) + " dtime=" + dtime);
                    dtime = 0L;
                    return true;
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return false;
    }

    /**
     * The getTax* readers all read from the store named tax_data followed by idOrder, so they
     * return the values of whichever order idOrder names at call time.
     */
    public final String getTaxString(String key) {
        return app.getStringFrom(key, new StringBuilder("tax_data").append(idOrder).toString());
    }

    public final double getTaxDouble(String key) {
        return app.getDoubleFrom(key, new StringBuilder("tax_data").append(idOrder).toString());
    }

    public final int getTaxInt(String key) {
        return app.getIntFrom(key, new StringBuilder("tax_data").append(idOrder).toString());
    }

    public final long getTaxLong(String key) {
        return app.getLongFrom(key, new StringBuilder("tax_data").append(idOrder).toString());
    }

    /** Tariff per km: the km table first, then the Mg / after-border / normal tariff. */
    public final double getTarifForKm(double distance) {
        // total includes this step, so the step is priced at the band it ends in.
        double total = distanceSumm + distance;
        boolean afterBorder = true;
        double tableTarif;
        found: {
            try {
                ArrayList<double[]> rows = new ArrayList<>();
                // The table comes from app.jsonKmTable and the percentage from app.optionProc, not
                // from this object's jsonKmTable and optionProc fields. Keys are distance
                // thresholds and values are tariffs.
                if (!app.jsonKmTable.equals("") && !app.jsonKmTable.equals("null")) {
                    JSONObject table = new JSONObject(app.jsonKmTable);
                    Iterator<String> keys = table.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        table.getString(key);
                        rows.add(new double[]{Double.valueOf(key).doubleValue(),
                                Double.valueOf(table.getString(key)).doubleValue()});
                    }
                    // Rows are scanned from last to first, and the first whose threshold is below
                    // total wins; with keys in ascending order, that is the highest threshold
                    // passed. Example: {"0":"20","5000":"15"} with total 6000 gives 15, or 16.5
                    // with optionProc 10.
                    for (int index = rows.size() - 1; index >= 0; index--) {
                        double[] row = rows.get(index);
                        if (total > row[0]) {
                            String.valueOf(row[1]);
                            double percent = app.optionProc;
                            if (percent > 0.0) {
                                double rowTarif = row[1];
                                tableTarif = percent * rowTarif / 100.0 + rowTarif;
                                break found;
                            }
                            tableTarif = row[1];
                            break found;
                        }
                    }
                    rows.size();
                }
            } catch (Exception e) {
                app.logException(e);
            }
            // Reached when there is no table, no row matches or parsing failed; -1 sends the
            // caller on to the fixed tariffs.
            tableTarif = -1.0;
        }
        if (tableTarif != -1.0) {
            return tableTarif;
        }
        int zone = app.cityZone;
        double result;
        // Outside zone 2, the after-border tariff applies once total passes a non-zero
        // granicaSmeniTarifa and tarifForKmPosleGranici is non-zero and different from tarifForKm.
        // Example: border 10000 with total 12000 gives tarifForKmPosleGranici; total 9000 gives
        // tarifForKm.
        if (zone != 2) {
            double newTotal = distanceSumm + distance;
            try {
                double border = granicaSmeniTarifa;
                if (border != 0.0 && newTotal > border && zone != 2) {
                    double afterBorderTarif = tarifForKmPosleGranici;
                    if (afterBorderTarif == 0.0 || this.tarifForKm == afterBorderTarif) {
                        afterBorder = false;
                    }
                } else {
                    afterBorder = false;
                }
            } catch (Exception e) {
                app.logException(e);
                afterBorder = false;
            }
            result = afterBorder ? tarifForKmPosleGranici : this.tarifForKm;
        } else {
            result = tarifForKmMg;
        }
        return result;
    }

    /**
     * Loads a tariff from a positional string array and, when no snapshot exists for the order,
     * starts a new count. The array needs at least 21 entries; a shorter one throws in the first
     * loop and the whole call only logs. Entries from 21 on are optional and read as 0 when
     * absent.
     */
    public final void initTarif(String[] params) {
        try {
            // Empty entries 7 to 20 become "0" so the parsers below get a number.
            for (int index = 7; index <= 20; index++) {
                if (params[index].length() == 0) {
                    params[index] = "0";
                }
            }
            // Entry 14 is the new order id; it is assigned to idOrder only on a fresh start
            // further down.
            int newIdOrder = parseInt(params[14]);
            log("value15=" + newIdOrder + " idorder=" + idOrder + " new startcalcprice=" + startCalcPrice);
            int shift = 0;
            tarifMinim = parseDouble(params[0]);
            this.tarifForKm = app.normalizeTarif(parseDouble(params[1]));
            tarifForHour = parseDouble(params[2]);
            tarifMinWait = parseDouble(params[3]);
            podacha = parseDouble(params[4]);
            this.predzakaz = parseDouble(params[5]);
            skidka = parseDouble(params[6]);
            minSpeedTarif = parseInt(params[7]);
            intervalProbki = parseInt(params[8]);
            parseDouble(params[9]);
            // timeMin, timeUp, timeMin2 and timeShiftFree arrive in seconds and are kept in ms.
            timeMin = parseInt(params[10]) * 1000;
            skidka2 = parseInt(params[11]);
            timeUp = parseInt(params[12]) * 1000;
            saveTaxData("timeShiftFree", String.valueOf(parseInt(params[13]) * 1000));
            limitSummProbki = parseInt(params[15]);
            tarifForHourAfterLimit = parseInt(params[16]);
            double shiftPredz = parseDouble(params[17]);
            priceNakrutka = parseDouble(params[18]);
            zaSMS = parseDouble(params[19]);
            neustoika = parseDouble(params[20]);
            slugba = params.length > 21 ? params[21] : app.slugba;
            timeMin2 = parseIntAt(22, params) * 1000;
            tarifForKmMg = app.normalizeTarif(parseDoubleAt(23, params));
            granicaSmeniTarifa = parseDoubleAt(24, params);
            tarifForKmPosleGranici = app.normalizeTarif(parseDoubleAt(25, params));
            countProbkiAndDistance = parseIntAt(26, params);
            nakrutkaZaTochku = parseIntAt(27, params);
            fixPrice = parseDoubleAt(28, params);
            radiusOtTochkiB = parseDoubleAt(29, params);
            poinBX = parseDoubleAt(30, params);
            poinBY = parseDoubleAt(31, params);
            fixPrice2 = parseDoubleAt(33, params);
            startSkidki = parseDoubleAt(35, params);
            razmerSkidki = parseDoubleAt(36, params);
            plus = parseDoubleAt(37, params);
            optionFix = parseDoubleAt(39, params);
            optionProc = parseDoubleAt(40, params);
            bespl = parseDoubleAt(41, params);
            bonus = parseDoubleAt(42, params);
            roundPriceNumberTarif = parseIntAt(43, params);
            priceForGibrid = parseDoubleAt(46, params);
            double freeDistance = parseDoubleAt(47, params);
            // Entries 48 and 49, when present, replace the tarifForKm and fixPrice set above. Entry
            // 48 is taken without applyTarifCoef.
            if (params.length > 48) {
                this.tarifForKm = parseDoubleAt(48, params);
            }
            if (params.length > 49) {
                fixPrice = parseDoubleAt(49, params);
            }
            if (params.length > 51) {
                tarifMinWait = parseDoubleAt(51, params);
                tarifForHour = parseDoubleAt(52, params);
            }
            saveTaxData("round_price_number_tarif", String.valueOf(roundPriceNumberTarif));
            saveTarif();
            app.getStringFrom("jsonTaxometr", "jsonTaxometr" + idOrder);
            // This check uses idOrder as it stands before newIdOrder is assigned below. When a
            // snapshot exists, the running counters are kept and only the tariff values above
            // change.
            if (app.getStringFrom("jsonTaxometr", "jsonTaxometr" + idOrder).equals("")) {
                boolean routeTarif;
                try {
                    // Entry 38 equal to "t" marks a route tariff; any other value, or a missing
                    // entry, stores false.
                    if (params.length > 38) {
                        String flag = params[38];
                        if (flag != null && flag.equals("t")) {
                            routeTarif = true;
                        } else {
                            routeTarif = false;
                        }
                    } else {
                        routeTarif = false;
                    }
                } catch (Exception e) {
                    app.logException(e);
                    routeTarif = false;
                }
                saveTaxData("routeTarif", String.valueOf(routeTarif));
                mfree = freeDistance;
                priceShiftPredz = shiftPredz;
                saveTaxData("priceShiftPredz", String.valueOf(app.priceShiftPredz));
                idTarifa = getTaxString("id_tarifa");
                getTaxDouble("price_n");
                limitProbkiReached = false;
                // From here the count starts over. startCalcPrice 1 lets processLocation price
                // fixes, timeStart anchors the first step, and the price and distance sums go to
                // 0.
                startCalcPrice = 1;
                idOrder = newIdOrder;
                timeStart = System.currentTimeMillis();
                timer = new Timer();
                priceS = 0.0;
                priceT = 0.0;
                pricePItog = 0.0;
                pricePN = 0.0;
                app.saveSetting("pricePN", "0");
                curPrice = 0.0;
                distanceSumm = 0.0;
                lastDistanceSumm = 0.0;
                distanceSummMg = 0.0;
                distanceSummInCity = 0.0;
                timeT = 0L;
                saveTaxData("timeT", "0");
                saveTaxData("distanceSummMg", String.valueOf(distanceSummMg));
                saveTaxData("distanceSummInCity", String.valueOf(distanceSummInCity));
                this.timeSinceStart = 0;
                // A running shift contributes its elapsed ms to timeSumShift.
                if (timeStartShift != 0L) {
                    float shiftElapsed = System.currentTimeMillis() - timeStartShift;
                    try {
                        shift = Math.round(shiftElapsed);
                    } catch (Exception e) {
                        app.logException(e);
                    }
                    timeSumShift = shift;
                }
                try {
                    // Saved under the new idOrder, so readRowTaxometr finds it for this order.
                    saveTaxometr();
                } catch (Exception e) {
                    app.logException(e);
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Turns a fix into a priced step while startCalcPrice is 1. The step time runs from timeOld to
     * the device clock, and the distance from the last counted point. Speed is derived from both
     * rather than taken from the fix. Several filters drop a step or price it with zero distance
     * before processMovement runs. lastLat and lastLon are updated at the end unless an early
     * return skips that.
     */
    public final void processLocation(Location location, boolean skipTimeCheck) {
        try {
            double speed = location.getSpeed();
            String latRounded = Double.toString(this.app.round(location.getLatitude(), 6));
            String lonRounded = Double.toString(this.app.round(location.getLongitude(), 6));
            String speedRounded = Double.toString(this.app.round(speed, 2));
            location.getBearing();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String latText = latRounded.replace(",", ".");
            String lonText = lonRounded.replace(",", ".");
            String speedText = speedRounded.replace(",", ".");
            if (startCalcPrice == 1) {
                long now = System.currentTimeMillis();
                log("told:" + timeOld + " timestart:" + timeStart + " idorder:" + idOrder);
                // The first step after a start measures from timeStart, so time before the first
                // fix is charged with it.
                if (timeOld == 0L) {
                    timeOld = timeStart;
                }
                float elapsedFloat = now - timeOld;
                int round;
                try {
                    round = Math.round(elapsedFloat);
                } catch (Exception e) {
                    this.app.logException(e);
                    round = 0;
                }
                long elapsed = round;
                double previousLat = this.lastLat;
                // Coordinates are compared after truncation to int, so only their whole-degree
                // part decides whether a previous point exists. Without one, the fix only becomes
                // the previous point.
                if ((int) previousLat != 0 || (int) this.lastLon != 0) {
                    // saveLastLat and saveLastLon anchor the counted distance; they start at the
                    // previous point and afterwards move only in processMovement.
                    if (this.saveLastLat == 0.0 && this.saveLastLon == 0.0) {
                        this.saveLastLat = previousLat;
                        this.saveLastLon = this.lastLon;
                        log("savelastLa:" + this.saveLastLat + "savelastLo:" + this.saveLastLon);
                    }
                    double fromLat = this.saveLastLat;
                    double fromLon = this.saveLastLon;
                    double distance = this.app.distance(fromLat, latitude, fromLon, longitude);
                    // A bad distance ends the call before lastLat and lastLon are updated.
                    if (Double.isNaN(distance) || Double.isInfinite(distance)) {
                        log("Double.isNaN(dist)||Double.isInfinite(dist)");
                        return;
                    }
                    boolean distanceZeroed;
                    // A fix that reports zero speed while the position moved gets zero distance
                    // unless app.mockDisabled is set; distanceZeroed then keeps the anchor in
                    // place.
                    if (distance != 0.0 && speed == 0.0 && !this.app.mockDisabled) {
                        distance = 0.0;
                        distanceZeroed = true;
                    } else {
                        distanceZeroed = false;
                    }
                    try {
                        long checkTime = System.currentTimeMillis();
                        boolean noStartZone = this.app.idStartZones.equals("");
                        // During the first 40 s after timeStart, the start zone is taken from the
                        // location if the app has none yet.
                        if (noStartZone && checkTime - timeStart < 40000L) {
                            this.app.setZoneFromLocation(location, idTarifa);
                        }
                        // Once the current position is farther than dist_no_dop_adres from the
                        // point, its price is booked, and the flag is cleared and saved so it is
                        // not booked again.
                        if (calcPriceTochka && isFarFromTochka()) {
                            calcPriceTochka = false;
                            addTochkaPrice();
                            this.app.saveSetting("calcPriceTochka", "false");
                            log("\u0437\u0430\u0441\u0447\u0438\u0442\u0430\u043b\u0438 \u0434\u043e\u043f \u0442\u043e\u0447\u043a\u0443 lat="
                                    + this.app.locationLogger.latitude + " lon=" + this.app.locationLogger.longitude);
                        }
                    } catch (Exception e) {
                        this.app.logException(e);
                    }
                    double elapsedTime = elapsed;
                    // Speed per second from distance and ms. Example: 50 over 5000 ms gives 10,
                    // which becomes 36 in the * 3.6 scale compared with 200. minSpeed divides
                    // app.minSpeed by 3.6 to match.
                    double stepSpeed = 1000.0 * (distance / elapsedTime);
                    OsmandApplication app = this.app;
                    double minSpeed = app.minSpeed / 3.6;
                    app.distanceCurrent = distance;
                    // While app.additionService.prostoiStart is non-zero, no step is priced.
                    // timeOld advances only for moves within stopDistanceLimit, so a larger move
                    // leaves its time to be charged with a later step.
                    long pauseStart = app.additionService.prostoiStart;
                    if (pauseStart == 0L) {
                        // gpsMode 0 drops steps faster than 200 entirely and keeps timeOld, so
                        // their time moves into the next accepted step.
                        if (app.gpsMode == 0) {
                            double speedKmh = stepSpeed * 3.6;
                            if (!(speedKmh > 200.0)) {
                                if (!checkTime(location, skipTimeCheck)) {
                                    OsmandApplication current = this.app;
                                    // A step below both minStepDistance and minStepTime is skipped
                                    // without touching timeOld or the last point, so it merges
                                    // into the next one.
                                    if (current.filterSmallSteps == 1 && distance < current.minStepDistance
                                            && elapsed < current.minStepTime) {
                                        return;
                                    }
                                    processMovement(elapsedTime, distance, now, stepSpeed, latitude, longitude,
                                            minSpeed, latText, lonText, speedText, distanceZeroed);
                                } else {
                                    // A time jump is not charged: timeOld moves to now and the
                                    // step is dropped.
                                    timeOld = now;
                                    log("checkTime() return true");
                                }
                            } else {
                                log("\u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c " + speedKmh + ">200");
                            }
                        } else {
                            if (!(3.6 * stepSpeed > 200.0)) {
                                if (!checkTime(location, skipTimeCheck)) {
                                    OsmandApplication current = this.app;
                                    if (current.filterSmallSteps == 1 && distance < current.minStepDistance
                                            && elapsed < current.minStepTime) {
                                        return;
                                    }
                                    processMovement(elapsedTime, distance, now, stepSpeed, latitude, longitude,
                                            minSpeed, latText, lonText, speedText, distanceZeroed);
                                } else {
                                    timeOld = now;
                                    this.app.writeLog("checkTime() return true");
                                }
                            } else if (!checkTime(location, skipTimeCheck)) {
                                OsmandApplication current = this.app;
                                if (current.filterSmallSteps == 1 && distance < current.minStepDistance
                                        && elapsed < current.minStepTime) {
                                    return;
                                }
                                // Too fast: time is counted but the distance is not
                                processMovement(elapsedTime, 0.0, now, stepSpeed, latitude, longitude, minSpeed,
                                        latText, lonText, speedText, distanceZeroed);
                            } else {
                                timeOld = now;
                                this.app.writeLog("checkTime() return true");
                            }
                        }
                    } else {
                        if (!(distance > app.stopDistanceLimit)) {
                            timeOld = now;
                        }
                    }
                }
                this.lastLat = latitude;
                this.lastLon = longitude;
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    /**
     * Restores an order's counters from its JSON snapshot, reloads tariff values with
     * restoreTarifForKm and restoreTaxometr, and finally reads dtime and pricePN from app
     * settings. An empty snapshot skips the JSON part. A broken one is logged with its text, and
     * the rest still runs. Each getJson* call logs and yields 0 for a missing or unparsable key.
     */
    public final void readRowTaxometr(String orderId) {
        try {
            long now = System.currentTimeMillis();
            String json = app.getStringFrom("jsonTaxometr", "jsonTaxometr" + orderId);
            try {
                if (!json.equals("")) {
                    JSONObject object = new JSONObject(json);
                    rowIdTaxometr = getJsonLong("rowIdTaxometr", object);
                    this.timeStart = getJsonLong("timestart", object);
                    this.timeStartShift = getJsonLong("timestartShift", object);
                    timeOld = getJsonLong("told", object);
                    vremyaOstanovki = getJsonLong("vremyaOstanovki", object);
                    vremyaVipriga = getJsonLong("vremyaVipriga", object);
                    timeSumm = getJsonLong("timeSumm", object);
                    timeSchitaemProbku = getJsonLong("timeSchitaemProbku", object);
                    getJsonInt("timesumShift", object);
                    intervalProbki = getJsonInt("intervalProbki", object);
                    mfree = getJsonInt("mfree", object);
                    timeMin = getJsonInt("timeMin", object);
                    skidka2 = getJsonInt("skidka2", object);
                    timeUp = getJsonInt("timeUp", object);
                    // idOrder is replaced from the snapshot before restoreTaxometr, so its getTax*
                    // reads use the stored order id.
                    idOrder = getJsonInt("idorder", object);
                    minimalkuOtrabotali = getJsonInt("minimalkuOtrabotali", object);
                    limitSummProbki = getJsonInt("limitSummProbki", object);
                    getJsonInt("timesumProstoi", object);
                    startCalcPrice = getJsonInt("startcalcprice", object);
                    distanceSumm = getJsonDouble("distanceSumm", object);
                    tarifMinim = getJsonDouble("tarifMinim", object);
                    this.tarifForKm = getJsonDouble("tarifForKm", object);
                    this.tarifForHour = getJsonDouble("tarifForHour", object);
                    tarifMinWait = getJsonDouble("tarifMinWait", object);
                    podacha = getJsonDouble("podacha", object);
                    this.predzakaz = getJsonDouble("predzakaz", object);
                    skidka = getJsonDouble("skidka", object);
                    priceS = getJsonDouble("priceS", object);
                    priceT = getJsonDouble("priceT", object);
                    curPrice = getJsonDouble("curPrice", object);
                    minSpeedTarif = getJsonDouble("minspeed", object);
                    saveDistSum = getJsonDouble("saveDistSum", object);
                    String point;
                    try {
                        point = object.getString("lastpoint");
                    } catch (Exception e) {
                        app.logException(e);
                        point = "";
                    }
                    this.lastPoint = point;
                    // timeT takes the value stored under timesumShift, which saveTaxometr fills
                    // from timeSumShift.
                    timeT = getJsonInt("timesumShift", object);
                    priceZaPodachu = getJsonDouble("price_za_podachu", object);
                    // lastDistanceSumm is aligned with the restored distance.
                    lastDistanceSumm = distanceSumm;
                    int shift = 0;
                    timeSumShift = 0;
                    timeSumProstoiItog = app.timesumProstoi;
                    long start = this.timeStart;
                    if (start != 0L) {
                        int round;
                        try {
                            round = Math.round(now - start);
                        } catch (Exception e) {
                            app.logException(e);
                            round = 0;
                        }
                        this.timeSinceStart = round;
                    }
                    String savedPoint = this.lastPoint;
                    // A value that does not split into exactly two parts leaves lastLat and
                    // lastLon unchanged; if they are 0, the next fix has no previous point.
                    if (savedPoint != "") {
                        // lastpoint is stored as "lon,lat"
                        String[] parts = savedPoint.split(",");
                        if (parts.length == 2) {
                            lastLat = app.parseDouble(parts[1]);
                            lastLon = app.parseDouble(parts[0]);
                        }
                    }
                    long shiftStart = this.timeStartShift;
                    // timeSumShift is recomputed from the stored shift start rather than read from
                    // the snapshot.
                    if (shiftStart != 0L) {
                        float shiftElapsed = System.currentTimeMillis() - this.timeStartShift;
                        try {
                            shift = Math.round(shiftElapsed);
                        } catch (Exception e) {
                            app.logException(e);
                        }
                        timeSumShift = shift;
                    }
                    log("tax readRowTaxometr json tarifMinim=" + tarifMinim);
                }
            } catch (Exception e) {
                log("jsonTaxometr:" + json);
                app.logException(e);
            }
            restoreTarifForKm();
            try {
                getTaxDouble("zonesStartTarif");
                getTaxDouble("priceZonesKm");
            } catch (Exception e) {
                app.logException(e);
            }
            restoreTaxometr();
            dtime = app.getLong("dtime");
            pricePN = app.getDouble("pricePN");
            log("readRowTaxometr dtime=" + String.valueOf(dtime));
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Sets only app, idOrder and the track date format; tariff and counters keep their defaults
     * until initTarif or readRowTaxometr runs.
     */
    public TaxometerState(OsmandApplication app, long idOrder) {
        try {
            this.app = app;
            this.idOrder = idOrder;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Stores an empty value under key in the tax_data2 store; a failure is only logged.
     */
    public final void clearTaxData(String key) {
        try {
            app.putFileValue(key, "", "tax_data2");
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Reloads tarifForKmMg and tarifForKm. A stored 0 leaves the current field unchanged and is
     * logged only when debug logging is on. An exception in the first part returns before
     * tarifForKm is read.
     */
    public final void restoreTarifForKm() {
        try {
            double mgTarif = getTaxDouble("tarifForKmMg");
            if (mgTarif != 0.0) {
                tarifForKmMg = mgTarif;
            } else {
                try {
                    String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(new Date());
                    if (app.isDebugLog()) {
                        app.writeLog("05 log=" + date + " tarifForKmMgNew=0");
                    }
                } catch (Exception e) {
                    app.logException(e);
                }
            }
        } catch (Exception e) {
            app.logException(e);
            return;
        }
        try {
            double kmTarif = getTaxDouble("tarifForKm");
            if (kmTarif == 0.0) {
                try {
                    String date = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(new Date());
                    if (app.isDebugLog()) {
                        app.writeLog("05 log=" + date + " tarifForKmNew=0");
                    }
                } catch (Exception e) {
                    app.logException(e);
                }
                return;
            }
            tarifForKm = kmTarif;
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Rounds to app.priceScale digits. Going through Double.toString rounds the printed decimal,
     * so 1.005 at scale 2 gives 1.01, whereas the binary value of 1.005 lies just below it. On
     * failure the input is returned unrounded.
     */
    public final double roundPrice(double value) {
        try {
            // 4 = BigDecimal.ROUND_HALF_UP
            value = new BigDecimal(Double.toString(value)).setScale(app.priceScale, 4).doubleValue();
        } catch (Exception e) {
            app.logException(e);
        }
        return value;
    }

    public final double round(double value, int digits) {
        return app.round(value, digits);
    }

    /**
     * Persists the tariff values set by initTarif, so restoreTaxometr and restoreTarifForKm can
     * reload them after a restart.
     */
    public final void saveTarif() {
        try {
            saveTaxData("tarifForKmMg", String.valueOf(tarifForKmMg));
            saveTaxData("tarifForKm", String.valueOf(tarifForKm));
            saveTaxData("granicaSmeniTarifa", String.valueOf(granicaSmeniTarifa));
            saveTaxData("tarifForKmPosleGranici", String.valueOf(tarifForKmPosleGranici));
            saveTaxData("odnovremenno_schitat_probki_i_rasstoyanie", String.valueOf(countProbkiAndDistance));
            saveTaxData("priceShiftPredz", String.valueOf(priceShiftPredz));
            saveTaxData("priceNakrutka", String.valueOf(priceNakrutka));
            saveTaxData("zaSMS", String.valueOf(zaSMS));
            saveTaxData("poinBY", String.valueOf(poinBY));
            saveTaxData("poinBX", String.valueOf(poinBX));
            saveTaxData("nakrutka_za_tochku", String.valueOf(nakrutkaZaTochku));
            saveTaxData("fix_price", String.valueOf(fixPrice));
            saveTaxData("price_for_gibrid", String.valueOf(priceForGibrid));
            saveTaxData("m_minimalka_for_driver", String.valueOf(minimalkaForDriver));
            saveTaxData("price_gibrid_for_driver", String.valueOf(priceGibridForDriver));
            saveTaxData("price_km_for_driver", String.valueOf(priceKmForDriver));
            saveTaxData("fix_price2", String.valueOf(fixPrice2));
            saveTaxData("radius_ot_tochki_B", String.valueOf(radiusOtTochkiB));
            saveTaxData("slugba", String.valueOf(slugba));
            saveTaxData("timeMin2", String.valueOf(timeMin2));
            saveTaxData("neustoika", String.valueOf(neustoika));
            saveTaxData("start_skidki", String.valueOf(startSkidki));
            saveTaxData("razmer_skidki", String.valueOf(razmerSkidki));
            saveTaxData("plus", String.valueOf(plus));
            saveTaxData("option_fix", String.valueOf(optionFix));
            saveTaxData("option_proc", String.valueOf(optionProc));
            saveTaxData("bespl", String.valueOf(bespl));
            saveTaxData("bonus", String.valueOf(bonus));
            saveTaxData("json_km_table", String.valueOf(jsonKmTable));
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public final void log(String message) {
        app.writeLog("Tax: " + message);
    }

    /**
     * Every write goes to the tax_data2 store; failures are logged and otherwise ignored.
     */
    public final void saveTaxData(String key, String value) {
        try {
            app.putFileValue(key, value, "tax_data2");
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public final void resetTaxData(String key) {
        try {
            app.putFileValue(key, "0", "tax_data2");
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Writes the counter snapshot that readRowTaxometr reads back, under jsonTaxometr plus
     * idOrder. Keys must match the readers there. timesumProstoi is stored as 0. A write that
     * takes more than 1000 ms is logged.
     */
    public final void saveTaxometr() {
        try {
            long started = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            object.put("rowIdTaxometr", rowIdTaxometr);
            object.put("distanceSumm", distanceSumm);
            object.put("timestart", timeStart);
            object.put("lastpoint", lastPoint);
            object.put("tarifMinim", tarifMinim);
            object.put("tarifForKm", tarifForKm);
            object.put("tarifForHour", tarifForHour);
            object.put("tarifMinWait", tarifMinWait);
            object.put("podacha", this.podacha);
            object.put("predzakaz", predzakaz);
            object.put("skidka", skidka);
            object.put("timesumShift", timeSumShift);
            object.put("timestartShift", timeStartShift);
            object.put("startcalcprice", startCalcPrice);
            object.put("priceS", priceS);
            object.put("priceT", priceT);
            object.put("curPrice", curPrice);
            object.put("told", timeOld);
            object.put("minspeed", minSpeedTarif);
            object.put("intervalProbki", intervalProbki);
            object.put("vremyaOstanovki", vremyaOstanovki);
            object.put("saveDistSum", saveDistSum);
            object.put("mfree", mfree);
            object.put("timeMin", timeMin);
            object.put("skidka2", skidka2);
            object.put("timeUp", timeUp);
            object.put("idorder", getIdOrder());
            object.put("vremyaVipriga", vremyaVipriga);
            object.put("minimalkuOtrabotali", minimalkuOtrabotali);
            object.put("timeSumm", timeSumm);
            object.put("limitSummProbki", limitSummProbki);
            object.put("timesumProstoi", 0);
            object.put("timeSchitaemProbku", timeSchitaemProbku);
            object.put("timesumProstoiItog", timeSumProstoiItog);
            object.put("timeT", timeT);
            object.put("price_za_podachu", priceZaPodachu);
            app.putFileValue("jsonTaxometr", object.toString(), "jsonTaxometr" + String.valueOf(idOrder));
            long duration = System.currentTimeMillis() - started;
            if (duration > 1000L) {
                log("\u043c\u0435\u0434\u043b\u0435\u043d\u043d\u0430\u044f \u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u0438 \u0432 json. "
                        + String.valueOf(duration) + " \u043c\u0441");
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Returns the price breakdown appended to the track line, or an empty string when
     * app.hideDebugInfo is not 0.
     */
    public final String getPriceInfo() {
        String info = "";
        try {
            if (app.hideDebugInfo == 0) {
                info = "curPrice=" + curPrice + " skidka2=" + skidka2 + " podacha=" + podacha
                        + " timeShift=0 tarifMinim=" + tarifMinim + " skidka=" + skidka + " timesumProstoi="
                        + app.timesumProstoi / 1000.0 + " priceShiftPredz=" + priceShiftPredz + " priceZones="
                        + priceZones + " priceZonesDopAdres=" + priceZonesDopAdres + " zaSMS=" + zaSMS
                        + " showZaSMS=" + showZaSMS + " priceNakrutka=" + priceNakrutka + " neustoika=" + neustoika
                        + " tarifpredv=" + 0.0 + " pricePN=" + pricePN + " razmer_skidki=" + razmerSkidki
                        + " raznicaVCene=" + raznicaVCene + " fix_price=" + fixPrice + " fix_price2=" + fixPrice2
                        + " option_fix=" + optionFix + " option_proc=" + optionProc + " price_for_gibrid="
                        + priceForGibrid;
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return info;
    }

    /** Outside the city: the largest distance to the city border points, at least dist_podacha_for_address. */
    public final double calcDistanceOutOfCity(double latitude, double longitude) {
        // Only zone 2 with at least one border point gives a non-zero result; elsewhere, or on a
        // parse error, the result is 0.
        double result = 0.0;
        try {
            OsmandApplication app = this.app;
            int length = app.cityBorder.length;
            if (app.cityZone == 2 && length > 0) {
                double maxDistance = 0.0;
                for (int index = 0; index < length; index++) {
                    // Border points are "(lat,lon)" strings; the brackets are stripped before
                    // splitting.
                    String[] parts = this.app.cityBorder[index].replace("(", "").replace(")", "").split(",");
                    double pointLat = Double.parseDouble(parts[0]);
                    double pointLon = Double.parseDouble(parts[1]);
                    double distance = this.app.distance(latitude, pointLat, longitude, pointLon);
                    if (maxDistance < distance) {
                        maxDistance = distance;
                    }
                }
                // The result never goes below distPodachaForAddress. Example: a farthest point at
                // 3000 with a floor of 5000 gives 5000; one at 7000 gives 7000.
                result = this.app.distPodachaForAddress;
                if (!(maxDistance < result)) {
                    result = maxDistance;
                }
            }
            return result;
        } catch (Exception e) {
            this.app.logException(e);
            return 0.0;
        }
    }

    /**
     * Price of the booked route with optionProc added on top. On a back route, priceRoute is
     * divided by the stored back_route_proc. With najaliDopAdress unset, subtractPercent gets the
     * full route as its base; with it set, the route minus fixPricePodacha. A non-positive
     * priceRoute returns 0.
     */
    public final double calcPriceRoute() {
        double routePrice = this.priceRoute;
        double result = 0.0;
        OsmandApplication app;
        double discountPercent;
        double route;
        double base;
        if (routePrice > 0.0 && !(app = this.app).najaliDopAdress) {
            if (!app.isBackRoute()) {
                route = this.priceRoute;
            } else {
                route = this.priceRoute / getTaxInt("back_route_proc");
            }
            discountPercent = skidka2;
            base = route;
        } else {
            if (!(routePrice > 0.0)) {
                return result;
            }
            OsmandApplication current = this.app;
            if (!current.najaliDopAdress) {
                return result;
            }
            boolean backRoute = current.isBackRoute();
            double podachaPrice = this.fixPricePodacha;
            if (!backRoute) {
                route = this.priceRoute;
            } else {
                route = this.priceRoute / getTaxInt("back_route_proc");
            }
            base = route - podachaPrice;
            discountPercent = skidka2;
        }
        double discounted = PriceMath.subtractPercent(discountPercent, route, 100.0, base);
        // Example: route 1000 with optionProc 5 gives 1000 * 5 / 100 = 50 plus the subtractPercent
        // value, rounded with roundPrice.
        result = roundPrice(route * optionProc / 100.0 + discounted);
        return result;
    }

    /** True when the current point is farther from the additional point than dist_no_dop_adres. */
    public final boolean isFarFromTochka() {
        // A tochka_lat of 0 means no point is set and returns false. A failed settings read counts
        // as 0.
        try {
            double maxDistance;
            try {
                maxDistance = this.app.getDouble("dist_no_dop_adres");
            } catch (Exception e) {
                this.app.logException(e);
                maxDistance = 0.0;
            }
            double tochkaLat;
            try {
                tochkaLat = this.app.getDouble("tochka_lat");
            } catch (Exception e) {
                this.app.logException(e);
                tochkaLat = 0.0;
            }
            double tochkaLon;
            try {
                tochkaLon = this.app.getDouble("tochka_lon");
            } catch (Exception e) {
                this.app.logException(e);
                tochkaLon = 0.0;
            }
            OsmandApplication app = this.app;
            GpsLocationLogger point = app.locationLogger;
            // The distance is measured from the app's last logged position, not from the fix being
            // processed.
            double distance = app.distance(tochkaLat, point.latitude, tochkaLon, point.longitude);
            if (tochkaLat == 0.0) {
                return false;
            }
            return distance > maxDistance;
        } catch (Exception e) {
            this.app.logException(e);
            return false;
        }
    }

    /**
     * An idOrder of 0 or -1 means no order id is loaded. The id_order_tek setting is then returned
     * when it is set; otherwise the numeric id is returned as text. The method is synchronized on
     * this object.
     */
    public final synchronized String getIdOrder() {
        String currentId = "";
        long id = idOrder;
        if (id == -1L || id == 0L) {
            currentId = app.getSetting("id_order_tek");
            log("idorder=" + String.valueOf(idOrder) + " id_order_tek=" + currentId);
        }
        long id2 = idOrder;
        if (id2 == -1L || id2 == 0L) {
            if (currentId != "") {
                return currentId;
            }
            log("id_order_tek=" + currentId);
        }
        return String.valueOf(idOrder);
    }

    /**
     * Values are read as strings and parsed. A missing key, an empty value or a bad number gives 0
     * after logging.
     */
    public final double getJsonDouble(String key, JSONObject object) {
        try {
            String value = object.getString(key);
            if (!value.equals("")) {
                return Double.valueOf(value);
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return 0.0;
    }

    /**
     * Same rule as getJsonDouble. A value with a decimal point fails Integer.valueOf and yields 0.
     */
    public final int getJsonInt(String key, JSONObject object) {
        try {
            String value = object.getString(key);
            if (!value.equals("")) {
                return Integer.valueOf(value);
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return 0;
    }

    /**
     * Same rule as getJsonDouble, parsed with Long.valueOf.
     */
    public final long getJsonLong(String key, JSONObject object) {
        try {
            String value = object.getString(key);
            if (!value.equals("")) {
                return Long.valueOf(value);
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return 0L;
    }

    /** Price for the distance step; the first mfree metres are free. */
    public final double calcPriceDistance(double distance, double tarif) {
        // saveDistSum grows on every call, in zone 2 as well, so the free-distance boundary is
        // measured on all counted distance.
        double before = saveDistSum;
        double after = before + distance;
        saveDistSum = after;
        OsmandApplication app = this.app;
        double free;
        double price;
        // With separateMgTarif at 1, zone 2 steps use tarifForKmMg with no free distance. Other
        // zones, and all zones when it is off, follow the free-distance rule.
        if (app.separateMgTarif == 1) {
            int zone = app.cityZone;
            if (zone != 2) {
                free = mfree;
                if (!(after > free) && minimalkuOtrabotali != 1) {
                    return 0.0;
                }
                // The step that crosses mfree is charged only for its part beyond the boundary and
                // sets minimalkuOtrabotali. Example: mfree 1000, saveDistSum 900, a step of 300
                // and tarif 20 give (1200 - 1000) * 20 / 1000 = 4; a later step of 300 costs 6.
                if (after > free && before <= free && minimalkuOtrabotali == 0) {
                    price = (after - free) * tarif / 1000.0;
                    minimalkuOtrabotali = 1;
                    return price;
                }
            } else {
                if (zone != 2) {
                    return 0.0;
                }
                tarif = tarifForKmMg;
            }
        } else {
            free = mfree;
            if (!(after > free) && minimalkuOtrabotali != 1) {
                return 0.0;
            }
            if (after > free && before <= free && minimalkuOtrabotali == 0) {
                price = (after - free) * tarif / 1000.0;
                minimalkuOtrabotali = 1;
                return price;
            }
        }
        // Full step price once the free distance is used up or minimalkuOtrabotali is already 1.
        price = distance * tarif / 1000.0;
        return price;
    }

    /**
     * Reads an optional array entry: an index past the end, or a null, empty or unparsable value,
     * gives 0.
     */
    public final double parseDoubleAt(int index, String[] params) {
        try {
            if (params.length > index) {
                String value = params[index];
                if (value != null && !value.equals("")) {
                    return app.parseDouble(value);
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return 0.0;
    }

    /**
     * Same as parseDoubleAt but with Integer.parseInt, so a value with a decimal point gives 0.
     */
    public final int parseIntAt(int index, String[] params) {
        try {
            if (params.length > index) {
                String value = params[index];
                if (value != null && !value.equals("")) {
                    return Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return 0;
    }

    /**
     * Zeroes the distance, time and stop counters and their persisted copies so that a new count
     * starts clean. Tariff values, idOrder, priceS, priceT and curPrice stay as they are.
     * mLastLocationMillis is persisted with its current value rather than reset.
     */
    public final void initVar() {
        distanceSumm = 0.0;
        timeStart = 0L;
        timeOld = 0L;
        lastPoint = "";
        lastLat = 0.0;
        lastLon = 0.0;
        distanceSummMg = 0.0;
        distanceSummInCity = 0.0;
        timeT = 0L;
        saveTaxData("distanceSummMg", "0");
        saveTaxData("distanceSummInCity", "0");
        timeStartShift = 0L;
        timeSumShift = 0;
        // Clearing the anchor makes processLocation take the next previous point as the new
        // anchor.
        saveLastLat = 0.0;
        saveLastLon = 0.0;
        timeSumm = 0L;
        timeSinceStart = 0;
        vremyaOstanovki = 0L;
        vremyaVipriga = 0L;
        saveDistSum = 0.0;
        minimalkuOtrabotali = 0;
        timeSchitaemProbku = 0L;
        timeSumProstoiItog = 0;
        saveTaxData("mLastLocationMillis2", String.valueOf(0L));
        saveTaxData("mLastLocationMillis", String.valueOf(mLastLocationMillis));
        saveTaxData("tempTimeProbki", "0");
        saveTaxData("distanceSummMg", "0");
        saveTaxData("distanceSummInCity", "0");
        saveTaxData("timeT", "0");
        tempTimeProbki = 0L;
        showZaSMS = 0.0;
        log("initVar()");
    }

    /**
     * Entry point for fixes. A null fix, or one with a latitude or longitude of exactly 0, is
     * ignored. The offset is taken before pricing, so checkTime can already compare against it.
     */
    public final void onLocationChanged(Location location, boolean skipTimeCheck) {
        if (location == null) {
            return;
        }
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (latitude == 0.0 || longitude == 0.0) {
                return;
            }
            initDtime(location);
            // Kept in elapsed-realtime ms, which does not jump when the wall clock is changed.
            mLastLocationMillis = SystemClock.elapsedRealtime();
            System.currentTimeMillis();
            String latText = Double.toString(round(location.getLatitude(), 6));
            String lonText = Double.toString(round(location.getLongitude(), 6));
            String speedText = Double.toString(round(location.getSpeed(), 2));
            Integer.toString((int) location.getBearing());
            latText.replace(",", ".");
            lonText.replace(",", ".");
            speedText.replace(",", ".");
            processLocation(location, skipTimeCheck);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * A null, empty or "null" text gives 0; an unparsable value is logged and gives 0. parseInt
     * follows the same rule.
     */
    public final double parseDouble(String text) {
        double value = 0.0;
        if (text != null) {
            try {
                if (!text.equals("") && !text.equals("null")) {
                    value = Double.parseDouble(text);
                }
            } catch (Exception e) {
                app.logException(e);
            }
        }
        return value;
    }

    public final int parseInt(String text) {
        int value = 0;
        if (text != null) {
            try {
                if (!text.equals("") && !text.equals("null")) {
                    value = Integer.parseInt(text);
                }
            } catch (Exception e) {
                app.logException(e);
            }
        }
        return value;
    }
}
