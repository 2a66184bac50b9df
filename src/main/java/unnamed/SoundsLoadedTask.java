/*
 * A runnable that shows the localized "sounds loaded" toast on the main activity.
 */
package unnamed;

import isqd.telsanix.R;

/**
 * Tells the driver that the order sounds are downloaded and ready.
 */
public final class SoundsLoadedTask implements Runnable {
    public final SoundDownloader downloader;

    public SoundsLoadedTask(SoundDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void run() {
        // The toast text comes from the app's localized strings, not from the downloader.
        this.downloader.app.showToast(this.downloader.app.mainActivity, this.downloader.app.getLocalizedString(R.string.background_sounds_loaded));
    }
}
