/*
 * Exposes the scrolling content view in A and a helper that shows or hides the top and bottom
 * scroll indicators.
 */
package unnamed;

import android.view.View;

/**
 * The part of an alert dialog's controller that AlertControllerRunnable reads (appcompat's
 * AlertController is package-private): the dialog's scrolling content and its scroll indicators.
 */
public final class AlertController {
    /** The dialog's scrolling content (its scroll view or list). */
    public View A;

    /** Shows the top indicator while the content can scroll up and the bottom one while it can scroll down. */
    public static void manageScrollIndicators(View content, View top, View bottom) {
        // canScrollVertically(-1) is true while the content is not at its top. A null indicator is
        // skipped.
        if (top != null) {
            top.setVisibility(content.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (bottom != null) {
            bottom.setVisibility(content.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
