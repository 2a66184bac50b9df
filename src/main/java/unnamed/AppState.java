/*
 * Holds one shared static set of Entity objects; the private constructor keeps the class from
 * being instantiated.
 */
package unnamed;

import java.util.HashSet;

/** The set of logging entities DebugLogStore's profile part reads at start. */
public final class AppState {
    public static final HashSet<Entity> entities = new HashSet<>();

    private AppState() {
    }
}
