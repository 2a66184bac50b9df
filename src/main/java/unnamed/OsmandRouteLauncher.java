/*
 * Builds a view intent carrying the coordinates and zoom 16, and pins it to the OsmAnd package so
 * that no browser answers it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens OsmAnd at a destination, through the link that OsmAnd answers. */
public final class OsmandRouteLauncher {

    public final Activity activity;

    public OsmandRouteLauncher(Activity activity) {
        this.activity = activity;
    }

    public void navigate(double lat, double lon) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://download.osmand.net/go?lat=" + lat + "&lon=" + lon + "&z=16"));
        // If that package is not installed, startActivity throws ActivityNotFoundException, and
        // navigate does not catch it.
        intent.setPackage("net.osmand");
        activity.startActivity(intent);
    }
}
