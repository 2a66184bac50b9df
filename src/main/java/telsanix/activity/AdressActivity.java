/*
 * Lets the user find an address by typing. The third typed character sends a search command
 * through the application while a progress dialog shows, and later edits filter the array held in
 * addressArray into a list. Picking a row does one of three things, depending on orderMode and on
 * whether the row is a building object: it opens DomActivity with the chosen region, city and
 * street, sends an organisation command, or saves the point as a setting. orderMode comes from the
 * "hu" extra in onCreate. It also decides whether backing out sends a cancel command for the order
 * named in the "idorder" extra.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DialogKeyListener;
import unnamed.StringUtils;

import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.MapMyLocationChangeActivityOSM;

public class AdressActivity extends Activity implements TextWatcher {

    /**
     * Set in onCreate; the row click listener starts DomActivity through it.
     */
    static public AdressActivity instance;
    public JSONArray addressArray;
    public OsmandApplication app;
    public ProgressDialog progressDialog;
    public MultiAutoCompleteTextView addressInput;
    public SimpleAdapter adapter;
    /**
     * region, city and street hold the last clicked row's values and are passed on to DomActivity.
     */
    public String region = "";
    public String city = "";
    public String street = "";
    public ListView listView;
    /**
     * Defaults to "1" and is replaced by the "hu" extra in onCreate. "1" and "2" back out plainly,
     * "driver" sends the organisation command on click, and every non-driver value becomes the
     * suffix of the saved "tochka" setting key.
     */
    public String orderMode = "1";
    /**
     * Input length after the previous change; onTextChanged compares against it to tell typing
     * from deleting.
     */
    public int previousLength = 0;
    public CharSequence searchText;
    public Handler handler = new Handler();

    /**
     * Layout-button twin of onBackPressed: in modes other than "1" and "2" it sends
     * "05:adres_cancel=<idorder>" and calls app.onAddressCancel. A send failure is only logged, so
     * the cancel and finish still happen.
     */
    public void backOnClick(View view) {
        if (!orderMode.equals("1") && !orderMode.equals("2")) {
            try {
                String idorder = getIntent().getStringExtra("idorder");
                String rr = "05:" + "adres_cancel=" + idorder;
                app.sendCommand(rr);
            } catch (Exception e) {
                app.logException(e);
            }
            app.onAddressCancel();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void onBackPressed() {
        if (!orderMode.equals("1") && !orderMode.equals("2")) {
            try {
                String idorder = getIntent().getStringExtra("idorder");
                String rr = "05:" + "adres_cancel=" + idorder;
                app.sendCommand(rr);
            } catch (Exception e) {
                app.logException(e);
            }
            app.onAddressCancel();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        int currentLength = text.length();

        // At three typed characters the search is requested; otherwise the loaded list is filtered
        if (currentLength == 3 && currentLength > previousLength) {
            String message = StringUtils.concat(app.getLocalizedString(R.string.address_search), "...");
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(message);
            progress.setCancelable(false);
            progress.onBackPressed();
            progress.setOnKeyListener(new DialogKeyListener());
            // Not cancelable by the user; kept in progressDialog so it can be dismissed later.
            progress.show();
            progressDialog = progress;

            searchText = text;
            // Carries the whole current input, e.g. "search_address:Len" after typing "Len".
            String FindMapEvent = StringUtils.newBuilder("search_address:")
                    .append(addressInput.getText().toString())
                    .toString();
            app.sendCommand(FindMapEvent);
        } else if (currentLength < previousLength && addressArray != null) {
            showFilteredResults(addressArray, text);
        } else if (adapter != null && !adapter.isEmpty()) {
            showFilteredResults(addressArray, text);
        }

        // Updated last so the next change compares against this one.
        previousLength = currentLength;
    }

    /**
     * Rebuilds the list from objects that have at least five keys and whose name or city contains
     * the text, ignoring case; e.g. text "len" matches city "Lenina". Empty text yields an empty
     * list. Every call installs a fresh adapter and click listener, and any exception, such as a
     * null array, is logged instead of thrown.
     */
    @SuppressLint("DefaultLocale")
    public final void showFilteredResults(JSONArray addressArray, CharSequence text) {
        try {
            ArrayList items = new ArrayList();
            if (text.length() != 0) {
                for (int i = 0; i < addressArray.length(); i++) {
                    JSONObject jsonObject = addressArray.getJSONObject(i);
                    if (jsonObject.length() >= 5) {
                        String name = app.getJsonString("name", jsonObject);
                        String street = app.getJsonString("street", jsonObject);
                        String city = app.getJsonString("city", jsonObject);
                        String object = app.getJsonString("object", jsonObject);
                        String bobject = app.getJsonString("bobject", jsonObject);
                        String region = app.getJsonString("region", jsonObject);
                        String id = app.getJsonString("id", jsonObject);

                        HashMap addressItem = new HashMap();

                        if (text.length() > 0 &&
                                (name.toLowerCase().contains(String.valueOf(text).toLowerCase())
                                        || city.toLowerCase().contains(String.valueOf(text).toLowerCase()))
                        ) {

                            addressItem.put("bobject", bobject);
                            addressItem.put("object", object);
                            addressItem.put("name", name);
                            addressItem.put("city", city);
                            addressItem.put("region", region);
                            addressItem.put("street", street);
                            addressItem.put("id", id);
                            items.add(addressItem);
                        }
                    }
                }
            }

            // Each row shows the "object" value in hystorytext1 and "name" in hystorytext3.
            String[] from = {"object", "name"};
            int[] to = {R.id.hystorytext1, R.id.hystorytext3};
            SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.adress_item, from, to);
            this.adapter = adapter;
            adapter.notifyDataSetChanged();

            listView = (ListView) AdressActivity.this.findViewById(R.id.AdresslistView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public String selectedId = "";

                // A row whose bobject is "t" supplies its id as selectedId. With no id, the user
                // goes on to DomActivity to pick a house for the region, city and street, and
                // orderMode is passed along as "hu".
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        HashMap itemMap = (HashMap) items.get(position);
                        String buildingFlag = (String) itemMap.get("bobject");
                        if (buildingFlag.equals("t")) {
                            selectedId = (String) itemMap.get("id");
                        }

                        region = (String) itemMap.get("region");
                        city = (String) itemMap.get("city");
                        street = (String) itemMap.get("street");

                        // In driver mode a selected id is sent as "05:2org=<id>". Otherwise it is
                        // saved as JSON under "tochka" plus orderMode, e.g. key "tochka1" holding
                        // city, street, id_org and an empty textpoint, and any open map screen is
                        // finished.
                        if (orderMode.equals("driver")) {
                            if (selectedId.equals("")) {
                                Intent dom = new Intent(AdressActivity.instance, DomActivity.class);
                                dom.putExtra("textregion", region);
                                dom.putExtra("textcity", city);
                                dom.putExtra("textstreet", street);
                                dom.putExtra("hu", orderMode);
                                AdressActivity.instance.startActivity(dom);
                            } else {
                                String rr = "05:" + "2org=" + selectedId;
                                app.sendCommand(rr);
                            }
                        } else {
                            if (selectedId.equals("")) {
                                Intent dom = new Intent(AdressActivity.instance, DomActivity.class);
                                dom.putExtra("textregion", region);
                                dom.putExtra("textcity", city);
                                dom.putExtra("textstreet", street);
                                dom.putExtra("hu", orderMode);
                                AdressActivity.instance.startActivity(dom);
                            } else {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("city", city);
                                    json.put("street", street);
                                    json.put("id_org", selectedId);
                                    json.put("textpoint", "");
                                    app.saveSetting("tochka" + orderMode, json.toString());
                                } catch (Exception e) {
                                    Log.e("toast", " " + e.getMessage());
                                }
                            }
                            if (MapMyLocationChangeActivityOSM.instance != null)
                                MapMyLocationChangeActivityOSM.instance.finish();
                        }

                        // The address screen closes after every handled click, including after
                        // starting DomActivity.
                        AdressActivity.this.finish();
                    } catch (Exception e) {
                        app.logException(e);
                    }

                }
            });
            boolean isEmpty = adapter.isEmpty();
            listView.setAdapter(adapter);
            AdressActivity.this.registerForContextMenu(listView);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adress_activity);
        instance = this;
        app = (OsmandApplication) getApplication();

        addressInput = (MultiAutoCompleteTextView) findViewById(R.id.autoCompleteTextViewSearch);
        addressInput.addTextChangedListener(this);

        boolean firstEnter = this.getIntent().getBooleanExtra("first", false);

        String default_city = app.getSetting("default_city");
        try {
            Bundle b = getIntent().getExtras();
            // With no extras the Bundle is null, the call throws, and the mode falls back to "1".
            orderMode = b.getString("hu");
        } catch (Exception e) {
            orderMode = "1";
            app.logException(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the application before the activity uses it; the cast
        // throws if the application object is not an OsmandApplication.
        super.attachBaseContext(((OsmandApplication) newBase.getApplicationContext()).wrapContext(newBase));
    }

}
