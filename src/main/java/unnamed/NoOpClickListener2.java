/*
 * Dialog click listener whose handler ignores every button and index it receives.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
