/*
 * Each test runs SidemenuSampleActivity inside Robolectric against StandInServer with a saved
 * login for one driver phone, and checks both sides: the app's screens and OsmandApplication's
 * fields, and the lines the server received on the realtime channel. The replies come from other
 * threads, so every check that depends on the server waits with StandIn.until or StandIn.idle. The
 * helpers build the usual starting points: open for a logged-in connection, online for a driver on
 * the line after a first fix, and takeOrder for an accepted order. menu, titles and choose work
 * the action menu by item title.
 */
package sidemenu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TabWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileDownloadThread;

import standin.StandInServer;
import support.StandIn;
import telsanix.activity.BonusActivity;
import telsanix.activity.ChatActivity;
import telsanix.activity.ChoiceOptionActivity;
import telsanix.activity.HistoryActivity;
import telsanix.activity.SettingsActivity;
import telsanix.activity.SquareActivity;
import telsanix.activity.WebViewActivity;
import telsanix.activity.WebViewActivityCamera;
import telsanix.activity.driverActivity;
import telsanix.activity.goHomeActivity;
import telsanix.activity.ViewOrderActivityOSM;
import telsanix.activity.Worksheet;
import telsanix.driver.AdditionService;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, going online through the realtime channel, free and busy, the action menu. */
@RunWith(RobolectricTestRunner.class)
public class SidemenuSampleActivityTest {

    /**
     * The driver's login phone. The server keys both received lines and driver state by it.
     */
    private static final String PHONE = "+79001110001";
    /**
     * Robolectric's application for the test, cast to the app's own class to reach its fields.
     */
    private final OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
    /**
     * Stays null until a test or open starts it. Tests that need special server state start it
     * first, and open reuses that server.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        // The app's connection is closed before the server stops.
        app.closeConnection();
        // The server is null when a test ended before starting it.
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /** The main screen as the launcher opens it with a saved login; it connects and starts the service. */
    private SidemenuSampleActivity open() {
        // open() uses password "1111", which the saved login logs in with.
        // refusedLoginShowsItInRedAndDoesNotRetry passes "9999" to get a refusal instead.
        return open("1111");
    }

    private SidemenuSampleActivity open(String password) {
        // Reuses a server that a test has already started with its own settings.
        if (server == null) {
            server = StandIn.start();
        }
        StandIn.savedLogin(server, PHONE, password);
        // Location is granted in advance, so no permission request interrupts the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Built with an explicit intent, as the launcher starts it.
        SidemenuSampleActivity main = Robolectric.buildActivity(SidemenuSampleActivity.class, new Intent(app, SidemenuSampleActivity.class)).setup().get();
        StandIn.service();
        // Logged in once the server's status line (it follows the id and the settings) has come.
        StandIn.until(() -> !app.gpsStatus.isEmpty() || app.credentialsError, 5000);
        StandIn.idle(200);
        return main;
    }

    /** Connected, then the first GPS fix at the driver's district puts the driver on the line. */
    private SidemenuSampleActivity online() throws Exception {
        SidemenuSampleActivity main = open();
        // Latitude 45.0360 and longitude 38.9760. The server receives the position as
        // (38.976,45.036), longitude first, as firstFixPutsTheDriverOnTheLine checks.
        StandIn.fix(45.0360, 38.9760);
        // app.online turns true once the server has taken the driver on the line.
        StandIn.until(() -> app.online, 5000);
        StandIn.idle(300);
        return main;
    }

