/*
 * Holds the one server dialog on screen. showServerDialog moves to the main thread.
 * buildServerDialog closes any earlier dialog, parses the text into message, buttons, sound count,
 * input mode and countdown, then shows the result; startTimer ticks each second. dialog and timer
 * are the shared state, and every close goes through dismissDialog, which clears both, so an old
 * timer's pending ticks become no-ops. The small dialogs and static helpers serve the order
 * screens and are placed on host().
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cloud.progressbar.CircleProgressBar;
import com.cloud.progressbar.ProgressButton;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;

/**
 * The server's dialogs (message "dialog:"): "text#Label:cmd;Label:cmd;sound:N;input:type#ms:cmd". Each button
 * answers "02:cmd" through OrderButtonClickListener; "sound:N" plays the order sound N times, "input:type" asks
 * for a text ("number" for digits) that goes with the answer; when ms run out the dialog answers "02:cmd" of
 * its countdown and closes. Also the small dialogs and actions the order screens share.
 */
public final class OrderDialogs {
    public final OsmandApplication app;
    /** The answer buttons of the dialog on screen. */
    public ProgressButton[] buttons = new ProgressButton[0];
    /** What the dialog on screen asks to type ("" for nothing); its field is R.id.editInput of dialogView. */
    public String inputMode = "";
    public View dialogView;
    /** The page of the video call a "call_url_prinyat" answer opens. */
    public String callUrl = "";
    /** Set when a "disconnect" answer stopped the channel; nothing reads it. */
    public boolean pendingRefresh;
    /** The order tab's downtime dialog is up (Worksheet). */
    public boolean dialogShown;
    /**
     * The server dialog on screen, or null when there is none; startTimer's ticks compare against
     * it to know they are still current.
     */
    public AlertDialog dialog;
    /**
     * Ticks once a second for the dialog on screen; dismissDialog cancels it and sets it to null.
     */
    public Timer timer;

    public OrderDialogs(OsmandApplication app) {
        this.app = app;
    }

    /** The screen a dialog goes on: the current one (its tab host when it is a tab), else the main screen. */
    public Activity host() {
        // A finishing current screen can't host a dialog, so the main screen is used instead. For
        // a screen inside a tab, its parent (the tab host) is returned. The result is null when
        // neither screen exists.
        Activity activity = app.currentActivity != null && !app.currentActivity.isFinishing() ? app.currentActivity : app.mainActivity;
        return activity != null && activity.getParent() != null ? activity.getParent() : activity;
    }

