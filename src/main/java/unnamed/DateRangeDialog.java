/*
 * Forwards a confirmed date-range action to the listener set on a dialog instance.
 */
package unnamed;

import java.util.Date;

/**
 * Asks to confirm an action on a catalog entry over a date range; DeleteConfirmListener hands the
 * confirmation to its listener.
 */
public class DateRangeDialog {

    public interface Listener {
        void onConfirmed(String title, Catalog.Entry entry, String message, Date startDate, Date endDate);
    }

    public Listener listener;

    /**
     * Static, so a callback that holds only the dialog can deliver; with no listener set, the
     * confirmation is dropped silently.
     */
    public static void onConfirmed(DateRangeDialog dialog, String title, Catalog.Entry entry, String message, Date startDate, Date endDate) {
        if (dialog.listener != null) {
            dialog.listener.onConfirmed(title, entry, message, startDate, endDate);
        }
    }
}
