/*
 * Click listener that dismisses the activity's changePassDialog, read at click time so whichever
 * dialog it holds then is dismissed.
 */
package unnamed;

import android.view.View;

import telsanix.activity.myPreferencesActivity;

public final class PreferencesDismissListener implements View.OnClickListener {
    public final myPreferencesActivity activity;

    @Override
    public final void onClick(View p1) {
        this.activity.changePassDialog.dismiss();
    }

    public PreferencesDismissListener(myPreferencesActivity myPreferencesActivity) {
        super();
        this.activity = myPreferencesActivity;
    }
}
