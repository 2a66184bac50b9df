/*
 * Confirm handler on the worksheet screen. While connected, it ends any running downtime and then
 * sends an order command in one of two formats, chosen by the app's protocolMode. Afterwards it
 * resets the timer display, and any exception is logged through the app.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import telsanix.activity.Worksheet;

public final class WorksheetConfirmListener implements DialogInterface.OnClickListener {
    public final Worksheet activity;
    /**
     * Message text given to the constructor, used as the body of the order command.
     */
    public final String payload;

    /**
     * Sends only while connected. The timer text views are cleared either way, unless an
     * earlier step throws.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (this.activity.app.isConnected()) {
                // A non-zero prostoiStart means downtime is being counted, so it ends with the
                // free-downtime setting.
                if (this.activity.app.additionService.prostoiStart != 0L) {
                    this.activity.app.additionService.endDowntime(this.activity.app.getIntSetting("prostoi_t_free"), true);
                }
                // Mode 0 sends only the first string from Worksheet.buildOrderPayload; protocol
                // modes other than 0 and 1 send nothing.
                if (this.activity.app.protocolMode == 0) {
                    String[] s = Worksheet.buildOrderPayload(this.activity, this.payload);
                    this.activity.app.sendCommand(s[0]);
                } else if (this.activity.app.protocolMode == 1) {
                    // Mode 1 reconnects before sending, then builds the command by hand. Example:
                    // payload X, a current price of 149.6 and order id 42 give 01:X;pp=150;42.
                    this.activity.app.reconnect(false, true);
                    String s = "01:" + this.payload + ";pp=" + Math.round(this.activity.app.getCurrentPrice(false, true)) + ";" + this.activity.app.currentOrderId;
                    this.activity.app.sendCommand(s);
                }
            }
            // Clears the debug text and the timer, resets the timer color to white and hides its
            // layout, connected or not.
            this.activity.debugText.setText("");
            this.activity.timeText.setText("");
            this.activity.timeText.setTextColor(Color.WHITE);
            this.activity.timeLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            this.activity.app.logException(e);
        }
    }

    public WorksheetConfirmListener(Worksheet activity, String messageText) {
        this.activity = activity;
        this.payload = messageText;
    }
}
