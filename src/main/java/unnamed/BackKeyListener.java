/*
 * Cancels the dialog on the back key and marks that key event as consumed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is the back key
        if(keyCode == 4){
            dialog.cancel();
            return true;
        }
        // Any other key falls through to the dialog's default handling.
        return false;
    }
}
