package telsanix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intercity ("Мост") request: the board opens it, cities come back from the city search, dates, radii; the bridge district. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CreateMostActivityTest {
    private static final String PHONE = "+79001110001";
    private StandInServer server;
    private OsmandApplication app;

    @Before
    public void online() throws Exception {
        server = StandIn.start();
        app = StandIn.online(server, PHONE, "1111");
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }

    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a day, days from now, in the date picker the field opens. */
    private static void pick(CreateMostActivity screen, int field, int days) {
        screen.findViewById(field).performClick();
        StandIn.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        datePicker(dialog.getWindow().getDecorView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
    }

    private static String text(CreateMostActivity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    @Test
    public void aRequestWithCitiesDatesAndRadiiIsPublishedInTheBridgeDistrict() throws Exception {
        ActivityController<SquareActivity> board = Robolectric.buildActivity(SquareActivity.class, new Intent(app.mainActivity, SquareActivity.class)).setup();
        StandIn.idle(100);
        board.get().squareGroups.get(board.get().names.indexOf("Мост")).performLongClick();
        StandIn.choose(app.getString(R.string.create_most));
        CreateMostActivity request = (CreateMostActivity) StandIn.next(5000);
        board.pause(); // covered, as on a device
        request.otkudaOnClick(null);
        MostSelectCityActivity cities = (MostSelectCityActivity) StandIn.next(5000);
        cities.cityInput.setText("Сочи");
        StandIn.idle(500);
        assertNull(cities.adapter); // the Google lookup with the placeholder key finds nothing
        cities.onBackPressed();
        StandIn.next(5000);

        // The screen as the city search reopens it for each chosen city.
        Robolectric.buildActivity(CreateMostActivity.class, new Intent(app, CreateMostActivity.class)
                .putExtra("description1", "Краснодар, Россия").putExtra("id1", "place-krd")).setup();
        request = Robolectric.buildActivity(CreateMostActivity.class, new Intent(app, CreateMostActivity.class)
                .putExtra("description2", "Сочи, Россия").putExtra("id2", "place-sochi")).setup().get();
        request.buttonSaveOnClick(null);
        assertEquals("Заполните поле радиус поиска откуда", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) request.findViewById(R.id.editTextRadius)).setText("10");
        ((EditText) request.findViewById(R.id.editTextRadius2)).setText("15");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        pick(request, R.id.editTextdatePicker1, 3);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 4);
        assertEquals(format.format(day.getTime()), text(request, R.id.editTextdatePicker2).substring(0, 10));
        pick(request, R.id.editTextdatePicker2, 1);
        request.buttonSaveOnClick(null);
        assertEquals("Поле по дату должно быть меньше поля с даты", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pick(request, R.id.editTextdatePicker2, 5);
        request.buttonSaveOnClick(null);

        JSONObject most = new JSONObject(server.waitFor(PHONE, "most:", 5000).substring(5));
        assertEquals("Краснодар, Россия", most.getString("description1"));
        assertEquals("Сочи, Россия", most.getString("description2"));
        assertEquals("10", most.getString("radius1"));
        assertEquals(text(request, R.id.editTextdatePicker1), most.getString("date1"));
        assertEquals(text(request, R.id.editTextdatePicker2), most.getString("date2"));
        assertTrue(request.isFinishing());
        assertEquals(1, server.received(PHONE).stream().filter(line -> line.startsWith("most:")).count());
        String id;
        synchronized (server.state) {
            id = String.valueOf(server.state.nextOrder - 1);
            assertEquals("Заявка по системе Мост", server.state.orders.get(id).comment);
        }

        board.resume();
        board.get().squareGroups.get(board.get().names.indexOf("Мост")).performClick();
        OrdersSquareActivity bridge = (OrdersSquareActivity) StandIn.next(5000);
        board.pause();
        assertEquals(View.VISIBLE, bridge.findViewById(R.id.radioGroupMost).getVisibility());
        bridge.findViewById(R.id.radio12).performClick();
        assertEquals(List.of(id), ids(bridge));
        bridge.findViewById(R.id.radio11).performClick();
        assertEquals(List.of("1004"), ids(bridge));
        bridge.findViewById(R.id.radio01).performClick();
        row(bridge, id, "Удалить заявку");
        assertEquals("05:del_borts_mejgorod:" + id, server.waitFor(PHONE, "05:del_borts_mejgorod", 5000));
        row(bridge, "1004", app.getString(R.string.menu_getcurrent));
        assertEquals("05 get_mejgorod;1004;Такси Стандарт;3500;", server.waitFor(PHONE, "05 get_mejgorod", 5000));
        StandIn.until(() -> app.currentOrderId.equals("1004"), 5000);
        assertEquals("1004", app.currentOrderId);
        synchronized (server.state) {
            assertTrue(server.state.orders.get(id).hiddenFor.contains(State.key(PHONE)));
        }
    }

    private static List<String> ids(OrdersSquareActivity screen) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < screen.orders.size(); i++) {
            ids.add(screen.orders.get(i).get("id_order"));
        }
        return ids;
    }

    private static void row(OrdersSquareActivity screen, String id, String item) {
        StandIn.idle(50);
        int i = ids(screen).indexOf(id);
        ListView list = screen.listView;
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        StandIn.choose(item);
    }
}
