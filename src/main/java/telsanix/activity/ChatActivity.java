/*
 * Shows one of two lists from the shared application object and lets the user send messages,
 * reply, complain or block. refreshMessages picks the list. It walks app.chatList newest-first,
 * and if any row has an empty or "null" mark at index 4 it clears showingChat and shows those rows
 * with per-row read buttons. Otherwise it shows the app.alarmList rows not marked "t", with the
 * send panel, plus navigate and call buttons for SOS entries that carry a location in parentheses.
 * showingChat is the state shared by the click handlers, updateUnreadCount and both adapters, and
 * every outgoing action is a string passed to app.sendCommand.
 */
package telsanix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sidemenu.SidemenuSampleActivity;

import unnamed.BaseActivity;
import unnamed.PhoneCallPermission;

import telsanix.driver.OsmandApplication;

public class ChatActivity extends BaseActivity{

    /**
     * Assigned in onCreate from getApplication(). Nearly every handler dereferences it for
     * chatList, alarmList, soundEnabled, blockReason, mainActivity and sendCommand.
     */
    public OsmandApplication app;
    public Handler handler = new Handler();
    /**
     * True selects the alarmList view with the send panel; false selects the chatList view with
     * read buttons. refreshMessages can only lower it, buttonNewsMessageOnClick lowers it, and
     * updateUnreadCount sets it true only when no chatList row is unread.
     */
    public boolean showingChat = true;
    public TextView emptyMessageView;
    public TextInputEditText messageField;
    public ListView messageList;
    /**
     * Top-ranked speech result from the last recognition. It stays here after being copied into
     * the message field.
     */
    public String recognizedText = "";
    /**
     * Number taken from an SOS row's call button. Both the permission callback and
     * onRequestPermissionsResult read it, so it must be set before checkCallPermission runs.
     */
    public String phoneNumber = "";

    /**
     * Dials whatever phoneNumber holds when callPhone runs, not the value at the time this
     * callback was created.
     */
    public CallPermissionCallback callPermissionCallback = new CallPermissionCallback(this) {
        @Override
        public void callPhone() {
            app.orderDialogs.dialPhone(phoneNumber);
        }
    };

