/*
 * Shows a toast announcing a sound download, built from the localized title, the stored locale
 * setting and the sound name joined by single spaces, so title, 'ru' and 'alarm' give 'title ru
 * alarm'.
 */
package unnamed;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

public final class SoundDownloadTask implements Runnable {
    public final SoundDownloader downloader;
    public final String soundName;

    public SoundDownloadTask(SoundDownloader soundDownloader, String str) {
        this.downloader = soundDownloader;
        this.soundName = str;
    }

    @Override
    public final void run() {
        try {
            String title = this.downloader.app.getLocalizedString(R.string.download_sounds);
            OsmandApplication osmandApplication = this.downloader.app;
            String message = title + " " + this.downloader.app.getSetting("locale") + " " + this.soundName;
            osmandApplication.showToast(this.downloader.app.mainActivity, message);
        } catch (Exception e) {
            // Any failure, whether reading the strings or showing the toast, is logged and not
            // rethrown.
            this.downloader.app.logException(e);
        }
    }
}
