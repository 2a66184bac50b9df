/*
 * Captures the screen, a title and a text, and when run passes all three to the application's
 * showAlert.
 */
package unnamed;

import telsanix.activity.myPreferencesActivity;

/** Shows the answer to a password request on the legacy settings screen. */
public final class ConnectionAlertRunnable implements Runnable {
    public final myPreferencesActivity activity;
    public final String title;
    public final String text;

    public ConnectionAlertRunnable(myPreferencesActivity activity, String title, String text) {
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    @Override
    public void run() {
        activity.app.showAlert(activity, title, text);
    }
}
