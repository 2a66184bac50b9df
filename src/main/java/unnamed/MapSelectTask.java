/*
 * Shows a list dialog of the names given, stores the tapped one as the "mapType" setting and, when
 * the worksheet's map is up, gives that map app.mapProvider's tile source and redraws it. The
 * dialog is built on the main activity, and any failure while building or showing it is logged
 * instead of thrown.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import isqd.telsanix.R;

import telsanix.activity.Worksheet;
import telsanix.driver.OsmandApplication;

/**
 * Lets the driver pick the map type (setting mapType) and puts its tiles on the current-order map.
 */
public final class MapSelectTask implements Runnable {
    public final OrderDialogs dialogs;
    public final String[] names;

    public MapSelectTask(OrderDialogs dialogs, String[] names) {
        this.dialogs = dialogs;
        this.names = names;
    }

    @Override
    public final void run() {
        final OsmandApplication app = dialogs.app;
        try {
            new AlertDialog.Builder(app.mainActivity, R.style.MyAlertDialogTheme)
                    .setTitle(app.getLocalizedString(R.string.selecting_map))
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row, so it indexes names directly; the name
                            // itself is saved, not its position.
                            app.saveSetting("mapType", names[which]);
                            Worksheet worksheet = app.worksheet;
                            // With no worksheet or no map view, only the setting is saved.
                            if (worksheet != null && worksheet.mapView != null) {
                                // The tile source is fetched only after the setting is saved.
                                worksheet.mapView.setTileSource(app.mapProvider.getTileSource());
                                worksheet.mapView.postInvalidate();
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            app.logException(e);
        }
    }
}
