/*
 * Shows a cancelable list dialog over the main activity and must run on the UI thread. Choosing a
 * row passes the JSON object at that same position to selectItem.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import isqd.telsanix.R;

import org.json.JSONArray;

import telsanix.driver.OsmandApplication;

public final class ItemsDialogRunnable implements Runnable {
    public final OsmandApplication application;
    public final String title;
    public final String[] itemNames;
    public final JSONArray jsonItems;

    public ItemsDialogRunnable(OsmandApplication application, String title, String[] itemNames, JSONArray jsonItems) {
        this.application = application;
        this.title = title;
        this.itemNames = itemNames;
        this.jsonItems = jsonItems;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.application.mainActivity, R.style.MyAlertDialogTheme);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setItems(itemNames, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The row index is used to look up jsonItems, so itemNames and jsonItems must line
                // up. A missing or non-object entry is logged, and the dialog still closes.
                try {
                    application.selectItem(jsonItems.getJSONObject(which));
                } catch (Exception e) {
                    application.logException(e);
                }
                dialog.dismiss();
            }
        });
        // dismissDialog is called before the new dialog replaces currentDialog, so the app tracks
        // only the newest dialog.
        this.application.dismissDialog();
        this.application.currentDialog = builder.create();
        this.application.currentDialog.show();
    }
}
