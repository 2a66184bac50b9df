/*
 * Bottom sheet that shows one delivery order: its text, a closing heading, a navigation button, a
 * composition button and one extra button for each key of a JSON object. Everything comes from the
 * arguments bundle ("get_info_order", "button", "p_kuda_ehat", "id_order", "firma") and from the
 * hosting Worksheet's application object. It must therefore be shown from a Worksheet with those
 * arguments set. Each extra button sends a JSON payload through the application's sendCommand and
 * uses that key's value as the command.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import isqd.telsanix.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import telsanix.activity.Worksheet;
import telsanix.driver.OsmandApplication;

public class DeliveryInfoBottomSheet extends BottomSheetDialogFragment {


    @Override
    public final int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity is not a Worksheet; every click
        // handler below captures app.
        final OsmandApplication app = ((Worksheet) getActivity()).app;

        View v = inflater.inflate(R.layout.delivery_info_bottom_sheet, container, false);

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.ButtonLinearLayout);

        // getArguments() must be non-null. If the "button" key is missing, buttons is null and the
        // equals check below throws NullPointerException.
        String get_info = getArguments().getString("get_info_order");
        String buttons = getArguments().getString("button");

        TextView tView = (TextView) v.findViewById(R.id.listenPassTextView);
        tView.setText(OsmandApplication.formatText(get_info));

        final AppCompatButton navi = (AppCompatButton) v.findViewById(R.id.ButtonNavi);
        final AppCompatButton sostav = (AppCompatButton) v.findViewById(R.id.ButtonSostav);
        TextView tvBottomSheetClose = (TextView) v.findViewById(R.id.tv_bottom_sheet_heading);
        tvBottomSheetClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the event name and an empty string to app.logEvent before closing the
                // sheet.
                app.logEvent("snippet_delivery_dialog", "");
                dismiss();
            }
        });
        navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values without a comma are ignored. For example, "(55.7,37.6)" becomes
                // navigateToPoint(37.6, 55.7, ...). A non-numeric part throws NumberFormatException,
                // and a null argument throws NullPointerException.
                String p_kuda_ehat = getArguments().getString("p_kuda_ehat");
                if (p_kuda_ehat.contains(",")) {
                    p_kuda_ehat = p_kuda_ehat.replace("(", "");
                    p_kuda_ehat = p_kuda_ehat.replace(")", "");
                    // stored as "(lat,lon)"; navigation takes longitude first
                    String[] split = p_kuda_ehat.split(",");
                    app.mainActivity.navigateToPoint(Double.valueOf(split[1]), Double.valueOf(split[0]), getActivity());
                }

            }
        });
        // Read once here and captured both by the composition listener and by every extra button's
        // payload.
        final String finalId_order = getArguments().getString("id_order");
        sostav.setOnClickListener(new SostavButtonListener(app, finalId_order));

        // Only a non-empty value that starts with "{" is parsed, so anything else, such as a JSON
        // array, adds no extra buttons. For example, {"Arrived":"cmd1"} yields one button shown as
        // ARRIVED that sends cmd1.
        if (!buttons.equals("")) {
            if (buttons.startsWith("{")) {
                try {
                    // A malformed object throws here, before any button is added, so the sheet
                    // then shows no extra buttons and the error is only printed.
                    final JSONObject button = new JSONObject(buttons);
                    Iterator<String> it = button.keys();
                    while (it.hasNext()) {
                        final String key = it.next();

                        AppCompatButton btn = new AppCompatButton(app);
                        // Every extra button gets the same layout: full width, weight 1 and
                        // centered in the row.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1f;
                        params.gravity = Gravity.CENTER;
                        // The 12dp padding is converted by the display density and truncated by
                        // the int cast; at density 2.0 each side gets 24px.
                        btn.setPadding(
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics())
                        );
                        btn.setAllCaps(true);
                        btn.setLayoutParams(params);
                        btn.setGravity(Gravity.CENTER);
                        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        btn.setBackgroundResource(R.drawable.button_background);
                        btn.setTextColor(Color.WHITE);
                        // The key becomes the label and its value the command, so each label maps
                        // to exactly one command.
                        btn.setText(key);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // The value is looked up again at click time from the captured
                                    // object. A JSONException here is only printed and nothing is
                                    // sent.
                                    String but = button.getString(key);
                                    String firma = getArguments().getString("firma");
                                    final JSONObject messageToServer123 = new JSONObject();

                                    // Example payload:
                                    // {"phone_driver":login,"id_order":"42","pressed_button":"cmd1","firma":...}.
                                    // A null id_order or firma leaves that key out, because put
                                    // with a null value removes the entry.
                                    messageToServer123.put("phone_driver", app.login);
                                    messageToServer123.put("id_order", finalId_order);
                                    messageToServer123.put("pressed_button", but);
                                    messageToServer123.put("firma", firma);

                                    String s2 = messageToServer123.toString();
                                    // The pressed button's value serves as the command and is also
                                    // repeated inside the payload string.
                                    app.sendCommand(but, s2);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Appended to ButtonLinearLayout in key iteration order, after any views
                        // the layout already holds.
                        ll.addView(btn);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return v;
    }


}
