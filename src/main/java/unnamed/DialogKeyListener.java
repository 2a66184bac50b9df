/*
 * Key listener for a dialog that the user must not be able to dismiss.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the back key, so a waiting dialog closes only when the code closes it.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes both the down and up events of the back key; every other key
        // returns false and is handled normally.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
