/*
 * Click listener that calls cancel on the Cancellable given at construction, whatever view was
 * clicked.
 */
package unnamed;

import android.view.View;

public final class CancelOnClickListener implements View.OnClickListener {
    public final Cancellable canceller;

    public CancelOnClickListener(Cancellable canceller) {
        this.canceller = canceller;
    }

    @Override
    public final void onClick(View v) {
        this.canceller.cancel();
    }
}
