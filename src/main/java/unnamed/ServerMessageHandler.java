/*
 * Turns each line from the dispatch server into app state and screen updates. handle is called by
 * the connection's reader thread for every line: it decrypts the line when encryption is on,
 * splits the keyword from the payload and passes both to dispatch. dispatch's switch writes the
 * shared OsmandApplication fields on the reader thread and posts all view work through
 * app.runOnMain. The helpers onMain and worksheet drop the posted work when the main screen or
 * worksheet is gone at the moment it runs, so a message arriving while they are closed only
 * updates the fields. Any exception while parsing or dispatching is logged and the next line is
 * still read.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import isqd.telsanix.R;

import telsanix.activity.AdressActivity;
import telsanix.activity.BonusActivity;
import telsanix.activity.ChatActivity;
import telsanix.activity.ChatClientActivity;
import telsanix.activity.DomActivity;
import telsanix.activity.InfoOrderActivityOSM;
import telsanix.activity.MapInfoListOrderActivityOSM;
import telsanix.activity.MessageActivity;
import telsanix.activity.OrdersSquareActivity;
import telsanix.activity.OrdersSquareActivity3;
import telsanix.activity.RatingActivity;
import telsanix.activity.RatingStarActivity;
import telsanix.activity.ViewOrderActivityOSM;
import telsanix.activity.myPredzakazActivity;
import telsanix.driver.OsmandApplication;

/**
 * Reads the server's lines, `keyword:payload` (split at the first ':'), and hands each payload to
 * the screen or field that consumes it (the same message list heads the stand-in server's main
 * file). Screens are touched on the main thread.
 */
public final class ServerMessageHandler {

    /**
     * Source of app and, through session.connection.owner, of the ServerThread that dispatch
     * steers.
     */
    public final ServerSession session;
    public final OsmandApplication app;
    /**
     * False until set, so lines are taken as plain text; once true every line goes through
     * PasswordCipher first.
     */
    public boolean encryptionEnabled = false;

    public ServerMessageHandler(ServerSession session) {
        this.session = session;
        this.app = session.app;
    }

    public void handle(String line) {
        try {
            if (encryptionEnabled) {
                // A new PasswordCipher is built for each line.
                line = new PasswordCipher(app).decrypt(line);
            }
            // Only the first colon splits: "status:a:b:3" gives keyword "status" and payload
            // "a:b:3".
            int colon = line.indexOf(':');
            // Without a colon the trimmed line is the keyword and the payload is empty, e.g. "pong
            // " gives "pong"; with a colon the keyword is not trimmed.
            String keyword = colon < 0 ? line.trim() : line.substring(0, colon);
            String payload = colon < 0 ? "" : line.substring(colon + 1);
            dispatch(keyword, payload);
        } catch (Exception e) {
            // Covers malformed JSON and bad numbers too: only that one message is lost.
            app.logException(e);
        }
    }

