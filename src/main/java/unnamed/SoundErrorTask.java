/*
 * A runnable that shows the downloader's error message as a toast on the main activity.
 */
package unnamed;

/**
 * Tells the driver, on the main screen, that a sound could not be downloaded.
 */
public final class SoundErrorTask implements Runnable {
    public final SoundDownloader downloader;
    public final String message;

    public SoundErrorTask(SoundDownloader downloader, String message) {
        this.downloader = downloader;
        this.message = message;
    }

    @Override
    public final void run() {
        // The message text is used exactly as the downloader passed it.
        this.downloader.app.showToast(this.downloader.app.mainActivity, this.message);
    }
}
