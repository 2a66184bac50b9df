/*
 * Stores a transport event and schedules its upload, in that order, inside the caller's critical
 * section.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * The part of the transport runtime's scheduler that runs in its critical section: store the event,
 * then schedule its upload (DefaultScheduler keeps its store and work scheduler private).
 */
public final class EventScheduler {
    public final EventStore eventStore;
    public final WorkScheduler workScheduler;

    public EventScheduler(EventStore eventStore, WorkScheduler workScheduler) {
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }

    /** Persists event for context and schedules the context's first upload attempt; returns null. */
    public static Object persist(EventScheduler scheduler, TransportContext context, EventInternal event) {
        // Persisting comes first, so the scheduled job finds the event in the store when it runs.
        scheduler.eventStore.persist(context, event);
        // The 1 is the attempt number given to WorkScheduler.schedule, marking the context's first
        // upload attempt.
        scheduler.workScheduler.schedule(context, 1);
        // The null return fits a critical-section callback that must return a value.
        return null;
    }
}
