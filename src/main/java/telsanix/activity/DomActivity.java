/*
 * Shows the house numbers of a chosen street and records the number the user picks. On creation it
 * sends a "search_dom:" command with the street and city and shows a progress dialog that cannot
 * be cancelled. The house list is built by filterDoms from domList, a JSONArray of objects with a
 * "dom" field, and typing in the search box filters that list again. The "hu" extra sets the mode:
 * "driver" sends the chosen address as a "05:2adres=" command, other modes save it as a
 * "tochka"+mode setting. Back returns normally in modes "1", "2" and "driver"; in any other mode
 * it opens AdressActivity.
 */
package telsanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogKeyListener;

import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.MapMyLocationChangeActivityOSM;

public class DomActivity extends Activity implements TextWatcher {
	
	public OsmandApplication app;
	public MultiAutoCompleteTextView searchView;

	public String mode;
	public SimpleAdapter adapter;
	public JSONArray domList;
	public InputMethodManager inputMethodManager;
	public ProgressDialog progressDialog;
	public String textRegion;
	public String textCity;
	public String textStreet;
	public TextView streetView;
	public Handler handler = new Handler();
	/**
	 * Length of the search text after the previous change, used to tell deleting from typing.
	 */
	public int lastLength = 0;
	/**
	 * Set in onCreate and used as the context for the progress dialog and for the intent in
	 * exitScreen.
	 */
	public static DomActivity instance;

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dom_activity);

		instance=this;
		app = (OsmandApplication)getApplication();
		streetView=(TextView) findViewById(R.id.textStreet);
		searchView = (MultiAutoCompleteTextView)findViewById(R.id.searchTextView);
		searchView.addTextChangedListener(this);

		// The keyboard starts hidden and is shown only when the search field is tapped.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				inputMethodManager =
						(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(searchView, 1);
			}
		});

		// The intent must carry extras including "hu", and "textcity" must be present, since
		// equals is called on it below.
		mode = getIntent().getExtras().getString("hu");
		textRegion=getIntent().getStringExtra("textregion");
		textCity=getIntent().getStringExtra("textcity");
		textStreet=getIntent().getStringExtra("textstreet");

		// For the default city only "ул. " and the street are shown; for other cities the city
		// name comes first.
		if (textCity.equals(app.getSetting("default_city")))
			streetView.setText("ул. "+textStreet);
		else streetView.setText(textCity+" ул. "+textStreet);

		DisplayMetrics dm = app.getDisplayMetrics(this);
		// The search box is 120 px narrower than the screen, e.g. 960 px on a 1080 px wide
		// display.
		int screenWidth = dm.widthPixels-120;
		searchView.setWidth(screenWidth);
		try {
			JSONObject info_driver = new JSONObject();
			info_driver.put("text_street", textStreet);
			info_driver.put("text_city", textCity);

			app.sendCommand("search_dom:" + info_driver.toString());

			String message=app.getLocalizedString(R.string.loading_house_numbers);
			ProgressDialog dialog = new ProgressDialog(DomActivity.instance);
			dialog.setMessage(message+"...");
			dialog.setCancelable(false);
			dialog.onBackPressed();
			dialog.setOnKeyListener(new DialogKeyListener());

			dialog.show();
			progressDialog=dialog;
		}catch (JSONException e) {
			// A JSONException here is rethrown unchecked, which stops the activity during
			// creation.
			throw new RuntimeException(e);
		}

		
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void attachBaseContext(Context base) {
		OsmandApplication app = (OsmandApplication) base.getApplicationContext();
		super.attachBaseContext(app.wrapContext(base));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	public final void exitScreen(){
		// Modes "1", "2" and "driver" simply go back. Other modes send a cancel for the "idorder"
		// extra, if there is one, and reopen the address screen.
		if (mode.equals("1") || mode.equals("2") || mode.equals("driver")) {
			super.onBackPressed();
		}
		else{


			try{
				String idorder= getIntent().getStringExtra("idorder");
				if (idorder != null)
					app.sendCommand("05:adres_cancel=" + idorder);
			} catch (Exception e) {
				app.logException(e);
			}
			Intent intent = new Intent(
					DomActivity.instance,
					AdressActivity.class);
			DomActivity.instance.startActivity(intent);
			this.finish();
		}
	}
	
	public void backOnClick(View view) {
		exitScreen();
	}

	@Override
	public final void onBackPressed() {
		exitScreen();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		final int length=s.length();
		// When text is deleted, the list is rebuilt from the full domList; when text is added, it
		// is rebuilt only if the current list still has rows.
		if (length<lastLength  && domList!=null) {
			 filterDoms(domList, s);
		} else {
			if (adapter!=null && !adapter.isEmpty())
			filterDoms(domList, s);
		}
		lastLength=length;
 	}
	@Override
	public final void afterTextChanged(Editable s) {}

	@SuppressLint("DefaultLocale")
	public final void filterDoms(JSONArray doms, CharSequence filter) {
		try {
			List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
			// An empty filter lists every house; otherwise a case-insensitive substring match is
			// used, so "12" matches "12", "112" and "12/1".
			if (filter.length() != 0) {
				for (int i = 0; i < doms.length(); i++) {
					String dom = doms.getJSONObject(i).getString("dom");
					final HashMap<String, Object> map = new HashMap<String, Object>();
					if (dom.toLowerCase().contains(String.valueOf(filter).toLowerCase())) {
						// The "object" slot is left empty, so only the second text view of each
						// row shows the house number.
						map.put("object", "");
						map.put("street", dom);
						mapList.add(map);
					}
				}
			} else {
				for (int i = 0; i < doms.length(); i++) {
					String dom = doms.getJSONObject(i).getString("dom");
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("object", "");
					map.put("street", dom);
					mapList.add(map);
				}
			}

			String[] from = new String[]{"object", "street"};
			int[] to = new int[]{R.id.hystorytext1, R.id.hystorytext3};
			adapter = new SimpleAdapter(this, mapList, R.layout.adress_item, from, to);
			ListView listView = (ListView) findViewById(R.id.AdresslistView);
			// The click listener is attached again on every rebuild; each one reads mode, city and
			// street from this activity.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
										long id) {
					try {
						TextView selectedDom = (TextView) itemClicked.findViewById(R.id.hystorytext3);
						// The house number is read back from the clicked row's view rather than
						// from mapList.
						String dom = (String) selectedDom.getText().toString();

						if (DomActivity.this.mode.equals("driver")) {
							DomActivity.this.app.sendCommand("05:2adres=" + textRegion + ";" + textCity + ";" + textStreet + ";" + dom
							);
						} else {
							try {
							JSONObject info=new JSONObject();
							info.put("city",textCity);
							info.put("street",textStreet);
							info.put("dom",dom);
							info.put("textpoint","");
							// Stored under e.g. "tochka1" for mode "1", as JSON with the city,
							// street, house and an empty point text.
							DomActivity.this.app.saveSetting("tochka" + DomActivity.this.mode, info.toString());
							}
							catch (Exception ee) {
                                Log.e("toast"," "+ee.getMessage());
							}
						}

						// Calls finishAddressSelection only for modes other than "1", "2" and
						// "driver", the same set exitScreen treats as a plain back.
						if (!mode.equals("1") && !mode.equals("2") && !mode.equals("driver")) {
							app.finishAddressSelection();
						}
						// If the map screen's static instance is set, it is closed together with
						// this one.
						Activity tryInstance = MapMyLocationChangeActivityOSM.instance;

						if (tryInstance!=null ) {
							tryInstance.finish();
						}

						DomActivity.this.finish();
					} catch (Exception e) {
						try {
							app.logException(e);
						} catch (Exception e1) {
							app.logException(e1);
						}
					}
				}
			});
			listView.setAdapter(adapter);
			registerForContextMenu(listView);
		} catch (Exception e) {
			this.app.logException(e);
		}
	}

	
	
}
