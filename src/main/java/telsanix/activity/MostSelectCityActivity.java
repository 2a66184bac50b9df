/*
 * Searches cities while the user types. Once the input reaches three characters and is still
 * growing, each change starts a worker thread that asks the Google Places autocomplete service for
 * city predictions. It turns them into rows of description and place id, then posts them back
 * through the handler to ShowSuggestionsRunnable or ShowErrorRunnable. showSuggestions fills the
 * list, and a tap opens CreateMostActivity with the chosen city under keys suffixed by the "hu"
 * extra. Both back paths start CreateMostActivity again rather than just popping this screen.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShowErrorRunnable;
import unnamed.ShowSuggestionsRunnable;

import telsanix.driver.OsmandApplication;

public class MostSelectCityActivity extends Activity implements TextWatcher {
	public static MostSelectCityActivity instance = null;
	public OsmandApplication app;
	public MultiAutoCompleteTextView cityInput;
	public SimpleAdapter adapter;
	public Handler handler = new Handler();
	public ListView cityListView;

	/**
	 * Length of the input at the previous change; comparing it with the new length decides between
	 * a fresh query and reusing cachedResults.
	 */
	public int lastLength = 0;
	/**
	 * Rows of description and place id in the same form showSuggestions reads; reused when the
	 * text gets shorter.
	 */
	public String[][] cachedResults;

	public MostSelectCityActivity() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.most_city_activity);

		instance = this;
		app = (OsmandApplication) this.getApplication();

		try {

			cityInput = (MultiAutoCompleteTextView) findViewById(R.id.autoCompleteTextViewSearch);
			cityInput.addTextChangedListener(this);
			getIntent().getBooleanExtra("first", false);
			this.app.getSetting("default_city");

		} catch (Exception e) {

			app.logException(e);

		}

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

	}

	public void backOnClick(View v) {

		// Starts CreateMostActivity explicitly and closes this screen, the same as onBackPressed.
		Intent intent = new Intent(instance, CreateMostActivity.class);

		instance.startActivity(intent);
		finish();

	}

	@Override
	public final void afterTextChanged(Editable s) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		try {
			int length = text.length();

			// Going from "Mo" to "Mos" (length 2 to 3) or from "Mos" to "Mosc" starts a network
			// query. Under three characters no query is made.
			if (length >= 3 && length > lastLength) {

				Thread t = new Thread() {
					@Override
					public void run() {

						// The query reads the field's current text, while the listing later
						// receives the text passed to this callback.
						queryCityPredictions(MostSelectCityActivity.this,
								cityInput.getText().toString(), text);

					}

				};
				t.start();

			} else if (length >= 3 && lastLength == 0) {
				Thread t = new Thread() {
					@Override
					public void run() {

						queryCityPredictions(MostSelectCityActivity.this,
								cityInput.getText().toString(), text);

					}

				};
				t.start();

			} else if (length < lastLength && cachedResults != null) {

				showSuggestions(cachedResults, text);
			} else if (adapter == null || adapter.isEmpty()) {

			} else {

				showSuggestions(cachedResults, text);
			}
			// Updated after every branch so the next change compares against this one; an
			// exception thrown earlier skips the update.
			lastLength = length;
		} catch (Exception e) {

			app.logException(e);
		}
	}

	@SuppressLint("DefaultLocale")
	public final void showSuggestions(String[][] suggestions, CharSequence text) {
		try {

			ArrayList<HashMap<String, String>> firmsList;
			firmsList = new ArrayList<HashMap<String, String>>();
			// Empty text yields an empty list, which clears the displayed suggestions.
			if (text.length() != 0) {
				for (int i = 0; i < suggestions.length; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					// The "object" column is always blank; only "street" carries the city
					// description.
					map.put("object", "");
					map.put("street", suggestions[i][0]);
					map.put("id", suggestions[i][1]);
					firmsList.add(map);

				}
			}

			final ArrayList<HashMap<String, String>> items = firmsList;

			String[] from = { "object", "street" };
			int[] to = { R.id.hystorytext1, R.id.hystorytext3 };

			this.adapter = new SimpleAdapter(this, items, R.layout.adress_item,
					from, to);
			this.cityListView = (ListView) findViewById(R.id.AdresslistView);
			this.cityListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> a, View v,
								int position, long id) {
							try {
								TextView city = (TextView) v
										.findViewById(R.id.hystorytext3);
								String cityText = city.getText().toString();

								// The "hu" extra is a key suffix: hu "2" sends the city as
								// "description2" and its place id as "id2". Without extras, this
								// throws and the error is logged.
								String hu =getIntent().getExtras().getString("hu");

								Intent intent = new Intent(instance,
										CreateMostActivity.class);

								intent.putExtra("description"+hu, cityText);
								// The place id is not shown in the row view, so it is read from
								// the backing list by position.
								intent.putExtra("id"+hu,
										items.get(position).get("id"));

								instance.startActivity(intent);
								finish();

							} catch (Exception e) {

								app.logException(e);

							}

						}

					});

			this.adapter.isEmpty();

			this.cityListView.setAdapter(this.adapter);
			registerForContextMenu(this.cityListView);

		} catch (Exception e) {

			this.app.logException(e);
		}
	}

	/**
	 * Runs on a worker thread and does the blocking HTTP call there. Every result or error reaches
	 * the UI only through the posted runnables on context.handler.
	 */
	public static void queryCityPredictions(
			final MostSelectCityActivity context, String cityText,
			CharSequence text) {
		try {
			// Get preferences:
			String language = context.app.getSetting("language");

			// Create a URL for the desired page
			String url_str_algolia = context.app.googleBase + "/maps/api/place/autocomplete/json?input="
					+ URLEncoder.encode(cityText)
					+ "&types=(cities)&key="
					+ context.app.getSetting("api_key_google") + "&language=" + language;

			// Read all the text returned by the server
			String str = context.app.httpGet(url_str_algolia);

			// parse json from the returned string
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(str);

				String status = jObject.get("status").toString();

				// Only "OK" yields suggestions; any other status is shown as an error.
				if (status.equals("OK")) {
					JSONArray predictionsJsonArray = jObject
							.getJSONArray("predictions");

					// Extract the Place descriptions from the results
					String[][] resultList = new String[predictionsJsonArray
							.length()][2];
					for (int i = 0; i < predictionsJsonArray.length(); i++) {
						resultList[i][0] = predictionsJsonArray.getJSONObject(i)
								.getString("description");
						resultList[i][1] = predictionsJsonArray.getJSONObject(i)
								.getString("place_id");

					}

					context.handler.post(new ShowSuggestionsRunnable(context, resultList, text));
				} else {
					// A rate-limit status gets a fixed prefix; other statuses show the status
					// code. Either way, a missing error_message leaves an empty string after it.
					if (status.equals("OVER_QUERY_LIMIT")) {
						String error_message = "";
						try {
							error_message = jObject.get("error_message")
									.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						final String dodMessage = "Превышен лимит запросов в google  "
								+ error_message;

						context.handler.post(new ShowErrorRunnable(context,
								dodMessage));
					} else {
						String error_message = "";
						try {
							error_message = jObject.get("error_message")
									.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						final String dodMessage = status + " " + error_message;

						context.handler.post(new ShowErrorRunnable(context,
								dodMessage));
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only printed, so the user sees no suggestions
				// and no error.
				e.printStackTrace();
			}

		} catch (Exception e) {

			context.app.logException(e);
		}
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(((OsmandApplication) newBase
				.getApplicationContext()).wrapContext(newBase));

	}

	@Override
	public final void onBackPressed() {
		// Returns to CreateMostActivity instead of the default back behaviour.
		Intent intent = new Intent(instance, CreateMostActivity.class);
		instance.startActivity(intent);
		finish();

	}

}
