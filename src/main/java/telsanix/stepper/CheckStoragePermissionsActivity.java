/*
 * Decides which runtime permissions to request when the screen opens and, once the answers arrive,
 * moves on to the side-menu screen or the login form. onCreate takes permissions from the
 * "permissions" or "perm" extras and passes them to requestMissingPermissions. With neither extra
 * it builds a coarse/background location request itself. onRequestPermissionsResult branches on
 * the request code. Location denials hand over to RequestPermissionsNotificationActivity, and
 * other outcomes finish this screen and call openNextScreen. The application object holds the
 * shared state read here: saved credentials, a permission snackbar and the open notification
 * activity.
 */
package telsanix.stepper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.snackbar.Snackbar;

import isqd.telsanix.R;

import java.util.Arrays;

import sidemenu.SidemenuSampleActivity;

import unnamed.BaseActivity;

import telsanix.driver.OsmandApplication;

public class CheckStoragePermissionsActivity extends BaseActivity {

    public OsmandApplication app;
    /**
     * Request code for permissions passed in through the extras. Its results close both this
     * screen and the notification screen before moving on.
     */
    public int permissionRequestCode = 1145;

    /**
     * Request code for the location requests built in onCreate. It holds the same value as
     * requestCode in RequestPermissionsNotificationActivity.
     */
    public int storagePermissionRequestCode = 2452;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        app = (OsmandApplication) getApplication();
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        String perm = getIntent().getStringExtra("perm");
        // A "permissions" array extra wins over a single "perm" extra. With neither, the location
        // flow below runs.
        if (permissions != null) {
            requestMissingPermissions(permissionRequestCode, permissions);
        } else if (perm != null) {
            String[] permissions1 = {perm};
            requestMissingPermissions(permissionRequestCode, permissions1);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            // If coarse location is already granted, only background location is asked for.
            // Otherwise both are asked for in one request, or coarse alone on Android 11 and later.
            boolean tem = PermissionChecker.checkSelfPermission(CheckStoragePermissionsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if(tem){
                boolean tem1 = PermissionChecker.checkSelfPermission(CheckStoragePermissionsActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED ;
                if(tem1){
                    // Need request permission on Background permission option
                    String[] permissions1 = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

                    // The activity stays open until the answer reaches onRequestPermissionsResult
                    // under storagePermissionRequestCode.
                    ActivityCompat.requestPermissions(CheckStoragePermissionsActivity.this, permissions1,storagePermissionRequestCode);
                }else{
                    // open login form or mainscreen
                    openNextScreen();
                    finish();
                }
            }else{
                // ACCESS_COARSE_LOCATION and ACCESS_BACKGROUND_LOCATION
                String permissions2[] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
                        : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                ActivityCompat.requestPermissions(CheckStoragePermissionsActivity.this, permissions2,storagePermissionRequestCode);
            }
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // open login form or mainscreen
            openNextScreen();
            finish();
        }
    }

    /**
     * The side-menu screen opens only when both the saved login and the saved password are
     * non-empty. Otherwise a login form intent is prepared by the application. This starts the
     * next screen but does not finish this one, so callers call finish themselves.
     */
    public final void openNextScreen(){
        Intent intent;
        if(!app.savedLogin.equals("") && !app.savedPassword.equals("")){
            intent = new Intent(CheckStoragePermissionsActivity.this, SidemenuSampleActivity.class);
        }else{
            intent = new Intent();
            intent.setClass(CheckStoragePermissionsActivity.this, LoginFormActivity.class);
            app.prepareLoginIntent(intent);
        }
        this.startActivity(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under permissionRequestCode are consumed here and not passed to the base class.
        if (requestCode == permissionRequestCode)
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {

            Arrays.toString(grantResults);
            if (requestCode == permissionRequestCode) {
                // Stays true only if every requested permission was granted. Below Android 6
                // nothing is checked, so the snackbar is dismissed.
                boolean uiUpdateNeeded = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            uiUpdateNeeded = false;
                        }
                    }
                }
                if (uiUpdateNeeded) {
                    // closing snackbar
                    Snackbar snackbar = app.permissionSnackbar;
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                }
                // Closes this screen and any notification activity registered in the application
                // before the next screen starts.
                finish();
                if (app.permissionsNotificationActivity != null) {
                    app.permissionsNotificationActivity.finish();
                }
                // open new windows

                openNextScreen();
            }

            // storagePerm is the permission whose denial leads to the notification screen:
            // background location on Android 10 and later, fine location below. On 10 and later
            // the received names are also replaced with {background, fine}, so the loop below
            // takes names from this array by index.
            String storagePerm = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String permissions1[] = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                permissions = permissions1;
            } else {
                storagePerm = Manifest.permission.ACCESS_FINE_LOCATION;
            }

