/*
 * Explains why location access is needed and leads the user to grant it, then opens the side-menu
 * screen or the login form. onCreate registers the instance in the application so
 * CheckStoragePermissionsActivity can close it. The button handler requests background plus fine
 * location (fine alone below Android 10) while the system still allows a prompt. Otherwise it
 * shows a dialog whose button opens the app's system settings page. Answers under its request code
 * open the next screen when all are granted, or show that dialog again.
 */
package telsanix.stepper;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import isqd.telsanix.R;

import sidemenu.SidemenuSampleActivity;

import unnamed.BaseActivity;

import telsanix.driver.OsmandApplication;

public class RequestPermissionsNotificationActivity extends BaseActivity {


    public OsmandApplication app;

    /**
     * Only results with this code are handled in onRequestPermissionsResult.
     */
    public int requestCode = 2452;


    @Override
    public final void attachBaseContext(Context base) {
        // The application comes from the base context because this runs before onCreate. It wraps
        // the context before it is attached.
        final OsmandApplication app = (OsmandApplication) base.getApplicationContext();
        super.attachBaseContext(app.wrapContext(base));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Returning from the settings page opened by the dialog is consumed here. Permissions are
       // not rechecked on return.
       if(requestCode == 432){
           return;
       }
       super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (OsmandApplication) getApplication();
        // Stored so CheckStoragePermissionsActivity can finish this screen after its own
        // permission result.
        app.permissionsNotificationActivity = this;
        setContentView(R.layout.activity_request_permissions_notification);


    }

    /**
     * The clicked view is not used. Only the first entry of permissions1 is checked: background
     * location on Android 10 and later, fine location below.
     */
    public void RequestPermissionsNotificationOnClick(View view) {
        // Code here executes on main thread after user presses button
        try {

            String permissions1[] = {Manifest.permission.ACCESS_FINE_LOCATION};
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                permissions1 = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            }
            boolean needRequest = PermissionChecker.checkSelfPermission(RequestPermissionsNotificationActivity.this,permissions1[0]) != PackageManager.PERMISSION_GRANTED;

            if(needRequest){
                // The system prompt is used only when a rationale is reported for both fine and
                // background location. Otherwise, as on a first request or after the user chose
                // not to be asked again, the dialog sends the user to settings.
                boolean isRepeat = (ActivityCompat.shouldShowRequestPermissionRationale(RequestPermissionsNotificationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(RequestPermissionsNotificationActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
                if(isRepeat){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissions1, requestCode);
                    }
                }else{
                    showPermissionDialog(app.getLocalizedString(R.string.request_permission_location_any_mode));
                }

            }else{
               // Already granted, so it goes straight on and this screen finishes.
               openNextScreen();
            }

        }catch (Exception e){
            // Exceptions go to the application's logger.
            app.logException(e);
        }
    }



    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == this.requestCode) {
                boolean uiUpdateNeeded = true;
                // uiUpdateNeeded ends false if any entry was denied. An empty result array, as
                // with a cancelled request, leaves it true and opens the next screen.
                for (int i = 0; i < permissions.length; i++) {
                     if(grantResults[i] !=PackageManager.PERMISSION_GRANTED){
                         uiUpdateNeeded = false;
                         int x = grantResults[i];
                         String permission = permissions[i];
                     }
                }

                if (!uiUpdateNeeded) {

                    boolean isRepeat = ActivityCompat.shouldShowRequestPermissionRationale(RequestPermissionsNotificationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(RequestPermissionsNotificationActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                   // Both branches show the same settings dialog, and the screen stays open.
                   if(isRepeat){
                       showPermissionDialog(app.getLocalizedString(R.string.request_permission_location_any_mode));
                   }else{
                       // Показать диалоговое окно для разрешений
                       showPermissionDialog(app.getLocalizedString(R.string.request_permission_location_any_mode));
                   }
                   return;
                } else {
                    // Открыть следующее окно
                    openNextScreen();
                }
            }

        }  catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the message with one OK button. Pressing it opens the details page for this package,
     * or shows a toast if no activity handles that intent. The page's result returns under code
     * 432.
     */
    public final void showPermissionDialog(String message){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()  {@Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            Uri uri = Uri.fromParts("package", RequestPermissionsNotificationActivity.this.getPackageName(), null);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent,432);
            }else{
                Toast.makeText(RequestPermissionsNotificationActivity.this, "ERROR startActivity ACTION_APPLICATION_DETAILS_SETTINGS", Toast.LENGTH_LONG).show();
            }

        }};

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(RequestPermissionsNotificationActivity.this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog);
        AlertDialog variableAmountDialog = dialog
                .setMessage(message)
                .setPositiveButton("ОК", dialogClickListener)

                .show();
        variableAmountDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
        // Buttons exist only after show(), so their colours are set afterwards.
        variableAmountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
    }

    /**
     * Unlike the method of the same name in CheckStoragePermissionsActivity, this one also
     * finishes the activity.
     */
    public final void openNextScreen(){
        Intent intent;
        if(!app.savedLogin.equals("") && !app.savedPassword.equals("")){
            // Открываем главное ок но
            intent = new Intent(RequestPermissionsNotificationActivity.this,SidemenuSampleActivity.class);
        }else{
            intent = new Intent();
            intent.setClass(RequestPermissionsNotificationActivity.this, LoginFormActivity.class);
            app.prepareLoginIntent(intent);
        }
        RequestPermissionsNotificationActivity.this.startActivity(intent);
        RequestPermissionsNotificationActivity.this.finish();
    }
}
