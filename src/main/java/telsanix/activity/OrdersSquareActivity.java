/*
 * Shows the orders of the square named by app.squareName as a filterable list and lets the driver
 * act on each order. The rows live in the shared string table app.orderRows. applyFilter copies
 * the matching rows into maps through fillOrderMap, binds them with a SimpleAdapter that restyles
 * each row, and restores the scroll position. reloadOrders and onOrdersReceived swap in a freshly
 * parsed table and re-run applyFilter with currentFilter when the row count or the first seven
 * columns change. Tapping a row opens a menu dialog whose item ids match the actions in
 * onContextItemSelected, which send commands to the server, play the order's audio in a bottom
 * popup, or open dialogs.
 */
package telsanix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import isqd.telsanix.R;

import sidemenu.MenuBuilder;

import unnamed.ClosePopupClickListener;
import unnamed.OrdersRefreshTask;
import unnamed.OrdersSquareClickListener;
import unnamed.PlayPauseClickListener;
import unnamed.PriceEditSheet;
import unnamed.BaseActivity;
import unnamed.OrderMenuListener;

import telsanix.driver.OsmandApplication;

/**
 * Fields are public, and the helper listeners and the refresh task are built with this activity
 * passed to them directly.
 */
public class OrdersSquareActivity extends BaseActivity {
    public OsmandApplication app;

    /**
     * Placeholder text for an empty list; applyFilter blanks it once the adapter has rows and
     * never restores it.
     */
    public TextView emptyView;
    /**
     * Rows on screen, rebuilt by every applyFilter call; positions from clicks and menus index
     * into this list, not into app.orderRows.
     */
    public ArrayList<HashMap<String, String>> orders;
    public SimpleAdapter adapter;
    public TextView popupText;
    public PopupWindow popupWindow;
    /**
     * Created on the first listen action and reused after that; released and set to null in
     * onDestroy.
     */
    public MediaPlayer player;
    public Timer refreshTimer;
    /**
     * Replaced on every row tap; onCreateDialog turns the current one into the dialog that is
     * shown.
     */
    public MenuBuilder contextMenu = null;
    /**
     * Created with the activity object, so posted runnables run on that thread's looper, which for
     * an activity is the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Seek bar of the audio popup; its maximum is the track duration in milliseconds, the same
     * unit progressTask writes.
     */
    public SeekBar seekBar;
    public String title;
    /**
     * Kept as the preference string and parsed to a float wherever a text size in sp is set.
     */
    public String fontSize;
    /**
     * A nonzero value hides the distance cell in every row.
     */
    public int hideDirect;
    public PriceEditSheet passDialog;
    public int selectedPosition = -1;
    /**
     * Last filter given to applyFilter; refreshes pass it back in, so the chosen radio button
     * survives a reload.
     */
    public String currentFilter = "";
    public View.OnClickListener preOrderListener;
    public View.OnClickListener filterListener;
    public ListView listView;
    /**
     * Set in onCreate and passed to each MenuBuilder as its context.
     */
    public static OrdersSquareActivity instance;

