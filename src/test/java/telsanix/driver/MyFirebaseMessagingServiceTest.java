package telsanix.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import isqd.telsanix.R;
import standin.StandInServer;
import telsanix.activity.ChatActivity;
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
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /** A notification message as Firebase hands it to the service. */
    private static RemoteMessage push(String sound, String title, String body, String tag) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("dispatch@fcm.googleapis.com").addData("gcm.n.e", "1")
                .addData("gcm.notification.sound", sound).addData("gcm.notification.title", title).addData("gcm.notification.body", body);
        return (tag == null ? message : message.addData("gcm.notification.tag", tag)).build();
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushesAnswerTheTokenCheckAndShowChatAndMessages() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, PHONE, "1111");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(push("check_token", "", "5173", null));
        assertNotNull(server.waitFor(PHONE, "04:check_rnd=5173", 5000));
        synchronized (server.state) {
            assertEquals("5173", server.state.driver(PHONE).checkRnd);
        }

        service.onMessageReceived(push("chat", "Клиент", "Я у подъезда {\"order\":1001}", null));
        assertEquals("Я у подъезда ", text(notifications().get(0)));
        assertEquals("chat", app.getSetting("chat_client"));

        // The driver reads the chat (side menu, Chat): a message shows there as a dialog too.
        app.mainActivity.findViewById(R.id.textViewidTopRight2).performClick();
        app.mainActivity.findViewById(R.id.sidemenuChatItem).performClick();
        assertEquals(ChatActivity.class, StandIn.next(5000).getClass());
        service.onMessageReceived(push("default", "Диспетчер", "Завтра профилактика сервера", ""));
        StandIn.idle(100);
        assertEquals(2, notifications().size());
        // Other dialogs (the server's) may come after it: the message's one is looked for among those shown.
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog instanceof AlertDialog ? (TextView) dialog.findViewById(android.R.id.message) : null;
            shown |= dialog.isShowing() && message != null && message.getText().toString().equals("Завтра профилактика сервера");
        }
        assertTrue(shown);
    }

    @Test
    public void aMessageForAnotherCompanyIsIgnored() {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        app.saveSetting("numfirm", "1");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(push("default", "Служба 2", "Акция для водителей", "{\"id_firm\":\"2\"}"));
        service.onMessageReceived(push("default", "Служба", "Не JSON", "firm 1"));
        assertTrue(notifications().isEmpty());

        service.onMessageReceived(push("default", "Служба 1", "Собрание в пятницу", "{\"id_firm\":\"1\"}"));
        assertEquals(1, notifications().size());
        assertEquals("Собрание в пятницу", text(notifications().get(0)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