    public void showServerDialog(final String text) {
        // Server messages may arrive off the main thread, and views are built only on it. A parse
        // failure is logged; by then any earlier dialog is already closed.
        app.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    buildServerDialog(text);
                } catch (Exception e) {
                    app.logException(e);
                }
            }
        });
    }

    private void buildServerDialog(String text) {
        // Only one server dialog is up at a time: the earlier one and its timer are closed first.
        dismissDialog();
        Activity activity = host();
        // Example: "Take?#Yes:prinyat;No:otkaz;sound:2#15000:otkaz" gives the text "Take?", four
        // entries and the countdown part "15000:otkaz".
        String[] parts = text.split("#");
        dialogView = LayoutInflater.from(activity).inflate(R.layout.orders_server_dialog, null);
        ((TextView) dialogView.findViewById(R.id.orders_dialog_text)).setText(parts[0]);
        LinearLayout row = dialogView.findViewById(R.id.orders_dialog_buttons);
        List<ProgressButton> list = new ArrayList<>();
        // Reset so that an input mode from an earlier dialog does not carry over when this one has
        // no input entry.
        inputMode = "";
        int sounds = 0;
        String timeoutCommand = "";
        int seconds = 0;
        if (parts.length > 2 && parts[2].contains(":")) {
            // Milliseconds become whole seconds: 15000 gives 15 and 1500 gives 1, while anything
            // under 1000 gives 0 and no countdown. A non-number throws, and no dialog is shown.
            seconds = Integer.parseInt(parts[2].substring(0, parts[2].indexOf(':')).trim()) / 1000;
            timeoutCommand = parts[2].substring(parts[2].indexOf(':') + 1);
        }
        ProgressButton timeoutButton = null;
        // Text with no "#" has no buttons, and because buttons then stays empty, the dialog is
        // cancelable.
        for (String entry : parts.length > 1 ? parts[1].split(";") : new String[0]) {
            int colon = entry.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // Split at the first colon, so the command may itself contain colons.
            String label = entry.substring(0, colon);
            String command = entry.substring(colon + 1);
            if (label.equals("sound")) {
                // sound and input are settings rather than buttons; when an entry repeats, the
                // last one wins.
                sounds = Integer.parseInt(command.trim());
            } else if (label.equals("input")) {
                inputMode = command;
            } else {
                final ProgressButton button = new ProgressButton(activity, null);
                button.setText(label);
                button.setTextColor(Color.WHITE);
                final OrderButtonClickListener listener = new OrderButtonClickListener(this, button, command, label);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the listener leaves the button enabled, the dialog stays open for
                        // another answer.
                        listener.onClick(v);
                        // The listener disables the buttons once the answer is sent.
                        if (!button.isEnabled()) {
                            dismissDialog();
                        }
                    }
                });
                // Zero width with weight 1 shares the row evenly between the buttons.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(4, 4, 4, 4);
                row.addView(button, params);
                list.add(button);
                // The button whose command matches the countdown's fills up as time runs ("No" in
                // the example above). If none matches, only the circle counts.
                if (command.equals(timeoutCommand)) {
                    timeoutButton = button;
                }
            }
        }
        buttons = list.toArray(new ProgressButton[0]);
        EditText input = dialogView.findViewById(R.id.editInput);
        // Any input mode shows the field; only "number" also limits it to digits.
        input.setVisibility(inputMode.equals("") ? View.GONE : View.VISIBLE);
        if (inputMode.equals("number")) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        CircleProgressBar countdown = dialogView.findViewById(R.id.orders_dialog_countdown);
        countdown.setVisibility(seconds > 0 ? View.VISIBLE : View.GONE);
        countdown.max = seconds;
        // Copied from the app when the dialog is built, so this dialog keeps the page current at
        // that moment.
        callUrl = app.callUrl;
        // With buttons, back and outside taps can't close it; only an answer, the countdown or
        // dismissDialog can.
        dialog = new AlertDialog.Builder(activity).setView(dialogView).setCancelable(buttons.length == 0).create();
        dialog.show();
        // Started after show, so the first tick, which runs at once, finds this dialog set.
        startTimer(countdown, timeoutButton, seconds, timeoutCommand, sounds);
    }

    /** Counts the dialog's seconds on its countdown and on the button of the countdown's command; plays the sounds 5 s apart. */
    private void startTimer(final CircleProgressBar countdown, final ProgressButton timeoutButton, final int seconds,
                            final String timeoutCommand, final int sounds) {
        // The dialog this timer belongs to, compared on every tick.
        final AlertDialog shown = dialog;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            int elapsed = 0;

            @Override
            public void run() {
                // Copied before posting, because elapsed moves on before the main thread runs the
                // tick.
                final int tick = elapsed++;
                app.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted before dismissDialog or before a newer dialog is dropped
                        // here, since cancelling the timer can't recall runnables already posted.
                        if (dialog != shown) {
                            return;
                        }
                        // Sounds fall on ticks 0, 5, 10 and so on; with sounds 2 they play at
                        // ticks 0 and 5.
                        if (tick % 5 == 0 && tick / 5 < sounds) {
                            app.playSound(app.getOrderSound());
                        }
                        // Without a countdown, the timer keeps ticking only for the sounds until
                        // the dialog is dismissed.
                        if (seconds <= 0) {
                            return;
                        }
                        // With 15 seconds, the circle reads 15 at tick 0 and 0 at tick 15.
                        countdown.setProgress(seconds - tick);
                        countdown.setText(String.valueOf(seconds - tick));
                        if (timeoutButton != null) {
                            timeoutButton.setMaxProgress(seconds);
                            timeoutButton.setProgress(tick);
                        }
                        // At tick 15 of 15, the countdown's command goes out as "02:otkaz" when
                        // connected, and the dialog closes; with no command it only closes.
                        if (tick >= seconds) {
                            if (app.isConnected() && timeoutCommand.length() > 0) {
                                app.sendCommand("02:" + timeoutCommand);
                            }
                            dismissDialog();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    public void dismissDialog() {
        // The timer is cancelled first, so no new tick fires while the dialog is closing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Works with nothing shown as well; dialog ends null either way, so leftover ticks stop.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void showAlert(String title, String message) {
        // Placed on host(), so it appears over the screen in front.
        app.showAlert(host(), title, message);
    }

    public void showToast(String text) {
        // Uses the application context, so it works when no screen is in front.
        app.showToast(app, text);
    }

    /** "Waiting for the server" until its answer closes it. */
    public void sendWaitMessage() {
        app.showProgress(host(), app.getLocalizedString(R.string.expect_a_response_from_the_server));
    }

    /** Calls the number; the callers have checked the CALL_PHONE permission. */
    public void dialPhone(String phone) {
        try {
            // Spaces around the number are trimmed. NEW_TASK is needed because the call starts
            // from the application context. A failure, such as no app to handle the call, is
            // logged.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /** Asks to confirm the black-listing of the current order's client; yes sends "05:black_list=<order id>". */
    public void showConfirm(String message) {
        // The order id is read when yes is tapped, not when the dialog opens.
        new AlertDialog.Builder(host())
                .setMessage(message)
                .setPositiveButton(app.getLocalizedString(R.string.yes), (d, which) -> app.sendCommand("05:black_list=" + app.getSetting("id_order_tek")))
                .setNegativeButton(app.getLocalizedString(R.string.no), null)
                .show();
    }

    public void openWebView(String url, boolean zoom) {
        app.openLink(url, zoom);
    }

    /**
     * The start of the drive to the client: for an order taken earlier on the way (setting "beru_na_gorb"
     * with the same id after "="), that time, else now.
     */
    public long resolveStartTime(long now, String action) {
        // Example: the setting {"id_order":"42","timestart":5000} with action "start=42" gives
        // 5000, while "start=7" gives now.
        try {
            JSONObject taken = new JSONObject(app.getSetting("beru_na_gorb"));
            // An action with nothing after "=" throws on [1] and, like a missing or unreadable
            // setting, falls back to now.
            if (action.contains("=") && action.split("=")[1].trim().equals(taken.getString("id_order"))) {
                return taken.getLong("timestart");
            }
        } catch (Exception e) {
            // nothing taken on the way
        }
        return now;
    }

    /** The loader icon a pressed answer button shows while the server answers. */
    public static Drawable createLoaderDrawable(OrderDialogs dialogs) {
        Drawable drawable = ContextCompat.getDrawable(dialogs.app, android.R.drawable.ic_popup_sync);
        // A drawable's bounds start empty; they are set to its own size so that it shows where it
        // is drawn at its bounds, as with setCompoundDrawables.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /** Typed text made safe inside a JavaScript string and on one protocol line. */
    public static String escapeForJs(String text) {
        // Backslashes are doubled first, so the escapes added afterwards are not doubled again.
        // Example: it's becomes it\'s; a newline becomes the two characters \n, and a carriage
        // return is dropped.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "");
    }

    /** A rounded background by what the button does: refusing red, taking green, anything else the header colour. */
    public static void setButtonBackground(Button button, String command) {
        // Lowercased, so "Otkaz" and "OTKAZ" match too.
        String action = command.toLowerCase();
        GradientDrawable background = new GradientDrawable();
        // 8 dp in pixels, e.g. 16 at density 2.
        background.setCornerRadius(8 * button.getResources().getDisplayMetrics().density);
        // Refusal is checked first, so "cancel_prinyat" is red. "get_info" starts with "get" and
        // is green.
        if (action.contains("otkaz") || action.contains("cancel")) {
            background.setColor(Color.rgb(0xC6, 0x28, 0x28));
        } else if (action.contains("prinyat") || action.startsWith("get") || action.contains("beru")) {
            background.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        } else {
            background.setColor(ContextCompat.getColor(button.getContext(), R.color.header_bg2));
        }
        button.setBackground(background);
    }
}
