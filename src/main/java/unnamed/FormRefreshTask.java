/*
 * Marks in orange each form photo button whose slot in app.photoTaken is true; buttons of untaken
 * photos keep whatever colour they already have.
 */
package unnamed;

import android.widget.Button;

import isqd.telsanix.R;

import telsanix.activity.driverActivity;

/**
 * Shows the form's restored state: the buttons of the photos already taken are marked.
 */
public final class FormRefreshTask implements Runnable {
    public final driverActivity activity;

    public FormRefreshTask(driverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Button[] buttons = activity.app.formPhotoButtons;
        // Stops at the shorter of the two arrays and does nothing when there are no buttons, e.g.
        // 4 buttons and 3 flags check only the first 3.
        for (int i = 0; buttons != null && i < buttons.length && i < activity.app.photoTaken.length; i++) {
            // Boolean.TRUE.equals treats a null flag as not taken.
            if (Boolean.TRUE.equals(activity.app.photoTaken[i])) {
                buttons[i].setBackgroundColor(activity.getResources().getColor(R.color.color_orange));
            }
        }
    }
}
