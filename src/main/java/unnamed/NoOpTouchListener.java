/*
 * Touch listener that never consumes an event, so the view's normal touch handling always runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {
   @Override
   public final boolean onTouch(View v, MotionEvent e) {
      return false;
   }

}
