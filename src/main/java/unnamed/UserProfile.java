/*
 * A plain data holder with public mutable fields and no logic; each field stays null until a
 * caller fills it.
 */
package unnamed;

import android.net.Uri;

import java.io.Serializable;

/** The user profile DebugLogStore's profile part caches and broadcasts. */
public final class UserProfile implements Serializable {
    public String id;
    public String firstName;
    public String middleName;
    public String lastName;
    public String name;
    public Uri linkUri;
}
