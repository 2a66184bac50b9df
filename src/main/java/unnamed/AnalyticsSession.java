/*
 * Keeps process-wide static state around one Facebook SessionInfo, with a single-thread scheduler,
 * a pending future, a lock, counters and a started flag beside it; nothing here changes any of
 * them.
 */
package unnamed;

import com.facebook.appevents.internal.SessionInfo;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AnalyticsSession {
	public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	public static volatile ScheduledFuture refreshTask;
	public static volatile SessionInfo session;
	public static String referrer;
	public static long lastTimestamp;
	public static final Object lock = new Object();
	public static AtomicInteger activityCount = new AtomicInteger(0);
	public static AtomicBoolean started = new AtomicBoolean(false);
	public static int counter = 0;

	/**
	 * Returns null when no session is set instead of throwing, so callers must handle a missing
	 * id.
	 */
	public static UUID getSessionId() {
		return session != null ? session.getSessionId() : null;
	}
}
