/*
 * Checks the CALL_PHONE permission and either calls callback.onGranted at once or starts one of
 * three paths to obtain it. The permission check and rationale test use the given activity, while
 * dialogs, resources and the system request come from callback.owner. A shared-preferences flag
 * separates the first request from later ones when no rationale is due.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import isqd.telsanix.R;

import telsanix.activity.CallPermissionCallback;
import telsanix.activity.CallPhonePermissionListener;
import telsanix.activity.CancelButtonListener;
import telsanix.activity.CancelDialogListener;
import telsanix.activity.ChatSettingsListener;

public final class PhoneCallPermission
{
    public static void checkCallPermission(final Activity activity, CallPermissionCallback callback)
    {
        final String CALL_PHONE_PERMISSION = "android.permission.CALL_PHONE";

        // Below API 23 permissions are granted at install, so the check is skipped and treated as
        // granted.
        final boolean hasApi23 = Build.VERSION.SDK_INT >= 23;
        boolean callPermission = hasApi23 ? ContextCompat.checkSelfPermission(activity, CALL_PHONE_PERMISSION) == PackageManager.PERMISSION_GRANTED : true;

        if(!callPermission)
        {
            // The rationale test is true once the user has denied the permission without choosing
            // not to be asked again; the positive button then goes to CallPhonePermissionListener.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, CALL_PHONE_PERMISSION)) {
                AlertDialog materialDialog = new AlertDialog.Builder(callback.owner)
                    .setTitle("Permission required")
                    .setMessage(callback.owner.app.getLocalizedString(R.string.permission_call))
                    .setPositiveButton(callback.owner.app.getLocalizedString(R.string.grand), new CallPhonePermissionListener(callback))
                    .setNegativeButton(callback.owner.app.getLocalizedString(R.string.cancel), new CancelDialogListener())
                    .show();
                // getButton returns the buttons only after show(), so the colors are set here and
                // not on the builder.
                materialDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(callback.owner.getResources().getColor(R.color.telsanix_logo_color));
                materialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(callback.owner.getResources().getColor(R.color.telsanix_logo_color));

            } else {
                SharedPreferences permissionStatus = activity.getSharedPreferences("preference_permission", Context.MODE_PRIVATE);
                // With no rationale due, the permission was either never requested or is
                // permanently denied; this flag, true by default, tells the two apart.
                boolean isFirstTime = permissionStatus.getBoolean("is_app_launched_first_time", true);
                if (isFirstTime) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("preference_permission", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("is_app_launched_first_time", false);
                    // commit writes the flag synchronously, so a later call with no rationale due
                    // takes the settings dialog branch.
                    editor.commit();
                    String permissionArr[] = new String[1];
                    permissionArr[0] = CALL_PHONE_PERMISSION;
                    // 3001 is the request code the owner's permission-result callback receives;
                    // onGranted is not called on this path.
                    ActivityCompat.requestPermissions(callback.owner, permissionArr, 3001);
                } else {
                    AlertDialog materialDialog = new AlertDialog.Builder(callback.owner)
                        .setTitle("Permission Disabled")
                        .setMessage(callback.owner.app.getLocalizedString(R.string.permission_call))
                        .setPositiveButton(callback.owner.app.getLocalizedString(R.string.settings), new ChatSettingsListener(callback))
                        .setNegativeButton(callback.owner.app.getLocalizedString(R.string.cancel), new CancelButtonListener()).show();
                    materialDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(callback.owner.getResources().getColor(R.color.telsanix_logo_color));
                    materialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(callback.owner.getResources().getColor(R.color.telsanix_logo_color));
                }
            }

        }
        else
        {
            callback.onGranted();
        }
    }
}
