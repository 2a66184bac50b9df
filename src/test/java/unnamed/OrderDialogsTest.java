/*
 * Checks the dialogs the server pushes with "dialog:" messages, judged by the "02:" answers the
 * server gets back. The message holds the text, the buttons as label:command pairs (where sound
 * and input entries are options, not buttons), and a countdown in milliseconds with its own
 * command. OnlineTest provides server, app and PHONE already online; the tests then read
 * app.orderDialogs' dialog, dialogView and buttons directly.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import isqd.telsanix.R;
import support.OnlineTest;
import support.StandIn;
import telsanix.activity.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's dialogs: buttons answer 02:<cmd> (with the typed text when asked), the countdown answers alone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderDialogsTest extends OnlineTest {
    @Test
    public void aButtonAnswersWithTheTypedTextAndTheCountdownAnswersAlone() throws Exception {
        // Four entries after the text, but only two become buttons, because sound:1 and
        // input:number are options.
        server.send(PHONE, "dialog:Через сколько минут будете?#Буду:budu;Не смогу:ne smogu;sound:1;input:number#60000:net otveta");
        OrderDialogs dialogs = app.orderDialogs;
        StandIn.until(() -> dialogs.dialog != null, 5000);
        assertEquals("Через сколько минут будете?", ((TextView) dialogs.dialogView.findViewById(R.id.orders_dialog_text)).getText().toString());
        assertEquals(2, dialogs.buttons.length);
        assertEquals("Не смогу", dialogs.buttons[1].getText().toString());
        EditText input = dialogs.dialogView.findViewById(R.id.editInput);
        assertEquals(View.VISIBLE, input.getVisibility());
        // The input:number option gives the field a numeric input type.
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
        input.setText("7");
        dialogs.buttons[0].performClick();
        // The answer is "02:", the button's command, then "=" and the typed text; waitFor returns
        // the first line with the prefix.
        assertEquals("02:budu=7", server.waitFor(PHONE, "02:", 5000));
        // Answering clears dialogs.dialog, so the next dialog can be detected by it becoming
        // non-null.
        assertNull(dialogs.dialog);

        // No input entry, so the input field is hidden. The 1000 ms countdown closes the dialog
        // and answers by itself.
        server.send(PHONE, "dialog:Вы на месте?#Да:da#1000:net otveta");
        StandIn.until(() -> dialogs.dialog != null, 5000);
        // A reference is kept because dialogs.dialog may be cleared while the countdown is
        // checked.
        AlertDialog shown = dialogs.dialog;
        assertTrue(shown.isShowing());
        assertEquals(View.GONE, dialogs.dialogView.findViewById(R.id.editInput).getVisibility());
        StandIn.until(() -> !shown.isShowing(), 5000);
        assertEquals("02:net otveta", server.waitFor(PHONE, "02:net", 5000));
        assertFalse(shown.isShowing());

        // A news button opens its page from the screen in front.
        server.send(PHONE, "dialog:Новые правила службы#Прочитать:news=5");
        StandIn.until(() -> dialogs.dialog != null, 5000);
        dialogs.buttons[0].performClick();
        assertEquals("02:news=5", server.waitFor(PHONE, "02:news", 5000));
        // The page is started from the application, so the intent is read from the application's
        // shadow, with the part after "=" as the id extra.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("5", page.getStringExtra("id"));
    }

    @Test
    public void acceptingACallAnswersOnce() throws Exception {
        server.send(PHONE, "dialog:Видеозвонок#Принять:call_prinyat#60000:net otveta");
        OrderDialogs dialogs = app.orderDialogs;
        StandIn.until(() -> dialogs.dialog != null, 5000);
        dialogs.buttons[0].performClick();
        assertEquals("02:call_prinyat", server.waitFor(PHONE, "02:", 5000));
        StandIn.idle(300);
        // Exactly one answer after 300 ms: the click sends once, and the 60000 ms countdown has
        // not fired.
        assertEquals(1, server.received(PHONE).stream().filter(line -> line.startsWith("02:")).count());
    }
}
