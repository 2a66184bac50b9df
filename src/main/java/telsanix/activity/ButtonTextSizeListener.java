/*
 * Sets the positive and negative buttons of the given AlertDialog to one text size once the dialog
 * is shown; PriceActivity's move-money dialog registers it before show() using its font
 * preference.
 */
package telsanix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class ButtonTextSizeListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;
  public final int textSize;

  public ButtonTextSizeListener(AlertDialog dialog, int textSize) {
    this.dialog = dialog;
    this.textSize = textSize;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    Button yesButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    yesButton.setTextSize(textSize);

    Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    noButton.setTextSize(textSize);
  }
}
