/*
 * Checks the history screen against the app's chat table. A message added before the screen opens
 * is listed; one added while it is open appears on top once the UI loop has run. A context item
 * deletes every row, which the table's own query then confirms. The rows helper joins each row's
 * prefix and text views.
 */
package telsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;

/** The message history: the rows of table "todo", newest first, refreshed when a message is written, deleted all at once. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static List<String> rows(HistoryActivity history) {
        ListView list = history.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Concatenating through the empty string turns the two CharSequences into one String.
            rows.add(((TextView) row.findViewById(R.id.hystorytext1)).getText() + "" + ((TextView) row.findViewById(R.id.hystorytext3)).getText());
        }
        return rows;
    }

    @Test
    public void theHistoryListsRefreshesAndClearsTheWrittenMessages() {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        app.addChatMessage("Написал оператору: ", "Буду через 5 минут");
        // As the side menu opens it.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        assertEquals(List.of("Написал оператору: Буду через 5 минут"), rows(history));

        app.addChatMessage("Написал оператору: ", "Стою в пробке");
        // The list refreshes asynchronously, so the loop is run before the rows are read.
        StandIn.idle(100);
        assertEquals(List.of("Написал оператору: Стою в пробке", "Написал оператору: Буду через 5 минут"), rows(history));

        // A menu item with id -1 deletes all rows, both from the list and from the table.
        history.onContextItemSelected(new RoboMenuItem(-1));
        assertEquals(List.of(), rows(history));
        // try-with-resources closes the cursor, so no query is left open on the database.
        try (android.database.Cursor left = app.getHistoryTable().queryTodos()) {
            assertEquals(0, left.getCount());
        }
    }
}
