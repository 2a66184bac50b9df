package telsanix.spectehnika;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a special-equipment order: services and options from the server, the form's dialogs, the checks, saving. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    private static String alert() {
        return shadowOf(StandIn.alert()).getMessage().toString();
    }

    /** A value typed into the form's latest dialog (field id) and confirmed with its OK button. */
    private static void dialog(int field, String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
    }

    private static Spinner spinner(CreateOrderActivity form, int layout) {
        return ((LinearLayout) form.findViewById(layout)).findViewById(R.id.spinner);
    }

    @Test
    public void aFilledFormBecomesAnOrderOfTheDriver() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.createOrderOnClick(null);
        ActivityController<CreateOrderActivity> controller = Robolectric.buildActivity(CreateOrderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CreateOrderActivity form = controller.get();
        StandIn.idle(500);
        spinner(form, R.id.optionHeaderLayout).setSelection(1); // Эвакуатор
        StandIn.idle(100);
        spinner(form, R.id.optionLayout).setSelection(2); // Внедорожник
        StandIn.idle(100);

        // From: where the car is, picked on the map.
        form.otkudaOnClick(null);
        MapMyLocationChangeActivityOSM pick = (MapMyLocationChangeActivityOSM) StandIn.next(5000);
        pick.onClickFindMe(null);
        StandIn.idle(500);
        pick.findViewById(R.id.buttonMakeOrder).performClick();
        controller.pause().resume();

        ((EditText) form.findViewById(R.id.textViewPhone)).setText("9005551234");
        form.onClickComment(null);
        dialog(R.id.editText1, "Трос свой");
        form.onClickSummaZakaza(null);
        dialog(R.id.summaEditText, "1500");
        form.onClickOtkat(null);
        dialog(R.id.summaOtkataEditText, "100");
        form.buttonSaveOnClick(null);
        StandIn.idle(800);

        String message = alert();
        assertTrue(message, message.matches("Заказ №\\d+ создан"));
        synchronized (server.state) {
            State.Order o = server.state.orders.get(message.replaceAll("\\D", ""));
            assertEquals(State.key(IVAN), o.owner);
            assertEquals(1500, o.price, 0);
            assertEquals("Трос свой", o.comment);
            assertEquals("+7(900) 555 1234", o.clientPhone);
            assertEquals("12", o.options.getString(0));
            assertEquals(server.state.driver(IVAN).lat, o.fromLat, 1e-6);
        }
    }

    @Test
    public void aFormWithoutPointPhoneOrServiceIsRefused() throws Exception {
        server = StandIn.start();
        StandIn.savedLogin(server, IVAN, "1111");
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        ActivityController<CreateOrderActivity> controller = Robolectric.buildActivity(CreateOrderActivity.class).setup();
        CreateOrderActivity form = controller.get();
        StandIn.idle(500);
        int orders;
        synchronized (server.state) {
            orders = server.state.orders.size();
        }
        form.buttonSaveOnClick(null);
        assertEquals("Задайте адрес откуда забрать клиента", alert());

        // A from point as the address screens leave it.
        app.saveSetting("tochka1", "{\"city\":\"\",\"street\":\"ул. Красная\",\"dom\":\"120\",\"textpoint\":\"\"}");
        controller.pause().resume();
        ((EditText) form.findViewById(R.id.textViewPhone)).setText("123");
        form.buttonSaveOnClick(null);
        assertEquals("Телефон введен в неправильном формате. Исправьте.", alert());

        ((EditText) form.findViewById(R.id.textViewPhone)).setText("9005551234");
        form.buttonSaveOnClick(null);
        assertEquals("Выберите вид техники.", alert());
        StandIn.idle(300);
        synchronized (server.state) {
            assertEquals(orders, server.state.orders.size());
        }
    }

    @Test
    public void aClearedTimeStaysClearedAfterTheMap() throws Exception {
        server = StandIn.start();
        StandIn.savedLogin(server, IVAN, "1111");
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        app.saveSetting("tochka1", "{\"city\":\"\",\"street\":\"ул. Красная\",\"dom\":\"120\",\"textpoint\":\"\"}");
        ActivityController<CreateOrderActivity> controller = Robolectric.buildActivity(CreateOrderActivity.class).setup();
        CreateOrderActivity form = controller.get();
        StandIn.idle(500);
        spinner(form, R.id.optionHeaderLayout).setSelection(1);

        // A time chosen (the date's OK, then the time's), then cleared; the driver goes to the map and back.
        form.kogdaLayoutOnClick(null);
        form.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle(50);
        form.timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle(50);
        form.kogdaLayoutOnClick(null);
        form.datePickerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandIn.idle(50);
        controller.pause().resume();
        ((EditText) form.findViewById(R.id.textViewPhone)).setText("9005551234");
        form.buttonSaveOnClick(null);

        String message = StandIn.alert("создан", 3000);
        synchronized (server.state) {
            assertTrue(message, message.matches("Заказ №\\d+ создан"));
            assertEquals("", server.state.orders.get(message.replaceAll("\\D", "")).preorder);
        }
    }

    @Test
    public void aClosedFormStopsAskingAnUnreachableServer() throws Exception {
        server = StandIn.start();
        StandIn.savedLogin(server, IVAN, "1111");
        StandIn.settings().putString("web_server", "127.0.0.1:1").commit();
        ActivityController<CreateOrderActivity> controller = Robolectric.buildActivity(CreateOrderActivity.class).setup();
        assertTrue(StandIn.until(() -> ShadowToast.shownToastCount() == 1, 3000));
        controller.pause().stop().destroy();
        StandIn.idle(5500); // past the 5 s before the next try
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
