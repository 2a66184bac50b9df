/*
 * Drives MyFirebaseMessagingService directly with hand-built RemoteMessage objects and checks what
 * each command does: to the test server's channel traffic and driver state, to app settings, and
 * to the notifications and dialogs Robolectric records. The first test needs a logged-in app with
 * the main screen and the background service running. The token answer goes over the live channel,
 * and a message is shown as a dialog over the screen in front. The second test runs without a
 * server, so only the company filter decides whether a notification is posted.
 */
package telsanix.driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.StandInServer;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: notification.sound is the command (check_token, chat, else a message shown for its company). */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String PHONE = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        // Only the first test starts a server; the second leaves the field null, so stopping must
        // be skipped there.
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /** A notification message as Firebase hands it to the service. */
    private static RemoteMessage push(String sound, String title, String body, String tag) {
        // The notification fields travel as data entries under the gcm.notification prefix, which
        // is how the built message exposes them to the service as its notification; sound carries
        // the command word.
        RemoteMessage.Builder message = new RemoteMessage.Builder("dispatch@fcm.googleapis.com").addData("gcm.n.e", "1")
                .addData("gcm.notification.sound", sound).addData("gcm.notification.title", title).addData("gcm.notification.body", body);
        // A null tag adds no tag entry at all, while an empty string still adds one, so a missing
        // tag and an empty tag stay different.
        return (tag == null ? message : message.addData("gcm.notification.tag", tag)).build();
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads every notification posted so far through the shadow NotificationManager, in
        // posting order, so the indexes below follow the order the pushes arrived.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushesAnswerTheTokenCheckAndShowChatAndMessages() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, PHONE, "1111");
        StandIn.service(); // the app's background service, with its own notification
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(push("check_token", "", "5173", null));
        // The body of a check_token push is echoed back on the channel as check_rnd; waitFor polls
        // up to 5000 ms for that line from this phone.
        assertNotNull(server.waitFor(PHONE, "04:check_rnd=5173", 5000));
        // The server's threads write this state, so reads take its lock.
        synchronized (server.state) {
            assertEquals("5173", server.state.driver(PHONE).checkRnd);
        }

        service.onMessageReceived(push("chat", "Клиент", "Я у подъезда {\"order\":1001}", null));
        // A chat push records itself in the chat_client setting.
        assertEquals("chat", app.getSetting("chat_client"));

        // A message shows as a dialog on the screen in front, here the main screen.
        service.onMessageReceived(push("default", "Диспетчер", "Завтра профилактика сервера", ""));
        StandIn.idle(100);
        // Each push keeps its notification beside the service's own, which the 5 s status timer re-posts.
        app.mainActivity.updateStatusIcon();
        // Three notifications: the service's own, the chat push and the message push; index 1 is
        // the chat one, whose text keeps only what comes before the trailing JSON object.
        assertEquals(3, notifications().size());
        assertEquals("Я у подъезда ", text(notifications().get(1)));
        // Other dialogs (the server's) may come after it: the message's one is looked for among those shown.
        assertNotNull(StandIn.dialog("Завтра профилактика сервера"));
    }

    @Test
    public void aMessageForAnotherCompanyIsIgnored() {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        // The app belongs to company 1; pushes whose tag names another id_firm, or whose tag is
        // not JSON at all, are dropped.
        app.saveSetting("numfirm", "1");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(push("default", "Служба 2", "Акция для водителей", "{\"id_firm\":\"2\"}"));
        service.onMessageReceived(push("default", "Служба", "Не JSON", "firm 1"));
        assertTrue(notifications().isEmpty());

        service.onMessageReceived(push("default", "Служба 1", "Собрание в пятницу", "{\"id_firm\":\"1\"}"));
        assertEquals(1, notifications().size());
        assertEquals("Собрание в пятницу", text(notifications().get(0)));
        // No screen is opened in this test, so the accepted message appears only as a notification
        // and no alert dialog is created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
