/*
 * Dialog OK handler that puts the client of the last finished order on the black list and hides
 * the blacklist button.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import isqd.telsanix.R;

import telsanix.activity.PriceActivity;
import telsanix.driver.OsmandApplication;

/**
 * Puts the client of the order just finished (setting id_order_last) on the driver's black list
 * ("05:black_list=<id>") and hides the button.
 */
public final class BlackListConfirmListener implements DialogInterface.OnClickListener {
    public final PriceActivity activity;

    public BlackListConfirmListener(PriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OsmandApplication app = activity.app;
        try {
            // Without a server connection the driver gets an error alert and nothing is sent, so
            // the button stays visible for another try.
            if (!app.isConnected()) {
                app.showAlert(activity, app.getLocalizedString(R.string.error), app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost));
                return;
            }
            // The id comes from the stored id_order_last setting. With a setting of 123, the
            // command sent is "05:black_list=123".
            app.sendCommand("05:black_list=" + app.getSetting("id_order_last"));
            activity.findViewById(R.id.id_add_client_to_black_list).setVisibility(View.GONE);
        } catch (Exception e) {
            app.logException(e);
        }
    }
}
