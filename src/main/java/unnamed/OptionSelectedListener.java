/*
 * Spinner handler that appends the option JSONObject matching the chosen row to
 * activity.selectedOptions. Rows are shifted by one against options, since row 0 is the label.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONException;

import telsanix.spectehnika.CreateOrderActivity;

/** An option group's spinner: the chosen option (position 0 is the group's label) joins the order's options. */
public final class OptionSelectedListener implements AdapterView.OnItemSelectedListener {
    public final CreateOrderActivity activity;
    public final JSONArray options;

    public OptionSelectedListener(CreateOrderActivity activity, JSONArray options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position > CreateOrderActivity.NOT_SELECTED) {
            try {
                // Example: row 3 takes options index 2. Each selection appends, so picking twice
                // adds two entries. A JSON error is logged.
                activity.selectedOptions.put(options.getJSONObject(position - 1));
            } catch (JSONException e) {
                activity.app.logException(e);
            }
        }
    }

    /**
     * When nothing is selected, selectedOptions stays as it is.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
