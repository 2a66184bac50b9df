/*
 * Runs the driver registration flow under Robolectric, from login to the form the server sends and
 * on to the main screen. Each test starts a fresh StandInServer and grants camera and storage
 * permissions. openForm then walks LoginFormActivity into StepperActivity, and the helpers type,
 * choose and press write into the form's parallel key and view lists, idling the looper after each
 * action. takePhoto answers the camera intent by writing a picture to the path the app handed out.
 * The first test checks that the form and its photo are uploaded separately, so a failed photo can
 * be retried alone; the second checks that validation and visibility rules keep the form from
 * leaving. Server state is read while holding server.state's lock, because the server's threads
 * write it.
 */
package telsanix.stepper;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.net.ServerSocket;

import isqd.telsanix.R;
import sidemenu.SidemenuSampleActivity;
import standin.State;
import standin.StandInServer;
import support.StandIn;

import static com.example.listviewfilter.ui.FirmsActivityTest.chooseCompany;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registration form the server sends: its steps, checks and visibility rules, the photos, the form and photo uploads. */
@RunWith(RobolectricTestRunner.class)
public class StepperActivityTest {
    /**
     * Registered drivers are looked up in server.state by this phone, and it must come back as the
     * saved login after registration.
     */
    private static final String PHONE = "+79005557777";
    private StandInServer server;
    private StepperActivity form;

    @Before
    public void start() {
        // A new server for every test, released in stop(), so no driver or photo carries over
        // between tests.
        server = StandIn.start();
        // Granted before any activity opens, so the photo button can reach the capture intent that
        // takePhoto waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        StandIn.freshFileProvider();
    }

    @After
    public void stop() {
        // Stopping here lets the next test's StandIn.start() begin from an empty state.
        StandIn.stop(server);
    }

    /** The login form registers an unknown phone with a password: the server's form opens. */
    private void openForm() {
        // setup() takes the activity through create, start and resume, so its fields and views
        // exist before they are used.
        LoginFormActivity login = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        chooseCompany(login, server, "1");
        login.phoneField.setText(PHONE);
        login.loadingButton.performClick();
        // The first click only checks the phone; the button's text turning into the localized
        // registration string is how the test knows the server answered. Only then does the second
        // click send the password.
        StandIn.until(() -> login.loadingButton.getText().equalsIgnoreCase(login.app.getLocalizedString(R.string.registration)), 5000);
        login.passwordField.setText("5555");
        login.loadingButton.performClick();
        // The cast fails the test right here if login led to any screen other than the form.
        form = (StepperActivity) StandIn.next(5000);
    }

    /**
     * Keys and views are parallel lists, so index i of editTextKeys names editTexts.get(i). A key
     * that is in neither list gives indexOf -1, and get(-1) throws at that key.
     */
    private void type(String key, String text) {
        int i = form.editTextKeys.indexOf(key);
        if (i >= 0) {
            form.editTexts.get(i).setText(text);
        } else {
            form.autoCompleteViews.get(form.autoCompleteKeys.indexOf(key)).setText(text);
        }
    }

    private void choose(String key, String label) {
        AppCompatSpinner spinner = form.spinners.get(form.spinnerKeys.indexOf(key));
        // getPosition returns -1 for a label the adapter lacks. The 100 ms idle lets the selection
        // listener run, and the visibility rules depend on it.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(label));
        StandIn.idle(100);
    }

    private void press(int button) {
        form.findViewById(button).performClick();
        // Gives the click's effects 400 ms on the looper before the caller reads the step or a
        // field's error.
        StandIn.idle(400);
    }

    /** Steps 1 and 2 filled with a car; step 3 (the documents) shows. */
    private void fillDriverAndCar() {
        type("surname", "Сидоров");
        type("name", "Пётр");
        press(R.id.ms_stepNextButton);
        choose("car_type", "Легковой");
        type("car_model", "Kia Rio");
        type("car_number", "Н777НН93");
        press(R.id.ms_stepNextButton);
        // Fails here if either step still holds an empty required field.
        assertEquals(2, form.stepperLayout.E);
    }

