/*
 * Turns each location fix into the text sent to the server and decides when to send it.
 * onLocationChanged caches the fix in the shared coordinate fields. Then, while the app is
 * connected and tracking, it either sends at once or throttles by fix count and distance. Sends go
 * through sendLocation or a taxometer message, and both end in app.sendCommand. buildLocationJson
 * and getSatelliteInfo append optional analytics, fed by the counters kept here.
 * getFreshCoordinates and getCoordinatesText expose the latest fix, and setLocation refreshes it
 * without sending.
 */
package unnamed;

import android.location.GpsSatellite;
import android.location.Location;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import isqd.telsanix.R;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sidemenu.SidemenuSampleActivity;

import telsanix.driver.OsmandApplication;

public final class GpsLocationLogger {
   /**
    * Number of analytics payloads built by buildLocationJson, reported under the key tall.
    */
   public int logCount = 0;
   /**
    * Latest fix as xy=(lon,lat);speed, handed out by getFreshCoordinates only while recent.
    */
   public String coordinatesText = "";
   /**
    * Every fix onLocationChanged has received, reported under tall2.
    */
   public int locationCount = 0;
   public double latitude = 0.0D;
   /**
    * With lastLatitude, the position of the last sent fix. The throttle measures distance from
    * here, and both start at 0.
    */
   public double lastLongitude = 0.0D;
   /**
    * Fixes since the last send, reported under tmin. Reaching app.pointInterval forces a send
    * whatever the distance.
    */
   public int pointCount = 0;
   /**
    * Fixes since the last send. A throttle check runs when this is 0 or has reached
    * app.updateInterval.
    */
   public int updateCount;
   /**
    * Wall-clock milliseconds of the latest fix handled by onLocationChanged or setLocation.
    */
   public long lastUpdateTime;
   /**
    * Time the last analytics payload was built. 0 means none yet, which keeps the history keys out
    * of the next payload.
    */
   public long lastLogTime;
   public String longitudeText = "";
   public double longitude = 0.0D;
   public double lastLatitude = 0.0D;
   public Location lastLocation;
   public String latitudeText = "";
   public OsmandApplication app;

   /**
    * Runs its check only below SDK level 23, reading the mock_location secure setting; any value
    * other than "0" counts as enabled. Unless the app allows mock locations, it shows an alert,
    * turns location off in the app and logs the message. Any exception is logged together with a
    * fixed message.
    */
   public final void checkMockLocation() {
      try {
         OsmandApplication app = this.app;
         if (app.sdkVersion < 23 && !Settings.Secure.getString(app.getApplicationContext().getContentResolver(), "mock_location").equals("0")) {
            if (!this.app.allowMockLocation) {
               String message = this.app.getLocalizedString(R.string.turn_off_the_phone_settings_emulation_or_debugging_locations);
               String title = this.app.getLocalizedString(R.string.attention);
               this.app.showAlert(this.app.mainActivity, title, message);
               this.app.setLocationEnabled(false);
               this.app.log(message);
               return;
            }
         }
      } catch (Exception e) {
         this.logError(e);
         this.app.log("ERROR!!! Отключите в настройках телефона эмуляцию или отладку местоположения");
      }
   }

