/*
 * Shows a list dialog of the given map type names and keeps it in activity.dialog. Picking one
 * stores it as setting "mapType" and reloads the map's tiles.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import isqd.telsanix.R;

import telsanix.spectehnika.MapMyLocationChangeActivityOSM;

/** Offers the map types; the chosen one becomes setting "mapType" and the map's tile source. */
public final class LayerChooser implements Runnable {
    public final MapMyLocationChangeActivityOSM activity;
    public final String[] items;

    public LayerChooser(MapMyLocationChangeActivityOSM activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void run() {
        activity.dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.app.getLocalizedString(R.string.select_the_type_of_map))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the tile source is asked for, since
                        // MapRouteHelper.getTileSource chooses it from "mapType". The names match
                        // its cases case-insensitively, e.g. "Google-Sat" becomes "GOOGLE-SAT".
                        activity.app.saveSetting("mapType", items[which]);
                        activity.mapView.setTileSource(activity.app.mapProvider.getTileSource());
                        // Redraws the map with tiles from the new source.
                        activity.mapView.invalidate();
                    }
                })
                .show();
    }
}
