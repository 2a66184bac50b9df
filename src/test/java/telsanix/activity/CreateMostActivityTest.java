/*
 * Drives an intercity request from start to finish against the server that OnlineTest starts. The
 * board's long-click menu opens the request, and two trips through the city search fill the from
 * and to cities. Save is then pressed again and again until its checks pass, and each refused save
 * is verified by its dialog: a missing radius, a radius cut to the distance between the cities,
 * and an end date before the start. The final "most:" line is parsed as JSON and compared with the
 * fields. The bridge district then lists the new request and order 1004, deletes one and takes the
 * other. Every helper idles or waits on the UI loop, so the steps run strictly in order.
 */
package telsanix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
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
import java.util.Map;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intercity ("Мост") request: the board opens it, cities from the city search (the Google stand-in), dates, radii; the bridge district. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CreateMostActivityTest extends OnlineTest {
    /**
     * Walks the view tree depth first and returns the first DatePicker found, or null when there
     * is none; searching from the decor view means the test does not depend on where the dialog's
     * layout nests the picker.
     */
    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast to ViewGroup.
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
        // Lets the click's dialog appear before it is fetched; without this idle, the latest
        // dialog could still be an earlier one.
        StandIn.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are zero-based, as DatePicker.updateDate expects, so the month is passed
        // through unchanged.
        datePicker(dialog.getWindow().getDecorView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button is what writes the date into the field; the second idle lets that
        // write and its listeners run before the caller reads the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
    }

    /** Types the query into the city search and gives the rows it lists. */
    private static List<String> search(MostSelectCityActivity screen, String query) {
        screen.cityInput.setText(query);
        // The list is filled from an asynchronous search answer, so this waits up to 5000 ms for a
        // non-empty adapter before reading rows.
        StandIn.until(() -> screen.adapter != null && !screen.adapter.isEmpty(), 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            // Each adapter item is a map whose "street" entry holds the shown city text, for
            // example "Сочи, Россия".
            rows.add(((Map<?, ?>) screen.adapter.getItem(i)).get("street").toString());
        }
        return rows;
    }

    /** Taps a row of the city search: the request screen it reopens. */
    private static CreateMostActivity pickCity(MostSelectCityActivity screen, int row) {
        StandIn.idle(50);
        // The click ends the search and reopens the request screen, so callers must replace their
        // request reference with the returned activity.
        screen.cityListView.performItemClick(screen.cityListView.getChildAt(row), row, row);
        return (CreateMostActivity) StandIn.next(5000);
    }

    private static String text(CreateMostActivity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    @Test
    public void aRequestWithCitiesDatesAndRadiiIsPublishedInTheBridgeDistrict() throws Exception {
        ActivityController<SquareActivity> board = Robolectric.buildActivity(SquareActivity.class, new Intent(app.mainActivity, SquareActivity.class)).setup();
        StandIn.idle(100);
        // The board keeps its group views and their names in parallel lists, so the index of
        // "Мост" selects its group view.
        board.get().squareGroups.get(board.get().names.indexOf("Мост")).performLongClick();
        StandIn.choose(app.getString(R.string.create_most));
        CreateMostActivity request = (CreateMostActivity) StandIn.next(5000);
        board.pause(); // covered, as on a device
        request.otkudaOnClick(null);
        MostSelectCityActivity cities = (MostSelectCityActivity) StandIn.next(5000);
        assertEquals(List.of("Краснодар, Россия", "Красноярск, Россия"), search(cities, "Крас"));
        request = pickCity(cities, 0);
        request.kudaOnClick(null);
        cities = (MostSelectCityActivity) StandIn.next(5000);
        cities.cityInput.setText("Йцукен");
        // An unknown place makes the search report ZERO_RESULTS as an alert; the expected text
        // keeps the trailing space the screen shows.
        assertEquals("ZERO_RESULTS ", StandIn.alert("ZERO_RESULTS", 5000));
        assertNull(cities.adapter); // nothing listed
        cities.cityInput.setText("");
        assertEquals(List.of("Сочи, Россия"), search(cities, "Соч"));
        request = pickCity(cities, 0);
        assertEquals("Краснодар, Россия", ((TextView) request.findViewById(R.id.textViewOtkudaNiz)).getText().toString());
        assertEquals("Сочи, Россия", ((TextView) request.findViewById(R.id.textViewOtkudaNiz2)).getText().toString());

        // First save with both radii empty: the from radius is checked first, so its message is
        // the one shown.
        request.buttonSaveOnClick(null);
        assertEquals("Заполните поле радиус поиска откуда", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) request.findViewById(R.id.editTextRadius)).setText("500");
        ((EditText) request.findViewById(R.id.editTextRadius2)).setText("15");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The start date is 3 days ahead; the check that follows shows the end field moved to 4
        // days ahead, and only its first 10 characters (yyyy-MM-dd) are compared.
        pick(request, R.id.editTextdatePicker1, 3);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 4);
        assertEquals(format.format(day.getTime()), text(request, R.id.editTextdatePicker2).substring(0, 10));
        // The end moved along with the start, so the dates pass and the radius is cut to the distance in km between the two cities.
        String cut = String.valueOf(Math.round(State.km(45.0355, 38.9753, 43.5855, 39.7231) * 1000) / 1000);
        // The from radius of 500 exceeds the distance, so save stops and writes the cut value into
        // the field. The cut is in whole kilometres: Math.round yields a long in metres, and
        // integer division by 1000 drops the rest, so 165432 m becomes "165".
        request.buttonSaveOnClick(null);
        assertEquals("Радиус поиска откуда ограничен до " + cut + " Для продолжения нажмите сохранить",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(cut, text(request, R.id.editTextRadius));
        // An end date 1 day ahead is before the 3-day start, so the date check must now fail.
        pick(request, R.id.editTextdatePicker2, 1);
        request.buttonSaveOnClick(null);
        assertEquals("Поле по дату должно быть меньше поля с даты", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An end date 5 days ahead is after the start, so this save passes and sends the request.
        pick(request, R.id.editTextdatePicker2, 5);
        request.buttonSaveOnClick(null);

        // The request is sent as a line prefixed "most:"; substring(5) drops those five characters
        // and leaves the JSON.
        JSONObject most = new JSONObject(server.waitFor(PHONE, "most:", 5000).substring(5));
        assertEquals("Краснодар, Россия", most.getString("description1"));
        assertEquals("Сочи, Россия", most.getString("description2"));
        assertEquals("38.9753,45.0355", most.getString("coord1")); // lng,lat of each city
        assertEquals("39.7231,43.5855", most.getString("coord2"));
        assertEquals(cut, most.getString("radius1"));
        assertEquals(text(request, R.id.editTextdatePicker1), most.getString("date1"));
        assertEquals(text(request, R.id.editTextdatePicker2), most.getString("date2"));
        // Saving finishes the screen, and the count of exactly one "most:" line proves that the
        // refused saves sent nothing.
        assertTrue(request.isFinishing());
        assertEquals(1, server.received(PHONE).stream().filter(line -> line.startsWith("most:")).count());
        String id;
        // The server's state is shared with its threads, so it is read under its lock.
        synchronized (server.state) {
            // nextOrder is the id the next order will get, so the order just published is
            // nextOrder minus one.
            id = String.valueOf(server.state.nextOrder - 1);
            State.Order published = server.state.orders.get(id);
            assertEquals("Заявка по системе Мост", published.comment);
            assertEquals(List.of(45.0355, 38.9753, 43.5855, 39.7231), List.of(published.fromLat, published.fromLon, published.toLat, published.toLon));
        }

        // The board is resumed to take the click and paused again once the district screen covers
        // it.
        board.resume();
        board.get().squareGroups.get(board.get().names.indexOf("Мост")).performClick();
        OrdersSquareActivity bridge = (OrdersSquareActivity) StandIn.next(5000);
        board.pause();
        assertEquals(View.VISIBLE, bridge.findViewById(R.id.radioGroupMost).getVisibility());
        // radio12 lists only the new request and radio11 only order 1004; radio01 shows both, so
        // each of their rows can be acted on.
        bridge.findViewById(R.id.radio12).performClick();
        assertEquals(List.of(id), OrdersSquareActivityTest.ids(bridge));
        bridge.findViewById(R.id.radio11).performClick();
        assertEquals(List.of("1004"), OrdersSquareActivityTest.ids(bridge));
        bridge.findViewById(R.id.radio01).performClick();
        OrdersSquareActivityTest.row(bridge, id, "Удалить заявку");
        // Deleting sends the del_borts_mejgorod command carrying the request's id.
        assertEquals("05:del_borts_mejgorod:" + id, server.waitFor(PHONE, "05:del_borts_mejgorod", 5000));
        OrdersSquareActivityTest.row(bridge, "1004", app.getString(R.string.menu_getcurrent));
        assertEquals("05 get_mejgorod;1004;Такси Стандарт;3500;", server.waitFor(PHONE, "05 get_mejgorod", 5000));
        // currentOrderId changes only after the server answers the take command, so the test waits
        // for it.
        StandIn.until(() -> app.currentOrderId.equals("1004"), 5000);
        assertEquals("1004", app.currentOrderId);
        synchronized (server.state) {
            // Deletion leaves the order on the server and hides it for this driver's key.
            assertTrue(server.state.orders.get(id).hiddenFor.contains(State.key(PHONE)));
        }
    }
}
