package unnamed;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final int INITIAL_COUNT = 0;
    public final AlarmScheduler scheduler;
    public final HashMap pending;
    public final ButtonSliderAdapter timer;

    static {
        Logger2.tag("DelayedWorkTracker");
    }

    public DelayedWorkTracker(AlarmScheduler scheduler, ButtonSliderAdapter timer) {
        this.scheduler = scheduler;
        this.timer = timer;
        this.pending = new HashMap<>();
    }
}
