package telsanix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import net.gotev.uploadservice.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.driver.MyFirebaseMessagingService;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy questionnaire: a code by SMS or by a call, the company's lists, the questionnaire and its photos. */
@RunWith(RobolectricTestRunner.class)
public class driverActivityTest {
    private static final String NEW_PHONE = "+79005550001";
    private StandInServer server;
    /**
     * The Robolectric application, cast to the app's class to reach its settings and the form's
     * photo buttons.
     */
    private OsmandApplication app;

    @Before
    public void phone() {
        app = (OsmandApplication) RuntimeEnvironment.getApplication();
        StandIn.freshFileProvider();
        // A phone with a memory card and a camera; the driver allowed the form to use them.
        ShadowEnvironment.addExternalDir("sdcard");
        // The first external media directory gets free-space figures, so storage checks on it see
        // room for photos.
        ShadowStatFs.registerStats(app.getExternalMediaDirs()[0], 100000, 100000, 100000);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // Only some tests start a server, so stop is skipped when none exists.
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /** The form as the main screen opens it, with the company chosen in an earlier session. */
    private ActivityController<driverActivity> openForCompany() {
        server = StandIn.start();
        StandIn.settings().putString("numfirm", "1").putString("web_server", "127.0.0.1:" + server.httpPort())
                .putString("serverAddress", "127.0.0.1:" + server.httpPort()).commit();
        ActivityController<driverActivity> form = Robolectric.buildActivity(driverActivity.class, new Intent(app, driverActivity.class)).setup();
        // Idles so that the form's start-up work has run before the test touches it.
        StandIn.idle(500);
        return form;
    }

    /**
     * Searches the view tree depth-first for a shown TextView, which includes buttons, whose text
     * matches exactly, and clicks the first match. It returns the click's result, or false when
     * nothing matched, so callers can assert that the button exists.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert was shown or the latest one is closed, so callers
        // compare text without meeting null.
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String code(String phone) {
        synchronized (server.state) {
            // Codes are kept by number without the leading +, for example 79005550001.
            return server.state.codes.get(phone.substring(1));
        }
    }

    /** The phone, the offer accepted, a code by SMS (the stand-in keeps what it sent) typed in. */
    private void confirmBySms(driverActivity form) {
        form.phoneEdit.setText(NEW_PHONE);
        ((CheckBox) form.findViewById(R.id.checkBoxOfferte)).setChecked(true);
        form.findViewById(R.id.buttonKod).performClick();
        StandIn.idle(800);
        form.codeEdit.setText(code(NEW_PHONE));
        // The confirm button is found by its caption in the window's views.
        click(form.getWindow().getDecorView(), "Ввести код");
    }

    /** The camera app answers the photo button: it writes the picture where the form asked. */
    private static void takePhoto(driverActivity form, int index) throws Exception {
        ShadowActivity screen = shadowOf(form);
        // Drains results already started, so the next one taken is the camera start from this
        // button.
        while (screen.getNextStartedActivityForResult() != null) {
            // earlier starts
        }
        OsmandApplication app = form.app;
        app.formPhotoButtons[index].performClick();
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The form passes a file URI in EXTRA_OUTPUT; the picture is written to that path before
        // the result is returned, as a camera app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void theQuestionnaireIsSentAndItsPhotosUploaded() throws Exception {
        server = StandIn.start();
        // Logs an existing driver in online, so the main screen and its side menu exist.
        StandIn.online(server, "+79001110001", "1111");
        // The side menu's registration item.
        app.mainActivity.findViewById(R.id.textViewidTopRight2).performClick();
        app.mainActivity.findViewById(R.id.sidemenuDriverRegistration).performClick();
        driverActivity form = (driverActivity) StandIn.next(5000);
        StandIn.idle(500);

        confirmBySms(form);
        // An accepted code brings an alert saying the code and a download link were sent, and
        // shows the form's body.
        assertTrue(alertText().startsWith(app.getString(R.string.code_and_a_link_to_download_the_program_sent_to_the_number)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.bodyLinearLayout).getVisibility());
        int photos = app.formPhotoButtons.length;
        synchronized (server.state) {
            assertEquals(server.state.companies.get("1").colors.length(), form.colorSpinner.getCount());
            assertEquals(server.state.companies.get("1").photoButtons.length(), photos);
        }

        form.familyEdit.setText("Петров");
        form.nameEdit.setText("Пётр");
        form.lastNameEdit.setText("Ильич");
        form.modelEdit.setText("Kia Rio");
        form.yearEdit.setText("2018");
        form.plateEdit.setText("А555АА93");
        form.drEdit.setText("1990-1-1");
        form.employerEdit.setText("9911 123456");
        form.vuEdit.setText("2030-1-1");
        form.vusnEdit.setText("9911 654321");
        form.colorSpinner.setSelection(1);
        // Each photo slot gets its own round trip through the camera.
        for (int i = 0; i < photos; i++) {
            takePhoto(form, i);
        }
        click(form.getWindow().getDecorView(), "Отправить");
        // Sending asks for confirmation; the positive button submits.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Each photo goes through the upload service, which the form starts for it.
        String photosUploaded = app.getString(R.string.photos_uploaded);
        // Polls for up to 8 s of real time. Each round idles, then builds and starts any
        // UploadService intents the app has queued, because Robolectric does not run started
        // services by itself. The loop ends once the photos-uploaded alert shows.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end && !alertText().equals(photosUploaded); ) {
            StandIn.idle(100);
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(UploadService.class.getName())) {
                    Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
                }
            }
        }
        assertEquals(photosUploaded, alertText());
        synchronized (server.state) {
            standin.State.Driver driver = server.state.driver(NEW_PHONE);
            assertEquals("Петров", driver.form.getString("family"));
            assertEquals(form.colorSpinner.getItemAtPosition(1), driver.form.getString("carcolors"));
            for (int i = 1; i <= photos; i++) {
                // Uploaded photos are keyed anketa:<board>:<n>:photo with n counting from 1, so
                // slot index i is stored as i + 1.
                assertTrue(server.state.photos.containsKey("anketa:" + driver.bort + ":" + i + ":photo"));
            }
        }
        // A sent form is cleared, so the family field is empty again.
        assertEquals("", form.familyEdit.getText().toString());
    }

    @Test
    public void theCodeByCallComesByPushAndListeningIsLimited() throws Exception {
        // The company has the code said by a robot call.
        StandIn.settings().putString("dial_and_say_pass", "2").commit();
        // The call setting is already saved when openForCompany builds the form.
        driverActivity form = openForCompany().get();
        form.phoneEdit.setText(NEW_PHONE);
        ((CheckBox) form.findViewById(R.id.checkBoxOfferte)).setChecked(true);
        form.findViewById(R.id.buttonKod2).performClick();
        StandIn.idle(800);
        assertEquals(1, app.getIntSetting("count_slushat"));
        assertNotNull(code(NEW_PHONE));

        // Asking again within five minutes is refused here, without asking the server.
        form.findViewById(R.id.buttonKod2).performClick();
        StandIn.idle(300);
        // Only the text before the %s placeholder of otkaz_mes1 is compared, since the rest is
        // filled in at run time.
        assertTrue(alertText().startsWith(app.getString(R.string.otkaz_mes1).split("%s")[0]));
        synchronized (server.state) {
            assertEquals(1, (int) server.state.codeRequests.get(NEW_PHONE.substring(1)));
        }

        // The robot's call ends with a push carrying the code; the form has it checked.
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The push is built as a notification message: gcm.n.e set to 1 marks it as one, the sound
        // field carries GET_PASS, the title carries the phone and the body carries the code.
        push.onMessageReceived(new RemoteMessage.Builder("dispatch@fcm.googleapis.com").addData("gcm.n.e", "1")
                .addData("gcm.notification.sound", "GET_PASS").addData("gcm.notification.title", NEW_PHONE)
                .addData("gcm.notification.body", code(NEW_PHONE)).build());
        StandIn.idle(500);
        // The service stores phone:code under pass_new, for example +79005550001:1234.
        assertEquals(NEW_PHONE + ":" + code(NEW_PHONE), app.getSetting("pass_new"));

        form.codeEdit.setText("0000");
        click(form.getWindow().getDecorView(), "Ввести код");
        StandIn.idle(100);
        // A wrong code, here 0000, brings the incorrect_code alert and leaves the body hidden.
        assertEquals(app.getString(R.string.incorrect_code), alertText());
        form.codeEdit.setText(code(NEW_PHONE));
        click(form.getWindow().getDecorView(), "Ввести код");
        // The right code shows the body with no idling in between.
        assertEquals(View.VISIBLE, form.findViewById(R.id.bodyLinearLayout).getVisibility());
    }

    @Test
    public void aModelPickedFromTheListStaysInTheForm() throws Exception {
        ActivityController<driverActivity> controller = openForCompany();
        driverActivity form = controller.get();
        confirmBySms(form);
        // The Выбрать button must exist and be shown once the code is confirmed.
        assertTrue(click(form.getWindow().getDecorView(), "Выбрать"));
        // The form is paused as the model list covers it, so the later resume reruns its field
        // reload.
        controller.pause();
        modelActivity models = (modelActivity) StandIn.next(5000);
        // Typing ki narrows the list to a single model.
        models.searchField.setText("ki");
        ListView list = models.findViewById(R.id.AdresslistView);
        assertEquals(1, list.getAdapter().getCount());
        // A ListView has no child views until populateItems lays them out, and the item click
        // needs the first child.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(models.isFinishing());
        // Back on the form, which reloads its fields when it resumes.
        controller.resume();
        // The chosen model reaches the form only through its resume.
        assertEquals("Kia Rio", form.modelEdit.getText().toString());
    }
}
