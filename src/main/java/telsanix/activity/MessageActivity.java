/*
 * Lets the driver write a message to the operator, either by typing, by dictation or by picking a
 * template from a list. Templates come from two parallel arrays on the application, and taps on
 * them are handled by MessageTemplateClickListener. Sending builds a command string whose form
 * depends on the optional "command" intent extra, passes it to the application, adds it to the
 * chat log and then closes the screen.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.MessageTemplateClickListener;

import telsanix.driver.OsmandApplication;

public class MessageActivity extends Activity {
	/**
	 * Set to the most recently created instance in onCreate, so other classes can reach the open
	 * screen.
	 */
	public static MessageActivity instance = null;
	public OsmandApplication app;
	public EditText message_input;
	public TextView emptyMessage;
	public ArrayList<HashMap<String, String>> firmsList;

	public MessageActivity() {
		new Handler();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app = (OsmandApplication) this.getApplication();
		setContentView(R.layout.messagelayout);
		instance = this;
		message_input = (EditText) findViewById(R.id.textMessage);

		emptyMessage = (TextView) findViewById(R.id.emptyMessage);

		try {

			firmsList = new ArrayList<HashMap<String, String>>();

			// messageTemplates and messageTemplateIndexes are read in parallel by position. A
			// shorter index array throws and ends up in logException with the list unset.
			for (int i = 0; i < app.messageTemplates.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only "name" is bound to a view below; "index" travels in the row map along with
				// it.
				map.put("name", app.messageTemplates[i]);
				map.put("index", app.messageTemplateIndexes[i]);
				firmsList.add(map);

			}
			String[] from = { "name" };
			int[] to = { R.id.firmname };
			SimpleAdapter firmsadap = new SimpleAdapter(this, firmsList,
					R.layout.firmsitem, from, to);
			ListView predz = (ListView) findViewById(R.id.messagePredz);

			predz.setOnItemClickListener(new MessageTemplateClickListener(this));

			// clear the placeholder text once there are templates to show
			if (!firmsadap.isEmpty() && emptyMessage != null) {

				emptyMessage.setText("");
			}

			// With no templates, the adapter is empty and the emptyMessage text stays as laid out.
			predz.setAdapter(firmsadap);
			// Register the ListView for Context menu
			registerForContextMenu(predz);

		} catch (Exception e) {

			// Any failure while building the list is logged, and the screen stays open without the
			// template list.
			app.logException(e);

		}

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();


	}

	public void backOnClick(View v) {
		super.onBackPressed();
	}

	// Recognise Speech
	public void buttonRecordOnClick(View v) {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// Request code 3000 is the value that onActivityResult matches to pick up the dictated
			// text.
			startActivityForResult(intent, 3000);
		} catch (ActivityNotFoundException e) {

			String title = app.getLocalizedString(R.string.error);
			String err = app.getLocalizedString(R.string.install_speech_synthesizer);
			// This is reached when no activity on the device handles speech recognition.
			app.showAlert(this, title, err);

		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3000: {
			if (resultCode == RESULT_OK) {
				ArrayList<String> speech = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The first result is the recognizer's best match, and it replaces whatever was
				// typed.
				String strSpeech2Text = speech.get(0);
				message_input.setText(strSpeech2Text);

			}
			break;
		}

		}
	}

	public void buttonSendMessage(View v) {
		if (app.checkConnection()) {

			TextView inputTextView = (TextView) findViewById(R.id.textMessage);
			String inputText = inputTextView.getText().toString();
			// Blank or whitespace-only input shows a toast and returns before finish, so the
			// screen stays open for another try.
			if (inputText.trim().length() == 0) {
				Toast.makeText(this, this.app.getLocalizedString(R.string.blank_email), Toast.LENGTH_LONG).show();
				return;
			}

			try {

				String com = getIntent().getStringExtra("command");
				// With a command, the text is sent as a reply: command "7" and text "ok" give
				// "02:7;mes=ok", and a progress dialog waits for the server. Without one, it
				// becomes "05 mes=ok".
				if (com != null && !com.equals("")) {

					this.app.sendCommand("02:"+com+";mes="+inputText);
					String wa = this.app.getLocalizedString(R.string.expect_a_response_from_the_server);
					this.app.showProgress(this.app.currentActivity, wa);

				}else
				{
					this.app.sendCommand("05 mes="+inputText);
				}

				String wroteMessage = this.app.getLocalizedString(R.string.wrote_the_operator);

				// The message is added to the local chat log with the localized prefix, right
				// after the send.
				this.app.addChatMessage(wroteMessage + ": ", inputText);
			} catch (Exception e) {

				this.app.logException(e);

			}
		}
		
		// Also reached when checkConnection fails, so the screen closes without sending anything.
		finish();
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(((OsmandApplication) newBase
				.getApplicationContext()).wrapContext(newBase));

	}
}
