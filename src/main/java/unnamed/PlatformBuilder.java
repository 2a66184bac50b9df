/*
 * All copying happens in the constructor. Fields of the source builder and its base notification
 * go onto b, then its actions, people and extras. d is the Bundle that b receives as its extras.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

/**
 * The platform notification builder filled from a NotificationBuilder (core's
 * NotificationCompatBuilder does this for core's own builder and is package-private): b is the
 * platform builder, c the source, d the extras the notification gets.
 */
public final class PlatformBuilder {
    public final Notification.Builder b;
    public final NotificationBuilder c;
    public final Bundle d = new Bundle();

    public PlatformBuilder(NotificationBuilder builder) {
        c = builder;
        // n supplies the time, icon, sound and flags; every other value comes from the source
        // builder's own fields.
        Notification n = builder.notification;
        // The notification is ongoing if either the source's ongoing field or FLAG_ONGOING_EVENT
        // says so, while auto-cancel comes only from the flag. A progressMax of 0 means no
        // progress bar is shown.
        b = new Notification.Builder(builder.context, builder.channelId)
                .setWhen(n.when).setShowWhen(builder.showWhen).setSmallIcon(n.icon)
                .setContentTitle(builder.contentTitle).setContentText(builder.contentText)
                .setContentIntent(builder.contentIntent).setLargeIcon(builder.largeIcon)
                .setNumber(builder.number).setColor(builder.color).setVisibility(builder.visibility)
                .setPriority(builder.priority).setLocalOnly(builder.localOnly).setGroup(builder.group)
                .setOngoing(builder.ongoing || (n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setProgress(builder.progressMax, builder.progress, false)
                .setSound(n.sound, n.audioAttributes);
        for (NotificationCompat.Action action : builder.actions) {
            // A compat action without an icon is added with a null icon; only its icon, title and
            // intent are copied.
            Icon icon = action.getIconCompat() != null ? action.getIconCompat().toIcon(builder.context) : null;
            b.addAction(new Notification.Action.Builder(icon, action.getTitle(), action.getActionIntent()).build());
        }
        // Person objects are added first, then the plain name strings, both through addPerson.
        for (Person person : builder.people) {
            b.addPerson(person.toAndroidPerson());
        }
        for (String name : builder.peopleNames) {
            b.addPerson(name);
        }
        // The source's extras are copied into d, so later changes to builder.extras do not reach
        // this Bundle.
        if (builder.extras != null) {
            d.putAll(builder.extras);
        }
        b.setExtras(d);
    }
}
