/*
 * Forwards every click on the view it is attached to into the application's handleActionClick,
 * whichever view was clicked.
 */
package unnamed;

import android.view.View;

import telsanix.driver.OsmandApplication;

public final class AppActionClickListener
implements View.OnClickListener {
    public final OsmandApplication app;

    public AppActionClickListener(OsmandApplication osmandApplication) {
        this.app = osmandApplication;
    }

    @Override
    public final void onClick(View view) {
        this.app.handleActionClick();
    }
}
