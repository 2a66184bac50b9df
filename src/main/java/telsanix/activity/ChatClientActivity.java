/*
 * Shows the chat messages for one order and sends new ones. onCreate finds the views and reads the
 * order id from the launching intent. Each onResume calls loadMessages, which filters the
 * application's shared message array by that id and fills the list. It also reports not-yet-marked
 * rows back to the server as status 3 and marks them in place. Typed or spoken text goes out
 * through app.sendCommand, and a context menu item copies a row's name into the input box.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatMessage;
import unnamed.MessageAdapter;

import telsanix.driver.OsmandApplication;

public class ChatClientActivity   extends Activity {
    public ListView messageList;

    /**
     * Set in onCreate to the most recently created instance, so other code can reach the open chat
     * screen.
     */
    public static ChatClientActivity current;
    public TextView statusView;
    public String orderId;
    public OsmandApplication app;

    public String speechText;
    public boolean paused;

    public EditText messageInput;

    public ChatClientActivity() {
        new Handler();
        speechText = "";
        paused = false;
    }

    /**
     * Each element of app.clientChatMessages is a JSONArray read by index: 0 id, 1 date/time, 2
     * name, 3 order id, 5 "t" flag, 6 text, 7 status; only rows whose index 3 equals orderId are
     * listed.
     */
    public final void loadMessages() {
        try {
            // The scroll position is saved before the adapter is replaced and restored afterwards,
            // so refreshing does not jump to the top.
            Parcelable listState = messageList.onSaveInstanceState();
            LinearLayout LinearLayoutSendMessage = (LinearLayout) findViewById(R.id.LinearLayoutSendMessage);
            LinearLayout LinearLayoutShowChat = (LinearLayout) findViewById(R.id.LinearLayoutShowChat);
            LinearLayoutSendMessage.setVisibility(View.VISIBLE);
            LinearLayoutShowChat.setVisibility(View.GONE);

            final ArrayList<ChatMessage> ok = new ArrayList<ChatMessage>();
            JSONObject json = new JSONObject();
            json.put("status", 3);
            String ids = "";
            for (int i = 0; i < app.clientChatMessages.length(); i++) {
                JSONArray jss = app.clientChatMessages.getJSONArray(i);
                if (jss.getString(3).equals(orderId)) {
                    boolean otGostya = (jss.getString(5).equals("t"));
                    String dateTime = jss.getString(1);
                    String status = jss.getString(7);
                    String message = jss.getString(6);
                    String name = jss.getString(2);
                    ok.add(new ChatMessage(status, message, otGostya, name));
                    // Rows not flagged "t" and not yet "3" are collected; for ids 12 and 15 ids
                    // becomes ",12,15" and is stripped below to "12,15". Setting index 7 to "3"
                    // changes the shared array itself, so a later load does not report them again.
                    if (!otGostya && !jss.getString(7).equals("3")) {
                        ids += "," + jss.getString(0);
                        jss.put(7, "3");
                    }
                }

            }
            String idS = "";
            idS = ids.replaceFirst(",", "").trim();

            // Nothing is sent when no row needed marking.
            if (idS.length() > 0) {
                json.put("ids", ids.replaceFirst(",", ""));
                // The payload is a JSON object carrying status 3 and the comma-separated ids.
                app.sendCommand("chat_client_driver_status=" + json.toString());

            }


            final BaseAdapter adapter = new MessageAdapter(ChatClientActivity.this,
                    ok);
            messageList.setAdapter(adapter);

            registerForContextMenu(messageList);
            //восстанавливаем позицию
            messageList.onRestoreInstanceState(listState);
            // The empty-chat text is cleared only once at least one message is listed.
            if (!adapter.isEmpty()) {
                if (statusView != null) {
                    statusView.setText("");
                }
            }
        } catch (Exception e) {
            // Any JSON or view error is only printed; the list keeps its previous contents.
            e.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(((OsmandApplication) newBase.getApplicationContext()).wrapContext(newBase));
    }

    public void backOnClick(View view) {
        super.onBackPressed();
    }

    public void buttonRecordOnClick(View view) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Request code 3000 is the one onActivityResult checks for.
        startActivityForResult(intent, 3000);


    }


    //function for sending data
    public void buttonSendMessage(View v) {
        try {

            // When not connected the tap does nothing and the typed text stays.
            if (app.isConnected()) {
                EditText editText = (EditText) findViewById(R.id.textMessage);
                String message = editText.getText().toString();

                if (message.length() == 0) {
                    return;
                }


                try {
                    // The input is cleared and the keyboard hidden only if sendCommand returns
                    // without throwing.
                    app.sendCommand("05 chat_client_driver=" + message);
                    editText.setText("");
                    View v1 = getCurrentFocus();
                    if (v1 != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);

                    }


                } catch (Exception ex) {
                    app.logException(ex);
                }

            }
        } catch (Exception ex) {
            app.logException(ex);
        }
    }





    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognition candidate replaces the input text; it is not appended.
            speechText = matches.get(0);
            speechText.toUpperCase().indexOf("AMAZON");
            messageInput.setText(speechText);
        }


    }


    @Override
    public final boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == 123) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            try {
                // The list position is counted from the end of the whole message array: with 10
                // rows, position 2 reads index 7.
                int position = app.clientChatMessages.length() - info.position - 1;
                JSONArray jArray = app.clientChatMessages.getJSONArray(position);
                String otKogo = jArray.getString(2).toString();

                TextInputEditText text = (TextInputEditText) findViewById(R.id.textMessage);
                // The row's name followed by a colon is put in the input box.
                text.setText(otKogo + ":");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }


        if (item.getItemId() == -1) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature request is rejected.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        app = (OsmandApplication) getApplication();
        setContentView(R.layout.chat_client_layout); // здесь прикручен layout
        current = this;
        try {
            messageInput = (EditText) findViewById(R.id.textMessage);
            messageList = (ListView) findViewById(R.id.messagePredz);
            statusView = (TextView) findViewById(R.id.emptyMessage);
            // If the extra is absent orderId is null; String.equals(null) is false, so no messages
            // are shown.
            orderId = getIntent().getStringExtra("id_order");
        } catch (Exception e) {

            app.logException(e);
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

    }

    @Override
    public final void onPause() {

        super.onPause();
        // paused is true between onPause and the next onResume.
        paused = true;

    }

    @Override
    public final void onResume() {

        super.onResume();

        paused = false;
        // Reloading on every resume refreshes the list and reports any rows that arrived while the
        // screen was hidden.
        loadMessages();

    }


}
