/*
 * Runnable that hides the progress indicator of the SoundDownloader's app when run.
 */
package unnamed;

public final class ScreenRefreshTask
implements Runnable {
    public final SoundDownloader screen;

    public ScreenRefreshTask(SoundDownloader soundDownloader) {
        this.screen = soundDownloader;
    }

    @Override
    public final void run() {
        this.screen.app.hideProgress();
    }
}
