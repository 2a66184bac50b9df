/*
 * Click listener with an empty body, so pressing the button only closes the alert.
 */
package telsanix.activity;

import android.content.DialogInterface;

public final class DismissDialogListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
