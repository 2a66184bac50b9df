/*
 * Image view drawn on a filled oval with an elevation shadow. It passes its own animation start
 * and end events to an optional listener, and it recolours the oval instead of replacing the
 * background.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

public final class CircleImageView extends ImageView {
   /**
    * Optional; it is read on each animation start and end, and null skips the notification.
    */
   public Animation.AnimationListener animationListener;

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   public final void onAnimationStart() {
      super.onAnimationStart();
      // The listener gets the view's current animation, which may differ from the one that started
      // if it was replaced meanwhile.
      if (this.animationListener != null) {
         this.animationListener.onAnimationStart(this.getAnimation());
      }

   }

   @Override
   public final void onAnimationEnd() {
      super.onAnimationEnd();
      if (this.animationListener != null) {
         this.animationListener.onAnimationEnd(this.getAnimation());
      }

   }

   public CircleImageView(Context context) {
      super(context);
      // Elevation is four density units, so on a screen with density 2.0 the shadow offset is 8
      // pixels.
      float density = this.getContext().getResources().getDisplayMetrics().density;
      ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
      float shadowYOffset = density * 4.0F;
      ViewCompat.setElevation(this, shadowYOffset);
      // Fixed fill colour for the oval background.
      drawable.getPaint().setColor(-328966);
      ViewCompat.setBackground(this, drawable);
   }

   @Override
   public final void setBackgroundColor(int color) {
      // This changes the oval's paint only while the background is still a ShapeDrawable;
      // otherwise the call does nothing at all, because super is never called.
      if (this.getBackground() instanceof ShapeDrawable) {
         ((ShapeDrawable)this.getBackground()).getPaint().setColor(color);
      }

   }
}
