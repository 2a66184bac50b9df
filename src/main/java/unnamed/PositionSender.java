package unnamed;

import android.location.Address;
import android.location.Geocoder;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.MapMyLocationChangeActivityOSM;

/**
 * A point picked on the map becomes the order point of its slot: the platform geocoder gives its address,
 * setting "tochka"+slot gets {city, street, dom, textpoint "(lon,lat)"} (URL-encoded, as the order form
 * reads them), and the point screen shows the address and lets the driver confirm it.
 */
public final class PositionSender extends Thread {
    public final OsmandApplication app;
    public final double latitude;
    public final double longitude;
    public final String slot;

    public PositionSender(OsmandApplication app, double latitude, double longitude, String slot) {
        this.app = app;
        this.latitude = latitude;
        this.longitude = longitude;
        this.slot = slot;
        start();
    }

    @Override
    public final void run() {
        String city = "";
        String street = "";
        String dom = "";
        try {
            List<Address> found = new Geocoder(app, new Locale(app.getLanguage())).getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                city = address.getLocality() == null ? "" : address.getLocality();
                street = address.getThoroughfare() == null ? "" : address.getThoroughfare();
                dom = address.getSubThoroughfare() == null ? "" : address.getSubThoroughfare();
            }
        } catch (Exception e) {
            app.logException(e);
        }
        try {
            JSONObject point = new JSONObject();
            point.put("city", URLEncoder.encode(city, "UTF-8"));
            point.put("street", URLEncoder.encode(street, "UTF-8"));
            point.put("dom", URLEncoder.encode(dom, "UTF-8"));
            point.put("textpoint", URLEncoder.encode("(" + longitude + "," + latitude + ")", "UTF-8"));
            app.saveSetting("tochka" + slot, point.toString());
        } catch (Exception e) {
            app.logException(e);
        }
        // the text the screen's ready button compares with: "city, street, dom" without the empty parts
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{city, street, dom}) {
            if (!part.equals("")) {
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        app.handler.post(new Runnable() {
            @Override
            public void run() {
                MapMyLocationChangeActivityOSM screen = MapMyLocationChangeActivityOSM.instance;
                if (screen != null && !screen.isFinishing()) {
                    screen.searchField.setText(text);
                    screen.makeOrderButton.setEnabled(true);
                }
            }
        });
    }
}
