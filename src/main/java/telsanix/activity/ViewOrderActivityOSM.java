package telsanix.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.progressbar.ProgressButton;

import isqd.telsanix.R;

import java.util.Timer;

import unnamed.BaseActivity;
import unnamed.ProgressUpdateTask;

import telsanix.driver.OsmandApplication;

/**
 * The order offer (message "offer"): its text, price and distance, the seconds left filling the take button,
 * and two answers "Label:cmd". A take ("get&..." or "get;...") goes out as "05:get;...", any other answer as
 * "02:cmd". Unanswered, the offer sends the command of its time ("02:cmd") and closes when the time is up. Extras:
 * text, textbutton1, textbutton2, cena, distance, time ("ms:cmd"), commandTime (seconds, wins over time), gotoLat,
 * gotoLon, id_order.
 */
public class ViewOrderActivityOSM extends BaseActivity {
    public static ViewOrderActivityOSM instance;
    public OsmandApplication app;
    public Handler handler = new Handler();
    /** Seconds the driver has to answer. */
    public int commandTime;
    /** Seconds gone, counted by ProgressUpdateTask. */
    public int timerState;
    public Timer timer = new Timer();
    /** The command of "time" ("ms:cmd"), sent as "02:cmd" when the time is up unanswered. */
    public String timeoutCommand = "";
    public Runnable timeUp = this::expire;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(((OsmandApplication) base.getApplicationContext()).wrapContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_view_order_osm);
        app = (OsmandApplication) getApplication();
        instance = this;
        app.viewOrderShown = true;
        try {
            ((TextView) findViewById(R.id.orders_offer_text)).setText(app.formatOrderText(extra("text")));
            ((TextView) findViewById(R.id.orders_offer_price)).setText(extra("cena"));
            TextView distance = findViewById(R.id.orders_offer_distance);
            distance.setText(extra("distance"));
            distance.setVisibility(extra("distance").equals("") ? View.GONE : View.VISIBLE);
            ProgressButton take = findViewById(R.id.orders_offer_take);
            setupAnswer(take, extra("textbutton1"));
            setupAnswer(findViewById(R.id.orders_offer_refuse), extra("textbutton2"));
            timeoutCommand = extra("time").contains(":") ? extra("time").substring(extra("time").indexOf(':') + 1) : "";
            commandTime = extra("commandTime").equals("") ? Integer.parseInt(extra("time").split(":")[0].trim()) / 1000
                    : Integer.parseInt(extra("commandTime").trim());
            timer.schedule(new ProgressUpdateTask(this, take), 0, 1000);
            handler.postDelayed(timeUp, commandTime * 1000L);
            app.playHotOrderSound();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public final String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    /** "Label:cmd": the label on the button, the command sent when it is pressed; no command hides it. */
    public final void setupAnswer(Button button, String answer) {
        int colon = answer.indexOf(':');
        if (colon < 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(answer.substring(0, colon));
        final String command = answer.substring(colon + 1);
        button.setOnClickListener(v -> answer(command));
    }

    public final void answer(String command) {
        if (!app.isConnected()) {
            app.showAlert(this, app.getLocalizedString(R.string.error),
                    app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost));
            return;
        }
        if (command.startsWith("get&") || command.startsWith("get;")) {
            app.sendCommand("05:" + command.replace("&", ";"));
        } else {
            app.sendCommand("02:" + command);
        }
        // Accepting an order starts the drive's clock, as the dialogs' answers do.
        if (command.contains("prinyat") || command.contains("beru predv") || command.contains("dau=")) {
            long start = app.orderDialogs.resolveStartTime(System.currentTimeMillis(), command);
            if (app.mainActivity != null) {
                app.mainActivity.setStartTime(start);
            }
            app.saveSetting("timeStartDriver", String.valueOf(start));
        }
        close();
    }

    public final void expire() {
        if (app.isConnected() && !timeoutCommand.equals("")) {
            app.sendCommand("02:" + timeoutCommand);
        }
        close();
    }

    public final void close() {
        timer.cancel();
        handler.removeCallbacks(timeUp);
        app.viewOrderShown = false;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        handler.removeCallbacks(timeUp);
        if (instance == this) {
            app.viewOrderShown = false;
        }
    }
}
