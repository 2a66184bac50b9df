/*
 * Tests the operator message screen. Opened from the action menu, it loads the server's templates,
 * and picking one fills the input. Sending it reaches the server, finishes the screen and writes
 * the message into the history table. Opened by a ChatOrderTask with a chat_otvet command, the
 * screen refuses a blank message with a toast and sends a real one prefixed with that command.
 */
package telsanix.activity;

import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import isqd.telsanix.R;
import support.OnlineTest;
import support.StandIn;
import unnamed.ChatOrderTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The message to the operator: the server's templates, sending with or without the command of a server question. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends OnlineTest {
    @Test
    public void aTemplateGoesToTheOperatorAndIntoTheHistory() throws Exception {
        StandIn.actionMenu(app.getString(R.string.message_operator));
        assertNotNull(server.waitFor(PHONE, "05 get_templates", 5000));
        MessageActivity screen = (MessageActivity) StandIn.next(5000);
        ListView templates = screen.findViewById(R.id.messagePredz);
        // The server supplies four templates, and position 2 is "Стою в пробке".
        assertEquals(4, templates.getAdapter().getCount());
        // Clicking position 2 copies that template into the input.
        templates.performItemClick(null, 2, 2);
        assertEquals("Стою в пробке", screen.message_input.getText().toString());
        screen.findViewById(R.id.sendMessage).performClick();
        assertNotNull(server.waitFor(PHONE, "05 mes=Стою в пробке", 5000));
        assertTrue(screen.isFinishing());
        synchronized (server.state) {
            assertEquals("Стою в пробке", server.state.events.stream().filter(e -> e[0].equals("message")).findFirst().get()[2]);
        }
        // The history is written after sending, so the loop is run before the table is read;
        // column 1 holds the prefix and column 3 the text.
        StandIn.idle(100);
        try (Cursor history = app.getHistoryTable().queryTodos()) {
            assertTrue(history.moveToFirst());
            assertEquals("Написал оператору: ", history.getString(1));
            assertEquals("Стою в пробке", history.getString(3));
        }
    }

    @Test
    public void theAnswerToAServerQuestionCarriesItsCommandAndABlankOneIsRefused() throws Exception {
        // What a dialog button with a chat_otvet command starts.
        new ChatOrderTask(app, "chat_otvet=1001");
        MessageActivity screen = (MessageActivity) StandIn.next(5000);
        // A message of spaces only is blank: a toast appears and the screen stays open.
        screen.message_input.setText("   ");
        screen.findViewById(R.id.sendMessage).performClick();
        assertEquals(app.getString(R.string.blank_email), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.message_input.setText("Клиент опаздывает");
        screen.findViewById(R.id.sendMessage).performClick();
        assertNotNull(server.waitFor(PHONE, "02:chat_otvet=1001;mes=Клиент опаздывает", 5000));
        // Only one "mes=" line was sent, which proves the blank attempt never reached the server.
        assertEquals(1, server.received(PHONE).stream().filter(line -> line.contains("mes=")).count());
        synchronized (server.state) {
            // The server records the answer as the command, a colon and the text.
            assertTrue(server.state.events.stream().anyMatch(e -> e[0].equals("message") && e[2].equals("chat_otvet=1001: Клиент опаздывает")));
        }
    }
}
