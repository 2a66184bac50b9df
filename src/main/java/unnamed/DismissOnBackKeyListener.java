/*
 * Closes the dialog through dismiss and consumes the event when the key code is 4; other keys
 * return false. Unlike cancel, dismiss does not notify a cancel listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DismissOnBackKeyListener implements DialogInterface.OnKeyListener {
    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i != 4) {
            return false;
        }
        dialogInterface.dismiss();
        return true;
    }
}
