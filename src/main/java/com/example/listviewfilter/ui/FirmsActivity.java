/*
 * Screen that fetches a JSON list of firms from the server, reduces it to distinct "country"
 * values and shows them, sorted case-insensitively, in a list with a search box. onCreate finds
 * the views, creates the lists and starts FirmsLoadTask. The task's result reaches updateFirmList
 * on the UI thread, which fills displayItems and starts FirmsUpdateTask. Text typed in the search
 * box is passed to the adapter's filter once an adapter is set. selectFirmBySlug copies one firm
 * object's fields into the application object and its saved settings, then pushes the change to
 * the other open screens.
 */
package com.example.listviewfilter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sidemenu.SidemenuSampleActivity;

import unnamed.SettingsFragment;
import unnamed.PriceFormatter;

import telsanix.activity.SettingsActivity;
import telsanix.activity.driverActivity;
import telsanix.driver.OsmandApplication;
import telsanix.stepper.LoginFormActivity;

public class FirmsActivity extends Activity {
    public ListView listView;
    public MaterialEditText searchView;
    public TextView emptyView;
    public ProgressBar loadingView;
    public TextView headerView;
    public SimpleAdapter adapter;
    public ArrayList<String> firmNames;
    public ArrayList<Integer> firmIds;
    public ArrayList<HashMap<String, String>> displayItems;
    public TextWatcher searchWatcher;
    /**
     * Holds the last array returned by the server, replaced on each load.
     */
    public JSONArray firmsJson;
    public static final int defaultPosition = 0;
    /**
     * Same object as this, kept so the thread started at the end of selectFirmBySlug can hand the
     * activity to PriceFormatter.
     */
    public FirmsActivity activity;
    public OsmandApplication app;
    public String queryText = "";
    public String selectedSlug = "";
    public String selectedName = "";
    public ArrayList<JSONObject> firmObjects = new ArrayList<JSONObject>();


    public final class CaseInsensitiveComparator implements Comparator<String> {
        /**
         * Сравнение независимо от регистра
         */
        public int compare(String str1, String str2) {
            // Strings that differ only in case compare as 0, so the stable Collections.sort keeps
            // them in their input order. A null element throws.
            return (str1).compareToIgnoreCase(str2);//case insensitive
        }
    }

    /**
     * Posts to the firms endpoint off the UI thread and hands the distinct country values to
     * updateFirmList.
     */
    public final class FirmsLoadTask extends AsyncTask<String, Void, JSONArray> {

        @Override
        public final JSONArray doInBackground(String... params) {
            String url = params[0];
            JSONArray json = new JSONArray();
            try {
                ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                // The app's package name is the only POST parameter sent.
                urlParameters.add(new BasicNameValuePair("package_name", app.getAppPackage()));

                JSONObject obb = new JSONObject();
                obb.put("package_name", app.getAppPackage());

                String result = app.postRequest(url, urlParameters);
                // The reply is parsed only when it is not the literal "connectionerror", is not
                // empty and starts with "[". Any other reply, or any exception (including from a
                // null reply), leaves the empty array, so onPostExecute always receives a non-null
                // value.
                if (!result.equals("connectionerror") && !result.equals("") && result.startsWith("[")) {
                    json = new JSONArray(result);
                }

            } catch (Exception e) {
            }
            return json;
        }

