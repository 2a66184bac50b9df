/*
 * When run, cancels the Timer given at construction, discarding any tasks still scheduled on it.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class CancelTimerTask extends TimerTask {

    public final Timer timer;

    public CancelTimerTask(Timer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.cancel();
    }
}