   /**
    * Returns "{}" unless the additional_gps_analytics setting is 1. Otherwise it gathers fix
    * details, the connection thread id (the text "null" when absent), the extras, satellite data
    * and the given distance. It is synchronized because it updates logCount and lastLogTime.
    */
   public final synchronized String buildLocationJson(Location location, double distance) {
      JSONObject obj = new JSONObject();

      try {
         if (this.app.getIntSetting("additional_gps_analytics") == 1) {
            obj.put("idbort", this.app.idBort);
            obj.put("altitude", location.getAltitude());
            obj.put("accuracy", location.getAccuracy());
            obj.put("bearing", location.getBearing());
            obj.put("mock", location.isFromMockProvider());
            Thread thread = this.app.connectionThread;
            if (thread != null) {
               obj.put("cpid", thread.getId());
            } else {
               obj.put("cpid", "null");
            }

            // Extras are read in their own try, so a failure there drops only the ext key and the
            // rest of the payload survives.
            try {
               JSONObject extObj = new JSONObject();
               for (String key : location.getExtras().keySet()) {
                  Object value = location.getExtras().get(key);
                  if (value != null) {
                     extObj.put(key, value.toString());
                  }
               }

               obj.put("ext", extObj);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The previous payload's time and the counters are added only after a payload has been
            // built before.
            if (this.lastLogTime != 0L) {
               obj.put("lgpstime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(this.lastLogTime));
               obj.put("tmin", this.pointCount);
               obj.put("tall", this.logCount);
               obj.put("tall2", this.locationCount);
            }

            obj.put("sat_info", this.getSatelliteInfo());
            obj.put("dist", distance);
            // Counter and timestamp move only when the analytics branch ran.
            ++this.logCount;
            this.lastLogTime = System.currentTimeMillis();
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return obj.toString();
   }

   /**
    * Sends the first fix after the connection thread sets firstLocationPending at once. After that, a check
    * runs when updateCount is 0 or reaches updateInterval, and it sends if pointInterval fixes
    * passed or the move exceeds minDistance. Example with updateInterval 3: after a send the check
    * runs on the third fix, then on every fix until one sends.
    */
   public final void onLocationChanged(Location location) {
      try {
         // The fix is cached before any connection check, so readers see it even when nothing is
         // sent.
         this.lastLocation = location;
         this.latitudeText = Double.toString(this.app.round(location.getLatitude(), 6));
         this.longitudeText = Double.toString(this.app.round(location.getLongitude(), 6));
         this.latitude = location.getLatitude();
         this.longitude = location.getLongitude();
         String latText = Double.toString(this.app.round(location.getLatitude(), 6));
         String lonText = Double.toString(this.app.round(location.getLongitude(), 6));
         String speedText = Double.toString(this.app.round(location.getSpeed(), 2));
         String bearing = String.valueOf(location.getBearing());
         double currentLatitude = location.getLatitude();
         double currentLongitude = location.getLongitude();
         String lat = latText.replace(",", ".");
         String lon = lonText.replace(",", ".");
         String speed = speedText.replace(",", ".");
         // Longitude comes first here, the order every outgoing 00; message uses.
         String point = lon + "," + lat;
         ++this.locationCount;
         this.coordinatesText = "xy=(" + lon + "," + lat + ");" + speed;
         if (this.app.isConnected()) {
            this.checkMockLocation();
         }

         OsmandApplication app = this.app;
         if (app != null && app.isConnected()) {
            if (app.trackingEnabled) {
               ServerThread serverThread = app.connectionThread;
               // The pending flag is cleared before sending, so the immediate send happens once
               // per setting of the flag. Distance -1 marks it as not measured. The sent position
               // becomes the base for later distance checks.
               if (serverThread.firstLocationPending) {
                  try {
                     serverThread.firstLocationPending = false;
                     SidemenuSampleActivity activity = app.mainActivity;
                     this.sendLocation(point, speed, bearing, location, -1.0D);
                     this.lastLongitude = currentLongitude;
                     this.lastLatitude = currentLatitude;
                     if (!this.app.online) {
                        this.app.sendCommand("04:online");
                     }
                  } catch (Exception e) {
                     this.logError(e);
                  }
               } else {
                  int updates = this.updateCount;
                  // A send resets updateCount to 0, but the increment below makes it 1 again. So
                  // the zero case is reached only on the first fix after construction.
                  if (updates >= app.updateInterval || updates == 0) {
                     double fromLatitude = this.lastLatitude;
                     double fromLongitude = this.lastLongitude;

                     try {
                        // Measured from the last sent position, which is (0, 0) until something
                        // has been sent.
                        double distance = app.distance(fromLatitude, currentLatitude, fromLongitude, currentLongitude);
                        // This return skips the counter increments and the lastUpdateTime update
                        // below, so the next fix retries the check.
                        if (Double.isNaN(distance) || Double.isInfinite(distance)) {
                           this.app.log("myLL Double.isNaN(dist)||Double.isInfinite(dist)");
                           return;
                        }

                        // Either enough fixes have passed or the move is large enough. The sent
                        // position is then recorded before the message is built.
                        if (this.pointCount >= this.app.pointInterval || distance > this.app.minDistance) {
                           this.lastLongitude = currentLongitude;
                           this.lastLatitude = currentLatitude;
                           // With the taxometer running, buttons on screen and driverStatus 4, the
                           // message carries order data: order id, current fare, rounded elapsed
                           // time, the app's summed distance, timesumProstoi, distanceMg and the
                           // analytics JSON.
                           if (this.app.additionService.taxometrState == 1 && this.app.buttonsOnScreen.length() > 0 && this.app.driverStatus == 4) {
                              String coordinates = lon + "," + lat;
                              String elapsed = String.valueOf(Math.round(this.app.elapsedTime));
                              double fare = this.app.getCurrentPrice(false, false);
                              TaxometerState taxometer = this.app.additionService.orderCalculator;
                              String message;
                              // When an order calculator exists, its calcPrice result is appended
                              // as one more field.
                              if (taxometer != null) {
                                 double price = taxometer.calcPrice(false, false);
                                 message = "00;(" + coordinates + ");" + speed + ";" + bearing + ";" + this.app.additionService.getOrderId() + ";"
                                         + String.valueOf(fare) + ";" + elapsed + ";" + Math.round(this.app.distanceSummApp) + ";"
                                         + Math.round(this.app.timesumProstoi) + ";" + Math.round(this.app.additionService.distanceMg) + ";"
                                         + this.buildLocationJson(location, distance) + ";" + String.valueOf(price);
                              } else {
                                 message = "00;(" + coordinates + ");" + speed + ";" + bearing + ";" + this.app.additionService.getOrderId() + ";"
                                         + String.valueOf(fare) + ";" + elapsed + ";" + Math.round(this.app.distanceSummApp) + ";"
                                         + Math.round(this.app.timesumProstoi) + ";" + Math.round(this.app.additionService.distanceMg) + ";"
                                         + this.buildLocationJson(location, distance);
                              }

                              this.app.sendCommand(message);
                           } else {
                              // Any other state sends a plain location. A log line marks the case
                              // of a running taxometer with status 4 and no buttons.
                              if (this.app.additionService.taxometrState == 1 && this.app.buttonsOnScreen.length() == 0) {
                                 if (this.app.driverStatus == 4) {
                                    this.app.log("нет кнопок на экране");
                                 }
                              }

                              this.sendLocation(point, speed, bearing, location, distance);
                           }

                           // Both counters restart. The increments below bring them to 1, so with
                           // pointInterval 5 the next forced send comes five fixes later.
                           this.pointCount = 0;
                           this.updateCount = 0;
                        }
                     } catch (Exception e) {
                        this.logError(e);
                     }
                  }
               }

               // Counted for every fix while connected and tracking, including the first-location
               // send.
               ++this.updateCount;
               ++this.pointCount;
            }
         }

         // Skipped only by the invalid-distance return or an exception.
         this.lastUpdateTime = System.currentTimeMillis();
      } catch (Exception e) {
         this.logError(e);
         this.app.log("ERROR!!! MyLocationListener onLocationChanged");
      }
   }

   public GpsLocationLogger(OsmandApplication app) {
      this.app = app;
      this.updateCount = 0;
   }

   /**
    * Builds one object per satellite and then a summary object with the inview and inuse counts.
    * The summary holds -1 for both when fine-location permission is missing. It holds -2 after an
    * exception, placed after any satellite entries already added.
    */
   public final JSONArray getSatelliteInfo() {
      JSONArray array = new JSONArray();
      JSONObject fallback;
      try {
         // checkSelfPermission returns 0 only when the permission is granted.
         if (ContextCompat.checkSelfPermission(this.app, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            fallback = new JSONObject();
            fallback.put("inview", -1);
            fallback.put("inuse", -1);
            array.put(fallback);
            return array;
         }

         int inUse = 0;
         int inView = 0;
         Iterable<GpsSatellite> satellites = this.app.locationManager.getGpsStatus(null).getSatellites();
         if (satellites != null) {
            Iterator<GpsSatellite> satelliteIterator = satellites.iterator();

            while(satelliteIterator.hasNext()) {
               GpsSatellite sat = satelliteIterator.next();
               ++inView;
               if (sat.usedInFix()) {
                  ++inUse;
               }

               JSONObject singleSatelliteJObject = new JSONObject();
               singleSatelliteJObject.put("prn_id", sat.getPrn());
               int prn = sat.getPrn();
               // Satellite system by PRN range.
               String text;
               if (prn >= 1 && prn <= 32) {
                  text = "NAVSTAR";
               } else if (prn != 33 && prn != 39 && (prn < 40 || prn > 41) && prn != 46 && prn != 48 && prn != 49 && prn != 51) {
                  if (prn >= 65 && prn <= 96) {
                     text = "GLONASS";
                  } else if (prn >= 193 && prn <= 200) {
                     text = "QZSS";
                  } else if (prn >= 201 && prn <= 235) {
                     text = "BEIDOU";
                  } else if (prn >= 301 && prn <= 336) {
                     text = "GALILEO";
                  } else {
                     text = "UNKNOWN";
                  }
               } else {
                  text = "SBAS";
               }

               singleSatelliteJObject.put("prn", text);
               singleSatelliteJObject.put("snr", sat.getSnr());
               singleSatelliteJObject.put("elevation", sat.getElevation());
               singleSatelliteJObject.put("azimuth", sat.getAzimuth());
               singleSatelliteJObject.put("fix", sat.usedInFix());
               array.put(singleSatelliteJObject);
            }
         }

         // The summary always comes last, so readers find the counts at the end of the array.
         fallback = new JSONObject();
         fallback.put("inview", inView);
         fallback.put("inuse", inUse);
         array.put(fallback);
         return array;
      } catch (Exception e) {
         e.printStackTrace();

         try {
            fallback = new JSONObject();
            fallback.put("inview", -2);
            fallback.put("inuse", -2);
            array.put(fallback);
         } catch (Exception innermostException) {
            innermostException.printStackTrace();
         }

         return array;
      }
   }

   // Empty when the last fix is older than five minutes.
   public final String getFreshCoordinates() {
      try {
         // 300000 ms is five minutes. lastUpdateTime starts at 0, so the result is empty before
         // any fix.
         if (System.currentTimeMillis() - this.lastUpdateTime > 300000L) {
            return "";
         }

         return this.coordinatesText;
      } catch (Exception e) {
         this.logError(e);
         return this.coordinatesText;
      }
   }

   /**
    * Returns "lat,lon" (latitude first, unlike the sent messages), or an empty string before the
    * first fix has set both texts.
    */
   public final String getCoordinatesText() {
      String text = "";
      try {
         if (this.latitudeText != "" && this.longitudeText != "") {
            text = this.latitudeText + "," + this.longitudeText;
         }
      } catch (Exception e) {
         this.logError(e);
      }

      return text;
   }

   public final void logError(Exception e) {
      this.app.logException(e);
   }

   /**
    * Sends 00;(lon,lat);speed;bearing;json. When the app has a manualPoint, that point is sent
    * instead of the fix, and a JSON with its set time under timeYaTut replaces the analytics.
    * Exceptions are printed and not rethrown, so the caller's counter updates still run.
    */
   public final void sendLocation(String point, String speedKmph, String bearing, Location location, double distance) {
      try {
         String message;
         if (this.app.manualPoint != null) {
            String fixedPoint = this.app.manualPoint.getLongitude() + "," + this.app.manualPoint.getLatitude();
            JSONObject job = new JSONObject();
            job.put("timeYaTut", (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(this.app.pointSetTime));
            message = "00;(" + fixedPoint + ");" + speedKmph + ";" + bearing + ";" + job;
         } else {
            message = "00;(" + point + ");" + speedKmph + ";" + bearing + ";" + this.buildLocationJson(location, distance);
         }

         this.app.sendCommand(message);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Updates the cached fix and lastUpdateTime as onLocationChanged does, but sends nothing and
    * leaves every counter unchanged.
    */
   public final void setLocation(Location location) {
      this.lastLocation = location;
      this.latitudeText = Double.toString(this.app.round(location.getLatitude(), 6));
      this.longitudeText = Double.toString(this.app.round(location.getLongitude(), 6));
      this.latitude = location.getLatitude();
      this.longitude = location.getLongitude();
      String latText = Double.toString(this.app.round(location.getLatitude(), 6));
      String lonText = Double.toString(this.app.round(location.getLongitude(), 6));
      String speedText = Double.toString(this.app.round(location.getSpeed(), 2));
      String.valueOf(location.getBearing());
      location.getLatitude();
      location.getLongitude();
      String lat = latText.replace(",", ".");
      this.coordinatesText = "xy=(" + lonText.replace(",", ".") + "," + lat + ");" + speedText.replace(",", ".");
      this.lastUpdateTime = System.currentTimeMillis();
   }
}
