/*
 * Fills the activity's city spinner with the given names, then selects the position saved under
 * the spinnerCity setting.
 */
package unnamed;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import telsanix.activity.driverActivity;

public final class CitySpinnerLoader implements Runnable {
    public final driverActivity activity;
    public final List cities;

    public CitySpinnerLoader(driverActivity activity, ArrayList cities) {
        this.activity = activity;
        this.cities = cities;
    }

    @Override
    public final void run() {
        try {
            // The adapter takes its context from the static driverActivity.instance, not from the
            // activity field.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(driverActivity.instance, android.R.layout.simple_spinner_item, cities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.citySpinner.setAdapter(adapter);
        } catch (Exception e) {
            activity.app.logException(e);
        }
        // Each step has its own catch block, so a failed adapter does not skip restoring the
        // selection. A missing or non-numeric spinnerCity value is logged, and the spinner keeps
        // its current selection.
        try {
            int savedCity = Integer.parseInt(activity.app.getSetting("spinnerCity"));
            activity.citySpinner.setSelection(savedCity);
        } catch (Exception e) {
            activity.app.logException(e);
        }
    }
}
