/*
 * Dialog click listener that does nothing when a button is pressed.
 */
package telsanix.activity;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) { }
}