    private void dispatch(String keyword, final String payload) throws Exception {
        // Read on every call, so session.connection must be set before lines arrive.
        ServerThread thread = session.connection.owner;
        switch (keyword) {
            case "refused":
                // Wrong login or password: no retry until the driver connects again.
                app.credentialsError = true;
                // The session is marked inactive and the connecting flag cleared before the owner
                // thread is stopped.
                app.setSessionActive(false);
                app.connecting = false;
                app.connectionState = 4;
                app.writeLog("login refused: " + payload);
                // stopRunning stops the owner thread; the icon update is posted afterwards, so it
                // reads the new state.
                thread.stopRunning();
                onMain(() -> app.mainActivity.updateStatusIcon());
                break;
            case "id":
                app.idBort = payload;
                // The id is kept both in memory and in settings.
                app.saveSetting("idbort", payload);
                app.credentialsError = false;
                app.setSessionActive(true);
                app.wasConnected = true;
                app.connecting = false;
                app.connectionState = 2;
                // While firstLocationPending stays true, a status line does not mark the driver
                // online (see the status case).
                thread.firstLocationPending = true;
                thread.connected = true;
                onMain(() -> {
                    // payload is final, so the posted block shows this message's id.
                    app.mainActivity.updateIdTab(payload);
                    app.mainActivity.checkConnectionState();
                });
                break;
            case "settings":
                JSONObject settings = new JSONObject(payload);
                // Every key is saved as a string via optString, so a nested object is stored as
                // its JSON text.
                for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    app.saveSetting(key, settings.optString(key));
                }
                // Read after the loop, so a value sent in this same message takes effect.
                app.listOrdersMode = app.getIntSetting("show_list_orders_instead_squares_new");
                onMain(() -> app.mainActivity.refresh());
                break;
            case "status":
                app.gpsStatus = payload;
                // "a:b: 3" splits into three parts and gives driverStatus 3; "a:b" leaves
                // driverStatus and the setting untouched.
                String[] status = payload.split(":");
                if (status.length == 3) {
                    try {
                        app.driverStatus = Integer.parseInt(status[2].trim());
                    } catch (NumberFormatException e) {
                        // A non-numeric third part sets 0, while the setting still saves the raw
                        // text.
                        app.driverStatus = 0;
                    }
                    app.saveSetting("driver_status", status[2]);
                }
                // The answer to 04:online, sent after the first fix: the driver is on the line.
                final boolean wentOnline = !app.online && !thread.firstLocationPending;
                if (wentOnline) {
                    app.online = true;
                    app.goingOnline = false;
                }
                onMain(() -> {
                    app.mainActivity.handleGpsStatus(payload);
                    if (wentOnline) {
                        app.hideProgress();
                        app.mainActivity.setConnected(true);
                    }
                });
                break;
            case "balance":
                app.balanceText = payload;
                // The second line is told to update with the raw balance text.
                onMain(() -> app.mainActivity.updateSecondLine(payload, true));
                break;
            case "rating":
                app.rating = payload;
                onMain(() -> app.mainActivity.showRatingText(payload));
                break;
            case "commands":
                JSONArray commands = new JSONArray(payload);
                // The loop follows app.commandIds.length, not the payload: extra entries are
                // ignored and missing ones become an empty pair with id 0. With 3 slots and
                // [["a","b"]], slot 0 gets {"a","b"} and id 101, and slots 1 and 2 get {"",""} and
                // id 0.
                for (int i = 0; i < app.commandIds.length; i++) {
                    JSONArray command = commands.optJSONArray(i);
                    app.commands[i] = new String[]{command == null ? "" : command.optString(0), command == null ? "" : command.optString(1)};
                    // Ids from 101 keep clear of the fixed menu items.
                    app.commandIds[i] = command == null ? 0 : 101 + i;
                }
                break;
            case "counts":
                final JSONObject counts = new JSONObject(payload);
                // optInt gives 0 for a missing count; all three counts come from the same parsed
                // object.
                app.preorderCount = counts.optInt("preorders");
                onMain(() -> {
                    app.mainActivity.updateOrderCounts(counts.optInt("orders"));
                    app.mainActivity.updatePredzakazCount(counts.optInt("preorders"));
                    app.mainActivity.updateChatLabel(String.valueOf(counts.optInt("chat")));
                });
                break;
            case "squares":
                // processSquares is called on the reader thread.
                app.processSquares(payload);
                break;
            case "orders":
                JSONObject ordersReply = new JSONObject(payload);
                // getJSONArray throws when "orders" is missing, and then nothing is shown.
                final JSONArray rows = ordersReply.getJSONArray("orders");
                app.squareName = ordersReply.optString("square");
                app.runOnMain(() -> {
                    app.hideProgress();
                    OrdersSquareActivity list = OrdersSquareActivity.instance;
                    // An open, non-finishing list gets the rows directly; otherwise they are
                    // parsed into app.orderRows before a new list screen is started.
                    if (list != null && !list.isFinishing()) {
                        list.onOrdersReceived(rows);
                    } else {
                        app.orderRows = app.parseOrders(rows);
                        open(new Intent(app, OrdersSquareActivity.class));
                    }
                });
                break;
            case "free_orders":
                JSONArray free = new JSONArray(payload);
                // Keeps the server's order; a repeated id_order replaces the earlier object but
                // keeps its first position.
                final LinkedHashMap<String, JSONObject> freeOrders = new LinkedHashMap<>();
                for (int i = 0; i < free.length(); i++) {
                    freeOrders.put(free.getJSONObject(i).optString("id_order"), free.getJSONObject(i));
                }
                app.runOnMain(() -> {
                    // Both fields get the same map instance, assigned on the main thread where the
                    // screens read them.
                    app.orderCommands = freeOrders;
                    app.orders = freeOrders;
                    if (OrdersSquareActivity3.instance != null) {
                        OrdersSquareActivity3.instance.loadOrders(OrdersSquareActivity3.instance.lastFilter);
                    }
                    if (MapInfoListOrderActivityOSM.activeInstance != null) {
                        MapInfoListOrderActivityOSM.activeInstance.loadOrderMarkers();
                    }
                    if (app.mainActivity != null) {
                        app.mainActivity.updateOrderCounts(freeOrders.size());
                    }
                });
                break;
            case "offer":
                // Every key becomes a string extra via optString, so a number 5 arrives as "5".
                open(putExtras(new Intent(app, ViewOrderActivityOSM.class), new JSONObject(payload)));
                break;
            case "order":
                final JSONObject order = new JSONObject(payload);
                // A missing id_order gives "", and missing lat or lon give 0.
                app.currentOrderId = order.optString("id_order");
                app.hasOrder = true;
                // The order's address: the tab's map centres and routes on it.
                app.addressLat = order.optDouble("lat", 0);
                app.addressLon = order.optDouble("lon", 0);
                // The current order id is also persisted as id_order_tek.
                app.saveSetting("id_order_tek", app.currentOrderId);
                app.textOnScreen = order.optString("text");
                onMain(() -> {
                    app.mainActivity.setTabVisibility(View.VISIBLE, "GPRS");
                    if (app.worksheet != null) {
                        app.worksheet.handleOrderMessage(app.textOnScreen);
                    } else {
                        // The worksheet shows the text when its tab opens.
                        app.mainActivity.selectTab("GPRS");
                    }
                });
                break;
            case "buttons":
                app.hideProgress(); // the answer to an order step
                app.buttonsOnScreen = payload;
                // An empty payload ends the current order and clears its fields before the tab is
                // hidden.
                if (payload.equals("")) {
                    // The order is over: its tab shows only while an order is current.
                    app.hasOrder = false;
                    app.currentOrderId = "";
                    app.textOnScreen = "";
                    app.addressLat = app.addressLon = 0;
                    onMain(() -> app.mainActivity.setTabVisibility(View.GONE, "GPRS"));
                }
                // createButtons runs for an empty payload too, after the order state is cleared.
                worksheet(() -> app.worksheet.createButtons(payload));
                break;
            case "client_coord":
                app.saveSetting("client_coord", payload);
                // The client's point is where the navigator leads.
                String[] point = payload.replaceAll("[()\\s]", "").split(",");
                // Any other count of parts leaves the target unchanged; a non-number throws after
                // the setting was already saved, and the marker is then not updated.
                if (point.length == 2) {
                    app.targetLongitude = Double.parseDouble(point[0]);
                    app.targetLatitude = Double.parseDouble(point[1]);
                }
                worksheet(() -> app.worksheet.updateClientMarker(payload));
                break;
            case "client_phone":
                app.hideProgress();
                app.clientPhone = payload;
                worksheet(() -> {
                    // The phone button may be absent from the worksheet.
                    if (app.worksheet.phoneButton != null) {
                        app.worksheet.phoneButton.setText(payload);
                    }
                });
                break;
            case "photo":
                worksheet(() -> app.worksheet.startPhotoTimer(payload));
                break;
            case "tariff":
                app.runOnMain(() -> {
                    try {
                        // Without the service the tariff is dropped and only logged.
                        if (app.additionService == null) {
                            app.writeLog("tariff without the service");
                        } else if (payload.trim().startsWith("{")) {
                            app.additionService.initTaxometrJson(new JSONObject(payload));
                        } else {
                            // Limit -1 keeps trailing empty fields: "a;b;;" gives four parts.
                            app.additionService.initTaxometr(payload.split(";", -1));
                        }
                    } catch (Exception e) {
                        app.logException(e);
                    }
                });
                break;
            case "dialog":
                app.hideProgress();
                // The trip's total ("...итого: X#OK:next zakaz;...#ms:cmd") goes to the total screen.
                if (payload.split("#")[0].toLowerCase().contains("итого:")) {
                    // Only the text before the first '#' is checked, ignoring case, and showTotal
                    // gets every part.
                    app.runOnMain(() -> app.showTotal(null, payload.split("#")));
                } else {
                    app.runOnMain(() -> app.orderDialogs.showServerDialog(payload));
                }
                break;
            case "stars":
                JSONObject stars = new JSONObject(payload);
                Intent rating = new Intent(app, RatingStarActivity.class);
                rating.putExtra("text", stars.optString("text"));
                rating.putExtra("time", stars.optString("time"));
                rating.putExtra("dialog_id_order", stars.optString("dialog_id_order"));
                // strings gives an empty array when the key is missing.
                rating.putExtra("buttons_command", strings(stars.optJSONArray("buttons_command")));
                rating.putExtra("textbutton", strings(stars.optJSONArray("textbutton")));
                app.hideProgress(); // the board's "rate the client" waits for it
                // hideProgress runs before the screen is opened.
                open(rating);
                break;
            case "info_order":
                app.runOnMain(() -> {
                    app.hideProgress();
                    // The order map tab waits for it in info mode (get_info_order2), its order panel not shown yet;
                    // else the details screen opens.
                    MapInfoListOrderActivityOSM map = MapInfoListOrderActivityOSM.activeInstance;
                    // isFinishing also keeps a closing map screen from taking the info.
                    if (map != null && map.infoMode && !map.finishOnBack && map.orderPanel.getVisibility() != View.VISIBLE
                            && !map.isFinishing()) {
                        map.showOrderInfo(payload);
                    } else {
                        open(new Intent(app, InfoOrderActivityOSM.class).putExtra("info_order_json", payload));
                    }
                });
                break;
            case "queue":
                alert(app.getLocalizedString(R.string.main_queue), payload);
                break;
            case "notice":
                // Limit 2: "Title#a#b" gives title "Title" and text "a#b"; without '#' the text is
                // empty.
                String[] notice = payload.split("#", 2);
                alert(notice[0], notice.length > 1 ? notice[1] : "");
                break;
            case "chat":
                app.chatList = new JSONArray(payload);
                int unread = 0;
                for (int i = 0; i < app.chatList.length(); i++) {
                    JSONArray row = app.chatList.optJSONArray(i);
                    // A row counts as unread unless its column 4 is "t"; a non-array row counts
                    // too, so [[.., "t"], [.., "f"]] gives 1.
                    if (row == null || !row.optString(4).equals("t")) {
                        unread++;
                    }
                }
                final int unreadCount = unread;
                onMain(() -> {
                    app.mainActivity.updateChatLabel(String.valueOf(unreadCount));
                    refreshChat();
                });
                break;
            case "alarm":
                app.alarmList = new JSONArray(payload);
                // Only the chat screen is refreshed; the chat label is left as it is.
                app.runOnMain(this::refreshChat);
                break;
            case "client_chat":
                app.clientChatMessages = new JSONArray(payload);
                app.runOnMain(() -> {
                    if (ChatClientActivity.current != null) {
                        // Messages are reloaded only while a client chat screen is current.
                        ChatClientActivity.current.loadMessages();
                    }
                });
                break;
            case "block":
                app.blockReason = payload;
                break;
            case "templates":
                String[] templates = strings(new JSONArray(payload));
                // Each template's index, read beside its text by MessageActivity.
                app.messageTemplateIndexes = new String[templates.length];
                for (int i = 0; i < templates.length; i++) {
                    // The indexes are "0" to "n-1", matching the template positions.
                    app.messageTemplateIndexes[i] = String.valueOf(i);
                }
                app.messageTemplates = templates;
                break;
            case "message":
                open(new Intent(app, MessageActivity.class).putExtra("command", payload));
                break;
            case "addresses":
                final JSONArray addresses = new JSONArray(payload);
                app.runOnMain(() -> {
                    AdressActivity screen = AdressActivity.instance;
                    if (screen != null) {
                        // The address screen's progress closes before its results are filtered by
                        // the current input text.
                        dismiss(screen.progressDialog);
                        screen.addressArray = addresses;
                        screen.showFilteredResults(addresses, screen.addressInput.getText());
                    }
                });
                break;
            case "doms":
                final JSONArray doms = new JSONArray(payload);
                app.runOnMain(() -> {
                    DomActivity screen = DomActivity.instance;
                    if (screen != null) {
                        // Same pattern as addresses: the dialog closes, then the house list is
                        // filtered by the search text.
                        dismiss(screen.progressDialog);
                        screen.domList = doms;
                        screen.filterDoms(doms, screen.searchView.getText());
                    }
                });
                break;
            case "bonus":
                open(new Intent(app, BonusActivity.class).putExtra("bonusValues", new String[]{payload}));
                break;
            case "rating_values":
                open(new Intent(app, RatingActivity.class).putExtra("ratingValues", payload));
                break;
            case "preorder":
                JSONObject preorder = new JSONObject(payload);
                // getLong throws when id_order is missing, and then nothing is inserted.
                PredzTable table = app.getPredzTable();
                // The row shows column messanger as its time; column date holds a colour name (CallListAdapter).
                table.db.insertWithOnConflict("mypredz", null, PredzTable.myPredzValues(preorder.getLong("id_order"),
                        preorder.optString("date"), "", preorder.optString("description"),
                        preorder.optString("button"), String.valueOf(System.currentTimeMillis()), preorder.optString("oplata")),
                        SQLiteDatabase.CONFLICT_REPLACE);
                // CONFLICT_REPLACE above makes a repeated id_order replace its row, so the count
                // counts each order once.
                app.myPreorderCount = String.valueOf(table.queryAll().getCount());
                onMain(() -> {
                    app.mainActivity.updatePredzakazTab("");
                    if (myPredzakazActivity.instance != null) {
                        myPredzakazActivity.instance.loadOrders();
                    }
                });
                break;
            case "delivery":
                JSONObject delivery = new JSONObject(payload);
                final LinkedHashMap<String, JSONObject> deliveryOrders = new LinkedHashMap<>();
                for (Iterator<String> keys = delivery.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getJSONObject throws if a value is not an object, and then the whole message
                    // is dropped.
                    deliveryOrders.put(key, delivery.getJSONObject(key));
                }
                app.runOnMain(() -> {
                    app.deliveryOrders = deliveryOrders;
                    if (app.worksheet != null) {
                        app.worksheet.refreshOrderOverlays("", "");
                    }
                });
                break;
            case "time":
                // Stored as the raw text.
                app.saveSetting("server_time", payload);
                break;
            case "say":
                // The payload goes to a DeferredSender built with this handler, run on the main
                // thread.
                app.runOnMain(new DeferredSender(this, payload));
                break;
            case "video_call":
                JSONObject call = new JSONObject(payload);
                // Missing fields become "" via optString.
                app.callId = call.optString("id");
                app.callUrl = call.optString("url");
                app.callTitle = call.optString("title");
                onMain(() -> app.mainActivity.checkConnectionState());
                break;
            case "pong":
                // Accepted without action, so it is not logged as unknown.
                break;
            default:
                // An unknown keyword is logged with its whole payload.
                app.writeLog("unknown server line: " + keyword + ":" + payload);
        }
    }

    /** Runs on the main thread when the main screen exists. */
    private void onMain(Runnable action) {
        // mainActivity is checked when the action runs, not when it is posted.
        app.runOnMain(() -> {
            if (app.mainActivity != null) {
                action.run();
            }
        });
    }

    /**
     * Like onMain, but gated on the worksheet existing when the action runs.
     */
    private void worksheet(Runnable action) {
        app.runOnMain(() -> {
            if (app.worksheet != null) {
                action.run();
            }
        });
    }

    private void refreshChat() {
        // Must run on the main thread; any other current screen is left alone.
        if (app.currentActivity instanceof ChatActivity) {
            ((ChatActivity) app.currentActivity).refreshMessages();
        }
    }

    /**
     * Posted to the main thread with title and text as given.
     */
    private void alert(final String title, final String text) {
        // On the screen the driver sees: a closed screen's alert would never show (OrderDialogs.host).
        app.runOnMain(() -> app.orderDialogs.showAlert(title, text));
    }

    /** Starts a screen from the main screen, or as a new task when there is none. */
    private void open(final Intent intent) {
        app.runOnMain(() -> {
            // Without a main screen the application context is used, which needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            Context from = app.mainActivity != null ? app.mainActivity : app;
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
        });
    }

    private static Intent putExtras(Intent intent, JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value becomes a string extra.
            intent.putExtra(key, json.optString(key));
        }
        return intent;
    }

    private static String[] strings(JSONArray array) {
        // A null array gives an empty result.
        String[] list = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < list.length; i++) {
            list[i] = array.optString(i);
        }
        return list;
    }

    private static void dismiss(Dialog dialog) {
        // Dismisses only a dialog that exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