        @Override
        public final void onPostExecute(final JSONArray json) {
            super.onPostExecute(json);
            // A cancelled task leaves the screen as it is.
            if (isCancelled()) {
                return;
            }
            try {
                final ArrayList<String> contryList = new ArrayList<String>();
                firmsJson = json;
                // Collects each "country" value once, in first-seen order. An element without that
                // key throws inside the inner try and is skipped, so one bad entry does not end
                // the loop.
                for (int i = 0; i < json.length(); i++) {
                    try {
                        String country = json.getJSONObject(i).getString("country");
                        if (!contryList.contains(country))
                            contryList.add(country);
                    } catch (Exception ex) {
                    }
                }
                // onPostExecute already runs on the UI thread, so this runnable runs at once
                // rather than being queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateFirmList(contryList);
                        } catch (Exception ex) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Hides the list and shows the spinner while the request is in flight.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    catch(Exception ex)
                    {
                    }
                }
            });
        }

    }


    /**
     * Clearing the search box first fires afterTextChanged with an empty string, which filters
     * nothing while adapter is null. firmNames must be assigned before fillDisplayItems runs,
     * because that method tests firmNames and not its argument.
     */
    public final void updateFirmList(ArrayList<String> list) {
        try {
            Objects.toString(list);
            searchView.setText("");
            firmNames = list;
            fillDisplayItems(list);
            if (displayItems.size() > 0) {
                // execute runs onPreExecute at once on this thread, so the visibility lines below
                // override the spinner state it sets. FirmsListBinder and FirmsListFinisher are
                // then posted to the UI thread.
                new FirmsUpdateTask().execute(list);
                try {
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } catch (Exception ex) {
                }
            } else {
                // With no countries, only the empty view stays visible.
                try {
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sorts list in place, which also reorders firmNames because both refer to the same list here.
     * It then appends one {"name": value} map per entry to displayItems without clearing it first:
     * ["b", "A", "c"] adds A, b and c in that order.
     */
    public final void fillDisplayItems(ArrayList<String> list) {
        try {
            if (firmNames.size() > 0) {
                Collections.sort(list, new CaseInsensitiveComparator());

                for (String listItem : list) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("name", listItem);
                    displayItems.add(item);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Does no work off the UI thread. doInBackground only posts FirmsListBinder with the given
     * lists, and onPostExecute posts FirmsListFinisher, so the binder is posted before the
     * finisher.
     */
    public final class FirmsUpdateTask extends AsyncTask<ArrayList<String>, Void, Void> {
        public final FirmsActivity owner = FirmsActivity.this;

        @Override
        public final Void doInBackground(ArrayList<String>... params) {
            try {
                runOnUiThread(new FirmsListBinder(this, params));
            } catch (Exception ex) {
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void v) {
            try {
                runOnUiThread(new FirmsListFinisher(this));
            } catch (Exception ex) {
            }
            super.onPostExecute(v);
        }

        @Override
        public final void onPreExecute() {
            View view = listView;
            View view2 = loadingView;
            try {
                view.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
            super.onPreExecute();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window's feature request throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.main_act);

        try {
            searchView = (MaterialEditText) findViewById(R.id.search_view);
            loadingView = (ProgressBar) findViewById(R.id.loading_view);
            listView = (ListView) findViewById(R.id.list_view);
            emptyView = (TextView) findViewById(R.id.empty_view);
            headerView = (TextView) findViewById(R.id.headerTextView);
        } catch (Exception ex) {
        }

        app = (OsmandApplication) getApplication();

        // Created before the load starts, because updateFirmList and fillDisplayItems write to
        // them when the result arrives.
        firmNames = new ArrayList<String>();
        firmIds = new ArrayList<Integer>();
        displayItems = new ArrayList<HashMap<String, String>>();

        // Built from app.serverHost; FirmsLoadTask reads it as its only parameter.
        String url = "http://" + app.serverHost + "/driverService2/getFirmsJSON.php";
        new FirmsLoadTask().execute(url);
    }


    public final class FirmFilter extends Filter {

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {

            final String filterString = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<String> filterList = new ArrayList<String>();
                synchronized( this )
                {
                    ArrayList<String> values = null;
                    int count = values.size();
                    final ArrayList<String> nlist = new ArrayList<String>(count);
                    for (int i = 0; i < count; i++) {
                        String filterableString = values.get(i);
                        if (filterableString.toLowerCase().contains(filterString)) {
                            nlist.add(filterableString);
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                }
            }
            else
            {
                synchronized( this )
                {
                    ArrayList<String> values = null;
                    results.values = values;
                    results.count = values.size();
                }
            }

            return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filtered = (ArrayList<String>) results.values;
            constraint.toString();
            int position = defaultPosition;
            ArrayList<String> items = null;
            items.clear();
        }

    }


    public FirmsActivity() {
        new Handler();
        // Created with the activity but attached only in onPostCreate, after onCreate has found
        // searchView.
        searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    String text = s.toString();
                    // Skipped until an adapter exists, so typing before then changes nothing.
                    if (adapter != null && text != null) {
                        adapter.getFilter().filter(text);
                    }
                } catch (Exception ex) {
                }
            }
        };
    }


    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        searchView.addTextChangedListener(searchWatcher);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Nothing beyond the default state is saved, so a recreated screen fetches the firm list
        // again in onCreate.
        super.onSaveInstanceState(outState);
    }

    /**
     * Finds the first firm whose "slugba" equals slug. With no match, or if reading a key throws,
     * index 0 is kept and the first firm is used; an empty firmObjects makes get(0) throw, so
     * nothing is changed. All later steps share one try, so a failure midway keeps the settings
     * already saved and skips the rest.
     */
    public final void selectFirmBySlug(String slug) {
        int slugba = 0;
        try {
            for (int i = 0; i < firmObjects.size(); i++) {
                JSONObject object = firmObjects.get(i);
                if (object.getString("slugba").equals(slug)) {
                    slugba = i;
                    break;
                }
            }
        } catch (Exception ex) {
        }
        try {
            JSONObject selectedItem = firmObjects.get(slugba);
            // These three saved settings are reset to empty on every selection.
            app.saveSetting("model", "");
            app.saveSetting("fotoButton", "");
            app.saveSetting("listColor", "");
            
            app.firmId = app.getJsonString("id", selectedItem);
            
            app.dispatcherPhone = app.getJsonString("phone_disp", selectedItem);
            // The dispatcher phone is both held on app and saved as phoneNumberCallBase.
            app.saveSetting("phoneNumberCallBase",app.dispatcherPhone);
            
            app.saveSetting("slugba_id", app.getJsonString("id_slugbi", selectedItem));
            
            // dbName, dbPort and vpnIp are reset rather than read from the firm object, and
            // serverAddress is passed on unchanged below.
            app.dbName = "";
            
            app.serverJar = app.getJsonString("serverjar", selectedItem);
            app.saveSetting("serverjar", app.serverJar);
            
            app.webServer = app.getJsonString("web_server", selectedItem);
            app.dbPort = 0;
            app.vpnIp = "";
            app.firmName = app.getJsonString("name", selectedItem);
            
            app.firmId = app.getJsonString("id", selectedItem);
            // The firm id is saved under numfirm as well as passed to saveServerSettings.
            app.saveSetting("numfirm",app.firmId);
            
            app.saveServerSettings(app.dbName, app.firmId, app.serverJar, app.serverAddress, app.webServer, app.dbPort, app.vpnIp, app.firmName);

            // Each open screen is updated only if its reference is set; screens that are not open
            // are skipped.
            SettingsActivity settings = app.settingsActivity;
            if (settings != null) {
                SettingsFragment fragment = settings.settingsFragment;
                if (fragment != null) {
                    fragment.setFirmNumber(app.getJsonString("id", selectedItem));
                }
            }
            driverActivity driver = driverActivity.instance;
            if (driver != null) {
                String cityNumber = app.getJsonString("id", selectedItem);
                // This inner try logs a failure through the driver's app and lets the remaining
                // steps continue.
                try {
                    ((Button) driver.findViewById(R.id.gorodButton)).setText(cityNumber);
                    driver.cityButton.setText(cityNumber);
                } catch (Exception ex) {
                    driver.app.logException(ex);
                }
            }

            // Sets this activity's result, carrying the firm name and id, for its caller and
            // updates the login form directly. The activity is not finished here.
            if (LoginFormActivity.instance != null) {
                Intent intent=new Intent();
                intent.putExtra("name_firm",app.firmName);
                intent.putExtra("id_firm",app.firmId);
                setResult(RESULT_OK,intent);
                LoginFormActivity.instance.setFirm(app.firmName,app.firmId);
            }
            app.onFirmChanged();

            // After the firm change the session is marked inactive, and the main screen, if
            // present, is set to disconnected.
            app.setSessionActive(false);
            SidemenuSampleActivity sidemenu = app.mainActivity;
            if (sidemenu != null)
            {
                sidemenu.setConnected(false);
            }
            // PriceFormatter is constructed on a new thread, so this method returns without
            // waiting for it.
            new Thread() {
                public void run() {
                    new PriceFormatter(app, activity);
                }
            }.start();

        } catch (Exception ex) {
        }
    }

}
