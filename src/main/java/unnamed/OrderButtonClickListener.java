/*
 * Handles a press on an order dialog ProgressButton. The button first gets a loader drawable. If
 * the app is connected, the handler logs the press and sends the action as a "02:" command whose
 * form depends on the action prefix and the controller's inputMode. It then stores data for some
 * actions, starts a chat task or a WebViewActivity, and disables every dialog button. When
 * disconnected it shows an alert and returns with the buttons still enabled. Otherwise, even after
 * an exception, it wakes the worker thread with an empty command and clears requestInProgress.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cloud.progressbar.ProgressButton;

import isqd.telsanix.R;

import org.json.JSONObject;

import telsanix.activity.WebViewActivity;

public final class OrderButtonClickListener implements View.OnClickListener {
    public final OrderDialogs controller;
    public final String payload;
    public final String action;
    public final ProgressButton button;

    public OrderButtonClickListener(OrderDialogs controller, ProgressButton button, String action, String payload) {
        this.controller = controller;
        this.button = button;
        this.action = action;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        try {
            // The loader is set before the connection check, so it stays on the button even on the
            // alert path.
            this.button.setCompoundDrawables(null, null,
                    OrderDialogs.createLoaderDrawable(this.controller), null);
            String textForLog = this.controller.app.getLocalizedString(R.string.pressed_button);
            System.out.println(this.action);
            if (this.controller.app.isConnected()) {
                this.controller.app.logEvent(textForLog, payload);
                if (this.action.startsWith("call_prinyat")) {
                    this.controller.app.sendCommand("02:" + this.action);
                    this.controller.app.mainActivity.onCallAccepted();
                } else if (this.action.startsWith("call_url_prinyat")) {
                    this.controller.app.sendCommand("02:" + this.action);
                    this.controller.openWebView(this.controller.callUrl, false);
                } else {
                    // Actions starting with "ok" are sent plain before inputMode is checked, so
                    // they never carry an input value.
                    if (this.action.startsWith("ok")) {
                        this.controller.app.sendCommand("02:" + this.action);
                    } else if (this.controller.inputMode.equals("")) {
                        // Actions starting with "chat_otvet" are not sent here; they reach the
                        // ChatOrderTask branch further down instead.
                        if (!this.action.startsWith("chat_otvet")) {
                            this.controller.app.sendCommand("02:" + this.action);
                            // The action is logged a second time, with the prefix "cdn:".
                            this.controller.app.logEvent(textForLog, "cdn:" + this.action);
                        }

                        if (this.action.contains("otkaz ot zakaza uveren")) {
                            this.controller.app.mainActivity.onOrderRefused();
                        }
                    } else if (!this.controller.inputMode.equals("")) {
                        // In input mode the field's text is escaped and appended. Action "x" with
                        // text "abc" sends "02:x=" plus escapeForJs("abc"), a missing field sends
                        // "02:x=null", and an empty field sends "02:x".
                        TextView editInput = (TextView)this.controller.dialogView.findViewById(R.id.editInput);
                        String valueForJs;
                        if (editInput != null && !editInput.getText().toString().equals("")) {
                            valueForJs = OrderDialogs.escapeForJs(editInput.getText().toString());
                            this.controller.app.sendCommand("02:" + this.action + "=" + valueForJs);
                        } else {
                            if (editInput == null) {
                                this.controller.app.sendCommand("02:" + this.action + "=null");
                            } else {
                                this.controller.app.sendCommand("02:" + this.action);
                            }
                        }
                    }
                }

                // The order id is the text between the first and second "=", so "beru_na_gorb=15"
                // stores {"id_order":"15","timestart":now} under the setting "beru_na_gorb".
                // Without any "=", indexing [1] throws, and the exception is logged just below.
                if (this.action.contains("beru_na_gorb")) {
                    try {
                        long curTime = System.currentTimeMillis();
                        String vidorder = this.action.split("=")[1];
                        JSONObject beruNagorb = new JSONObject();
                        beruNagorb.put("id_order", vidorder);
                        beruNagorb.put("timestart", curTime);
                        this.controller.app.saveSetting("beru_na_gorb", beruNagorb.toString());
                    } catch (Exception e) {
                        this.controller.app.logException(e);
                    }
                }

                String msgText;
                // This check ignores case, unlike the case-sensitive startsWith check above. A
                // progress message is shown on currentActivity before the ChatOrderTask is built
                // from the action and app.
                if (this.action.toLowerCase().contains("chat_otvet")) {
                    msgText = this.controller.app.getLocalizedString(R.string.download_the_list_of_messages);
                    this.controller.app.showProgress(this.controller.app.currentActivity, msgText);
                    new ChatOrderTask(this.action, this.controller.app);
                } else {
                    Intent intent;
                    // Actions mentioning neither "news" nor "rules" (in any case) may record a
                    // driver start time. Those mentioning either one open WebViewActivity instead.
                    if (!this.action.toLowerCase().contains("news") && !this.action.toLowerCase().contains("rules")) {
                        // The start time is computed by controller.resolveStartTime from the
                        // current time and the action. It goes to mainActivity when present and is
                        // saved as "timeStartDriver".
                        if (this.action.contains("prinyat=") || this.action.contains("beru predv") || this.action.contains("dau=")) {
                            long curTime = System.currentTimeMillis();
                            long timestart = this.controller.resolveStartTime(curTime, this.action);
                            if (this.controller.app.mainActivity != null) {
                                this.controller.app.mainActivity.setStartTime(timestart);
                            }

                            this.controller.app.saveSetting("timeStartDriver", String.valueOf(timestart));
                        }
                    } else {
                        // With an "=", the text after it is passed as the "id" extra, so "news=7"
                        // gives id "7". Otherwise the whole action is passed as the "action"
                        // extra.
                        if (this.action.contains("=")) {
                            msgText = this.action.split("=")[1];
                            intent = new Intent(this.controller.app, WebViewActivity.class);
                            intent.putExtra("id", msgText);
                            this.controller.app.currentActivity.startActivity(intent);
                        } else {
                            intent = new Intent(this.controller.app, WebViewActivity.class);
                            intent.putExtra("action", this.action);
                            this.controller.app.currentActivity.startActivity(intent);
                        }

                    }
                }

                if (this.action.equals("foto")) {
                    this.controller.app.mainActivity.takePhoto();
                } else if (this.action.contains("disconnect") || this.action.contains("discon_nect")) {
                    this.controller.app.stopConnection();
                    this.controller.pendingRefresh = true;
                }

                // Each button in controller.buttons is disabled once the action has been handled;
                // an exception here is caught and logged below.
                for (int i = 0; i < this.controller.buttons.length; ++i) {
                    this.controller.buttons[i].setEnabled(false);
                }
            } else {
                this.controller.showAlert("\u041e\u0448\u0438\u0431\u043a\u0430",
                        "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c. \u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c \u0443\u0442\u0435\u0440\u044f\u043d\u043e.");
                return;
            }
        } catch (Exception e) {
            // After logging, control still falls through to the worker wake-up.
            this.controller.app.logException(e);
        }

        try {
            // Wake the worker thread with an empty command
            if (this.controller.app.workerThread != null) {
                // notify() requires holding the worker's monitor, and the empty command is set
                // under that lock before the worker is interrupted and notified.
                synchronized(this.controller.app.workerThread) {
                    this.controller.app.workerThread.command = "";
                    this.controller.app.workerThread.interrupt();
                    this.controller.app.workerThread.notify();
                }
            }

            this.controller.app.requestInProgress = false;
        } catch (Exception e) {
            this.controller.app.logException(e);
        }

    }
}
