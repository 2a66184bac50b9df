/*
 * Fetches the company's service settings from the driver API and writes them into
 * OsmandApplication fields and saved settings. Every constructor sets app first and then calls
 * load. load builds an init_service request, takes the reply's body object, assigns the server,
 * port, phone, name and currency fields, saves them, copies the COPIED pairs into preferences and
 * finally applies everything. The constructors differ only in thread and follow-up: the
 * one-argument form starts its own thread and returns at once, and the others block their calling
 * thread until load has finished.
 */
package unnamed;

import com.example.listviewfilter.ui.FirmsActivity;

import org.json.JSONObject;

import java.util.HashMap;

import telsanix.activity.driverActivity;
import telsanix.driver.OsmandApplication;

/**
 * Loads the chosen company's settings (login API "init_service" for app.firmId: its servers, port,
 * phone, name, currency, map and login options), stores and applies them, then does what the
 * caller goes on with. Each constructor is one caller's use.
 */
public final class PriceFormatter {
    /** Settings copied as they come: {reply key, setting key}. */
    private static final String[][] COPIED = {{"map_mobile", "mapType"}, {"locale", "locale"}, {"region2", "region"},
            {"ver_map", "ver_map"}, {"prevent_listen_password", "prevent_listen_password"}, {"hide_sms_button", "hide_sms_button"},
            {"dial_and_say_pass", "dial_and_say_pass"}, {"kod_strani", "kod_strani"}, {"zakaz_na_karte", "zakaz_na_karte"},
            {"default_navi", "default_navi"}, {"employment_phone", "employment_phone"}};

    public final OsmandApplication app;

    /** From a screen (the price screen without a currency): loads in the background. */
    public PriceFormatter(OsmandApplication app) {
        this.app = app;
        // load's boolean is dropped here, and the constructor returns before the settings arrive,
        // so its caller can't rely on them right away.
        new Thread(this::load).start();
    }

    /** On a worker thread (start, company number typed in the settings): loads, trying again up to retries times, then closes the progress. */
    public PriceFormatter(OsmandApplication app, int retries) {
        this.app = app;
        // load runs at most retries + 1 times and stops at the first success; with retries 2 and
        // three failures, three loads and three log lines happen.
        for (int i = 0; i <= retries && !load(); i++) {
            app.writeLog("company settings not loaded");
        }
        // Runs whether or not any attempt worked, so the progress never stays open.
        app.hideProgress();
    }

    /** On a worker thread of the questionnaire with a typed company number: loads, then asks for the code ("" SMS, "slushat" a call). */
    public PriceFormatter(OsmandApplication app, String step) {
        this.app = app;
        // The code request follows load whether or not it succeeded, and it is skipped when no
        // driverActivity instance exists.
        load();
        if (driverActivity.instance != null) {
            driverActivity.instance.requestSmsCode(step);
        }
    }

    /** On a worker thread after a company was picked: the list closes with its result, then the settings load. */
    public PriceFormatter(OsmandApplication app, FirmsActivity activity) {
        this.app = app;
        // finish is only posted to the list's UI thread, so the list may still be open while load
        // runs here.
        activity.runOnUiThread(activity::finish);
        load();
    }

    /** Asks for and applies the settings; false when no usable answer came. */
    public boolean load() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "init_service");
        // requestNow blocks this thread for the reply; a null reply or one without a body object
        // ends load with false and leaves every field unchanged.
        JSONObject reply = new DriverApiClient(app).requestNow(params);
        JSONObject body = reply == null ? null : reply.optJSONObject("body");
        if (body == null) {
            return false;
        }
        app.serverJar = OsmandApplication.getJsonString("serverjar", body);
        app.voiceServer = OsmandApplication.getJsonString("voiceserver", body);
        app.dispatcherPhone = OsmandApplication.getJsonString("phone_disp", body);
        app.saveSetting("phoneNumberCallBase", app.dispatcherPhone);
        app.dbName = OsmandApplication.getJsonString("dbname", body);
        app.webServer = OsmandApplication.getJsonString("web_server", body);
        // optInt yields 0 when port is missing or not a number.
        app.dbPort = body.optInt("port");
        app.vpnIp = OsmandApplication.getJsonString("ip_vpn", body);
        // name and currency keep their previous values when the reply lacks them; the fields above
        // are overwritten on every successful load.
        if (body.has("name")) {
            app.firmName = OsmandApplication.getJsonString("name", body);
        }
        if (body.has("currency")) {
            app.currency = OsmandApplication.getJsonString("currency", body);
        }
        // Saved after all fields above are set; firmId and serverAddress are not read from the
        // reply but passed as the app already holds them.
        app.saveServerSettings(app.dbName, app.firmId, app.serverJar, app.serverAddress, app.webServer, app.dbPort, app.vpnIp, app.firmName);
        // Each pair copies one reply key into the setting named second, e.g. region2 into region.
        for (String[] key : COPIED) {
            StringBuilderUtils.savePrefFromJson(app, key[0], body, key[1]);
        }
        // Runs last, so it sees both the saved server settings and the copied preferences.
        app.applyServerSettings();
        return true;
    }
}
