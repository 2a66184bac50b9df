/*
 * The lookup, the saved setting and the screen update happen in that order on the thread's own
 * run. A failed lookup still saves the point, with empty address parts. The screen is updated
 * through app.handler on its thread.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.MapMyLocationChangeActivityOSM;

/**
 * A point picked on the map becomes the order point of its slot: the company server gives its address
 * (app.httpPost with json {phone, latitude, longitude}; the answer's "address" {city, street, dom}),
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
        // start runs in the constructor, so creating a PositionSender begins the request at once
        // and callers must not call start again.
        start();
    }

    @Override
    public final void run() {
        // Empty defaults let a failed or empty answer still produce a saved point with blank
        // parts.
        String city = "";
        String street = "";
        String dom = "";
        try {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("json", new JSONObject().put("phone", app.login).put("latitude", latitude)
                    .put("longitude", longitude).toString()));
            // Only params are passed; httpPost is given no URL here.
            String answer = app.httpPost(params);
            // Only an answer starting with '{' is parsed; any other text, such as a bare error
            // word, leaves the parts empty.
            JSONObject address = answer.startsWith("{") ? new JSONObject(answer).optJSONObject("address") : null;
            if (address != null) {
                city = address.optString("city");
                street = address.optString("street");
                dom = address.optString("dom");
            }
        } catch (Exception e) {
            // The failure is logged and the code carries on, so the coordinates are saved anyway.
            app.logException(e);
        }
        try {
            JSONObject point = new JSONObject();
            // Each part is URL-encoded before it is stored, so a space is kept as '+' inside the
            // JSON.
            point.put("city", URLEncoder.encode(city, "UTF-8"));
            point.put("street", URLEncoder.encode(street, "UTF-8"));
            point.put("dom", URLEncoder.encode(dom, "UTF-8"));
            // Longitude comes first: latitude 55.7 and longitude 37.6 give "(37.6,55.7)", which is
            // stored encoded.
            point.put("textpoint", URLEncoder.encode("(" + longitude + "," + latitude + ")", "UTF-8"));
            app.saveSetting("tochka" + slot, point.toString());
        } catch (Exception e) {
            app.logException(e);
        }
        // the text the screen's ready button compares with: "city, street, dom" without the empty parts
        StringBuilder text = new StringBuilder();
        // For example, city "A", street "" and dom "5" give "A, 5".
        for (String part : new String[]{city, street, dom}) {
            if (!part.equals("")) {
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        app.handler.post(new Runnable() {
            @Override
            public void run() {
                MapMyLocationChangeActivityOSM screen = MapMyLocationChangeActivityOSM.instance;
                // If the screen closed while the request ran, nothing is shown, but the saved
                // setting stays.
                if (screen != null && !screen.isFinishing()) {
                    screen.searchField.setText(text);
                    // The button is enabled once any answer has been handled, even one with no
                    // address.
                    screen.makeOrderButton.setEnabled(true);
                }
            }
        });
    }
}
