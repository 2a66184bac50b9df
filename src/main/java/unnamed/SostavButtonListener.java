/*
 * Click handler that opens WebViewActivitySostav for one order, passing the order id as the
 * "id_order" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import telsanix.activity.WebViewActivitySostav;
import telsanix.driver.OsmandApplication;

public final class SostavButtonListener implements View.OnClickListener {
    public final OsmandApplication app;

    public final String orderId;

    public SostavButtonListener(final OsmandApplication app, final String orderId) {
        this.app = app;
        this.orderId = orderId;
    }

    @Override
    public void onClick(final View v) {
        try {
            Intent intent = new Intent(app, WebViewActivitySostav.class);
            // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // needed. setFlags replaces any earlier flags before the other two are added.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("id_order", orderId);
            app.startActivity(intent);
        } catch (Exception e) {
            // A failure to start the activity is only printed, and the click does nothing else.
            e.printStackTrace();
        }
    }
}
