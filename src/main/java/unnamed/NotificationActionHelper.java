/*
 * Sets a semantic action on a notification action builder;
 * Notification.Action.Builder.setSemanticAction exists only from API 28.
 */
package unnamed;

import android.app.Notification;

public final class NotificationActionHelper {

    public static void setSemanticAction(final Notification.Action.Builder actionBuilder, final int semanticAction) {
        actionBuilder.setSemanticAction(semanticAction);
    }

}
