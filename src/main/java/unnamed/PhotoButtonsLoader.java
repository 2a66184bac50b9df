/*
 * Rebuilds the form's photo row from a list of names. It resizes the shared photo arrays on app
 * when the count changes, recreates one button per name, then runs FormRefreshTask. Index i ties
 * button i to slot i of photoUris, photoData and photoTaken.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import telsanix.activity.driverActivity;

/**
 * Puts one photo button per requested photo on the form; a tap takes that photo. The photo lists
 * keep their contents while the number of photos stays the same.
 */
public final class PhotoButtonsLoader implements Runnable {
    public final driverActivity activity;
    public final List<?> names;

    public PhotoButtonsLoader(driverActivity activity, ArrayList<?> names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public final void run() {
        try {
            int count = names.size();
            // The same count keeps earlier photos: 3 names after 3 keep every slot, while 2 names
            // after 3 give fresh arrays of nulls.
            if (activity.app.photoUris.length != count) {
                activity.app.photoUris = new android.net.Uri[count];
                activity.app.photoData = new String[count];
                activity.app.photoTaken = new Boolean[count];
            }
            // The buttons are always new, because the old views are removed from the layout.
            activity.app.formPhotoButtons = new Button[count];
            activity.photoButtonLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                // Copied to a final local so each listener keeps its own index rather than the
                // loop variable.
                final int index = i;
                Button button = new Button(activity);
                button.setText(String.valueOf(names.get(i)));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click passes this button's index to requestInstallPermission.
                        activity.requestInstallPermission(index);
                    }
                });
                activity.photoButtonLayout.addView(button);
                activity.app.formPhotoButtons[i] = button;
            }
            // Run directly, not posted, so the refresh happens on the current thread right after
            // the buttons exist.
            new FormRefreshTask(activity).run();
        } catch (Exception e) {
            // A failure part way leaves the row with only the buttons added so far.
            activity.app.logException(e);
        }
    }
}
