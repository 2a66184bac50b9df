/*
 * Tests the feedback form, which is opened with a "namePHP" extra that picks its header and where
 * the message goes. One test sends a proposal to the director and looks for it among the server's
 * recorded events. Another refuses a malformed address and then a blank message, with nothing
 * sent. The last points the host at a closed port to get the sending error. Each test starts its
 * own server, and stop shuts it down after every test.
 */
package telsanix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Feedback and the letter to the director: the message reaches the stand-in; a bad e-mail or an empty message does not leave. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** As the settings' items open it. */
    private static FeedbackActivity open(String namePHP) {
        // "sendMessageDirector" gives the director header and "sendMessage" the program-feedback
        // header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("namePHP", namePHP);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }


    @Test
    public void aProposalToTheDirectorReachesTheServer() throws Exception {
        server = StandIn.start();
        FeedbackActivity form = open("sendMessageDirector");
        assertEquals(form.getString(R.string.write_to_the_director), ((TextView) form.findViewById(R.id.headerTextView)).getText().toString());
        // The proposal button tags the message, which reaches the server as "[Предложение]" after
        // the sender's address in angle brackets.
        form.buttonPredlOnClick(null);
        form.emailField.setText("ivan@example.com");
        form.messageField.setText("Добавьте ночной тариф");
        form.buttonSendMessageOnClick(null);
        // The posting dialog appears while the send is under way, and waiting for it gives the
        // request time to reach the server.
        StandIn.until(() -> StandIn.dialog(form.getString(R.string.posting)) != null, 5000);
        assertNotNull(StandIn.dialog(form.getString(R.string.posting)));
        synchronized (server.state) {
            // Each event is an array whose first item names its kind and whose third holds the
            // text; endsWith ignores whatever the server puts before the address.
            assertTrue(server.state.events.stream().anyMatch(e -> e[0].equals("director")
                    && e[2].endsWith("<ivan@example.com> [Предложение] Добавьте ночной тариф")));
        }
    }

    @Test
    public void aWrongEmailOrAnEmptyMessageIsRefused() throws Exception {
        server = StandIn.start();
        FeedbackActivity form = open("sendMessage");
        assertEquals("Отзыв о программе", ((TextView) form.findViewById(R.id.headerTextView)).getText().toString());
        form.emailField.setText("ivan@");
        form.messageField.setText("Текст");
        form.buttonSendMessageOnClick(null);
        ((AlertDialog) StandIn.dialog(form.getString(R.string.email_is_invalid))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        form.emailField.setText("");
        // A message of spaces only counts as empty, so together with the empty address it gives
        // the blank_email message.
        form.messageField.setText("   ");
        form.buttonSendMessageOnClick(null);
        assertNotNull(StandIn.dialog(form.getString(R.string.blank_email)));
        // Gives any stray send time to arrive before the event list is checked to be empty.
        StandIn.idle(300);
        synchronized (server.state) {
            assertTrue(server.state.events.isEmpty());
        }
    }

    @Test
    public void anUnreachableServerShowsTheSendingError() throws Exception {
        server = StandIn.start();
        // Nothing listens on port 1 of localhost, so the send fails and the error dialog must
        // appear within 5000 ms.
        StandIn.settings().putString("server_host", "127.0.0.1:1").commit();
        FeedbackActivity form = open("sendMessage");
        form.emailField.setText("ivan@example.com");
        form.messageField.setText("Карта не грузится");
        form.buttonSendMessageOnClick(null);
        String error = form.getString(R.string.when_sending_any_errors);
        assertTrue(StandIn.until(() -> StandIn.dialog(error) != null, 5000));
    }
}
