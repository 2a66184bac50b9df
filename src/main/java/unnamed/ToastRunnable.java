/*
 * Shows the stored message as a short toast using driverActivity.instance as context; post it to
 * the main thread, since toasts need a Looper thread.
 */
package unnamed;

import android.widget.Toast;

import telsanix.activity.driverActivity;

public final class ToastRunnable implements Runnable {
    public final String message;

    public ToastRunnable(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(driverActivity.instance, message, Toast.LENGTH_SHORT).show();
    }
}
