package unnamed;

import android.content.DialogInterface;

import telsanix.activity.Worksheet;

public final class WorksheetConfirmListener implements DialogInterface.OnClickListener {
    public final Worksheet activity;
    public final String payload;

    /**
     * Sends only while connected. The input and status views are cleared either way, unless an
     * earlier step throws.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (this.activity.app.isConnected()) {
                // A non-zero startTime means the downtime timer is running, so it restarts with
                // the free-downtime setting.
                if (this.activity.app.downtimeTimer.startTime != 0L) {
                    this.activity.app.downtimeTimer.restart(this.activity.app.getIntSetting("prostoi_t_free"), true);
                }
                // Mode 0 sends the first string from buildOrderPayload. Mode 1 reconnects first,
                // then sends the fare rounded, e.g. 149.6 gives pp=150.
                if (this.activity.app.protocolMode == 0) {
                    String[] s = Worksheet.buildOrderPayload(this.activity, this.payload);
                    this.activity.app.send(s[0]);
                } else if (this.activity.app.protocolMode == 1) {
                    this.activity.app.reconnect(false, true);
                    String s = "01:" + this.payload + ";pp=" + Math.round(this.activity.app.fare) + ";" + this.activity.app.currentOrder.id;
                    this.activity.app.send(s);
                }
            }
            this.activity.messageInput.setText("");
            this.activity.statusText.setText("");
            // -1 is Color.WHITE and 8 is View.GONE.
            this.activity.statusText.setTextColor(-1);
            this.activity.statusPanel.setVisibility(8);
        } catch (Exception e) {
            this.activity.app.handleException(e);
        }
    }

    public WorksheetConfirmListener(Worksheet activity, String messageText) {
        this.activity = activity;
        this.payload = messageText;
    }
}
