/*
 * Opens the rating screen through the server's action menu and compares each list row, joined from
 * three text views, and the header with fixed expectations from the server's rating data.
 */
package telsanix.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rating breakdown the server's action-menu item opens: its rows and their sum in the header. */
@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest extends OnlineTest {
    @Test
    public void theRowsAndTheirSum() throws Exception {
        StandIn.actionMenu("Мой рейтинг");
        assertNotNull(server.waitFor(PHONE, "03:get_rating_values", 5000));
        // StandIn.next yields the next started activity; the cast fails the test if it is another
        // screen.
        RatingActivity rating = (RatingActivity) StandIn.next(5000);
        ListView list = rating.findViewById(R.id.listRating);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every row directly, so all rows are read, not
            // only those laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.autotext1)).getText() + " " + ((TextView) row.findViewById(R.id.autotext2)).getText()
                    + " " + ((TextView) row.findViewById(R.id.autotext4)).getText());
        }
        // The rows sum to 3 + 5 - 2 = 6, which the header shows; an empty third column leaves a
        // trailing space, as in the second row.
        assertEquals(List.of("Без отказов 7 дней 3 Осталось заказов: 5", "Оценки клиентов 5 ", "Отказ от заказа -2 Осталось заказов: 2"), rows);
        assertEquals("Общий рейтинг: 6", ((TextView) rating.findViewById(R.id.headerTextView)).getText().toString());
    }
}
