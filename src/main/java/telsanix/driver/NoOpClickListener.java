/*
 * Dialog click listener that ignores every click, for buttons that need no action.
 */
package telsanix.driver;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