    public Dialog commentDialog;
    /**
     * Incremented before each row menu is built. Activity caches a managed dialog per id, so a
     * fresh id makes showDialog call onCreateDialog again instead of reshowing the first menu.
     */
    public int dialogId = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, since the platform rejects window features
        // requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A failure in this block is logged and onCreate goes on; the view lookups below still
        // assume this layout was set.
        try {
            setContentView(R.layout.predzakazlayout);
            this.app = (OsmandApplication) getApplication();
            instance = this;
            app.currentActivity = this;
            HashMap<String, String> map = new HashMap<String, String>();
            title = app.squareName;
            emptyView = (TextView) this.findViewById(R.id.emptyPredz);
            listView = (ListView) findViewById(R.id.listPredz);
            // 8 dp converted to pixels for the current screen; at a density of 2.0 this gives 16.
            listView.setElevation((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            hideDirect = app.getIntSetting("hide_podacha_po_pryamoj");

            LinearLayout headerLayout = this.findViewById(R.id.headerLayout);
            headerLayout.setVisibility(View.VISIBLE);
            TextView headerText = this.findViewById(R.id.headerTextView);
            headerText.setText(title);

        } catch (Exception e) {
            app.logException(e);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value must parse as a float, because parseFloat below runs outside any try;
        // the default is 22.
        fontSize = sharedPref.getString(getString(R.string.pref_fontSizeOrderList), "22");
        // Maps the category radio buttons to the strings that applyFilter looks for in column 19;
        // an empty string means all rows, and any other id returns without changing the filter.
        filterListener = vv -> {
            String filter;
            switch (((RadioButton) vv).getId()) {
                case R.id.radio01:
                    filter = "";
                    break;
                case R.id.radio11:
                    filter = "Заказы";
                    break;
                case R.id.radio12:
                    filter = "Заявки";
                    break;
                case R.id.radio13:
                    filter = "Общие";
                    break;
                default:
                    return;
            }
            applyFilter(filter);
        };

        // Maps the time radio buttons to all, current or pre-order. The pre-order filter is the
        // localized caption plus one space, the exact form applyFilter searches for in column 3.
        preOrderListener = vv -> {
            String filter;
            String cap1 = app.getLocalizedString(R.string.current);
            String cap2 = app.getLocalizedString(R.string.pre_order);
            switch (((RadioButton) vv).getId()) {
                case R.id.radio1:
                    filter = "";
                    break;
                case R.id.radio2:
                    filter = cap1;
                    break;
                case R.id.radio3:
                    filter = cap2 + " ";
                    break;
                default:
                    return;
            }
            applyFilter(filter);
        };
        float fsizeTv = Float.parseFloat(fontSize);
        RadioGroup rg = findViewById(R.id.radioGroup);
        rg.setVisibility(View.VISIBLE);
        RadioButton rb1 = findViewById(R.id.radio1);
        // The "all" button starts checked, which matches the empty filter applied when the
        // activity opens.
        rb1.setChecked(true);
        rb1.setOnClickListener(preOrderListener);
        RadioButton rb2 = findViewById(R.id.radio2);
        rb2.setOnClickListener(preOrderListener);
        RadioButton rb3 = findViewById(R.id.radio3);
        rb3.setOnClickListener(preOrderListener);

        RadioButton rbZakazy = findViewById(R.id.radio11);
        rbZakazy.setOnClickListener(filterListener);
        RadioButton rbZayavki = findViewById(R.id.radio12);
        rbZayavki.setOnClickListener(filterListener);
        RadioButton rbObshie = findViewById(R.id.radio13);
        rbObshie.setOnClickListener(filterListener);
        RadioButton rbVse = findViewById(R.id.radio01);
        rbVse.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
        rbZakazy.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
        rbZayavki.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
        rb1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
        rb2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
        rb3.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);

        rbVse.setOnClickListener(filterListener);
        // The worker thread only posts to handler, so the first applyFilter("") runs on the main
        // thread once onCreate has returned and the views exist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyFilter("");
                        }
                    });
                } catch (Exception e) {
                    app.logException(e);
                }
            }
        }).start();

        // Auto refresh runs only when the setting equals 1. Any earlier task and timer are
        // cancelled first so two timers never overlap; the new task fires after 10 seconds and
        // then every 10 seconds on the timer's own thread.
        if (app.getIntSetting("refresh_order_in_square") == 1) {
            try {
                if (refreshTask != null) {
                    refreshTask.cancel();
                }

                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                refreshTimer = new Timer();
                refreshTask = new OrdersRefreshTask(this);
                refreshTimer.schedule(refreshTask, 10000, 10000);

            } catch (Exception e) {
                app.logException(e);
            }
        }
    }

    /**
     * TimerTask scheduled in onCreate and cancelled in onDestroy.
     */
    public OrdersRefreshTask refreshTask;

    /**
     * Rebuilds orders from app.orderRows for the given filter and installs a new adapter, doing
     * nothing when orderRows is null. The list's scroll state is saved first and restored after
     * setAdapter, so a refresh keeps the driver's place. Any exception is logged and leaves the
     * previous adapter in place.
     */
    public final void applyFilter(String filter) {
        try {
            currentFilter = filter;
            Parcelable state = listView.onSaveInstanceState();

            if (app.orderRows != null) {
                orders = new ArrayList<HashMap<String, String>>();
                int pref_len = app.orderRows.length;
                String cap2 = app.getLocalizedString(R.string.pre_order);
                for (int i = 0; i < pref_len; i++) {
                    String cap1 = app.getLocalizedString(R.string.current);
                    // Rows with 13 or fewer columns are skipped, which guarantees that
                    // fillOrderMap can read columns 0 through 13.
                    if (app.orderRows[i].length > 13) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // An empty filter keeps every row. The current filter keeps rows whose
                        // column 3 lacks the pre-order caption plus space, and the pre-order
                        // filter keeps those that contain it. The three category filters keep rows
                        // whose column 19 contains the matching word.
                        if (filter.equals("") || // все заказы
                                (filter.equals(cap1) && !app.orderRows[i][3].contains(cap2 + " ")) || // текущие
                                (filter.equals(cap2 + " ") && app.orderRows[i][3].contains(cap2 + " ")) || // предзаказы
                                (filter.equals("Заказы") && app.orderRows[i][19].contains("Заказ")) || // фильтр по заказам
                                (filter.equals("Заявки") && app.orderRows[i][19].contains("Заявка")) ||
                                (filter.equals("Общие") && app.orderRows[i][19].contains("Общие")))
                        {
                            fillOrderMap(i, map);
                        }
                    }
                }
                // Only the pre-order view is re-sorted; the list itself goes to app.sortPreOrders
                // and is used unchanged afterwards.
                if (filter.equals(cap2 + " ")) {
                    app.sortPreOrders(orders);
                }
                // Each key in from fills the view id at the same index in to, so "reiting" fills
                // hystorytext2. getView then overrides text and styling on top of that binding.
                String[] from = {"tarif", "distance", "info", "reiting", "two_string", "spisanie"};
                int[] to = {R.id.hystorytext1, R.id.hystorytext3, R.id.hystorytext5, R.id.hystorytext2, R.id.hystorytext6, R.id.hystorytext7};

                int ordersItem = R.layout.ordersitem;
                // A square titled "Мост" uses a different row layout with the same view ids.
                if (title.equals("Мост")) ordersItem = R.layout.mostitem;
                adapter = new SimpleAdapter(this, orders, ordersItem, from, to) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // super.getView binds the plain text from the map and may hand back a
                        // recycled view; the code below restyles it for this position.
                        View view = super.getView(position, convertView, parent);

                        TextView valueTV;
                        try {
                            float fsizeTv = Float.parseFloat(fontSize);

                            valueTV = view.findViewById(R.id.hystorytext5);
                            // Info text is rendered as HTML, replacing the plain text the adapter
                            // bound.
                            valueTV.setText(OsmandApplication.fromHtml(orders.get(position).get("info")));

                            valueTV = view.findViewById(R.id.hystorytext1);
                            TextView valueTV3 = view.findViewById(R.id.hystorytext3);

                            if (orders.get(position).get("tarif").equals("")) {
                                valueTV.setVisibility(View.GONE);
                            } else {
                                valueTV.setVisibility(View.VISIBLE);
                            }
                            // Colours are stored as bare hex digits, and "#" is put in front here.
                            // fillOrderMap supplies defaults when columns 11 and 12 are blank. A
                            // malformed value throws, and the outer catch skips the rest of this
                            // row's styling.
                            int fon = Color.parseColor("#" + orders.get(position).get("bukva_cvet"));
                            valueTV.setTextColor(fon);
                            fon = Color.parseColor("#" + orders.get(position).get("bukva_fon"));

                            valueTV.setBackgroundColor(fon);
                            valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
                            // tintBackground replaces the background set just above with the
                            // rounded drawable, tinted to the same colour.
                            tintBackground(valueTV, fon);

                            valueTV = (TextView) view.findViewById(R.id.hystorytext2);
                            valueTV.setBackgroundColor(Color.parseColor("#" + "000000"));

                            tintBackground(valueTV,  Color.parseColor("#" + "000000"));
                            valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);

                            // An empty rating hides its cell and gives the tariff and distance
                            // cells layout weights 1 and 2, so they share the free space one to
                            // two.
                            String cNowIlang = orders.get(position).get("reiting").trim();

                            if (cNowIlang.length() > 0) {
                                valueTV.setText(OsmandApplication.fromHtml(cNowIlang));

                            } else {
                                valueTV.setVisibility(View.GONE);
                                TableLayout.LayoutParams param = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f);
                                ((TextView) view.findViewById(R.id.hystorytext1)).setLayoutParams(param);
                                param = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 2f);
                                valueTV3.setLayoutParams(param);
                            }

                            // With hideDirect nonzero the distance cell is hidden; otherwise it
                            // only gets the user's font size.
                            if (hideDirect == 0) {
                                valueTV3.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
                            } else {
                                valueTV3.setVisibility(View.GONE);
                            }

                            String info2 = orders.get(position).get("info");

                            valueTV = (TextView) view.findViewById(R.id.hystorytext5);

                            // Empty info hides its cell. A row with a pre-order time highlights
                            // info and distance with one fixed colour; other rows get "#00000000",
                            // which has zero alpha and is fully transparent.
                            if (info2 == null || info2.length() <= 0) {
                                valueTV.setVisibility(View.GONE);
                            } else {
                                valueTV.setVisibility(View.VISIBLE);
                                if (orders.get(position).get("dt_pre_order") != null && !orders.get(position).get("dt_pre_order").equals("")) {
                                    valueTV.setBackgroundColor(Color.parseColor("#337733"));
                                    tintBackground(valueTV, Color.parseColor("#337733"));
                                    valueTV3.setBackgroundColor(Color.parseColor("#337733"));
                                    tintBackground(valueTV3, Color.parseColor("#337733"));


                                } else {
                                    tintBackground(valueTV, Color.parseColor("#00000000"));
                                    valueTV.setBackgroundColor(Color.parseColor("#00000000"));
                                    valueTV3.setBackgroundColor(Color.parseColor("#00000000"));
                                    tintBackground(valueTV3, Color.parseColor("#00000000"));
                                }

                                valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
                            }
                            // The comment line shows only when present and not the literal "null";
                            // its colours come from comment_cvet and comment_fon. Errors here are
                            // logged on their own, so the write-off line below is still styled.
                            try {
                                valueTV = (TextView) view.findViewById(R.id.hystorytext6);

                                String comment = orders.get(position).get("two_string");
                                if (valueTV != null && comment != null && comment.length() > 0 && !comment.equals("null")) {
                                    valueTV.setVisibility(View.VISIBLE);

                                    valueTV.setTextColor(Color.parseColor("#" + orders.get(position).get("comment_cvet")));
                                    int bg = Color.parseColor("#" + orders.get(position).get("comment_fon"));
                                    valueTV.setBackgroundColor(bg);
                                    tintBackground(valueTV, bg);

                                    valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
                                } else {
                                    valueTV.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                app.logException(e);
                            }
                            // The write-off line shows only when non-empty; its text colour and
                            // tinted background come from spisanie_cvet and spisanie_fon.
                            try {
                                valueTV = (TextView) view.findViewById(R.id.hystorytext7);

                                String spisanie = orders.get(position).get("spisanie");
                                if (spisanie != null && spisanie.length() > 0) {
                                    valueTV.setVisibility(View.VISIBLE);
                                    valueTV.setTextColor(Color.parseColor("#" + orders.get(position).get("spisanie_cvet")));
                                    tintBackground(valueTV, Color.parseColor("#" + orders.get(position).get("spisanie_fon")));
                                    valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, fsizeTv);
                                } else {
                                    valueTV.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                app.logException(e);
                            }
                        } catch (Exception e) {
                            app.logException(e);
                        }
                        return view;
                    }
                };
                // Any scroll callback resets the player, which stops playback, and posts the
                // popup's dismissal to handler.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        try {
                            if (player != null) {
                                player.reset();
                            }
                        } catch (Exception e) {
                            app.logException(e);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindow != null) popupWindow.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }
                });
                int currentPosition = listView.getSelectedItemPosition();

                System.out.println("currentPosition=" + currentPosition);
                // A tap builds a new menu for that row and shows it as a dialog. The item ids
                // added here match the cases handled in onContextItemSelected.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int item, long id) {
                        TextView valueTV = (TextView) view.findViewById(R.id.hystorytext5);
                        try {
                            Resources resources = getResources();
                            contextMenu = new MenuBuilder(instance, ++dialogId);
                            // A "Мост" request offers only deletion (200), and a "Мост" order
                            // offers only taking it (2). Every other row offers take (2) and view
                            // on map (110).
                            if (orders.get(item).get("two_string") != null && orders.get(item).get("two_string").equals("Заявка по системе Мост")) {
                                String menu_see_on_map = "Удалить заявку";
                                contextMenu.addItem(resources, menu_see_on_map, R.drawable.ic_delete_forever_white_36dp, 200);
                            } else if (orders.get(item).get("two_string") != null && orders.get(item).get("two_string").equals("Заказ по системе Мост")) {
                                String str = app.getLocalizedString(R.string.menu_getcurrent);
                                contextMenu.addItem(resources, str, R.drawable.ic_touch_app_white_36dp, 2);
                            } else {

                                String str = app.getLocalizedString(R.string.menu_getcurrent);
                                String menu_see_on_map = app.getLocalizedString(R.string.menu_see_on_map);
                                contextMenu.addItem(resources, str, R.drawable.ic_touch_app_white_36dp, 2);
                                contextMenu.addItem(resources, menu_see_on_map, R.drawable.ic_streetview_white_36dp, 110);
                            }

                            // Listening (120) is offered only when the row has a url that is
                            // neither empty nor the literal "null".
                            if ((orders.get(item).get("url") != null) && !orders.get(item).get("url").equals("") && !orders.get(item).get("url").equals("null")) {
                                String str = app.getLocalizedString(R.string.menu_listen_to_the_order);
                                contextMenu.addItem(resources, str, R.drawable.ic_hearing_white_36dp, 120);
                            }
                            String showStoimost = "";
                            try {
                                showStoimost = orders.get(item).get("show_menu_stoimost");
                            } catch (Exception e) {

                            }
                            // The price offer (130) needs both the global setting and a row flag
                            // of "true" or "t"; a missing flag leaves the item out.
                            if (app.getBooleanSetting("show_menu_stoimost")&&("true".equals(showStoimost)||"t".equals(showStoimost))) {
                                contextMenu.addItem(resources, app.getLocalizedString(R.string.menu_offer_your_price), R.drawable.connect, 130);

                            }
                            // Error reporting (140) is offered only when the setting equals 1.
                            if (app.getIntSetting("allow_order_error_from_driver")==1) {
                                contextMenu.addItem(resources, app.getLocalizedString(R.string.menu_error_order), R.drawable.ic_notification_important_white_36dp, 140);
                            }
                            // The listener gets the tapped position, which indexes orders.
                            contextMenu.listener = new OrderMenuListener(OrdersSquareActivity.this, item);

                            // showDialog with the new id leads to onCreateDialog, which builds the
                            // dialog from contextMenu.
                            showDialog(dialogId);
                        } catch (Exception e) {
                            app.logException(e);
                        }
                    }
                });
                // The placeholder text is cleared only when rows exist; an empty result keeps
                // whatever it already showed.
                if (!adapter.isEmpty()) {
                    if (emptyView != null) emptyView.setText("");
                }
                listView.setAdapter(adapter);
                // Restoring after setAdapter keeps the scroll position saved at the start of this
                // method.
                listView.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        if (app.isConnected()) {
            String fragmentTag = title;
            app.sendCommand("press_back_square_bottom:" + fragmentTag);
        }
        super.onBackPressed();
    }

    @Override
    public void attachBaseContext(Context context) {
        OsmandApplication application = (OsmandApplication) context.getApplicationContext();
        Context newBase = application.wrapContext(context);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();

        }
        handler.removeCallbacks(progressTask);
        if (popupWindow != null) popupWindow.dismiss();
        if (player != null) {
            player.release();
            player = null;
        }

    }

    /**
     * Handler for the header back button; it sends a different command suffix than onBackPressed,
     * then finishes the activity.
     */
    public void backOnClick(View v) {
        if (app.isConnected()) {
            String fragmentTag = title;
            app.sendCommand("press_back_square_up:" + fragmentTag);
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Copies the columns of app.orderRows[item] into map under fixed keys, fills default colours
     * and sizes where columns are blank, and appends the map to orders. Columns after 13 are read
     * only when the row is long enough. Any exception prints a stack trace and leaves the row out,
     * because orders.add is the last step.
     */
    public final void fillOrderMap(int item, HashMap<String, String> map) {
        try {
            // A tariff of the literal "null" becomes empty, which makes getView hide the tariff
            // cell.
            if (app.orderRows[item][13].equals("null")) {
                map.put("tarif", "");
            } else {

                map.put("tarif", app.orderRows[item][13]);
            }
            map.put("time_podachi", app.orderRows[item][1]);
            // dt_pre_order is set only when column 1 is not "null"; getView uses its presence to
            // highlight pre-orders.
            if (!app.orderRows[item][1].equals("null"))
                map.put("dt_pre_order", app.orderRows[item][1]);
            // Every "null" substring is removed, so "null" becomes "" and "3 km" stays as it is.
            map.put("distance", app.orderRows[item][2].replace("null", ""));
            map.put("info", app.formatInfo(app.orderRows[item][3]).trim());
            map.put("reiting", app.orderRows[item][4]);
            map.put("id_order", app.orderRows[item][0]);
            map.put("firmaOrder", app.orderRows[item][5]);
            map.put("color_fon1", app.orderRows[item][6]);
            map.put("color_text1", app.orderRows[item][7]);
            map.put("color_fon2", app.orderRows[item][8]);
            map.put("color_text2", app.orderRows[item][9]);
            map.put("bukva", app.orderRows[item][10]);

            if (app.orderRows[item].length > 14) {
                map.put("point", app.orderRows[item][14]);
            }
            // The combined raw length of distance, tariff and rating, kept as a string. For
            // lengths 3, 6 and 3 it stores "12"; a tariff of "null" counts as 4 here.
            int len = app.orderRows[item][2].length() + app.orderRows[item][13].length() + app.orderRows[item][4].length();
            map.put("len", String.valueOf(len));

            // A blank letter colour defaults to "FFFF00" and a blank letter background to
            // "000000", so parseColor in getView always gets a value.
            if (app.orderRows[item][11].trim().length() == 0) {
                map.put("bukva_cvet", "FFFF00");
            } else {
                map.put("bukva_cvet", app.orderRows[item][11]);
            }
            if (app.orderRows[item][12].trim().length() == 0) {
                map.put("bukva_fon", "000000");
            } else {
                map.put("bukva_fon", app.orderRows[item][12]);
            }

            // Write-off text, its colour and background come from columns 15 to 17, each stored
            // only when the row has that column.
            if (app.orderRows[item].length > 15) {
                map.put("spisanie", app.orderRows[item][15]);
            }
            // The write-off colour is set only for rows longer than 16 columns; a blank column 16
            // becomes "FFFF00".
            if (app.orderRows[item].length > 16 && app.orderRows[item][16].trim().length() == 0) {
                map.put("spisanie_cvet", "FFFF00");
            } else {
                if (app.orderRows[item].length > 16) {
                    map.put("spisanie_cvet", app.orderRows[item][16]);
                }
            }

            // A blank column 17 becomes "000000" when the row has more than 18 columns. Otherwise,
            // for rows longer than 17, an empty column 17 also becomes "000000".
            if (app.orderRows[item].length > 18 && app.orderRows[item][17].trim().length() == 0) {
                map.put("spisanie_fon", "000000");
            } else {
                if (app.orderRows[item].length > 17) {
                    String res = app.orderRows[item][17];
                    if (res.equals("")) {
                        res = "000000";
                    }
                    map.put("spisanie_fon", res);
                }
            }

            // The write-off size defaults to "20" when column 18 is empty.
            if (app.orderRows[item].length > 18) {
                String res = app.orderRows[item][18];
                if (res.equals("")) {
                    res = "20";
                }
                map.put("spisanie_size", res);

            }

            // The comment comes from column 19. Any row containing "Мост" swaps the time radio
            // group for the other group; nothing shown here swaps it back.
            if (app.orderRows[item].length > 19) {
                map.put("two_string", app.formatComment(app.orderRows[item][19]).trim());

                if (app.orderRows[item][19] != null && app.orderRows[item][19].contains("Мост")) {
                    RadioGroup rg = findViewById(R.id.radioGroup);
                    rg.setVisibility(View.GONE);
                    rg = findViewById(R.id.radioGroupMost);
                    rg.setVisibility(View.VISIBLE);
                }
            }

            // The comment colour defaults to a marker-specific hex value for the two "Мост"
            // variants and to "00FF00" otherwise; a non-empty column 20 overrides all of these.
            if (app.orderRows[item].length > 20) {
                String res = "00FF00";
                if (app.orderRows[item][19].contains("Заказ по системе Мост")) {
                    res = "fe852c";
                } else if (app.orderRows[item][19].contains("Общие заказы по системе Мост")) {
                    res = "6ad1fe";
                }
                String def_res = app.orderRows[item][20];

                if (!def_res.equals("")) res = def_res;
                map.put("comment_cvet", res);
            }

            // Background and size of the comment default to "000000" and "20" when columns 21 and
            // 22 are empty.
            if (app.orderRows[item].length > 21) {
                String res = "000000";
                String def_res = app.orderRows[item][21];
                if (!def_res.equals("")) res = def_res;
                map.put("comment_fon", res);
            }

            if (app.orderRows[item].length > 22) {
                String res = "20";
                String def_res = app.orderRows[item][22];
                if (!def_res.equals("")) {
                    res = def_res;
                }
                map.put("comment_size", res);
            }

            // Columns 23 to 26 hold the audio url, price, price-menu flag and car options;
            // onContextItemSelected and takeOrder read them.
            if (app.orderRows[item].length > 23) {
                map.put("url", app.orderRows[item][23]);
            }
            if (app.orderRows[item].length > 24) {
                map.put("price", app.orderRows[item][24]);
            }
            if (app.orderRows[item].length > 25) {
                map.put("show_menu_stoimost", app.orderRows[item][25]);
            }
            if (app.orderRows[item].length > 26) {
                map.put("car_opt", app.orderRows[item][26]);
            }
            // A non-empty column 27 that is not "null" is put in front of column 3 with "&" before
            // formatting, replacing the info stored earlier.
            if (app.orderRows[item].length > 27 && app.orderRows[item][27].length() > 0 && !app.orderRows[item][27].equals("null")) {
                map.put("new_js", app.orderRows[item][27]);
                map.put("info", app.formatInfo(app.orderRows[item][27] + "&" + app.orderRows[item][3]).trim());
            }
            orders.add(map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id == dialogId) {
            return contextMenu.createDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(99, 99, 0, app.getLocalizedString(R.string.settings));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 99) {
            Intent ii = new Intent();
            ii.setClass(this, myPreferencesActivity.class);
            startActivity(ii);
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            super.onCreateContextMenu(menu, v, menuInfo);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            if (orders.get(info.position).get("two_string") != null && orders.get(info.position).get("two_string").equals("Заявка по системе Мост")) {
                MenuItem menuInf = menu.add(10, 200, 1, "Удалить заявку");
                menuInf.setIcon(R.drawable.ic_action_remove_w);
            } else if (orders.get(info.position).get("two_string") != null && orders.get(info.position).get("two_string").equals("Заказ по системе Мост")) {
                String str = app.getLocalizedString(R.string.menu_getcurrent);
                menu.add(0, 2, 0, str);
            } else {
                String str = app.getLocalizedString(R.string.menu_getcurrent);
                String menu_see_on_map = app.getLocalizedString(R.string.menu_see_on_map);

                menu.add(0, 2, 0, str);
                menu.add(1, 110, 1, menu_see_on_map);
            }

            if ((orders.get(info.position).get("url") != null) && !orders.get(info.position).get("url").equals("") && !orders.get(info.position).get("url").equals("null")) {
                String str = app.getLocalizedString(R.string.menu_listen_to_the_order);
                menu.add(2, 120, 2, str);
            }
            String showStoimost = "";
            try {
                showStoimost = orders.get(info.position).get("show_menu_stoimost");
            } catch (Exception e) {

            }
            if (app.getBooleanSetting("show_menu_stoimost")&&showStoimost.equals("t")) {
                menu.add(3, 130, 3, app.getLocalizedString(R.string.menu_offer_your_price));
            }
            if (app.getIntSetting("allow_order_error_from_driver")==1) {
                menu.add(2, 140, 2, app.getLocalizedString(R.string.menu_error_order));
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    // Moves the popup's seek bar along with the audio playback
    public Runnable progressTask = new Runnable() {
        // Reposts itself every 100 ms whether or not audio is playing; only the removeCallbacks in
        // onDestroy ends the loop. Progress is written only while the player is playing and the
        // seek bar exists.
        public void run() {
            try {
                if (player != null && player.isPlaying() && seekBar != null) {
                    int currentPosition = player.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                }
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                app.logException(e);
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            // Delete works only when connected: it sends the command, drops the cached row,
            // removes the list row and then refreshes the adapter.
            if (item.getItemId() == 200) {
                String id_order = orders.get(info.position).get("id_order");
                selectedPosition = info.position;
                if (app.isConnected()) {
                    app.sendCommand("05:del_borts_mejgorod:" + id_order);
                    removeOrderRow(id_order);
                    orders.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
            } else if (item.getItemId() == 130) {
                String price = orders.get(info.position).get("price");
                String id_z = orders.get(info.position).get("id_order");
                String firmaOrder = orders.get(info.position).get("firmaOrder");
                selectedPosition = info.position;
                showPassDialog(price, id_z, firmaOrder);

            } else if (item.getItemId() == 120) {
                if ((orders.get(info.position).get("url") != null) && !orders.get(info.position).get("url").equals("") && !orders.get(info.position).get("url").equals("null")) {
                    String urlAudio = "http://" + orders.get(info.position).get("url") + ".mp3";
                    if (player == null) {
                        player = new MediaPlayer();
                        player.setAudioStreamType(app.audioStream);
                    } else {
                        try {
                            player.stop();
                            player.reset();
                        } catch (Exception e) {
                            app.logException(e);
                        }
                    }
                    player.setDataSource(urlAudio);
                    // When playback ends, the popup label returns to the play text and its left
                    // icon is swapped, keeping the old icon's bounds so the size stays the same.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (popupText != null) {
                                popupText.setText(getString(R.string.play_str));
                                Drawable d = popupText.getCompoundDrawables()[0];
                                Drawable p1 = getResources().getDrawable(R.drawable.arrows);
                                p1.setBounds(d.getBounds());
                                popupText.setCompoundDrawables(p1, null, null, null);
                            }
                        }
                    });
                    final int pos = info.position;
                    // Playback starts only once preparation is done, and only then is the popup
                    // shown, because initSeekBar reads the duration of the prepared player.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            String pause_str = getString(R.string.pause_str);
                            showPopup(pos, pause_str);
                        }
                    });
                    // Preparation runs asynchronously, so loading the audio does not block the
                    // main thread.
                    player.prepareAsync();
                }
                selectedPosition = info.position;

            }
            else if (item.getItemId() == 140) {
                if (app.isConnected()) {
                    String id_z = orders.get(info.position).get("id_order");
                    showErrorDialog(id_z);
                } else {
                    String alert = app.getLocalizedString(R.string.connection_error);
                    String internet = app.getLocalizedString(R.string.check_connection);
                    app.showAlert(app.currentActivity, alert, internet);
                }
            } else if (item.getItemId() == 110) {
                String firmaOrder = orders.get(info.position).get("firmaOrder");
                String id_order = orders.get(info.position).get("id_order");
                String service = orders.get(info.position).get("tarif");

                String time_podachi = orders.get(info.position).get("info");
                String dist = orders.get(info.position).get("distance");
                String point = orders.get(info.position).get("point");

                app.saveSetting("p", point);
                int countPoint = 1;
                if (point != null) {
                    int clen = point.replace("(", "").replace(")", "").split(",").length;
                    countPoint = clen - 1;
                }
                String[] tarifSplit = service.split(" ");
                String tarifStr = "0";
                if (tarifSplit.length == 2) {
                    String tar = tarifSplit[1];
                    tarifStr = tar.trim().replace(app.currency, "");
                }

                String alert = app.getLocalizedString(R.string.cancel);
                String internet = app.getLocalizedString(R.string.take_the_order);
                if (app.locationLogger.latitude == 0 || app.locationLogger.longitude == 0) {
                    String alert2 = app.getLocalizedString(R.string.message);
                    String internet2 = app.getLocalizedString(R.string.view_on_the_map_is_not_possible);
                    app.showAlert(this, alert2, internet2);
                } else {
                    app.sendCommand("get_info_order3:" + id_order + ":" + firmaOrder);
                }
            } else if (item.getItemId() == 2) {
                // Taking an order also saves the row's point list under "p" first; failures are
                // logged and the item still counts as handled.
                try {
                    String point = orders.get(info.position).get("point");
                    app.saveSetting("p", point);
                    takeOrder(info.position);
                }
                catch (Exception e){
                    app.logException(e);

                }
                return true;
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sends the take command for orders[hentNr] and closes the activity. It needs wasConnected and
     * a live connection, and shows an alert and sends nothing otherwise.
     */
    public final void takeOrder(int hentNr) {

        try {
            if (!app.wasConnected) {
                app.showAlert(app.currentActivity, app.getLocalizedString(R.string.attention), app.getLocalizedString(R.string.first_connect));
            } else {

                String id_order, firmaOrder;
                firmaOrder = orders.get(hentNr).get("firmaOrder");
                id_order = orders.get(hentNr).get("id_order");
                String service = orders.get(hentNr).get("tarif");

                String tarifStr = "";
                String[] tarifSplit = service.split(" ");
                // The price is taken only from a two-word tariff, with the currency removed:
                // "Econom 150" gives "150", while a three-word tariff leaves it empty.
                if (tarifSplit.length == 2) {
                    String tar = tarifSplit[1];
                    tarifStr = tar.trim().replace(app.currency, "");
                }
                if (!app.isConnected()) {
                    app.showAlert(app.currentActivity, app.getLocalizedString(R.string.connection_error), app.getLocalizedString(R.string.check_connection));
                    return;
                }
                // "Мост" orders send price and car options, with square brackets turned into
                // braces, so "[a,b]" becomes "{a,b}". Other orders send the parsed tariff price.
                if (orders.get(hentNr).get("two_string") != null && orders.get(hentNr).get("two_string").contains("Мост")) {
                    String car_opt = "";
                    try {
                        car_opt = orders.get(hentNr).get("car_opt");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!car_opt.equals(""))
                    {
                        car_opt = car_opt.replace("[", "{").replace("]", "}");
                    }
                    String price = orders.get(hentNr).get("price");

                    app.sendCommand("05 get_mejgorod;" + id_order + ";" + firmaOrder + ";" + price + ";" + car_opt);
                } else {
                    String Res = "05:get;" + id_order + ";" + firmaOrder + ";" + tarifStr;
                    app.sendCommand(Res);
                }
                // After sending, a notice is shown and the activity finishes without waiting for a
                // reply.
                String cap1  = app.getLocalizedString(R.string.pressed_button);
                String cap2 = app.getLocalizedString(R.string.take_the_order);
                app.showNotice(cap1,cap2);
                finish();
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Shows the audio popup for the row at pos with cap as its label. The player must already be
     * prepared, because the seek bar range is read from its duration.
     */
    public final void showPopup(final int pos, String cap) {

        try {
            View popupView = getLayoutInflater().inflate(R.layout.popup, null);
            initSeekBar(popupView);

            final TextView tv = (TextView) popupView.findViewById(R.id.textViewBeru);
            popupText = (TextView) popupView.findViewById(R.id.url);
            final TextView TextViewClose = (TextView) popupView.findViewById(R.id.TextViewClose);
            popupText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            popupText.setText(cap);
            popupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // The popup spans the screen width at the bottom and is not focusable, so the list
            // behind it still takes touches.
            popupWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            new Handler();
            // The close, take and play/pause actions are handled by separate listeners that get
            // this activity and, for take, the row position.
            TextViewClose.setOnClickListener(new ClosePopupClickListener(this));
            tv.setOnClickListener(new OrdersSquareClickListener(this, pos));
            popupText.setOnClickListener(new PlayPauseClickListener(this));
            // Starts the loop that moves the seek bar while audio plays.
            handler.postDelayed(progressTask, 100);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Only user drags seek the player; the setProgress calls from progressTask report fromUser as
     * false, so they never feed back into seekTo.
     */
    public void initSeekBar(View popupView) {
        seekBar = (SeekBar) popupView.findViewById(R.id.seekBar1);
        seekBar.setMax(player.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                if (arg2) {
                    player.seekTo(arg1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Passes price, order id and firm to the price sheet as arguments and shows it with a fixed
     * tag.
     */
    public final void showPassDialog(String m_PRICE, String m_ID_Z, String firmaOrder) {
        passDialog = new PriceEditSheet();
        Bundle bundle = new Bundle();
        bundle.putString("price", m_PRICE);
        bundle.putString("id_order", m_ID_Z);
        bundle.putString("firmaOrder", firmaOrder);

        passDialog.setArguments(bundle);
        passDialog.show(getSupportFragmentManager(), "requestPassBottomDialogFragment");
    }

    /**
     * Replaces app.orderRows with the parsed array and rebuilds the list on the calling thread. It
     * redraws when the row count changes or any of the first seven columns differs. With 5 old
     * rows and 5 new rows where only column 10 changed, nothing is redrawn; with 6 new rows the
     * list is rebuilt. It is synchronized with reloadOrders.
     */
    public final synchronized void onOrdersReceived(JSONArray stockJson) {
        if (stockJson != null) {
            try {
                String[][] res1 = app.parseOrders(stockJson);
                if (app.orderRows == null || res1.length != app.orderRows.length) {
                    app.orderRows = res1;
                    applyFilter(currentFilter);
                } else {

                    for (int i = 0; i < stockJson.length(); i++) {
                        for (int j = 0; j < 7; j++) {
                            if (!res1[i][j].equals(app.orderRows[i][j])) {
                                app.orderRows = res1;
                                applyFilter(currentFilter);
                                return;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                app.logException(e);
            }
        }
    }

    /**
     * Same change test as onOrdersReceived, but the rows are fetched over the network first and
     * the rebuild is posted to handler, so it reaches the main thread.
     */
    public final synchronized void reloadOrders() {

        try {

            // Sends the square name and the current coordinates from locationTracker.
            JSONArray stockJson = fetchOrders(app.squareName, app.locationTracker.getCoordinates());
            if (stockJson != null) {
                String[][] res1 = app.parseOrders(stockJson);
                if (app.orderRows == null || res1.length != app.orderRows.length) {

                    app.orderRows = res1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyFilter(currentFilter);
                        }
                    });

                } else {

                    for (int i = 0; i < stockJson.length(); i++) {
                        for (int j = 0; j < 7; j++) {
                            if (!res1[i][j].equals(app.orderRows[i][j])) {
                                app.orderRows = res1;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyFilter(currentFilter);
                                    }
                                });
                                return;
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Logging runs inside its own try, so a failure while logging is logged again rather
            // than thrown.
            try {
                app.logException(e);
            } catch (Exception e2) {
                app.logException(e2);
            }
        }
    }

    /**
     * Posts the square name, coordinates, login and firm, all URL-encoded as UTF-8, together with
     * server connection fields. It returns the decoded JSONArray, or null for a status reply or
     * any exception.
     */
    public final JSONArray fetchOrders(String name_f, String coords) {
        JSONArray stockJson = null;
        try {

            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("REMOTE_ADDR", app.remoteAddr));
            params1.add(new BasicNameValuePair("DB_PORT", String.valueOf(app.dbPort)));
            name_f = URLEncoder.encode(name_f, "UTF-8");
            coords = URLEncoder.encode(coords, "UTF-8");
            String _phone=URLEncoder.encode(app.login, "UTF-8");
            String _firma=URLEncoder.encode(app.firmName, "UTF-8");

            params1.add(new BasicNameValuePair("raion", name_f));
            params1.add(new BasicNameValuePair("coord", coords));
            params1.add(new BasicNameValuePair("phone",_phone));
            params1.add(new BasicNameValuePair("firma",_firma ));
            params1.add(new BasicNameValuePair("DBNAME", app.dbName));

            String resut = app.postRequest("http://" + app.getServerHost() + "/driverService2/getOrders_with_birga2.php", params1);

            // The server answers with a status word or with Base64-encoded JSON
            if (resut.equals("connectionerror")) {
            } else if (resut.equals("nothing") || resut.equals("w89=")) {

            } else if (resut.equals("error")) {


            } else {
                // The reply is Base64-decoded to bytes, read as UTF-8 and parsed as a JSON array.
                byte[] data = Base64.decode(resut, Base64.DEFAULT);
                String text = new String(data, "UTF-8");
                stockJson = new JSONArray(text);
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return stockJson;
    }

    /**
     * Builds the error-report dialog for the order id m_ID_Z and shows it; the comment field is
     * focused and cleared whenever it is tapped.
     */
    public final void showErrorDialog(String m_ID_Z)
    {

        commentDialog = new Dialog(this,R.style.CustomDialog);
        commentDialog.setContentView(R.layout.comment_dialog);
        String str=app.getLocalizedString(R.string.menu_error_order);
        commentDialog.setTitle(str.toUpperCase());
        EditText comment = commentDialog.findViewById(R.id.comment);
        comment.requestFocus();
        comment.setOnClickListener(new ClearTextOnClickListener(comment));
        Button dialogButtonOK = commentDialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            String title=null,internet=null;
                int res;
                res=0;
                String comment_str = comment.getText().toString();
                // A comment that is non-blank after trimming is sent only when connected. A blank
                // comment or a missing connection sets res to 0 and an alert with the matching
                // text.
                if (comment_str.trim().length()>0) {
                    if (app.isConnected()) {
                        app.sendCommand("05:allow_order_error_from_driver:" + m_ID_Z + ":" + comment_str);
                        res=1;
                        commentDialog.dismiss();
                    }
                    else {
                        title=app.getLocalizedString(R.string.connection_error);
                        internet=app.getLocalizedString(R.string.check_connection);
                    }
                }
                else {
                    title=app.getLocalizedString(R.string.warning);
                    internet=app.getLocalizedString(R.string.blank_email);
                }
                // For res equal to 0 the dialog closes and the alert appears; the dialog is
                // dismissed on every path.
                if (res==0){
                    commentDialog.dismiss();
                    app.showAlert(app.currentActivity, title, internet);
                }
                commentDialog.dismiss();
            }
        });

        Button dialogButtonCancel = commentDialog.findViewById(R.id.dialogButtonCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
            }
        });

        // The Back key closes the dialog through BackKeyDismissListener.
        commentDialog.setOnKeyListener(new BackKeyDismissListener());

        commentDialog.show();
    }

    /**
     * Wraps a new copy of the rounded drawable, tints it with color and makes it the view's
     * background, replacing any colour set before. DrawableCompat makes the tint work across API
     * levels.
     */
    public final void tintBackground(TextView button, int color) {
        Drawable buttonDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(app, R.drawable.corners_text_view));
        DrawableCompat.setTint(buttonDrawable, color);
        button.setBackground(buttonDrawable);
    }

    /** Drops the cached row of the order with this id. */
    public final void removeOrderRow(String idOrder) {
        try {
            // The new array is one shorter, so exactly one row with idOrder is expected. If none
            // matches, the copy runs past the end, and the exception is logged with app.orderRows
            // left unchanged.
            if (app.orderRows != null && app.orderRows.length > 0) {
                String[][] temp = new String[app.orderRows.length - 1][];
                int c = 0;
                for (int i = 0; i < app.orderRows.length; i++) {
                    if (!idOrder.equals(app.orderRows[i][0])) {
                        temp[c] = app.orderRows[i];
                        c++;
                    }
                }
                app.orderRows = temp;
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }
}
