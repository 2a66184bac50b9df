package unnamed;

import java.util.HashSet;

/**
 * Updates the current analytics session on each time tick.
 */
public final class TimeTickTask implements Runnable {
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
      AnalyticsSession.session = new SessionState(timestamp, null);
      Dispatch.onSessionStart(tid, AnalyticsSession.referrer);
    } else if (AnalyticsSession.session.lastTickTime != null) { // not first tick
      long timeSinceLastTick = timestamp - AnalyticsSession.session.lastTickTime;
      HashSet<Entity> entities=AppHolder.entities;
			ProviderInit.ensureInitialized();
			TargetState settings=RuleLookup.getSettings(AppHolder.applicationId);
      int sessionLength = (settings != null) ? settings.sessionTimeoutSeconds : 60;
      if (timeSinceLastTick > sessionLength * 1000) {
        // session has expired, end it and start a new one
        Dispatch.onSessionEnd(tid, AnalyticsSession.session, AnalyticsSession.referrer);
        
        Dispatch.onSessionStart(tid, AnalyticsSession.referrer);
        AnalyticsSession.session = new SessionState(timestamp, null);
      } else if (timeSinceLastTick > 1000) {
        AnalyticsSession.session.interruptionCount++;
      }
    }
    AnalyticsSession.session.lastTickTime = timestamp;
    AnalyticsSession.session.persist();
  }
}
