package telsanix.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The drivers' chat: announcements to read first, then the room's messages, sending, complaints and blocks. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private static final String IVAN = "+79001110001", SERGEY = "+79001110002";
    private StandInServer server;
    private OsmandApplication app;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** The stand-in's driver set up, the program online, then the chat as the side menu opens it. */
    private ChatActivity openChat(java.util.function.Consumer<State.Driver> ivan) throws Exception {
        server = StandIn.start();
        synchronized (server.state) {
            ivan.accept(server.state.driver(IVAN));
        }
        app = StandIn.online(server, IVAN, "1111");
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.chatOnClick(null);
        return (ChatActivity) StandIn.next(5000);
    }

    private static List<String> texts(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.messagePredz);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.hystorytext3)).getText().toString());
        }
        return texts;
    }

    private static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.textMessage)).setText(text);
        chat.findViewById(R.id.sendMessage).performClick();
    }

    @Test
    public void readTheAnnouncementThenWriteToTheRoom() throws Exception {
        ChatActivity chat = openChat(ivan -> {
        });
        // An unread announcement comes first; the room stays hidden until it is read.
        assertEquals(List.of("Добро пожаловать! Прочитайте правила работы в разделе новостей."), texts(chat));
        ListView list = chat.findViewById(R.id.messagePredz);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonReadMessage).performClick();
        assertNotNull(server.waitFor(IVAN, "05 chat_read_msg_id=1", 5000));
        synchronized (server.state) {
            assertTrue(server.state.driver(IVAN).readNotes.contains("1"));
        }
        chat.buttonShowChatOnClick(null);
        assertEquals(List.of("Всем привет, на Красной пробка"), texts(chat));

        send(chat, "Красная свободна");
        assertNotNull(server.waitFor(IVAN, "05 chat_driver=Красная свободна", 5000));
        StandIn.idle(500);
        assertEquals("", ((TextView) chat.findViewById(R.id.textMessage)).getText().toString());
        assertEquals(List.of("Красная свободна", "Всем привет, на Красной пробка"), texts(chat));
        synchronized (server.state) {
            assertEquals("Красная свободна", server.state.companies.get("1").room.get(1).getString(3));
        }
    }

    /** A context menu item on a row of the room, with the row's menu info. */
    private static void contextItem(ChatActivity chat, int id, int position) {
        chat.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    private static void answer(String title, String text) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) StandIn.dialog(title);
        ((TextInputLayout) dialog.findViewById(R.id.name_text_field)).getEditText().setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
    }

    @Test
    public void complainingIsRecordedAndBlockingHidesTheRowAndBlocksItsAuthor() throws Exception {
        ChatActivity chat = openChat(ivan -> ivan.readNotes.add("1"));
        assertEquals(List.of("Всем привет, на Красной пробка"), texts(chat));

        contextItem(chat, 123, 0);
        assertEquals("102:", ((TextView) chat.findViewById(R.id.textMessage)).getText().toString());

        contextItem(chat, 124, 0);
        answer(chat.getString(R.string.provide_information_about_problem), "Флуд");
        assertNotNull(server.waitFor(IVAN, "05 chat_driver_compline:", 5000));
        contextItem(chat, 125, 0);
        answer(chat.getString(R.string.specify_reason_for_blocking), "Оскорбления");
        assertNotNull(server.waitFor(IVAN, "05 chat_driver_block:", 5000));
        StandIn.idle(500);
        assertEquals(List.of(), texts(chat));
        synchronized (server.state) {
            assertTrue(server.state.events.stream().anyMatch(e -> e[0].equals("complaint") && e[2].contains("Флуд")));
            assertEquals("Оскорбления", server.state.driver(SERGEY).blockReason);
        }
    }

    @Test
    public void anSosRowOffersACallToItsSender() throws Exception {
        ChatActivity chat = openChat(ivan -> {
            ivan.readNotes.add("1");
            ivan.settings.put("hide_sos", "1");
        });
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        StandIn.actionMenu("SOS");
        ((AlertDialog) StandIn.dialog(chat.getString(R.string.are_you_sure))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
        assertNotNull(server.waitFor(IVAN, "03:sos;", 5000));
        StandIn.idle(500);
        // The alarm comes first, without its position; the way and the call are its buttons.
        assertEquals(List.of("SOS! Иван Петров, позывной 101  " + IVAN, "Всем привет, на Красной пробка"), texts(chat));
        ListView list = chat.findViewById(R.id.messagePredz);
        View sos = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, sos.findViewById(R.id.chatButtonLayout).getVisibility());
        sos.findViewById(R.id.dialogButtonCall).performClick();
        android.content.Intent call = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + IVAN, call.getDataString());
    }

    @Test
    public void anSosRowBelowAHiddenRowKeepsItsOwnColourAndAuthor() throws Exception {
        ChatActivity chat = openChat(ivan -> {
            ivan.readNotes.add("1");
            List<org.json.JSONArray> room = server.state.companies.get("1").room;
            room.add(new org.json.JSONArray().put(3).put(State.now()).put("102").put("SOS! позывной 102 (38.97,45.04) " + SERGEY).put(SERGEY).put("Сергей Смирнов").put("f"));
            room.add(new org.json.JSONArray().put(4).put(State.now()).put("103").put("Скрыто").put("+79001110004").put("Скрытый").put("t"));
        });
        ListView list = chat.findViewById(R.id.messagePredz);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.chatButtonLayout).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.chatButtonLayout).getVisibility());
        contextItem(chat, 123, 0);
        assertEquals("102:", ((TextView) chat.findViewById(R.id.textMessage)).getText().toString());
        contextItem(chat, 124, 0);
        answer(chat.getString(R.string.provide_information_about_problem), "Ложная тревога");
        assertTrue(server.waitFor(IVAN, "05 chat_driver_compline:", 5000).contains("\"id_row\":\"3\""));
    }

    @Test
    public void aBlockedDriverIsToldWhyAndSendsNothing() throws Exception {
        ChatActivity chat = openChat(ivan -> {
            ivan.readNotes.add("1");
            ivan.blockReason = "Заблокирован по жалобе водителя 102";
        });
        send(chat, "Привет");
        assertNotNull(StandIn.dialog("Заблокирован по жалобе водителя 102"));
        StandIn.idle(300);
        assertFalse(server.received(IVAN).stream().anyMatch(line -> line.startsWith("05 chat_driver=")));
    }

    @Test
    public void readOnlyChatDisablesInputAndRefusesSending() throws Exception {
        ChatActivity chat = openChat(ivan -> {
            ivan.readNotes.add("1");
            ivan.settings.put("show_chat_tab", "2");
        });
        assertFalse(chat.findViewById(R.id.textMessage).isEnabled());
        assertFalse(chat.findViewById(R.id.sendMessage).isEnabled());
        chat.buttonSendMessage(null);
        assertNotNull(StandIn.dialog(chat.getString(R.string.in_your_company_chat_to_read_only)));
        StandIn.idle(200);
        assertFalse(server.received(IVAN).stream().anyMatch(line -> line.startsWith("05 chat_driver=")));
    }
}
