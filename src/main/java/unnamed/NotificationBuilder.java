/*
 * Collects notification settings in public fields and a partly filled Notification; build then
 * hands them to PlatformBuilder to produce the platform Notification. Setters apply limits as
 * values arrive: text is capped, large icons are scaled on older releases, and flag bits are set
 * or cleared on the held notification. A style, once set, is linked back to this builder and is
 * called both before and after the platform build step.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import java.util.ArrayList;

public final class NotificationBuilder {
   public Notification notification;
   public Context context;
   public String channelId;
   @Deprecated
   public ArrayList<String> peopleNames;
   public ArrayList<NotificationCompat.Action> actions;
   public ArrayList<Person> people;
   public ArrayList<NotificationCompat.Action> invisibleActions;
   public CharSequence contentTitle;
   public CharSequence contentText;
   public PendingIntent contentIntent;
   public Bitmap largeIcon;
   public NotificationStyle style;
   public int number;
   public int color;
   public int visibility;
   public int priority;
   public boolean localOnly;
   public boolean autoCancel;
   public boolean ongoing;
   public int progress;
   public int progressMax;
   public Bundle extras;
   public boolean showWhen;
   public String group;

   /**
    * Defaults are auto-cancel and local-only on, priority 0, and the timestamp set to construction
    * time. The audio stream type is -1, the same value setSound writes.
    */
   public NotificationBuilder(Context context, String channelId) {
      this.actions = new ArrayList<>();
      this.people = new ArrayList<>();
      this.invisibleActions = new ArrayList<>();
      this.autoCancel = true;
      this.ongoing = false;
      this.progress = 0;
      this.progressMax = 0;
      this.notification = new Notification();
      this.context = context;
      this.channelId = channelId;
      this.notification.when = System.currentTimeMillis();
      this.notification.audioStreamType = -1;

      this.priority = 0;
      this.peopleNames = new ArrayList<>();
      this.localOnly = true;
   }

   public final void setContentTitle(CharSequence title) {
      this.contentTitle = limitText(title);
   }

   public final void setContentText(CharSequence text) {
      this.contentText = limitText(text);
   }

   /**
    * Caps text at 5120 characters, so a 6000-character title keeps its first 5120. Null passes
    * through unchanged.
    */
   public static CharSequence limitText(CharSequence text) {
      return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
   }

   /**
    * Sets or clears only the mask bits and leaves the other flags untouched. For example, flags
    * 0b0101 with mask 0b0100 and false become 0b0001.
    */
   public final void setFlag(int mask, boolean value) {
      if (value) {
         Notification current = this.notification;
         current.flags |= mask;
      } else {
         Notification current = this.notification;
         current.flags &= ~mask;
      }

   }

   /**
    * Stores the style and, when its a_4 points elsewhere, points it here and calls itself again.
    * That second call stops at the first check, because style already equals newStyle.
    */
   public final void setStyle(NotificationStyle newStyle) {
      if (this.style != newStyle) {
         this.style = newStyle;
         if (newStyle.a_4 != this) {
            newStyle.a_4 = this;
            this.setStyle(newStyle);
         }
      }
   }

   /**
    * Before API 27, an icon larger than the compat maximum is scaled by the smaller of the two
    * ratios, so it fits both bounds and keeps its aspect. With 256×256 bounds, a 640×320 icon
    * scales by 0.4 to 256×128. Math.max(1, ...) keeps a zero dimension from dividing by zero.
    */
   public final void setLargeIcon(Bitmap icon) {
      if (icon != null && Build.VERSION.SDK_INT < 27) {
         Resources resources = this.context.getResources();
         int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
         int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
         if (icon.getWidth() > maxWidth || icon.getHeight() > maxHeight) {
            double scale = Math.min((double)maxWidth / (double)Math.max(1, icon.getWidth()), (double)maxHeight / (double)Math.max(1, icon.getHeight()));
            icon = Bitmap.createScaledBitmap(icon, (int)Math.ceil((double)icon.getWidth() * scale), (int)Math.ceil((double)icon.getHeight() * scale), true);
         }
      }

      this.largeIcon = icon;
   }

   public final void setSound(Uri sound) {
      this.notification.sound = sound;
      this.notification.audioStreamType = -1;
      // Content type 4 and usage 5 are AudioAttributes.CONTENT_TYPE_SONIFICATION and
      // USAGE_NOTIFICATION.
      this.notification.audioAttributes = (new AudioAttributes.Builder()).setContentType(4).setUsage(5).build();
   }

   /**
    * The style's b runs with the platform builder before platformBuilder.b.build(). Its a runs
    * afterwards, and only when the built notification has extras. Below API 24, platformBuilder.d
    * is passed to setExtras first.
    */
   public final Notification build() {
      PlatformBuilder platformBuilder = new PlatformBuilder(this);
      NotificationStyle currentStyle = platformBuilder.c.style;
      if (currentStyle != null) {
         currentStyle.b(platformBuilder);
      }
      int sdk = Build.VERSION.SDK_INT;
      if (sdk < 26 && sdk < 24) {
         platformBuilder.b.setExtras(platformBuilder.d);
      }
      Notification result = platformBuilder.b.build();
      if (currentStyle != null) {
         Bundle resultExtras = result.extras;
         if (resultExtras != null) {
            currentStyle.a(resultExtras);
         }
      }
      return result;
   }
}
