/*
 * When run, builds a spinner adapter over the colour names, installs it on the activity's spinner
 * and restores the stored position; any failure is logged rather than thrown.
 */
package unnamed;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import telsanix.activity.driverActivity;

/**
 * Fills the form's colour spinner with the colour names and selects the saved colour again.
 */
public final class ColorSpinnerLoader implements Runnable {
    public final driverActivity activity;
    public final List<String> colors;

    public ColorSpinnerLoader(driverActivity activity, ArrayList<String> colors) {
        this.activity = activity;
        this.colors = colors;
    }

    @Override
    public final void run() {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, colors);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.colorSpinner.setAdapter(adapter);
            // The setting holds a list position, not a colour value. With three colours, a saved 5
            // fails the check and the spinner keeps its default first item.
            int savedColor = activity.app.getIntSetting("spinnerColors");
            if (savedColor < colors.size()) {
                activity.colorSpinner.setSelection(savedColor);
            }
        } catch (Exception e) {
            activity.app.logException(e);
        }
    }
}
