/*
 * Keeps the shared analytics session in AnalyticsSession current for one event time. It starts a
 * session when none exists, rolls over to a new one when the gap since the last event exceeds the
 * app's session timeout, and counts shorter gaps over one second as interruptions. Every run then
 * stamps the event time on the session and writes it to disk.
 */
package unnamed;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.internal.SessionInfo;
import com.facebook.appevents.internal.SessionLogger;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.Validate;

import java.util.Set;


/**
 * Updates the current analytics session on each time tick.
 */
public final class TimeTickTask implements Runnable {
  /**
   * Event time in milliseconds, compared against the session's last event time.
   */
  public final long timestamp;
  public final String tid;

  public TimeTickTask(final long timestamp, final String tid) {
    this.timestamp = timestamp;
    this.tid = tid;
  }

  @Override
  public final void run() {
    if (AnalyticsSession.session == null) {
      // no session yet, start one
      AnalyticsSession.session = new SessionInfo(timestamp, null);
      SessionLogger.logActivateApp(tid, null, AnalyticsSession.referrer, FacebookSdk.getApplicationContext());
    } else if (AnalyticsSession.session.getSessionLastEventTime() != null) { // not first tick
      long timeSinceLastTick = timestamp - AnalyticsSession.session.getSessionLastEventTime();
      Set<LoggingBehavior> entities=FacebookSdk.getLoggingBehaviors();
			Validate.sdkInitialized();
			FetchedAppSettings settings=FetchedAppSettingsManager.getAppSettingsWithoutQuery(FacebookSdk.getApplicationId());
      // The timeout is in seconds and comes from the cached app settings, defaulting to 60 when
      // none are cached.
      int sessionLength = (settings != null) ? settings.getSessionTimeoutInSeconds() : 60;
      // For example, a last event at 10,000 ms and a tick at 75,000 ms give a gap of 65,000, which
      // is over 60,000, so the session rolls over. A gap of 1,500 only counts an interruption.
      if (timeSinceLastTick > sessionLength * 1000) {
        // session has expired, end it and start a new one
        SessionLogger.logDeactivateApp(tid, AnalyticsSession.session, AnalyticsSession.referrer);
        
        // The deactivation is logged with the old session before the new session replaces it.
        SessionLogger.logActivateApp(tid, null, AnalyticsSession.referrer, FacebookSdk.getApplicationContext());
        AnalyticsSession.session = new SessionInfo(timestamp, null);
      } else if (timeSinceLastTick > 1000) {
        AnalyticsSession.session.incrementInterruptionCount();
      }
    }
    // Reached on every path, including a session with no last event time, which skips both gap
    // checks.
    AnalyticsSession.session.setSessionLastEventTime(timestamp);
    AnalyticsSession.session.writeSessionToDisk();
  }
}