    /** The action menu as the menu button opens it: its item titles. */
    private static AlertDialog menu(SidemenuSampleActivity main) {
        main.actionMenuButton.performClick();
        // The menu is the latest dialog, so any dialog opened afterwards hides it. Call menu again
        // for each choice, as the tests do.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // String.valueOf of each adapter item; for the menu's string items this is the title.
            titles.add(String.valueOf(items.getItem(i)));
        }
        return titles;
    }

    private static void choose(AlertDialog menu, String title) {
        // Items are clicked by the position found from their title, so a change in menu order does
        // not break a test.
        shadowOf(menu).clickOnItem(titles(menu).indexOf(title));
    }

    /** The offer of an order accepted on its screen: the order becomes the current one. */
    private void takeOrder(String id) throws Exception {
        // The server offers the order with this id to the driver, and the app answers by opening
        // the offer screen.
        server.offer(PHONE, id);
        // The next activity started within 5000 ms has to be the offer screen.
        Activity offer = StandIn.next(5000);
        assertTrue(offer instanceof ViewOrderActivityOSM);
        offer.findViewById(isqd.telsanix.R.id.orders_offer_take).performClick();
        // Accepting sends "02:prinyat=" followed by the id on the channel.
        assertNotNull(server.waitFor(PHONE, "02:prinyat=" + id, 5000));
        // hasOrder turns true once the app has taken the order as its current one.
        StandIn.until(() -> app.hasOrder, 5000);
        StandIn.idle(300);
    }

    /** Taps a side-menu item with the menu open; the screen the app starts (null for none). */
    private Intent sideMenu(SidemenuSampleActivity main, int item) {
        // The menu has to be open first; sideMenuItemsOpenTheirScreens shows that a tap while it
        // is closed starts nothing.
        main.slidingMenu.showMenu();
        main.findViewById(item).performClick();
        // Null when the item starts no activity, as for the bonus shop, which first asks the
        // server.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // A missing start compares as null rather than throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static List<String> visibleTabs(SidemenuSampleActivity main) {
        List<String> tags = new ArrayList<>();
        TabWidget widget = main.tabHost.getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++) {
            // Hidden tabs are skipped: the GPRS tab exists but stays invisible until an order is
            // current.
            if (widget.getChildTabViewAt(i).getVisibility() == View.VISIBLE) {
                // When tabIndexes has no names, each visible tab is listed as an empty string.
                tags.add(main.tabIndexes.names() == null ? "" : tagAt(main, i));
            }
        }
        return tags;
    }

    private static String tagAt(SidemenuSampleActivity main, int index) {
        // A reverse lookup: tabIndexes maps each tag to its tab position, so the tag whose value
        // equals index names the tab. A tag the map lacks reads as -1, and an index no tag has
        // gives "".
        for (String tag : new String[]{"GPRS", "TabSquare", "ListOrders", "MapOrders", "myPredz"}) {
            if (main.tabIndexes.optInt(tag, -1) == index) {
                return tag;
            }
        }
        return "";
    }

    /**
     * The company's tab settings decide which tabs show once the driver is logged in.
     */
    @Test
    public void mainScreenShowsTheTabsOfTheSettings() throws Exception {
        SidemenuSampleActivity main = open();
        // Four tabs show, and GPRS is missing because no order is current.
        assertEquals(List.of("TabSquare", "ListOrders", "MapOrders", "myPredz"), visibleTabs(main));
        // The tab host's local activity manager holds the current tab's activity; SquareActivity
        // is the one shown first.
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof SquareActivity);
        // The server gives this driver board id 101 at login; the driver link checked later
        // carries the same value.
        assertEquals("101", app.idBort);
    }

    /**
     * Going on the line starts the foreground service, sends the position, and then sends the
     * online command.
     */
    @Test
    public void firstFixPutsTheDriverOnTheLine() throws Exception {
        SidemenuSampleActivity main = online();
        AdditionService service = app.additionService;
        assertNotNull(service);
        // The service runs in the foreground, so it has posted a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The service's notification shows the connection's state: the green circle once connected.
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon changes only after the connection is reported, so the wait allows up to 7000
        // ms.
        assertTrue(StandIn.until(() -> shadowOf(manager).getNotification(app.serviceNotificationId) != null && shadowOf(manager)
                .getNotification(app.serviceNotificationId).getSmallIcon().getResId() == isqd.telsanix.R.drawable.circlegreen2, 7000));
        // Lines are kept in arrival order: index 0 is the login, 1 the first position line, and 2
        // the online command.
        List<String> lines = server.received(PHONE);
        // The position line starts with "00;" and the fix as (longitude,latitude); the rest of the
        // line is not checked.
        assertTrue(lines.get(1), lines.get(1).startsWith("00;(38.976,45.036)"));
        assertEquals("04:online", lines.get(2));
        // The status text shows the free state, the same text switchSendsBusyThenFree expects
        // after "04:free".
        assertEquals("ГОТОВ", main.statusText.getText().toString());
        // The online flag is checked on the server side too, under the state's lock.
        synchronized (server.state) {
            assertTrue(server.state.driver(PHONE).online);
        }
    }

    /**
     * Each press of the switch toggles the state and sends the matching command. The text and its
     * colour follow the state: red for busy, green for free.
     */
    @Test
    public void switchSendsBusyThenFree() throws Exception {
        SidemenuSampleActivity main = online();
        main.switchButton.performClick();
        // The failure message carries the status colour and every line received, to show why the
        // command did not arrive.
        assertNotNull(app.statusColor + server.received(PHONE), server.waitFor(PHONE, "04:busy", 5000));
        // The idle gives the screen time to update before its text is read.
        StandIn.idle(500);
        assertEquals("ЗАНЯТ", main.statusText.getText().toString());
        assertEquals(Color.RED, main.statusText.getCurrentTextColor());
        main.switchButton.performClick();
        assertNotNull(server.waitFor(PHONE, "04:free", 5000));
        StandIn.idle(500);
        assertEquals("ГОТОВ", main.statusText.getText().toString());
        assertEquals(Color.GREEN, main.statusText.getCurrentTextColor());
    }

    /**
     * Without a server the connecting dialog stays up; Back stops the attempt, and the offline
     * menu connects again to a server on the same ports.
     */
    @Test
    public void backWhileConnectingStopsItAndTheOfflineMenuConnects() throws Exception {
        // The server is started only to save the login and learn its ports. It is then stopped, so
        // the connection attempt gets no answer.
        server = StandIn.start();
        StandIn.savedLogin(server, PHONE, "1111");
        int httpPort = server.httpPort(), channelPort = server.channelPort();
        server.stop();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SidemenuSampleActivity main = Robolectric.buildActivity(SidemenuSampleActivity.class, new Intent(app, SidemenuSampleActivity.class)).setup().get();
        StandIn.service();
        StandIn.idle(300);
        // Nothing answers: the connecting dialog stays, and Back in it stops the connection.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // The connecting message names the channel host, 127.0.0.1.
        assertEquals("Подключение к 127.0.0.1", String.valueOf(shadowOf((ProgressDialog) connecting).getMessage()));
        connecting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(connecting.isShowing());
        // After the stop, the connection state is 4 and the connection thread has stopped.
        assertEquals(4, app.connectionState);
        assertFalse(app.connectionThread.running);
        assertEquals("Подключение остановлено", ShadowToast.getTextOfLatestToast());

        AlertDialog offline = menu(main);
        // Offline, the menu offers connecting, settings, the driver form and exit in place of the
        // online items.
        assertEquals(List.of("Подключиться", "Настройки", "Анкета водителя", "Выход"), titles(offline));
        // A new server on the same two ports, which the app still holds in its settings.
        server = StandInServer.start(httpPort, channelPort);
        choose(offline, "Подключиться");
        StandIn.until(() -> app.isConnected(), 5000);
        // The new session's first line is the login.
        assertTrue(server.received(PHONE).get(0).startsWith("login:"));
    }

    /**
     * While online, the menu lists the driver's items in a fixed order; the server answers the
     * commands it sends.
     */
    @Test
    public void onlineMenuOffersTheDriversItemsAndTheServersCommands() throws Exception {
        SidemenuSampleActivity main = online();
        AlertDialog online = menu(main);
        // Fourteen items in this order. SOS is not among them with the default company settings;
        // sosAndItsCancelReachTheDriversChat sets hide_sos to "1" and gets it.
        assertEquals(List.of("Свободен", "Занят", "Выключить звук в секторах", "Навигатор", "Сообщение оператору", "Хочу домой",
                "Ссылка водителя", "Ссылка для клиента", "Старт расчёта", "Стоп расчёта", "Перерыв", "На заправку", "Мой рейтинг", "Выход"), titles(online));
        // Muting stores soundstate as "mute", sets soundMuted, and changes the title at index 2 to
        // the unmute text.
        choose(online, "Выключить звук в секторах");
        assertEquals("mute", app.getSetting("soundstate"));
        assertTrue(app.soundMuted);
        assertEquals("Включить звук в секторах", titles(menu(main)).get(2));

        choose(menu(main), "Перерыв");
        // The break item sends "03:pereryv". The server's answer then shows in a notice dialog,
        // which is read after a short idle.
        assertNotNull(server.waitFor(PHONE, "03:pereryv", 5000));
        StandIn.idle(300);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Перерыв: принято", String.valueOf(shadowOf(notice).getMessage()));

        // The driver's link comes from the server; the client's link shares it.
        choose(menu(main), "Ссылка водителя");
        StandIn.until(() -> !app.getSetting("link").isEmpty(), 3000);
        // The link carries the HTTP port, board id 101 and firm id 1 as query parameters.
        assertEquals("http://127.0.0.1:" + server.httpPort() + "/driverService2/index.php?regim=r&id_bort=101&firmId=1", app.getSetting("link"));
        choose(menu(main), "Ссылка для клиента");
        // Sharing wraps the send intent in a chooser, and the chooser's EXTRA_INTENT holds the
        // text.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getSetting("link"), share.getStringExtra(Intent.EXTRA_TEXT));
        choose(menu(main), "Хочу домой");
        // The home screen is started only after the click is processed, hence the idle.
        StandIn.idle(200);
        assertEquals(goHomeActivity.class.getName(), screen(shadowOf(app).getNextStartedActivity()));
    }

    /**
     * Back asks to leave without an order; with an order the order tab appears and Back is
     * refused.
     */
    @Test
    public void orderTabShowsOnlyWhileAnOrderIsCurrentAndBackIsRefusedThen() throws Exception {
        SidemenuSampleActivity main = online();
        // With no order, Back asks whether to leave the program.
        main.onBackPressed();
        assertEquals("Выйти из программы?", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));

        takeOrder("1001");
        assertEquals("1001", app.currentOrderId);
        // The GPRS tab becomes the first visible tab and shows its Worksheet.
        assertEquals("GPRS", visibleTabs(main).get(0));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Worksheet);
        main.onBackPressed();
        assertEquals("У вас есть заказ, выход невозможен", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        // With an order, Back only shows the refusal, and the screen stays open.
        assertFalse(main.isFinishing());
    }

    /**
     * SOS sends the position and adds an alarm line; its cancel sends "stop_sos" and brings the
     * SOS item back.
     */
    @Test
    public void sosAndItsCancelReachTheDriversChat() throws Exception {
        server = StandIn.start();
        // hide_sos is set before the login, so the app gets it with the company's settings.
        synchronized (server.state) {
            server.state.companies.get("1").settings.put("hide_sos", "1");
        }
        SidemenuSampleActivity main = online();
        // With hide_sos at "1" the menu has an SOS item, which asks for confirmation before
        // sending.
        choose(menu(main), "SOS");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
        // The SOS line carries the current position, longitude first.
        assertTrue(server.waitFor(PHONE, "03:sos;", 5000).startsWith("03:sos;xy=(38.976,45.036)"));
        StandIn.idle(300);
        // sosCommand holds the next command to send: "stop_sos" after an SOS, and "sos" again
        // after the cancel.
        assertEquals("stop_sos", app.getSetting("sosCommand"));
        // Each alarm is appended to alarmList as a JSON array; element 3 of the last entry is its
        // text, carrying the position and the phone.
        String alarm = app.alarmList.getJSONArray(app.alarmList.length() - 1).getString(3);
        assertTrue(alarm.startsWith("SOS") && alarm.contains("(38.976,45.036)") && alarm.contains(PHONE));

        choose(menu(main), "Отменить SOS");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
        assertNotNull(server.waitFor(PHONE, "03:stop_sos", 5000));
        StandIn.idle(300);
        assertEquals("sos", app.getSetting("sosCommand"));
        assertTrue(titles(menu(main)).contains("SOS"));
    }

    /**
     * Starting the fare count from the menu sends "01:start_working" and sets the service's
     * taxometrState.
     */
    @Test
    public void taximeterStartsAndStopsFromTheMenu() throws Exception {
        SidemenuSampleActivity main = online();
        choose(menu(main), "Старт расчёта");
        assertNotNull(server.waitFor(PHONE, "01:start_working", 5000));
        // taxometrState turns 1 once the start has been answered, within 3000 ms.
        StandIn.until(() -> app.additionService.taxometrState == 1, 3000);
        assertEquals(1, app.additionService.taxometrState);
        choose(menu(main), "Стоп расчёта");
        // The stop line carries the position, and the state is 0 as soon as that line has arrived.
        assertTrue(server.waitFor(PHONE, "05:taxometr_stop", 5000).startsWith("05:taxometr_stop;xy=(38.976,45.036)"));
        assertEquals(0, app.additionService.taxometrState);
    }

    /**
     * Each side-menu item opens its screen, but only while the menu is open; exit closes both the
     * screen and the connection.
     */
    @Test
    public void sideMenuItemsOpenTheirScreens() throws Exception {
        SidemenuSampleActivity main = online();
        // Closed, the menu's items do nothing.
        main.closeMenu();
        // With the menu closed, this tap starts nothing, as the null below shows.
        main.findViewById(isqd.telsanix.R.id.sidemenuBalance).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The balance item opens the web view with action "balance". The balance and rating labels
        // open it with "pay" and "rating_history".
        Intent balance = sideMenu(main, isqd.telsanix.R.id.sidemenuBalance);
        assertEquals(WebViewActivity.class.getName(), screen(balance));
        assertEquals("balance", balance.getStringExtra("action"));
        assertEquals(WebViewActivity.class.getName(), screen(sideMenu(main, isqd.telsanix.R.id.sidemenuInformation)));
        assertEquals(driverActivity.class.getName(), screen(sideMenu(main, isqd.telsanix.R.id.sidemenuDriverRegistration)));
        assertEquals(ChoiceOptionActivity.class.getName(), screen(sideMenu(main, isqd.telsanix.R.id.sidemenuOptionsAuto)));
        assertEquals(ChatActivity.class.getName(), screen(sideMenu(main, isqd.telsanix.R.id.sidemenuChatItem)));
        assertEquals(HistoryActivity.class.getName(), screen(sideMenu(main, isqd.telsanix.R.id.main_history_item)));
        assertEquals(SettingsActivity.class.getName(), screen(sideMenu(main, isqd.telsanix.R.id.main_settings_item)));
        main.balanceDriverTextView.performClick();
        assertEquals("pay", shadowOf(app).getNextStartedActivity().getStringExtra("action"));
        main.findViewById(isqd.telsanix.R.id.ratingDriverTextView).performClick();
        assertEquals("rating_history", shadowOf(app).getNextStartedActivity().getStringExtra("action"));
        // No GPS test app on the phone: its store page opens.
        main.sputnikTextView.performClick();
        assertEquals("market://details?id=com.chartcross.gpstest", shadowOf(app).getNextStartedActivity().getDataString());

        // The bonus shop asks the server for its list; the list opens the bonus screen.
        assertNull(sideMenu(main, isqd.telsanix.R.id.sidemenuMarket));
        // The shop item sends "05:shop", and the server's answer starts BonusActivity.
        assertNotNull(server.waitFor(PHONE, "05:shop", 5000));
        Activity shop = StandIn.next(5000);
        assertTrue(shop instanceof BonusActivity);

        // Exit finishes the screen and closes the connection.
        sideMenu(main, isqd.telsanix.R.id.main_exit_item);
        assertTrue(main.isFinishing());
        assertFalse(app.isConnected());
    }

    /**
     * Without the navigator the app offers its store page; once the navigator is installed, a
     * route to the order is built.
     */
    @Test
    public void navigatorLeadsToTheClientOrOffersItsDownload() throws Exception {
        SidemenuSampleActivity main = online();
        // The order gives the navigator a destination.
        takeOrder("1001");
        // No Yandex Navigator on the phone: its download is offered.
        choose(menu(main), "Навигатор");
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Play Market", download.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
        assertEquals("market://details?id=ru.yandex.yandexnavi", shadowOf(app).getNextStartedActivity().getDataString());

        // Registering an activity for the navigator's route action makes the app find the
        // navigator installed, so the second choice builds a route instead of offering the
        // download.
        Intent navigator = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP").setPackage("ru.yandex.yandexnavi");
        ResolveInfo yandex = new ResolveInfo();
        yandex.activityInfo = new android.content.pm.ActivityInfo();
        yandex.activityInfo.packageName = "ru.yandex.yandexnavi";
        yandex.activityInfo.name = "ru.yandex.yandexnavi.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(navigator, yandex);
        choose(menu(main), "Навигатор");
        Intent route = shadowOf(app).getNextStartedActivity();
        // The route goes to 45.04, 38.977, with latitude first in this URI.
        assertEquals("yandexnavi://build_route_on_map?lat_to=45.04&lon_to=38.977", route.getDataString());
        assertEquals("ru.yandex.yandexnavi", route.getPackage());
    }

    /**
     * With power saving on, the screen asks before connecting; declining the question still
     * connects.
     */
    @Test
    public void powerSavingAsksBeforeConnecting() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Power saving is switched on before the screen is built, so the question comes first.
        shadowOf(power).setIsPowerSaveMode(true);
        server = StandIn.start();
        StandIn.savedLogin(server, PHONE, "1111");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SidemenuSampleActivity.class, new Intent(app, SidemenuSampleActivity.class)).setup();
        // Neither the service nor the connection thread starts until the driver answers.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(app.connectionThread);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button goes on connecting, which starts AdditionService and the connection
        // thread.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandIn.idle(100);
        assertEquals(AdditionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(app.connectionThread);
    }

    /**
     * In SMS mode, going free also sends a position line, even before any fix.
     */
    @Test
    public void freeInSmsModeSendsThePositionLineToo() throws Exception {
        SidemenuSampleActivity main = open();
        // smsMode is set after login, before the switch is pressed.
        app.smsMode = true;
        // Logged in but not yet on the line, one press sends free.
        main.switchButton.performClick();
        assertNotNull(server.waitFor(PHONE, "04:free", 5000));
        // No fix yet: the line carries the fixed pair.
        assertNotNull(server.waitFor(PHONE, "00;(39,45);0;1", 5000));
    }

    /**
     * An installed package that a company rule names cuts the connection, asks for the package's
     * removal, and is reported with the next login.
     */
    @Test
    public void forbiddenSoftwareDisconnectsAndAsksToUninstall() throws Exception {
        PackageInfo forbidden = new PackageInfo();
        forbidden.packageName = "com.fake.gps";
        forbidden.applicationInfo = new ApplicationInfo();
        forbidden.applicationInfo.packageName = "com.fake.gps";
        // The rule names "fake.gps" while the installed package is com.fake.gps, and it still
        // matches. The entry "com.other=0" matches nothing installed.
        shadowOf(app.getPackageManager()).installPackage(forbidden);
        server = StandIn.start();
        synchronized (server.state) {
            server.state.companies.get("1").settings.put("forbidden_package", "fake.gps=1=Fake GPS;com.other=0");
        }
        SidemenuSampleActivity main = open();
        // Finding the package disconnects the app and stops the connection thread.
        assertFalse(app.isConnected());
        assertFalse(app.connectionThread.running);
        // The packages found are stored, each followed by a semicolon.
        assertEquals("com.fake.gps;", app.getSetting("send_forbidden_package"));
        AlertDialog uninstall = (AlertDialog) ShadowDialog.getLatestDialog();
        // The uninstall question ends with the rule's third part, "Fake GPS".
        assertTrue(String.valueOf(shadowOf(uninstall).getMessage()).endsWith(" Fake GPS"));
        uninstall.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
        Intent delete = shadowOf(app).getNextStartedActivity();
        // ACTION_DELETE with a "package:" URI asks the system to remove that package.
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.fake.gps", delete.getDataString());
        // Connecting again hands the list found on to the server with the login.
        choose(menu(main), "Подключиться");
        assertNotNull(server.waitFor(PHONE, "login:", 5000));
        // The login carries the stored list as a JSON field forbidden_package, and the server
        // records it for the driver.
        assertTrue(StandIn.until(() -> server.received(PHONE).toString().contains("\"forbidden_package\":\"com.fake.gps;\""), 5000));
        synchronized (server.state) {
            assertEquals("com.fake.gps;", server.state.driver(PHONE).forbiddenPackages);
        }
    }

    /**
     * A newer version on the server turns the status into an update prompt. The file download is
     * checked separately, through FileDownloadThread.
     */
    @Test
    public void updateStatusOpensTheUpdateAndTheFileComesFromTheStandIn() throws Exception {
        server = StandIn.start();
        synchronized (server.state) {
            // A version above the app's own makes the status show the update text.
            server.state.appVersion = "9.9";
        }
        SidemenuSampleActivity main = open();
        assertEquals("ОБНОВИТЕСЬ", main.statusText.getText().toString());
        main.statusText.performClick();
        // This build is not the one that downloads its own file: the store page opens.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // The own build's download (the update dialog's button) takes the file from the update folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is reported as mounted, with stats registered for the files folder, before the
        // download runs.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        // join waits at most 5000 ms for the download to end.
        new FileDownloadThread(main, "telsanix.driver.apk", app).join(5000);
        StandIn.idle(200);
        // The file lands under src/driver in the app's files folder, holding the text the server
        // serves for that name.
        File file = new File(app.getFilesDir(), "src/driver/telsanix.driver.apk");
        assertEquals("stand-in update file telsanix.driver.apk\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * A video_call line from the server asks for camera and microphone; granting both opens the
     * call page.
     */
    @Test
    public void videoCallAsksForCameraAndOpensTheCall() throws Exception {
        SidemenuSampleActivity main = online();
        String url = "http://127.0.0.1:" + server.httpPort() + "/call/7";
        // The line is "video_call:" followed by a JSON body with id, url and title.
        server.send(PHONE, "video_call:{\"id\":\"7\",\"url\":\"" + url + "\",\"title\":\"Диспетчер\"}");
        StandIn.until(() -> shadowOf((Activity) main).getLastRequestedPermission() != null, 3000);
        // The request uses code 113, which the result below repeats.
        assertEquals(113, shadowOf((Activity) main).getLastRequestedPermission().requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                List.of(shadowOf((Activity) main).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The permissions are granted in the shadow first, then the result is delivered by hand; 0
        // in grantResults is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(113, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{0, 0});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivityCamera.class.getName(), call.getComponent().getClassName());
        // The page opens with the URL the call carried.
        assertEquals(url, call.getStringExtra("url"));
    }

    /**
     * A refused password sets credentialsError, stops the connection thread, and shows the refusal
     * in red.
     */
    @Test
    public void refusedLoginShowsItInRedAndDoesNotRetry() throws Exception {
        // Password "9999" is refused by the server.
        SidemenuSampleActivity main = open("9999");
        StandIn.idle(300);
        assertTrue(app.credentialsError);
        assertFalse(app.isSessionActive());
        // No retry follows: the connection thread has stopped.
        assertFalse(app.connectionThread.running);
        assertEquals("Неверный логин или пароль", main.statusText.getText().toString());
        assertEquals(Color.RED, main.statusText.getCurrentTextColor());
    }

    /**
     * When the old main screen is destroyed, the call's permission result goes to the new one, and
     * a refusal there shows the camera rationale.
     */
    @Test
    public void cameraRefusedForGoodOnAReopenedMainScreenOffersTheSettings() throws Exception {
        SidemenuSampleActivity first = online();
        // A notification's tap opens a new main screen (CLEAR_TOP); the old one, with its order tab, goes after it.
        SidemenuSampleActivity main = Robolectric.buildActivity(SidemenuSampleActivity.class, new Intent(app, SidemenuSampleActivity.class)).setup().get();
        // The first screen is destroyed only after the new one exists, so the call must reach the
        // new screen.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first);
        server.send(PHONE, "video_call:{\"id\":\"7\",\"url\":\"http://127.0.0.1:" + server.httpPort() + "/call/7\",\"title\":\"Диспетчер\"}");
        StandIn.until(() -> shadowOf((Activity) main).getLastRequestedPermission() != null, 3000);
        // -1 is PERMISSION_DENIED, given for both permissions.
        main.onRequestPermissionsResult(113, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{-1, -1});
        // The refusal leads to a dialog with the camera rationale text.
        assertNotNull(StandIn.dialog(app.getLocalizedString(isqd.telsanix.R.string.permission_camera_rationale)));
    }
}
