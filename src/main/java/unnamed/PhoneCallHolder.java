/*
 * action is an untyped slot that can be reassigned, so readers cast it.
 */
package unnamed;

/** Holds the action a phone link runs when tapped. */
public final class PhoneCallHolder {

    public Object action;

    public PhoneCallHolder(Object action) {
        this.action = action;
    }
}
