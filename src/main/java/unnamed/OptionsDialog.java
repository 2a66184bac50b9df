/*
 * Loads the car options into the app if they are not loaded yet, then starts ChoiceOptionActivity
 * from the given activity or, when that is null, from the main activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import telsanix.activity.ChoiceOptionActivity;
import telsanix.driver.OsmandApplication;

/** Opens the car options the driver offers (app.optionNames/optionStates) for choosing. */
public final class OptionsDialog {

    public OptionsDialog(OsmandApplication app, Activity activity) {
        if (app.optionNames == null) {
            app.loadCarOptions();
        }
        Context from = activity != null ? activity : app.mainActivity;
        from.startActivity(new Intent(from, ChoiceOptionActivity.class));
    }
}
