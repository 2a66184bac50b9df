/*
 * Decides whether queued work may run by consulting a fixed array of constraint rules for device
 * and network conditions. replace() points every rule at a new set of work specs.
 * areConstraintsMet() checks one work id against the rules. reset() empties each rule's ids and
 * stops its state tracker once no listeners remain. All three methods synchronize on the same
 * lock, so none of them runs while another holds it.
 */
package unnamed;

import android.content.Context;

import java.util.Collection;

public final class WorkConstraintsTracker implements ConstraintRule.Listener {
   public static final int NONE;
   public final ConstraintsCallback callback;
   public final Object lock;
   public final ConstraintRule<?>[] constraintControllers;

   static {
      NONE = 0;
      Logger2.createTag("WorkConstraintsTracker");
   }

   /**
    * Work is blocked only when a rule has a current value, that value constrains, and the rule
    * tracks this id. Rules with no value yet never block, so the answer is true until a rule
    * reports.
    */
   public final boolean areConstraintsMet(String workId) {
      synchronized (this.lock) {
         for (ConstraintRule rule : this.constraintControllers) {
            Object value = rule.currentValue;
            if (value != null && rule.isConstrained(value) && rule.workIds.contains(workId)) {
               Logger2 logger = Logger2.getInstance();
               String.format("Work %s constrained by %s", workId, rule.getClass().getSimpleName());
               logger.debug();
               return false;
            }
         }

         return true;
      }
   }

   public final void replace(Collection workSpecs) {
      synchronized (this.lock) {
         // Detach, refill, then reattach so every rule reports its current state to this tracker.
         for (ConstraintRule rule : this.constraintControllers) {
            // Detaching notifies with a null listener, so rules stop reporting to this tracker
            // while they are refilled.
            if (rule.listener != null) {
               rule.listener = null;
               rule.notifyListener(null, rule.currentValue);
            }
         }

         for (ConstraintRule<?> rule : this.constraintControllers) {
            rule.track(workSpecs);
         }

         for (ConstraintRule rule : this.constraintControllers) {
            if (rule.listener != this) {
               rule.listener = this;
               rule.notifyListener(this, rule.currentValue);
            }
         }
      }
   }

   public final void reset() {
      synchronized (this.lock) {
         for (ConstraintRule rule : this.constraintControllers) {
            // Rules that track no ids are skipped, and their trackers are left as they are.
            if (!rule.workIds.isEmpty()) {
               rule.workIds.clear();
               StateTracker tracker = rule.tracker;
               synchronized (tracker.lock) {
                  // Tracking stops only when this rule was actually registered and was the last
                  // listener.
                  if (tracker.listeners.remove(rule) && tracker.listeners.isEmpty()) {
                     tracker.stopTracking();
                  }
               }
            }
         }
      }
   }

   /**
    * Rules receive the application context rather than the one passed in. The array holds three
    * DeviceStateRule variants (0 to 2) and then four network rules, in a fixed order.
    */
   public WorkConstraintsTracker(Context context, TaskRunner taskRunner, ConstraintsCallback callback) {
      Context appContext = context.getApplicationContext();
      this.callback = callback;
      this.constraintControllers = new ConstraintRule[]{new DeviceStateRule(appContext, taskRunner, 0), new DeviceStateRule(appContext, taskRunner, 1),
              new DeviceStateRule(appContext, taskRunner, 2), new NetworkStateRule(appContext, taskRunner), new NetworkTypeRule(appContext, taskRunner),
              new RoamingStateRule(appContext, taskRunner), new MeteredNetworkController(appContext, taskRunner)};
      this.lock = new Object();
   }
}
