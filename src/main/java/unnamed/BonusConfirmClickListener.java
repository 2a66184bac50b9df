/*
 * Dialog Yes handler that logs the pressed button's text and sends the given command for the bonus
 * at the chosen row.
 */
package unnamed;

import android.content.DialogInterface;

import isqd.telsanix.R;

import telsanix.activity.BonusActivity;

/**
 * Yes in the bonus dialog: logs the pressed button and sends the command with the bonus id of the
 * row, e.g. "05:shop=" + id to buy or "05:shop_del=" + id to give it up.
 */
public final class BonusConfirmClickListener implements DialogInterface.OnClickListener {
    public final BonusActivity activity;
    public final int row;
    public final String command;
    public final String buttonText;

    public BonusConfirmClickListener(BonusActivity activity, int row, String command, String buttonText) {
        this.activity = activity;
        this.row = row;
        this.command = command;
        this.buttonText = buttonText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.app.logEvent(activity.getString(R.string.pressed_button), buttonText);
        // row indexes activity.bonuses as it is at click time. The row's "id" value and the
        // command go to sendRequest.
        activity.sendRequest(activity.bonuses.get(row).get("id"), command);
    }
}
