/*
 * A clickable text span that, when tapped, calls the accessibility node's performAction with the
 * stored virtualViewId and a bundle holding the span's id.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {

   public final int spanId;
   public final AccessibilityNodeInfoCompat provider;
   public final int virtualViewId;


   public void onClick(View view) {
      Bundle arguments = new Bundle();
      // The span id travels under this fixed key, so whatever handles the action has to look it up
      // by the same string.
      arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
      this.provider.performAction(this.virtualViewId, arguments);
   }

   public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat provider, int virtualViewId) {
      this.spanId = spanId;
      this.provider = provider;
      this.virtualViewId = virtualViewId;
   }
}
