/*
 * Dialog button handler that asks the system for the phone-call permission on the owner's
 * activity. The result returns to that activity's permission-result callback under request code
 * 3001.
 */
package telsanix.activity;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class CallPhonePermissionListener implements DialogInterface.OnClickListener {
    public final CallPermissionCallback owner;
    public CallPhonePermissionListener(CallPermissionCallback paramCallPermissionCallback) {
        owner = paramCallPermissionCallback;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        ActivityCompat.requestPermissions(owner.activity, new String[]{"android.permission.CALL_PHONE"}, 3001);
    }
}
