/*
 * Dialog click handler that sets the app's selectedOptionIndex to -1, whichever button or dialog
 * raised the click.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.driver.OsmandApplication;

public final class ResetOptionClickListener implements DialogInterface.OnClickListener {

    public final OsmandApplication app;

    public ResetOptionClickListener(OsmandApplication osmandApplication) {
        this.app = osmandApplication;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.app.selectedOptionIndex = -1;
    }
}
