/*
 * A worker thread that loads company settings away from the UI thread.
 */
package unnamed;

/** Loads the settings of the newly entered company off the UI thread. */
public final class FirmDownloadThread extends Thread {
    public final SettingsFragment fragment;

    public FirmDownloadThread(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Constructing PriceFormatter with the app and 0 is the whole job; the object itself is
        // discarded.
        new PriceFormatter(fragment.app, 0);
    }
}
