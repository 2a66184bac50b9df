/*
 * Runs on a Timer thread and fetches a JSON array from getBort.php on the app's server host into
 * the activity's orderPoints. When the stored array is non-empty, it posts a BortDataRunnable to
 * the activity's handler, which handles the data on that handler's thread.
 */
package unnamed;

import java.util.TimerTask;

import org.json.JSONArray;

import telsanix.activity.MapInfoOrderActivity;

public final class BortPollingTask extends TimerTask {
    public final MapInfoOrderActivity activity;

    @Override
    public final void run() {
        MapInfoOrderActivity activity2 = this.activity;
        activity2.getClass();
        try {
            if (!activity2.app.getServerHost().equals("")) {
                String response = activity2.app.httpGet("http://" + activity2.app.getServerHost() + "/driverService2/getBort.php");
                // Each of these three reply strings stores an empty array, so the length check
                // below posts nothing.
                if (response.equals("connectionerror") || response.equals("error") || response.equals("norecord")) {
                    activity2.orderPoints = new JSONArray();
                } else {
                    activity2.orderPoints = new JSONArray(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty host or a JSON parse failure leaves orderPoints unchanged, so an earlier
        // non-empty array is posted again.
        JSONArray jSONArray = activity2.orderPoints;
        if (jSONArray != null && jSONArray.length() > 0) {
            activity2.handler.post(new BortDataRunnable(activity2));
        }
    }

    public BortPollingTask(MapInfoOrderActivity mapInfoOrderActivity) {
        this.activity = mapInfoOrderActivity;
    }
}
