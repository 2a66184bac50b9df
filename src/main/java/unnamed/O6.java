/*
 * A single-method callback; a() takes and returns nothing, so it only signals.
 */
package unnamed;

/**
 * The callback AppMetrica's job service runs when a work item is done (its internal name O6; no
 * registry serves AppMetrica's internals). DebugLogStore's job part implements it.
 */
public interface O6 {
    void a();
}
