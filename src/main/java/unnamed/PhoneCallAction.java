/*
 * Bundles the application, the screen to dial from and the number; it only stores them for code
 * that reads these fields.
 */
package unnamed;

import android.app.Activity;

import telsanix.driver.OsmandApplication;

/** A phone number to dial from a screen. */
public final class PhoneCallAction {

    public final OsmandApplication owner;
    public final Activity activity;
    public final String phoneNumber;

    public PhoneCallAction(OsmandApplication owner, Activity activity, String phoneNumber) {
        this.owner = owner;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }
}