    /** The photo button's camera (FileProvider keeps its first test's folder: one photo test a class): the camera app writes a 400x300 picture to the file it was given. */
    private void takePhoto(int slot) throws Exception {
        // One click can start more than one activity, so the loop skips queued intents until it
        // reaches the capture one; if none was started, the queue runs dry and camera.intent
        // throws on null.
        form.app.photoButtons.get(slot).performClick();
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(form).getNextStartedActivityForResult();
        } while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        // The file is written before receiveResult, so it already exists when the app handles
        // RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(form.app.photoPaths.get(slot))) {
            // A 400-pixel-wide picture; the test later expects it uploaded 1024 wide, so the app
            // scales it up.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        StandIn.idle(100);
    }

    private String dialogText() {
        // Waits up to 5000 ms for an AlertDialog; any other dialog type keeps it waiting.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theFormAndItsPhotoReachTheServerAPhotoThatFailedIsSentAgainAndTheNewDriverLogsIn() throws Exception {
        openForm();
        fillDriverAndCar();
        // The photo slot is the index of photo_license among the form's field names.
        takePhoto(form.app.fieldNames.indexOf("photo_license"));
        String live = form.app.getSetting("server_host");
        int closed;
        // Port 0 asks the system for a free port, and the socket closes when the try block ends.
        // dead therefore names a local port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String dead = "127.0.0.1:" + closed;
        // The form goes out 200 ms after the tap; right after it, the link to the server drops, before the photo.
        form.findViewById(R.id.ms_stepCompleteButton).performClick();
        // Posted with a delay instead of run at once, so the form request can leave with the live
        // host before the setting changes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> StandIn.settings().putString("server_host", dead).commit(), 200);
        // The snackbar action appears once the photo upload fails, so the test waits for it
        // instead of for a fixed time.
        StandIn.until(() -> form.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null, 5000);
        View retry = form.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertNotNull(retry);
        State.Driver driver;
        synchronized (server.state) {
            driver = server.state.driver(PHONE);
            assertNotNull(driver);
            // The driver exists but no photo does: this proves the form and the photo travel in
            // separate requests.
            assertTrue(server.state.photos.isEmpty());
        }
        // The name is the surname, a space, then the given name.
        assertEquals("Сидоров Пётр", driver.name);
        // The car string starts with the model and ends with the plate; the part between them is
        // not checked.
        assertTrue(driver.car.startsWith("Kia Rio, ") && driver.car.endsWith(", Н777НН93"));
        assertEquals("Легковой", driver.form.getString("car_type"));

        // The live host is restored before the retry, so the photo reaches the server this time.
        StandIn.settings().putString("server_host", live).commit();
        retry.performClick();
        // The success dialog shows driver.bort, the same value that keys the stored photo.
        assertTrue(dialogText().contains(driver.bort));
        String photo;
        synchronized (server.state) {
            // Photos are stored under "reg:", the bort, a colon, then the field name.
            photo = server.state.photos.get("reg:" + driver.bort + ":photo_license");
        }
        // The camera's picture arrives scaled to a width of 1024 as PNG.
        byte[] png = Base64.decode(photo, Base64.DEFAULT);
        // 400 becomes 1024, as the comment above says, so the scaling is done by the app, not the
        // test.
        assertEquals(1024, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens the main screen, saves the phone and password as the login,
        // and finishes the form.
        assertTrue(StandIn.next(5000) instanceof SidemenuSampleActivity);
        assertEquals(PHONE, form.app.getSetting("login"));
        assertEquals("5555", form.app.getSetting("password"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void requiredFieldsHoldTheirStepAndFieldsHiddenByAChoiceDoNot() {
        openForm();
        press(R.id.ms_stepNextButton);
        // With step 1 empty, Next leaves the stepper where it is and puts an error on surname.
        assertEquals(0, form.stepperLayout.E);
        assertNotNull(form.editTexts.get(form.editTextKeys.indexOf("surname")).getError());

        type("surname", "Сидоров");
        type("name", "Пётр");
        press(R.id.ms_stepNextButton);
        assertEquals(1, form.stepperLayout.E);
        // A truck shows the required capacity field on the next step; a car hides it.
        choose("car_type", "Грузовой");
        type("car_model", "Kia Rio");
        type("car_number", "Н777НН93");
        press(R.id.ms_stepNextButton);
        View capacity = form.editTexts.get(form.editTextKeys.indexOf("capacity"));
        // Choosing the truck before Next makes capacity visible on the next step.
        assertEquals(View.VISIBLE, capacity.getVisibility());
        press(R.id.ms_stepCompleteButton);
        // Complete with capacity empty sets its error instead of sending the form.
        assertNotNull(form.editTexts.get(form.editTextKeys.indexOf("capacity")).getError());
        press(R.id.ms_stepPrevButton);
        assertEquals(1, form.stepperLayout.E);
        choose("car_type", "Легковой");
        press(R.id.ms_stepNextButton);
        assertEquals(2, form.stepperLayout.E);
        // The same capacity view is now GONE after the car was chosen, so its required rule no
        // longer blocks step 2.
        assertEquals(View.GONE, capacity.getVisibility());

        // The licence photo is required: without it the form is not sent either.
        press(R.id.ms_stepCompleteButton);
        // Waits longer than press alone, so that a send, had one started, would have arrived
        // before the checks.
        StandIn.idle(300);
        synchronized (server.state) {
            assertNull(server.state.driver(PHONE));
            // Each event row carries its name at index 2; no row may be a driver_form send.
            for (String[] e : server.state.events) {
                assertFalse(e[2].equals("driver_form"));
            }
        }
    }
}
