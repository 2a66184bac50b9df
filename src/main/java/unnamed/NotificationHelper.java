/*
 * Sets the content description on a big-picture notification style.
 */
package unnamed;

import android.app.Notification;

public final class NotificationHelper {
    public static void applyContentDescription(Notification.BigPictureStyle builder, CharSequence description) {
        builder.setContentDescription(description);
    }
}
