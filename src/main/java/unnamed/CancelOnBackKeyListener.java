/*
 * Closes the dialog through cancel and consumes the event when the key code is 4; any other key
 * returns false, so default key handling continues.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class CancelOnBackKeyListener implements DialogInterface.OnKeyListener {
    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i != 4) {
            return false;
        }
        dialogInterface.cancel();
        return true;
    }
}
