/*
 * An abstract base: subclasses must supply b, while a is an empty default, so a style that adds no
 * extras can leave it alone.
 */
package unnamed;

import android.os.Bundle;

/**
 * A notification style for a NotificationBuilder (core's NotificationCompat.Style takes only core's
 * own builder): a_4 is the builder it is set on, b applies it to the platform builder, a adds its
 * extras to the built notification's.
 */
public abstract class NotificationStyle {
    public NotificationBuilder a_4;

    public abstract void b(PlatformBuilder builder);

    public void a(Bundle extras) {
    }
}
