/*
 * On click, opens the store page for the app's own package with a view intent started from the
 * worksheet, then dismisses the bottom sheet.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import telsanix.activity.Worksheet;

public final class LinkClickListener
implements View.OnClickListener {
    public final Worksheet worksheet;
    public final Dialog dialog;

    public LinkClickListener(Worksheet worksheet, BottomSheetDialog bottomSheetDialog) {
        this.worksheet = worksheet;
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        // The store address comes from getStoreUrl for the package name and becomes the intent's
        // data URI.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.worksheet.app.getStoreUrl(this.worksheet.app.getPackageName())));
        this.worksheet.startActivity(intent);
        this.dialog.dismiss();
    }
}
