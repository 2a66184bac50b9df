/*
 * Each tick runs on the Timer's thread. It fetches and parses the list, then posts the count label
 * and the list refresh to the main screen's handler, so no view is touched here. app.createdOrders
 * is the state shared with the label and the list screen.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.TimerTask;

import sidemenu.SidemenuSampleActivity;
import telsanix.driver.OsmandApplication;

/**
 * Every 10 s: asks the company server for the orders this driver created (clientService/orders3List.php:
 * "true#id;(1)from&(2)to&...;status#..." or "true#norecord"), keeps them in app.createdOrders, writes their
 * number on the side menu's order item and refreshes the open list.
 */
public final class OrderPollTask extends TimerTask {

    public final SidemenuSampleActivity activity;

    public OrderPollTask(SidemenuSampleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        OsmandApplication app = activity.osmandApp;
        // cancel stops only this TimerTask; the Timer that runs it is not touched.
        if (app.mainActivity != activity) {
            cancel(); // a main screen that was replaced polls no more
            return;
        }
        try {
            // login is URL-encoded before it goes into the query, while dbName is added as it is;
            // trim drops surrounding whitespace before the split on '#'.
            String[] split = app.httpGet("http://" + app.getServerHost() + "/clientService/orders3List.php?phone="
                    + URLEncoder.encode(app.login, "UTF-8") + "&DBNAME=" + app.dbName).trim().split("#");
            if (split[0].equals("true")) {
                // Row count: a bare "true" or "true#norecord" gives 0 rows, while "true#a#b"
                // splits into three parts and gives 2 rows, one for each part after the first '#'.
                String[][] rows = new String[split.length > 1 && !split[1].equals("norecord") ? split.length - 1 : 0][];
                for (int i = 0; i < rows.length; i++) {
                    // Each row becomes its ';'-separated fields, for example "7;x;1" becomes
                    // ["7","x","1"].
                    rows[i] = split[i + 1].split(";");
                }
                // An answer that does not start with "true" leaves the previous list in place.
                app.createdOrders = rows;
            }
        } catch (Exception e) {
            app.logException(e);
        }
        // Read after the try, so a failed poll still reports the last known count; createdOrders
        // must be non-null before the first tick.
        final int count = app.createdOrders.length;
        activity.handler.post(() -> activity.updateOrderLabel(String.valueOf(count)));
        activity.handler.post(new OrderListRefresher(app));
    }
}
