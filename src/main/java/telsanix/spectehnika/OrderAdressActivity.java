/*
 * Address picker: as the user types a street, the query goes to the server and the matching
 * results fill a list. Typing at least three characters with a new length starts a background
 * thread that calls searchAddresses, which posts the parsed rows back through the handler to
 * showResults. Tapping a row moves through steps chosen by mode: 0 is search results, 1 is houses,
 * and 2 is entrances (reached only when "hu" is "1"). The JSON arrays and the city, street and
 * house fields carry each step's choice to the next. The final choice is saved as a JSON string
 * under "tochka" + hu, and the activity finishes.
 */
package telsanix.spectehnika;

import android.app.Activity;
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
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OrderAddressItemListener;

import telsanix.driver.OsmandApplication;

/**
 * Registered in onCreate as the text watcher of the address field, so every edit reaches
 * onTextChanged.
 */
public class OrderAdressActivity extends Activity implements TextWatcher {

    /**
     * Adapter of the list currently shown; stays null until the first results arrive, and
     * onTextChanged checks it to decide whether there is anything to clear.
     */
    public SimpleAdapter adapter;
    public ListView listView;
    public MultiAutoCompleteTextView addressInput;
    public OsmandApplication app;
    /**
     * Static reference set in onCreate to the most recently created instance of this screen.
     */
    public static OrderAdressActivity instance;
    /**
     * Raw JSON results of the search, house and entrance steps; the click handler indexes them by
     * list position, so each must hold the same rows, in the same order, as the list on screen.
     */
    public JSONArray array, houses, entrances;
    /**
     * city and street come from the chosen street result in mode 0, house from mode 1, and
     * direction is the "hu" extra ("1" or "2").
     */
    public String city, street, direction, house;
    /**
     * Created while the activity is constructed, so it posts to the main thread; background
     * threads use it to hand finished lists to the UI.
     */
    public Handler handler = new Handler();
    /**
     * Query length at the previous edit; a search starts only when the length changes, so
     * replacing one letter in "Len" keeps length 3 and sends no request.
     */
    public int lastlength = 0;
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on the UI thread for every edit; it either starts a search or empties the list when the
     * field has been cleared.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            int newlength = s.length();
            // For example, typing the third letter of "Len" gives 3 != 0 and starts a search,
            // while two letters do nothing.
            if (newlength >= 3 && newlength != lastlength) {
                // The network call cannot run on the main thread, so each qualifying edit gets its
                // own thread; several may be in flight, and whichever posts last decides the list
                // shown.
                Thread thread = new Thread() {

                    @Override
                    public void run() {

                        searchAddresses(OrderAdressActivity.this,
                                addressInput.getText().toString());
                    }

                };
                thread.start();

            } else if (newlength >= 3 && lastlength == 0) {
                Thread thread = new Thread() {

                    @Override
                    public void run() {

                        searchAddresses(OrderAdressActivity.this,
                                addressInput.getText().toString());
                    }

                };
                thread.start();

            } else {
                // With no list on screen there is nothing to clear.
                if (adapter == null || adapter.isEmpty()) {
                } else
                    try {
                        // An empty row list so that a fresh adapter replaces the previous results.
                        ArrayList<HashMap<String, String>> autocomplete_array = new ArrayList<HashMap<String, String>>();
                        // only an emptied field clears the list; a short non-empty query is reported as an error
                        if (s.length() != 0)
                            throw new NullPointerException();
                        String[] from = new String[] { "object", "street" };
                        int[] to = new int[] { R.id.hystorytext1, R.id.hystorytext3 };

                        // создаем адаптер
                        adapter = new SimpleAdapter(this, autocomplete_array, R.layout.adress_item, from, to);

                        // находим список
                        listView = (ListView) findViewById(R.id.AdresslistView);
                        // устанавливаем обработчик нажатия
                        listView.setOnItemClickListener(new OrderAddressItemListener(this, autocomplete_array));

                        adapter.isEmpty();
                        listView.setAdapter(adapter);
                        // Registers the list for a context menu each time it is rebuilt, as
                        // showResults does.
                        registerForContextMenu(listView);
                    } catch (Exception e) {
                        app.logException(e);
                    }
            }
            // Updated after every edit, including short ones; deleting "Lena" down to "Len" gives
            // 3 != 4 and searches again.
            lastlength = newlength;
        } catch (Exception e) {
            app.logException(e);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
    /**
     * Runs on the caller's background thread and takes the activity explicitly because it is
     * static; the one-argument URLEncoder.encode uses the platform default charset.
     */
    public static void searchAddresses(OrderAdressActivity instance, String query) {
        try {
            String url = "http://" + instance.app.getServerHost() + "/driverService2/search.php";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("text", URLEncoder
                    .encode(query)));

            String res = instance.app.postRequest(url, nameValuePairs);
            // A reply is used only if it is non-empty, starts with "[" and contains no "error"
            // anywhere; otherwise the current list is left unchanged.
            if ((res.contains("error")) || (res.equals(""))
                    || !res.startsWith("["))
            {
                return;
            }
            // The whole array is kept so the click handler can later read fields that are not
            // shown, such as "bobject", "city", "street" and "id".
            final JSONArray results = new JSONArray(res);


            String bld = "";

            ArrayList<HashMap<String, String>> autocomplete_array = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject obj = results.getJSONObject(i);
                // Each row shows the "object" value in the first text view and the "name" value in
                // the second.
                bld = instance.app.getJsonString("name", obj);
                String obl = instance.app.getJsonString("object", obj);
                String id = instance.app.getJsonString("id", obj);

                HashMap<String, String > item = new HashMap<String, String>();
                item.put("object", obl);
                item.put("street", bld);
                autocomplete_array.add(item);

            }
            // The array and the list are set together on the UI thread, so list positions match
            // array indexes when a row is tapped.
            instance.handler.post(new Runnable() {

                public void run() {

                    instance.array = results;
                    instance.showResults(autocomplete_array, 0);
                }
            });

        } catch (Exception e) {
            instance.app.logException(e);
        }
    }
    /**
     * Rebuilds the adapter and replaces the click listener on every call; the final mode tells the
     * listener which array a tap refers to and what the next step is.
     */
    public final void showResults(ArrayList<HashMap<String, String>> autocomplete_array,
                     final int mode) {
        try {

            // Maps the row keys to view ids, so the two text views show the "object" and "street"
            // entries of each row.
            String[] from = new String[] { "object", "street" };
            int[] to = new int[] { R.id.hystorytext1, R.id.hystorytext3 };

            // создаем адаптер
            adapter = new SimpleAdapter(this, autocomplete_array, R.layout.adress_item, from, to);

            // находим список
            listView = (ListView) findViewById(R.id.AdresslistView);
            // устанавливаем обработчик нажатия
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The "hu" extra is read again on every tap and becomes part of the setting
                    // key.
                    Bundle extras = getIntent().getExtras();
                    String hu = extras.getString("hu");
                    try {
                        if (mode == 0) {
                            // The tap position indexes array directly, since searchAddresses
                            // builds one row per element in order.
                            JSONObject obj = array.getJSONObject(position);

                            boolean bobj;
                            // A missing "bobject" field raises JSONException, so the result is
                            // treated as a plain street.
                            try {
                                bobj = obj.getBoolean("bobject");
                            } catch (JSONException e) {
                                bobj = false;
                            } catch (Exception e) {
                                app.logException(e);
                                bobj = false;
                            }
                            // A street result stores its city and street and then loads that
                            // street's houses; an object result is saved at once with no further
                            // steps.
                            if (!bobj) {
                                city = app.getJsonString("city", obj);
                                street = app.getJsonString("street", obj);
                                Thread thread = new Thread() {

                                    @Override
                                    public void run() {
                                        {

                                            String res;
                                            try {
                                                // searchDom.php receives the remembered city and
                                                // street and returns the list of houses.
                                                String url = "http://"
                                                        + app.getServerHost()
                                                        + "/driverService2/searchDom.php";
                                                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                                                nameValuePairs
                                                        .add(new BasicNameValuePair(
                                                                "city",
                                                                URLEncoder.encode(city)));
                                                nameValuePairs
                                                        .add(new BasicNameValuePair(
                                                                "street",
                                                                URLEncoder.encode(street)));
                                                res = app.postRequest(url, nameValuePairs);
                                                if ((res.contains("error")) || res.equals("")
                                                        || !res.startsWith("["))
                                                    return;
                                                // Stored before the list is posted, so the mode 1
                                                // listener finds the same houses the list shows.
                                                houses = new JSONArray(res);

                                                ArrayList<HashMap<String, String>> autocomplete_array = new ArrayList<HashMap<String, String>>();
                                                for (int i = 0; i < houses.length(); i++) {
                                                    JSONObject obj = houses
                                                            .getJSONObject(i);
                                                    String str = app
                                                            .getJsonString("dom", obj);
                                                    HashMap<String, String> item = new HashMap<String, String>();
                                                    // An empty "object" entry leaves only the house
                                                    // number visible in each row.
                                                    item.put("object", "");
                                                    item.put("street", str);
                                                    autocomplete_array.add(item);
                                                }

                                                handler
                                                        .post(new Runnable() {

                                                            public void run() {
                                                                showResults(
                                                                        autocomplete_array,
                                                                        1);
                                                            }
                                                        });

                                            } catch (Exception e) {
                                                app.logException(e);
                                            }
                                        }
                                    }

                                };
                                thread.start();
                            } else {

                                // These locals hide the city and street fields, so choosing an
                                // object leaves the fields unchanged.
                                String city = app.getJsonString(
                                        "city", obj);
                                String streeta = app.getJsonString(
                                        "name", obj);
                                String dom = app.getJsonString("dom", obj);
                                String ids = app.getJsonString("id",
                                        obj);
                                JSONObject jo = new JSONObject();
                                // Values are URL-encoded before being put into the JSON, so the
                                // saved string holds encoded text rather than the raw names.
                                jo.put("city",
                                        URLEncoder.encode(city));
                                jo.put("street",
                                        URLEncoder.encode(streeta));
                                jo.put("id_org",
                                        URLEncoder.encode(ids));
                                String sjo = jo.toString();

                                // The key ends with the direction, for example "tochka1" for the
                                // start point and "tochka2" for the destination; the caller gets
                                // the choice only through this setting.
                                app.saveSetting("tochka" + hu, sjo);

                                finish();

                            }
                        }
                        // A house has been chosen; direction "1" continues to the entrance step,
                        // and any other direction saves city, street and house at once.
                        if (mode == 1) {

                            JSONObject obj = houses.getJSONObject(position);
                            String streeta = app.getJsonString("dom",
                                    obj);
                            house = streeta;

                            if (hu.equals("1")) {
                                Thread thread = new Thread() {

                                    @Override
                                    public void run() {

                                        String res;
                                        try {
                                            String url = "http://"
                                                    + app.getServerHost()
                                                    + "/driverService2/getPodezd.php";
                                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                            // The request carries only the device language code,
                                            // such as "ru", so the entrance list does not depend
                                            // on the chosen street or house.
                                            String localeDev = Locale.getDefault().getLanguage();

                                            nameValuePairs
                                                    .add(new BasicNameValuePair(
                                                            "locale",
                                                            localeDev));
                                            res = app.postRequest(url, nameValuePairs);
                                            if ((res.contains("error"))
                                                    || res.equals("")
                                                    || !res.startsWith("["))
                                                return;

                                            // Kept for mode 2, which indexes it by tap position.
                                            entrances = new JSONArray(res);

                                            String bld = "";

                                            ArrayList<HashMap<String, String>> autocomplete_array = new ArrayList<HashMap<String, String>>();
                                            for (int i = 0; i < entrances.length(); i++) {
                                                JSONObject obj = entrances
                                                        .getJSONObject(i);
                                                bld = app.getJsonString("name", obj);

                                                String key = app.getJsonString("key",
                                                        obj);
                                                HashMap<String, String> item = new HashMap<String, String>();
                                                item.put("object", "");
                                                item.put("street", bld);
                                                autocomplete_array.add(item);
                                            }

                                            handler.post(new Runnable() {

                                                public void run() {
                                                    showResults(
                                                            autocomplete_array,
                                                            2);
                                                }
                                            });

                                        } catch (Exception e) {
                                            app.logException(e);
                                        }
                                    }

                                };
                                thread.start();
                            } else {
                                JSONObject jo = new JSONObject();
                                jo.put("city",
                                        URLEncoder.encode(city));
                                jo.put("street",
                                        URLEncoder.encode(street));
                                jo.put("dom",
                                        URLEncoder.encode(house));
                                String sjo = jo.toString();

                                app.saveSetting("tochka" + hu, sjo);

                                finish();

                            }
                        }
                        // An entrance has been chosen; its name is saved as "podezd" together with
                        // the city, street and house taken from the earlier steps.
                        if (mode == 2) {

                            JSONObject obj = entrances.getJSONObject(position);
                            String bld = app.getJsonString("name", obj);
                            JSONObject jo = new JSONObject();
                            jo.put("city",
                                    URLEncoder.encode(city));
                            jo.put("street",
                                    URLEncoder.encode(street));
                            jo.put("dom",
                                    URLEncoder.encode(house));
                            jo.put("podezd",
                                    URLEncoder.encode(bld));
                            String sjo = jo.toString();

                            app.saveSetting("tochka" + hu, sjo);

                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        app.logException(e);
                    }

                }

            });
            adapter.isEmpty();
            listView.setAdapter(adapter);

            // добавляем контекстное меню к списку
            registerForContextMenu(listView);

        } catch (Exception e) {
            app.logException(e);
        }
    }
    /**
     * The window feature is requested before setContentView, since Android rejects it after
     * content is set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.most_city_activity);
        instance = this;
        app = (OsmandApplication) getApplication();

        try
        {
            // Attaching the watcher here means searches begin only once the layout has been
            // inflated.
            addressInput = (MultiAutoCompleteTextView)findViewById(R.id.autoCompleteTextViewSearch);
            addressInput.addTextChangedListener(this);

            boolean first = getIntent().getBooleanExtra("first",false);
            addressInput.setHint("Введите улицу...");

            app.getSetting("default_city");
            Bundle extras =  getIntent().getExtras();
            // The caller must pass "hu"; it sets the header text and is passed on to the map
            // screen.
            direction = extras.getString("hu");
            TextView headerText = (TextView) findViewById(R.id.headerTextView);
            // "1" labels the screen as the start point and "2" as the destination; other values
            // leave the header unchanged.
            if (direction.equals("1"))
            {
                headerText.setText("Откуда");
            }
            else if (direction.equals("2"))
            {
                headerText.setText("Куда");
            }
            else
                return;

        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

    }

    /**
     * Handles the on-screen back button the same way as the system back key.
     */
    public void backOnClick(View v)
    {
        super.onBackPressed();
    }
    /**
     * Opens the map picker for the same direction and finishes, so pressing back on the map does
     * not return here.
     */
    public void mapOnClick(View v)
    {

        Intent newInt = new Intent(OrderAdressActivity.this, MapMyLocationChangeActivityOSM.class);
        newInt.putExtra("hu", direction);
        startActivity(newInt);
        finish();
    }

    @Override
    public final void  onBackPressed() {

        super.onBackPressed();

    }
}
