/*
 * Dialog button handler that calls openSettings on the application, passing its currentActivity;
 * both are reached through the owner callback's activity.
 */
package telsanix.activity;

import android.content.DialogInterface;

public final class ChatSettingsListener implements DialogInterface.OnClickListener {
    public final CallPermissionCallback owner;
    public ChatSettingsListener(CallPermissionCallback paramCallPermissionCallback) {
        owner = paramCallPermissionCallback;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.activity.app.openSettings(owner.activity.app.currentActivity);
    }
}
