package telsanix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import isqd.telsanix.R;

import standin.State;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current-order tab: the server's order text and step buttons, the phone and dispatcher calls, the context menu. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"telsanix", "unnamed", "sidemenu"})
public class WorksheetTest extends OrderDriveTest {
    private State.Order order(String id) {
        synchronized (drive.server.state) {
            return drive.server.state.orders.get(id);
        }
    }

    @Test
    public void stepButtonsSendTheStepWithThePositionAndTheServerMovesTheOrderOn() throws Exception {
        drive.take("1001");
        State.Order order = order("1001");
        String text = drive.worksheet.orderText.getText().toString();
        assertTrue(text, text.startsWith(order.from + " → " + order.to));
        // The app's address coordinates are the pickup's, compared within 1e-9 degrees.
        assertEquals(order.fromLat, drive.app.addressLat, 1e-9);
        assertEquals(order.fromLon, drive.app.addressLon, 1e-9);
        assertTrue(drive.captions(), drive.captions().startsWith("НА МЕСТЕ;"));
        // On the way to the client the taximeter does not count.
        assertEquals(0, drive.service.taxometrState);

        drive.press("На месте");
        // The position goes out as lon then lat in the location tracker's text form, for example
        // xy=(37.6,55.7), and each step line must carry it.
        String xy = "xy=(" + drive.app.locationTracker.lonText + "," + drive.app.locationTracker.latText + ")";
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "01:tochka gdu;" + xy, 5000));
        // The next caption appears only after the server answers, so the test polls until the
        // buttons change.
        drive.waitFor(() -> drive.captions().startsWith("КЛИЕНТ В МАШИНЕ"));
        assertEquals("arrived", order.state);
        // The answer closes the wait.
        assertFalse(drive.app.progressDialog.isShowing());

        // Boarding also asks for the tariff (01:start_working): the taximeter counts from here.
        drive.press("Клиент в машине");
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "01:klient v mashine na 1 tochke;" + xy, 5000));
        // One press sends two lines in order: the boarding step, then start_working.
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "01:start_working", 5000));
        drive.waitFor(() -> drive.service.taxometrState == 1);
        assertEquals(Integer.parseInt(order.id), drive.service.orderId);
        assertEquals("incar", order.state);
        // The app's order state moves from 2, which it has right after taking the order, to 4 once
        // the client is aboard.
        assertEquals(4, drive.app.orderState);
    }

    @Test
    public void phoneButtonAsksForTheClientsNumberAndDispatcherButtonDials() throws Exception {
        drive.take("1001");
        drive.worksheet.phoneButton.performClick();
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05:tel_klienta", 5000));
        // The button's caption becomes the client's number after the server answers tel_klienta.
        drive.waitFor(() -> drive.worksheet.phoneButton.getText().toString().equals(order("1001").clientPhone));

        String dispatcher;
        synchronized (drive.server.state) {
            dispatcher = drive.server.state.companies.get("1").phone;
        }
        // The dispatcher button is found by its caption, which is the company phone without its
        // first character.
        drive.press(dispatcher.substring(1));
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05:ring_to_disp", 5000));
        // The call is started from the application, so its intent is taken from the app's queue;
        // its data is a tel: URI with the full number.
        Intent call = shadowOf(drive.app).getNextStartedActivity();
        assertEquals(Uri.parse("tel:" + dispatcher), call.getData());
    }

    @Test
    public void contextMenuAsksForTheOrderBoardsTheClientAndPausesTheTaximeter() throws Exception {
        drive.take("1001");
        drive.contextMenu("Информация о заказе");
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "get_info_order:1001", 5000));
        InfoOrderActivityOSM info = drive.next(InfoOrderActivityOSM.class);
        // The info screen receives the server's answer as JSON in the info_order_json extra.
        assertTrue(info.getIntent().getStringExtra("info_order_json").contains("\"id_order\":\"1001\""));

        // The company lets the client board at once: the taximeter starts on the server's tariff.
        drive.contextMenu("Клиент в машине");
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "klient_v_mashine_srazu", 5000));
        drive.waitFor(() -> drive.service.taxometrState == 1);
        assertEquals("incar", order("1001").state);

        drive.contextMenu("Пауза таксометра");
        // Pausing takes effect at once, with no wait, and is kept in the taxometr_pausa setting;
        // Далее sets the state back to 1.
        assertEquals(0, drive.service.taxometrState);
        assertTrue(drive.app.getBooleanSetting("taxometr_pausa"));
        drive.contextMenu("Далее");
        assertEquals(1, drive.service.taxometrState);

        drive.contextMenu("Добавить клиента в чёрный список");
        // Blacklisting asks for confirmation first; only the positive answer sends black_list with
        // the order id.
        assertEquals(drive.app.getString(R.string.are_you_sure), shadowOf(OrderDrive.dialog(android.app.AlertDialog.class)).getMessage().toString());
        drive.answerDialog(true);
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05:black_list=1001", 5000));
        assertEquals("Клиент заказа 1001 больше не будет вам предлагаться", StandIn.alert("Клиент заказа", 5000));

        drive.contextMenu("Ночная карта");
        assertEquals("night_map", drive.app.getSetting("map_view_mode"));
        drive.contextMenu("Скрыть карту");
        assertTrue(!OrderDrive.shown(drive.worksheet.mapView));
        drive.contextMenu("Показать карту");
        assertTrue(OrderDrive.shown(drive.worksheet.mapView));
    }

    @Test
    public void changedTimeTurnsTheOrderIntoAPreorderAndClearsTheTab() throws Exception {
        drive.take("1001");
        drive.contextMenu("Изменить время");
        DatePickerDialog date = OrderDrive.dialog(DatePickerDialog.class);
        // DatePicker months are zero-based, so month 4 is May and the line sent reads 2030-05-17.
        date.getDatePicker().updateDate(2030, 4, 17);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The time dialog appears only after the date is confirmed, so the looper is idled before
        // looking it up.
        StandIn.idle(100);
        TimePickerDialog time = OrderDrive.dialog(TimePickerDialog.class);
        time.updateTime(14, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05:order_to_preorder=1001;dt_pre_order=2030-05-17 14:30", 5000));
        // A preorder leaves the current-order tab with no buttons and no captions.
        drive.waitFor(() -> drive.app.buttonsOnScreen.isEmpty() && drive.captions().isEmpty());
        assertEquals("2030-05-17 14:30:00", order("1001").preorder);
        assertEquals("reserved", order("1001").state);
    }

    @Test
    public void photoRequestOpensTheCameraAndThePhotoGoesToTheServerWithinTheLimit() throws Exception {
        // Gives the DCIM directory space figures, so storage queries on it see free room.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 100000, 50000, 50000);
        String late = drive.server.requestPhoto(OrderDrive.PHONE);
        drive.waitFor(() -> OrderDrive.shown(drive.worksheet.findViewById(R.id.RelativeLayoutFoto)));
        // Taken after the two minutes the server gave: not sent.
        shoot(121);
        // At 121 s the photo is past the 120 s allowed, so the tab shows this alert and the photo
        // never reaches the server.
        assertEquals(drive.app.getLocalizedString(R.string.you_do_not_have_time_to_send_photos_in_the_allotted_time),
                shadowOf(OrderDrive.dialog(android.app.AlertDialog.class)).getMessage().toString());

        String requested = drive.app.getSetting("timeFoto");
        String id = drive.server.requestPhoto(OrderDrive.PHONE);
        // Waits until settings hold the new photo id and a changed request time, so the 30 s are
        // counted from the second request.
        drive.waitFor(() -> drive.app.getSetting("id_foto").equals(id) && !drive.app.getSetting("timeFoto").equals(requested));
        shoot(30);
        drive.waitFor(() -> {
            synchronized (drive.server.state) {
                return drive.server.state.photos.containsKey("foto:" + id);
            }
        });
        drive.waitFor(() -> !OrderDrive.shown(drive.worksheet.findViewById(R.id.RelativeLayoutFoto)));
        synchronized (drive.server.state) {
            // The late photo's key never appears, so only the in-time picture was uploaded.
            assertTrue(!drive.server.state.photos.containsKey("foto:" + late));
        }
    }

    /** The photo button, the camera's picture after the given seconds, and its result back to the tab. */
    private void shoot(int seconds) throws Exception {
        drive.worksheet.findViewById(R.id.buttonfoto).performClick();
        // The tab starts the camera for a result; the intent is taken from the tab's queue so it
        // can be answered.
        ShadowActivity.IntentForResult camera = shadowOf(drive.worksheet).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture goes to the path of the app's photoUri; its parent folders may not exist yet
        // in the test file system.
        File picture = new File(drive.app.photoUri.getPath());
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The given seconds pass on the looper's clock between the button press and the camera
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(drive.worksheet).receiveResult(camera.intent, Activity.RESULT_OK, null);
        StandIn.idle(300);
    }

    @Test
    public void downtimeButtonStartsAndStopsTheDowntimeAndOnlyTimeOverTheFreeLimitIsCharged() throws Exception {
        // With prostoi_t_free at 20 for company 1, a downtime under 20000 ms leaves timesumProstoi
        // at 0, while a 30 s one is counted in full.
        drive.server.companySetting("1", "prostoi_t_free", "20");
        // Two fixes at 0,0 give the tracker the position whose text the downtime lines must carry.
        drive.take("1001").boarded();
        drive.fix(0, 0, 5);
        drive.fix(0, 0, 5);
        String xy = "xy=(" + drive.app.locationTracker.lonText + "," + drive.app.locationTracker.latText + ")";

        assertTrue(downtime(10) < 20000);
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "01:prostoi_start;" + xy, 5000));
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "01:prostoi_stop;" + xy, 5000));
        assertEquals(0, drive.app.timesumProstoi);

        int counted = downtime(30);
        // Past the free limit the whole length is counted, not only the part over it.
        assertEquals(counted, drive.app.timesumProstoi);
        double perMinute;
        synchronized (drive.server.state) {
            perMinute = drive.server.state.companies.get("1").tariff.getDouble("rub_min_ogidaniya");
        }
        // The charge is the length in minutes times the company's per-minute waiting rate. For
        // example, 30000 ms at 5 per minute gives 0.5 × 5 = 2.5 in pricePItog.
        assertEquals(counted / 60000.0 * perMinute, drive.app.buildCalcJson(false, true).getDouble("pricePItog"), 0.001);
    }

    /** The tab's downtime button, the given seconds on the clock (ticked by the service's downtime timer), then "go on"; the downtime's length, ms. */
    private int downtime(int seconds) throws Exception {
        drive.press("Простой");
        assertTrue(drive.worksheet.downtimeDialog.isShowing());
        // The clock advances in steps of at most 15 s: 30 s is 15 + 15, and 10 s is a single 10.
        // After each step the test waits up to 5 s of real time for the service's prostoiElapsed
        // to equal the clock minus prostoiStart. The value is polled because the test thread does
        // not set it.
        for (int ticked = 0; ticked < seconds; ticked += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.min(15, seconds - ticked)));
            long elapsed = ShadowSystem.currentTimeMillis() - drive.service.prostoiStart;
            for (long end = OrderDrive.realTime() + 5000; drive.service.prostoiElapsed != elapsed && OrderDrive.realTime() < end; ) {
                Thread.sleep(20);
            }
            assertEquals(elapsed, drive.service.prostoiElapsed);
        }
        // The length returned is the service's own count, read before Поехали ends the downtime.
        int length = drive.service.prostoiElapsed;
        drive.worksheet.downtimeDialog.findViewById(R.id.buttonPoehali).performClick();
        StandIn.idle(200);
        return length;
    }

    @Test
    public void withoutTheLocationPermissionTheTabStillSetsUpItsMapAndRoutes() throws Exception {
        // Both location permissions are denied before a new tab is built, to check it still
        // creates its road manager and later draws the route.
        shadowOf(drive.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Worksheet tab = Robolectric.buildActivity(Worksheet.class).setup().get(); // the order tab opened anew
        assertNotNull(tab.roadManager);
        drive.take("1001");
        // Taking the order uses the tab just built: the app's worksheet is that same instance and
        // its map is shown.
        assertTrue(drive.worksheet == tab && OrderDrive.shown(tab.mapView));
        assertNotNull(tab.routePolyline);
    }
}