            if (requestCode == storagePermissionRequestCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean uiUpdateNeeded = true;
                    // Example on Android 10: results {DENIED} map to permissions[0], which is
                    // background location and equal to storagePerm. The notification screen opens
                    // and the method returns before finish and openNextScreen below.
                    for (int i = 0; i < grantResults.length; i++) {
                        String permission = permissions[i];
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            // The notification screen opens whether or not a rationale should be
                            // shown.
                            if(permission.equals(storagePerm)){ // Проверяем нужеил еще одобрение
                                if(ActivityCompat.shouldShowRequestPermissionRationale(CheckStoragePermissionsActivity.this, permissions[i])){
                                    // До диалоговое окно запросить одобрение
                                    showPermissionNotification();
                                }else{
                                    showPermissionNotification();
                                }
                                return;
                            }
                            // A denied fine-location entry also leads to the notification screen.
                            if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                                showPermissionNotification();
                                return;
                            }
                            // Any other denied entry does not stop the flow; it only keeps the
                            // snackbar open.
                            uiUpdateNeeded = false;
                        }
                    }


                    if (uiUpdateNeeded) {
                        // closing snackbar
                        Snackbar snackbar = app.permissionSnackbar;
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    }

                }
                // Reached when nothing that forces the notification screen was denied, and always
                // below Android 6.
                finish();
                openNextScreen();
            }

            // Request code 123 only shows a toast based on the first result, then moves to the
            // next screen whatever the answer.
            if(requestCode == 123){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                       Toast.makeText(this, "Permission granted ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this,"You just denied the permission for notification", Toast.LENGTH_LONG).show();

                    }
                }
                // Continue to open Main form or login form
                finish();
                openNextScreen();

            }


        } catch (Exception e) {
            // Any exception from the handling above is printed, and the screen stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Finishes this activity after starting the notification screen, so leaving that screen does
     * not return here.
     */
    public final void showPermissionNotification(){
        Intent intent = new Intent(CheckStoragePermissionsActivity.this, RequestPermissionsNotificationActivity.class);
        intent.putExtra("text", app.getLocalizedString(R.string.text_foreground_permission_request));
        this.startActivity(intent);
        finish();
    }

    public final void requestMissingPermissions(int requestCode, String[] permissions) {

        try

        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A non-empty "perm" extra overrides the permissions argument: only that
                // permission is requested, and only if it is missing. Either way the method
                // returns without finishing, so the activity can receive a result.
                String stringExtra = getIntent().getStringExtra("perm");
                if (stringExtra != null && !stringExtra.equals("")) {

                    if (checkSelfPermission(stringExtra) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{stringExtra}, permissionRequestCode);
                    }
                    return;
                }

                // needRequest becomes true if any listed permission is missing. An empty array
                // leaves it false.
                boolean needRequest = false;
                for (String p : permissions) {
                    if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        needRequest = true;
                    }
                }
                // Under the storage request code, missing permissions are not requested here; the
                // notification screen explains them instead.
                if (needRequest && requestCode == storagePermissionRequestCode) {
                    Intent intent = new Intent(CheckStoragePermissionsActivity.this, RequestPermissionsNotificationActivity.class);
                    intent.putExtra("text", app.getLocalizedString(R.string.text_foreground_permission_request));
                    this.startActivity(intent);
                } else {
                    if (needRequest) {
                        // Returns before finish so the activity stays alive for
                        // onRequestPermissionsResult.
                        requestPermissions(permissions, requestCode);
                        return;
                    }
                    openNextScreen();
                }
            }

            // Reached after the notification or next screen was started, or directly below Android
            // 6, where nothing is requested or opened.
            finish();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
