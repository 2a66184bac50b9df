/*
 * Dialog button listener that keeps the title, entry, message and date range it was built with
 * and, when clicked, passes them with the owning DateRangeDialog to DateRangeDialog.onConfirmed.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Date;

public final class DeleteConfirmListener
implements DialogInterface.OnClickListener {
    public final DateRangeDialog owner;
    public final String title;
    public final Catalog.Entry item;
    public final String message;
    public final Date startDate;
    public final Date endDate;

    public DeleteConfirmListener(DateRangeDialog dateRangeDialog, String string, Catalog.Entry entry, String string2, Date date, Date date2) {
        this.owner = dateRangeDialog;
        this.title = string;
        this.item = entry;
        this.message = string2;
        this.startDate = date;
        this.endDate = date2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The clicked button index n is ignored, so every button this listener is attached to
        // triggers the confirmation.
        DateRangeDialog.onConfirmed(this.owner, this.title, this.item, this.message, this.startDate, this.endDate);
    }
}
