/*
 * Consumes the Back key by cancelling the dialog, so its cancel listener fires; any other key
 * returns false and gets the dialog's default handling.
 */
package telsanix.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Обработчик нажатия Back, с явным вызовом {@link DialogInterface#cancel()}
 */
public final class BackKeyCancelListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.cancel();
            return true;
        }
        return false;
    }
}
