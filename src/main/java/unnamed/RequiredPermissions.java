/*
 * Fixed set of three permission names, added when the set is constructed.
 */
package unnamed;

import java.util.HashSet;

public final class RequiredPermissions extends HashSet<String> {
    public RequiredPermissions() {
        add("ads_management");
        add("create_event");
        add("rsvp_event");
    }
}
