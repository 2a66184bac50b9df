/*
 * Turns incoming Firebase pushes into app actions. handleIntent copies every intent extra into a
 * rebuilt RemoteMessage and passes it to onMessageReceived. It falls back to the default handling
 * when there are no extras or the copy fails. onMessageReceived reads the notification's sound,
 * body, title and tag and picks one route: a token check command, a password request on the driver
 * screen, a chat push, or a general push that may be limited to the currently open firm. Both push
 * helpers strip brace-delimited segments from the body before showing, refreshing and logging the
 * notification.
 */
package telsanix.driver;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import isqd.telsanix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sidemenu.SidemenuSampleActivity;

import telsanix.activity.driverActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
//показать PUSH сообщение как обычно для чата
    public static void sendChatPush(String msg, String title, OsmandApplication app) {
        app.writeLog("sendPush2 body:" + msg);
        // Each non-greedy match is one {...} segment, and every copy of it is removed, so "Hi
        // {a}there{b}" becomes "Hi there". Matching runs on the original text, so the removals do
        // not disturb the loop.
        Pattern pattern = Pattern.compile("\\{.*?\\}"); // regex
        Matcher matcher = pattern.matcher(msg);
        while (matcher.find()) {
            String patternTemp = matcher.group();
            msg = msg.replace(patternTemp, "");
        }
        //показать PUSH сообщение
        app.showNotification(title, msg, true);
        app.refreshNotificationState();
        app.logEvent("push сообщение", msg);
    }

    public final void showPushNotification(String msg, final String title, final OsmandApplication app) {
        app.writeLog("sendPush body:" + msg);
        Pattern pattern = Pattern.compile("\\{.*?\\}"); // regex
        Matcher matcher = pattern.matcher(msg);
        while (matcher.find()) {
            String patternTemp = matcher.group();
            msg = msg.replace(patternTemp, "");
        }
        //показать PUSH сообщение
        app.showNotification(title, msg, false);
        app.refreshNotificationState();
        app.logEvent("push сообщение", msg);
        // An in-app dialog appears only while the main screen exists. It is posted through its
        // handler instead of being shown from the messaging callback thread.
        SidemenuSampleActivity activity = app.mainActivity;
        if (activity != null) {
            // msg is reassigned above, so the stripped text is copied into a final local for the
            // Runnable.
            final String text = msg;
            activity.handler.post(new Runnable() {
                @Override
                public final void run() {
                    String ttl = title;
                    if (ttl == null) {
                        ttl = getResources().getString(R.string.app_name2);
                    }
                    app.showAlert(app.currentActivity, ttl, text);
                }
            });
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        try {
            OsmandApplication app = (OsmandApplication) this.getApplication();
            if (intent.getExtras() != null) {
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");
                for (String key : intent.getExtras().keySet()) {
                    // Each extra is stored as its toString. A null extra throws, and the catch
                    // below then hands the intent to the default handling.
                    builder.addData(key, intent.getExtras().get(key).toString());
                }
                onMessageReceived(builder.build());
            } else {
                super.handleIntent(intent);
            }
        } catch (Exception e) {
            super.handleIntent(intent);
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //показываем PUSH сообщение
        try {
                RemoteMessage.Notification notif = remoteMessage.getNotification();
                // Data-only messages carry no notification and are ignored.
                if (notif==null)
                    return;
            String tipSound=notif.getSound();
                String msg = notif.getBody();
                String pushTitle = notif.getTitle();
                OsmandApplication app = (OsmandApplication) this.getApplication();
                if (tipSound != null && (tipSound.equals("check_token") )) {
                    // A body "abc" sends "04:check_rnd=abc", and a null body sends
                    // "04:check_rnd=null".
                    String strSend = "04:check_rnd=" + msg;
                    app.sendCommand(strSend);
                } else if (tipSound!=null && (tipSound.equals("GET_PASS"))) {
                    if (msg!=null && pushTitle!=null) {
                        driverActivity activity = driverActivity.instance;
                        // The request is dropped when the driver screen has no live instance.
                        if (activity!=null)
                            activity.requestPassword("slushat", pushTitle, "2", msg);
                    }
                } else if (tipSound!=null && (tipSound.equals("chat") ) ) {
                    app.saveSetting("chat_client", "chat");
                    // The main screen opens the client chat when it resumes. The body is not
                    // null-checked: the flag is saved first, then a null body makes sendChatPush
                    // throw into the catch below.
                    sendChatPush(msg, pushTitle, app);
                } else if (msg!=null) {
                    String fromPush = notif.getTag();

                    // An empty or missing tag shows the push unconditionally. A tag that is
                    // neither empty nor starts with "{" is dropped silently.
                    if (fromPush == null || fromPush.equals("")) {
                        showPushNotification(msg, pushTitle, app);
                    } else if (fromPush.startsWith("{")) {
                        //если от кокого фирмы пришло сообщение
                        JSONObject jsonObjBody = new JSONObject(fromPush);
                        // A missing id_firm or malformed JSON throws and lands in the catch, so
                        // the push is not shown.
                        String f = jsonObjBody.getString("id_firm");
                        //показываем "push" сообщение только для текущей открытой фирмы
                        if (app.getSetting("numfirm").equals(f)) {
                            showPushNotification(msg, pushTitle, app);
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNewToken(String s) {
        // Only the superclass runs; the new token is not stored or sent here.
        super.onNewToken(s);
    }
}