    /**
     * A non-empty blockReason other than "unlock" is shown in a blocking alert instead of sending.
     * Without internet nothing happens. Otherwise show_chat_tab decides: 1 sends, 2 explains the
     * chat is read-only, and any other value does nothing.
     */
    public void buttonSendMessage(View view) {
        try {
            if (app.blockReason.length() > 0 && !app.blockReason.equals("unlock")) {
                String title = getResources().getString(R.string.blocking);
                app.showAlert(this,title,app.blockReason);
            } else if (app.isInternetAvailable()) {
                if (app.getIntSetting("show_chat_tab") == 1) {
                    TextInputEditText tv = (TextInputEditText) findViewById(R.id.textMessage);
                    String stext = tv.getText().toString();
                    // Empty input sends nothing and leaves the keyboard open.
                    if (stext.length() == 0)
                        return;
                    try {
                        app.sendCommand("05 chat_driver=" + stext);
                        // The field is cleared only after sendCommand returns without throwing, so
                        // text that failed to send stays in the field.
                        tv.setText("");
                        // The keyboard is hidden only when some view has focus, because the window
                        // token is taken from that view.
                        View view1 = getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        app.logException(e);
                    }
                } else if (app.getIntSetting("show_chat_tab") == 2) {
                    String title = getResources().getString(R.string.message);
                    String msg = getResources().getString(R.string.in_your_company_chat_to_read_only);
                    app.showAlert(this, title, msg);
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        app=(OsmandApplication)getApplication();
        setContentView(R.layout.chatlayout);

        String headerText = getResources().getString(R.string.chat_s_voditelem);

        TextView header = findViewById(R.id.headerTextView);
        header.setText(headerText);

        // Registers this screen as current. The SOS navigate button passes app.currentActivity on
        // to navigateToPoint.
        app.currentActivity = this;
        try {
            messageField = (TextInputEditText) findViewById(R.id.textMessage);
            messageList = (ListView) findViewById(R.id.messagePredz);
            emptyMessageView = (TextView) findViewById(R.id.emptyMessage);
            // The mute icon mirrors app.soundEnabled here, and muteOnClick keeps it in step
            // afterwards.
            ImageView mute = (ImageView) findViewById(R.id.chateMuteImageView);
            if (!app.soundEnabled) {
                mute.setImageResource(R.drawable.no_sound);
            } else {
                mute.setImageResource(R.drawable.sound);
            }
            // The three views above must already be found, because refreshMessages saves and
            // restores messageList's state, sets its adapter and writes the empty-state text.
            refreshMessages();

            try {
                // Mode 2 is read-only: the input field and send button are disabled, matching the
                // alert buttonSendMessage shows for the same value.
                if (app.getIntSetting("show_chat_tab") == 2) {
                    TextView tw = (TextView) (findViewById(R.id.textMessage));
                    ImageButton button = (ImageButton) (findViewById(R.id.sendMessage));
                    tw.setEnabled(false);
                    button.setEnabled(false);
                }
            } catch (Exception e) {
                app.logException(e);
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        if (requestCode == 3001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.orderDialogs.dialPhone(phoneNumber);
            } else {
                PhoneCallPermission.checkCallPermission(this, callPermissionCallback);
            }
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        OsmandApplication app = (OsmandApplication) context.getApplicationContext();
        super.attachBaseContext(app.wrapContext(context));
    }

    /**
     * Calls the superclass onBackPressed directly, so this class's override does not also run. The
     * label is reset to "0" once, and only when mainActivity exists.
     */
    public void backOnClick(View view) {
        super.onBackPressed();
        if(app.mainActivity!=null)
            app.mainActivity.updateChatLabel("0");
    }

    /**
     * showingChat is lowered before refreshing, which forces the chatList view even when every row
     * is read, because refreshMessages never raises the flag.
     */
    public void buttonNewsMessageOnClick(View view) {
        showingChat=false;
        refreshMessages();
    }

    /**
     * Starts free-form speech recognition; the recognized text comes back through
     * onActivityResult.
     */
    public void buttonRecordOnClick(View view) {
        try{
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // 3000 must match the check in onActivityResult. If no speech recognizer is installed,
            // the exception is passed to logException.
            startActivityForResult(intent, 3000);
        }
        catch (Exception e){
            app.logException(e);
        }
    }

    /**
     * updateUnreadCount runs first and recomputes showingChat. With no unread chatList rows, the
     * alarmList view is shown. With any unread row the user is told to read all posts, and the
     * current list stays as it is.
     */
    public void buttonShowChatOnClick(View view) {
        updateUnreadCount();
        if(showingChat)
            refreshMessages();
        else {
            String title = getResources().getString(R.string.attention);
            String msg = getResources().getString(R.string.read_all_posts);
            app.showAlert(this, title, msg);
        }
    }

    /**
     * Flips app.soundEnabled and stores the new value under the key from R.string.pr_chat_sound;
     * both branches write to the same key. commit writes synchronously, and the icon is then set
     * from the new flag.
     */
    public void muteOnClick(View view) {
        try {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(app).edit();
            String soundEnabledStatus;

            if (app.soundEnabled) {
                app.soundEnabled = false;
                soundEnabledStatus = getString(R.string.pr_chat_sound);
                ed.putBoolean(soundEnabledStatus, app.soundEnabled);
            } else {
                app.soundEnabled = true;
                soundEnabledStatus = getString(R.string.pr_chat_sound);
                ed.putBoolean(soundEnabledStatus, app.soundEnabled);
            }
            ed.commit();


            ImageView mute = (ImageView) findViewById(R.id.chateMuteImageView);
            if (!app.soundEnabled) {
                mute.setImageResource(R.drawable.no_sound);
            } else {
                mute.setImageResource(R.drawable.sound);
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Only the speech request code with RESULT_OK is handled. Cancelled or failed recognition
     * leaves the message field unchanged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the first, top-ranked recognition result is used. A null or empty result list ends
        // up in logException.
        if (requestCode == 3000 && resultCode == RESULT_OK) {

            try {

                ArrayList<String> thingsYouSaid = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                recognizedText = thingsYouSaid.get(0);

                // Either branch replaces the field's contents with the recognized text, so
                // anything typed before is lost.
                if (recognizedText.toUpperCase().indexOf("AMAZON") > -1) {
                    messageField.setText(recognizedText);

                } else {
                    messageField.setText(recognizedText);

                }
            }
            catch (Exception e) {
                app.logException(e);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        if(app.mainActivity!=null)
            app.mainActivity.updateChatLabel("0");
    }

    /**
     * Ids 123, 124 and 125 are the reply, complain and block entries added in onCreateContextMenu.
     * Reply only fills the input. Complain and block open a dialog whose send button posts a JSON
     * payload, and the method returns before the user answers it.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == 124) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                // The row's own map, as refreshMessages built it for whichever list is shown.
                final String id = ((Map<String, String>) messageList.getAdapter().getItem(info.position)).get("id");
                showConfirmDialog(app.getLocalizedString(R.string.provide_information_about_problem),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                try {
                                    // Reads the text typed into the layout that showConfirmDialog
                                    // sets. The id captured when the menu item was chosen goes
                                    // along as id_row, next to text_compline.
                                    String str = ((TextInputLayout) ((AlertDialog) d).findViewById(R.id.name_text_field))
                                            .getEditText().getText().toString();
                                    JSONObject jRoot = new JSONObject();
                                    jRoot.put("text_compline", str);
                                    jRoot.put("id_row", id);
                                    app.sendCommand("05 chat_driver_compline:" + jRoot.toString());
                                } catch (JSONException e) {
                                    // This runs inside the dialog click, outside the surrounding
                                    // try, so the rethrown exception is not caught by it.
                                    throw new RuntimeException(e);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the superclass result right after the dialog is shown, without waiting for
            // its answer.
            return super.onContextItemSelected(item);
        }


        if (item.getItemId() == 125) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                final String id = ((Map<String, String>) messageList.getAdapter().getItem(info.position)).get("id");
                showConfirmDialog(app.getLocalizedString(R.string.specify_reason_for_blocking),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                try {
                                    // Same dialog flow as the complaint entry; only the command
                                    // prefix differs, chat_driver_block: instead of
                                    // chat_driver_compline:.
                                    String str = ((TextInputLayout) ((AlertDialog) d).findViewById(R.id.name_text_field))
                                            .getEditText().getText().toString();

                                    JSONObject jRoot = new JSONObject();
                                    jRoot.put("text_compline", str);
                                    jRoot.put("id_row", id);
                                    app.sendCommand("05 chat_driver_block:" + jRoot.toString());
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onContextItemSelected(item);
        }
        if (item.getItemId() == 123) {
            String old_text = "";
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                // Prefills the input with the row's "poz" value and a colon, so poz "A7" gives
                // "A7:". The cursor is placed after it so typing continues behind the prefix.
                old_text = ((Map<String, String>) messageList.getAdapter().getItem(info.position)).get("poz") + ":";
                TextInputEditText textMessage = (TextInputEditText)this.findViewById(R.id.textMessage);
                textMessage.setText(old_text);
                textMessage.setSelection(old_text.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        // An item id of -1 is consumed without any action.
        if(item.getItemId() == -1)
            return true;

        return super.onContextItemSelected(item);

    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // These ids must match the ones tested in onContextItemSelected. The menu is attached to
        // messageList by registerForContextMenu in refreshMessages.
        super.onCreateContextMenu(menu, v, menuInfo);
        String reply = getResources().getString(R.string.reply);
        String complaint = getResources().getString(R.string.complain);
        String block = getResources().getString(R.string.block);
        menu.add(0, 123, 0, reply);
        menu.add(0, 124, 0, complaint);
        menu.add(0, 125, 0, block);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }


    /**
     * Counts chatList rows whose index-4 mark is not exactly "t" and shows that count on
     * mainActivity's chat label. showingChat ends true only when the count is zero. For marks "t",
     * "null", "t" the count is 1, the label gets "1" and showingChat becomes false. Any mark other
     * than "t", such as "f", counts here, while refreshMessages treats only empty or "null" as
     * unread.
     */
    public final void updateUnreadCount() {
        try {
            int unread = 0;
            int num = app.chatList.length();
            showingChat = true;
            for (int i = 0; i < num; i++) {
                final JSONArray item = (JSONArray) app.chatList.getJSONArray(i);
                String sar = item.getString(4).toString();
                if (!sar.equals("t")) {

                    showingChat=false;
                    unread++;
                }
            }
            // mainActivity is not null-checked here. If it is null, the exception goes to
            // logException and the label is not updated.
            app.mainActivity.updateChatLabel(String.valueOf(unread));

        } catch (Exception e) {
            app.logException(e);
        }

    }

    /**
     * Shows a dialog with one text field from dialog_chat_driver_complain, which acceptListener
     * reads back by its name_text_field id. Button colours are set after show(), because getButton
     * only returns the buttons once the dialog is showing.
     */
    public final void showConfirmDialog(String title, DialogInterface.OnClickListener acceptListener){
        final CancelDialogListener cancelListener = new CancelDialogListener();
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setMessage(title)
                .setView(R.layout.dialog_chat_driver_complain)
                .setNegativeButton(app.getLocalizedString(R.string.cancel), cancelListener)
                .setPositiveButton(app.getLocalizedString(R.string.send), acceptListener).show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
    }

    /**
     * Rebuilds the row maps and a fresh adapter, chooses the layout and visible panels from
     * showingChat, and installs them on messageList.
     */
    public final void refreshMessages(){
        try {
            // Scroll state is saved before the adapter is replaced and restored at the end, so a
            // refresh keeps the list position.
            Parcelable state = messageList.onSaveInstanceState();

            List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
            // Rows are added newest-first by walking the array backwards. Every chatList row is
            // listed, so its getView counts from the end; alarmList rows can be skipped, so each
            // map keeps its array index under "row".
            for (int i = app.chatList.length() - 1; i >= 0; i--) {  // reverse order!
                JSONArray item = (JSONArray) app.chatList.getJSONArray(i);
                Map<String, String> maps = new HashMap<String, String>();
                String sar = item.getString(4).toString();
                // Only the substring "null" is removed, so a mark of "null" becomes empty and
                // counts as unread below.
                sar = sar.replace("null", "");
                maps.put("id", item.getString(0));
                maps.put("dt", item.getString(1).replace("null", ""));
                maps.put("poz", item.getString(2));
                maps.put("text", item.getString(3));
                maps.put("prochital", sar);
                // One unread row is enough to force the chatList view, and nothing in this method
                // sets the flag back to true.
                if (sar == null || sar.equals("")) {
                    showingChat=false;
                }
                mapList.add(maps);
            }
            if (showingChat) {
                // The chatList maps built above are dropped, and alarmList rows are listed
                // instead.
                mapList.clear();
                for (int i = app.alarmList.length() - 1; i >= 0; i--) {  // reverse order!
                    JSONArray item = (JSONArray) app.alarmList.getJSONArray(i);
                    // Keeps rows with more than six elements whose index 6 is not "t". Rows of six
                    // or fewer elements are skipped with a console print.
                    if (item.length() > 6&&!item.get(6).equals("t")) {
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("id", item.getString(0));
                        maps.put("dt", item.getString(1).replace("null", ""));
                        maps.put("poz", item.getString(2));
                        maps.put("row", String.valueOf(i));

                        String textEnd = getResources().getString(R.string.end_alarm);
                        String text = item.getString(3);
                        // For SOS or end-alarm texts, the last parenthesised group is cut from the
                        // displayed text. For "SOS (1.5,2.5)" the loop ends with location
                        // "1.5,2.5" and the text becomes "SOS ". With two groups, only the last is
                        // removed; with none, only a literal "()" would be.
                        if (text.contains("SOS") || text.contains(textEnd)) {
                            String location = "";
                            Pattern braceMatcher = Pattern.compile("\\((.*?)\\)");
                            Matcher brace = braceMatcher.matcher(text);

                            while (brace.find())
                                location = brace.group(1);
                            text = text.replace("(" + location + ")", "");
                        }
                        maps.put("text", text);

                        mapList.add(maps);
                    } else if (item.length() <= 6) {
                        System.out.print("item.length()<=6");
                    }
                }
            }

            // Both layouts bind poz, dt and text to the same three view ids.
            String[] from = {"poz", "dt", "text"};
            int[] to = {R.id.hystorytext1, R.id.hystorytext2, R.id.hystorytext3};

            BaseAdapter simpleAdapter = null;
            LinearLayout linearLayoutSendMessage = (LinearLayout) findViewById(R.id.LinearLayoutSendMessage);
            LinearLayout linearLayoutShowChat = (LinearLayout) findViewById(R.id.LinearLayoutShowChat);
            if (showingChat) {
                linearLayoutSendMessage.setVisibility(View.VISIBLE);
                linearLayoutShowChat.setVisibility(View.GONE);
                // Alarm adapter, used when showingChat is true. Each row's buttons are rebuilt
                // from the alarmList element at the index stored under "row".
                simpleAdapter = (new SimpleAdapter(this, mapList, R.layout.chatitem1, from, to) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        try {
                            LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.chatButtonLayout);
                            Button button = (Button) v.findViewById(R.id.buttonReadMessage);
                            Button dialogButtonCall = (Button) v.findViewById(R.id.dialogButtonCall);
                            // The array index this row was built from (rows may have been skipped).
                            int posTmp = Integer.parseInt(((Map<String, String>) getItem(position)).get("row"));
                            JSONArray item = (JSONArray) app.alarmList.getJSONArray(posTmp);
                            String message = item.getString(3);
                            String location = "";
                            Pattern braceMatcher = Pattern.compile("\\((.*?)\\)");
                            Matcher brace = braceMatcher.matcher(message);

                            // As in refreshMessages, the last parenthesised group wins. Below, the
                            // last run of "+" followed by digits becomes the phone number.
                            while (brace.find())
                                location = brace.group(1);

                            String phone = "";
                            Pattern phoneMatcher = Pattern.compile("\\+[0-9]+");
                            Matcher phoneMatcher2 = phoneMatcher.matcher(message);

                            while (phoneMatcher2.find())
                                phone = phoneMatcher2.group();

                            // Only SOS texts with a location get the red background and the button
                            // row. All others are set back to transparent with the buttons hidden,
                            // because a recycled convertView keeps the previous row's look.
                            if (!(item.getString(3).contains("SOS") &&location.length() != 0)) {
                                layout2.setVisibility(View.GONE);
                                v.setBackgroundColor(Color.TRANSPARENT);

                            } else {
                                message = message.replace("(" + location + ")", "");
                                v.setBackgroundColor(Color.RED);
                                layout2.setVisibility(View.VISIBLE);
                                String finalLocation1 = location;
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            if (app.mainActivity != null) {
                                                // The location is split on commas and its second
                                                // part is passed first: "1.5,2.5" calls
                                                // navigateToPoint(2.5, 1.5, ...). Without a comma
                                                // the tap does nothing, and a non-numeric part
                                                // throws and is printed.
                                                if (finalLocation1.contains(",")) {
                                                    String[] loc = finalLocation1.split(",");
                                                    app.mainActivity.navigateToPoint(
                                                            Double.valueOf(loc[1]),
                                                            Double.valueOf(loc[0]),
                                                            app.currentActivity);
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                String finalPhone = phone;
                                dialogButtonCall.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The number is stored in the field before the
                                            // permission check, since both the callback and
                                            // onRequestPermissionsResult read it from there.
                                            phoneNumber = finalPhone;
                                            PhoneCallPermission.checkCallPermission(ChatActivity.this, callPermissionCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch (Exception e){
                            app.logException(e);
                        }
                        return v;
                    }
                });
            } else {
                linearLayoutSendMessage.setVisibility(View.GONE);
                linearLayoutShowChat.setVisibility(View.VISIBLE);
                // Chat adapter, used when showingChat is false. Each row shows a read button while
                // its chatList mark is unset.
                simpleAdapter = (new SimpleAdapter(this, mapList, R.layout.chatitem, from, to) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        try {

                            if (!showingChat) {
                                // Rows were added newest-first with none skipped, so position 0 is
                                // the last array element. With 5 rows, position 1 maps to index 3.
                                int posTmp= app.chatList.length()-position-1;
                                JSONArray item = (JSONArray) app.chatList.getJSONArray(posTmp);
                                Button button = (Button) v.findViewById(R.id.buttonReadMessage);
                                // A mark other than "null" or empty counts as read and hides the
                                // button. Visibility is set on both paths, because recycled views
                                // keep the earlier state.
                                if (!item.getString(4).equals("null") && !item.getString(4).equals("")) {
                                    button.setVisibility(View.GONE);
                                } else {
                                    button.setVisibility(View.VISIBLE);

                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(android.view.View view) {
                                            try {
                                                // Without internet the tap does nothing. Otherwise
                                                // the row is marked read in the shared chatList by
                                                // writing "t" at index 4, its id is sent with
                                                // chat_read_msg_id, and the unread count on the
                                                // label is recomputed.
                                                if (app.isInternetAvailable()) {
                                                    // The index is recomputed at click time from the
                                                    // captured position and the current array length.
                                                    int posTmp= app.chatList.length()-position-1;
                                                    JSONArray item = (JSONArray) app.chatList.getJSONArray(posTmp);
                                                    item.put(4, "t");
                                                    String id = item.getString(0);
                                                    app.sendCommand("05 chat_read_msg_id=" + id );
                                                    updateUnreadCount();
                                                    button.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }catch (Exception e){
                            app.logException(e);
                        }
                        return v;
                    }
                });
            }
            // The empty-state text depends on the mode: no_messages for the alarm view,
            // no_announcements for the chat view.
            if (!simpleAdapter.isEmpty()) {
                if (emptyMessageView != null)
                    emptyMessageView.setText("");
            } else {
                if (emptyMessageView != null) {
                    String emptyListMessage = "";
                    if (showingChat) {
                        emptyListMessage = getResources().getString(R.string.no_messages);
                    } else {
                        emptyListMessage = getResources().getString(R.string.no_announcements);
                    }
                    emptyMessageView.setText(emptyListMessage);
                }
            }
            messageList.setAdapter(simpleAdapter);
            // Registration runs again on every refresh, so the reply, complain and block menu
            // stays attached to the list.
            registerForContextMenu(messageList);
            messageList.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
