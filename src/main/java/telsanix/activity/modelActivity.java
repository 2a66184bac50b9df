/*
 * Shows a searchable list of model names taken from a JSON array in the "model" intent extra and
 * hands the chosen name back. Typing reruns filterModels through the TextWatcher callbacks, which
 * rebuilds the list adapter each time. A tap on a row or the next button passes the text to
 * selectModel, which closes the screen.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sidemenu.SidemenuSampleActivity;

import telsanix.driver.OsmandApplication;

public class modelActivity extends Activity implements TextWatcher {
	public OsmandApplication app;
	public MultiAutoCompleteTextView searchField;
	/**
	 * Array of objects whose "name" strings are listed; replaced by an empty array in onCreate
	 * when the extra is missing or does not parse.
	 */
	public JSONArray models;
	public ListView listView;

	public modelActivity() {
		new Handler();
	}

	/**
	 * Without the settings store the side menu is opened before this screen closes.
	 */
	public void onBackPressed() {
		if (app.settings == null) {
			Intent mainMenuIntent = new Intent(modelActivity.this, SidemenuSampleActivity.class);
			startActivity(mainMenuIntent);
		}
		finish();
	}
	public void attachBaseContext(Context newBase) {
		OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
		super.attachBaseContext(app.wrapContext(newBase));
	}
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modelactivity);
		app = (OsmandApplication) getApplication();
		searchField = (MultiAutoCompleteTextView) findViewById(R.id.autoCompleteTextViewSearch);
		searchField.addTextChangedListener(this);
		String param = getIntent().getStringExtra("model");
		try {
			models = new JSONArray(param);
		} catch (Exception e) {
			models = new JSONArray();
			e.printStackTrace();
		}
		listView = (ListView) findViewById(R.id.AdresslistView);
		// An empty constraint lists every model before anything is typed.
		filterModels("");
	}
	/**
	 * Keeps names containing the constraint, ignoring case, in array order: typing "Ka" keeps both
	 * "Karo" and "Okapi". An entry without a name is read as an empty string, so it shows as a
	 * blank row only while the field is empty. Duplicate names stay duplicated.
	 */
	public void filterModels(CharSequence constraint) {
		try {
			ArrayList<String> filter = new ArrayList<String>();
			for (int i = 0; i < models.length(); i++) {
				String model = "";
				try {
					model = models.getJSONObject(i).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (constraint.length() == 0 || model.toLowerCase().contains(constraint.toString().toLowerCase())) {
					filter.add(model);
				}
			}
			((ListView) findViewById(R.id.AdresslistView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						String selectedItem = ((TextView) view).getText().toString();
						selectModel(selectedItem);
					} catch (Exception e) {
						app.logException(e);
					}
				}
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filter);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			app.logException(e);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Refilters on every edit with the whole current text, not just the changed part.
		filterModels(s);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void ButtonNextOnClick(View v) {

		// The typed text is passed as it is, even if it matches no listed name.
		final String selectedItem = searchField.getText().toString();
		selectModel(selectedItem);
	}
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Updates the open driver screen's field if there is one, saves the choice to the settings (the
	 * form reads it back when it resumes) and always closes.
	 */
	public void selectModel(String model) {


		// The open form's field is updated directly; in both branches the setting is written only
		// when the settings store exists.
		if (driverActivity.instance != null) {
			driverActivity.instance.modelEdit.setText(model);
			if (app.settings != null) {
				app.saveSetting("editTextModel", model);
			}
		}  else {
			if (app.settings != null) {
				app.saveSetting("editTextModel", model);
			}
		}
		finish();
	}

}
