/*
 * Captures the title and text now, and shows them when run through the fragment's app and activity
 * as they are at that moment.
 */
package unnamed;

/** Shows the answer to a password request on the settings screen. */
public final class PasswordAlertRunnable implements Runnable {
    public final SettingsFragment fragment;
    public final String title;
    public final String text;

    public PasswordAlertRunnable(SettingsFragment fragment, String title, String text) {
        this.fragment = fragment;
        this.title = title;
        this.text = text;
    }

    @Override
    public void run() {
        fragment.app.showAlert(fragment.activity, title, text);
    }
}
