/*
 * Each sensor event reads the Worksheet's last fix, speed, compass flag and screen rotation, and
 * sets its map's rotation from them. cachedOffset keeps the last true heading for the Worksheet to
 * use.
 */
package unnamed;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import telsanix.activity.Worksheet;

/**
 * Compass for the current-order map: while the car stands still and the compass mode is on, the
 * map turns to the true heading (magnetic heading plus declination at the last fix), in 5 degree steps.
 */
public final class OrientationSensor implements SensorEventListener {
    public final SensorManager sensorManager;
    public Worksheet listener;

    public OrientationSensor(Worksheet worksheet) {
        listener = worksheet;
        sensorManager = (SensorManager) worksheet.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        Worksheet w = listener;
        // on the move the GPS bearing (Worksheet.onLocationChanged) turns the map
        if (w == null || w.mapView == null || !w.compassOn || w.speed >= 0.01) return;
        // Declination depends on position, height and time, so all four come from the last fix.
        GeomagneticField field = new GeomagneticField(w.latitude, w.longitude, w.altitude, w.fixTime);
        // values[0] is the azimuth in degrees, and the wrap brings sums above 360 back into range:
        // 358 plus a declination of 5 gives 363, which becomes 3.
        float trueNorth = event.values[0] + field.getDeclination();
        if (trueNorth > 360.0f) trueNorth -= 360.0f;
        w.cachedOffset = trueNorth;
        // The map turns opposite to the heading, less the screen rotation: a heading of 90 with
        // screenRotation 0 gives 270.
        float t = 360 - trueNorth - w.screenRotation;
        if (t < 0) t += 360;
        if (t > 360) t -= 360;
        // Rounds down to 5 degree steps: 272.9 becomes 272, then 54.4, then 54, then 270.
        w.mapView.setMapOrientation((int) ((int) t / 5.0f) * 5.0f);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
