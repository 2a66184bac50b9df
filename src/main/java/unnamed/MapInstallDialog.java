/*
 * Shows a dialog whose positive button opens the app's store page through an ACTION_VIEW market
 * intent; the negative button has no listener and only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import isqd.telsanix.R;

/** Offers to install MAPS.ME from the store when it is missing. */
public final class MapInstallDialog {

    public final Activity activity;

    public MapInstallDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Themed with MyAlertDialogTheme; its texts come from activity.getString rather than the
        // app's localized strings.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
                .setMessage(activity.getString(R.string.main_install_maps_me))
                .setPositiveButton(activity.getString(R.string.download), (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mapswithme.maps.pro"))))
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }
}
