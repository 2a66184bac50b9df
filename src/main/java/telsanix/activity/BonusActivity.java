/*
 * Shows the bonuses passed in the "bonusValues" extra. Each JSON entry becomes a map of strings
 * for BonusAdapter, and an end date is turned into a localized "ends in" countdown. Row clicks go
 * to BonusItemClickListener. showConfirmDialog asks yes or no and hands the row and price to
 * BonusConfirmClickListener on yes. sendRequest sends a command only while the application reports
 * a connection, and otherwise shows a connection alert.
 */
package telsanix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import isqd.telsanix.R;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BonusAdapter;
import unnamed.BonusItemClickListener;
import unnamed.BonusConfirmClickListener;
import unnamed.BaseActivity;

import telsanix.driver.OsmandApplication;

public class BonusActivity extends BaseActivity {

    /**
     * Set in onCreate and passed to BonusAdapter.
     */
    static public BonusActivity instance;
    public OsmandApplication app;
    public TextView emptyView;
    public JSONArray bonusArray;
    /**
     * Filled from the application's "min_balans" value in onCreate.
     */
    public double minBalance = 0;
    /**
     * One map per bonus, holding the adapter's "descr", "price", "dlitelnost" and "fix" keys plus
     * the id, cancel flag, driver text and end date.
     */
    public ArrayList<HashMap<String, String>> bonuses;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(((OsmandApplication) newBase.getApplicationContext()).wrapContext(newBase));
    }

    public void backOnClick(View view) {
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonuslayout);
        instance = this;
        app = (OsmandApplication) getApplication();

        emptyView = (TextView) findViewById(R.id.emptyBonus);

        try {
            // Arrays.toString joins the string array into "[a, b]" text. A single element that is
            // itself a JSON array becomes "[[...]]", so the inner array is taken. A missing extra
            // gives "null", which JSONArray rejects, so bonusArray stays null and the list stays
            // empty.
            String list = Arrays.toString(this.getIntent().getStringArrayExtra("bonusValues"));
            if (list != null && list.startsWith("[[")) {
                bonusArray = new JSONArray(list).getJSONArray(0);
            } else {
                bonusArray = new JSONArray(list);
            }
            String values = bonusArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        minBalance = app.getDouble("min_balans");

        try {
            bonuses = new ArrayList<HashMap<String, String>>();

            if (bonusArray != null) {
                for (int i = 0; i < bonusArray.length(); i++) {
                    HashMap bonusItem = new HashMap();
                    JSONObject item = bonusArray.getJSONObject(i);
                    // getString throws if price, descr, otkazatsya_mojno or id is absent; that
                    // skips the rest of the loop and the list setup, so nothing is shown.
                    bonusItem.put("price", item.getString("price"));
                    bonusItem.put("descr", item.getString("descr"));
                    String dateEnd = app.getJsonString("date_end", item);
                    // No end date (JSON null, which getJsonString gives as "") means the
                    // bonus is not bought; the server's own duration text is shown instead.
                    if (dateEnd.equals("null") || dateEnd.equals("")) {
                        bonusItem.put("dlitelnost", item.getString("dlitelnost"));
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        Date currentDate = null;
                        try {
                            date = (Date) dateFormat.parse(dateEnd);
                            currentDate = new Date(System.currentTimeMillis());
                            // Remaining time is split into whole days, then the hours and minutes
                            // of the remainder; e.g. 95400000 ms is 1 day with 9000000 ms left,
                            // giving 2 hours and 30 minutes.
                            long diff = date.getTime() - currentDate.getTime();
                            long dateDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            long diffOstatok = diff - dateDiff * 86400000;
                            long dateDiffHour = TimeUnit.HOURS.convert(diffOstatok, TimeUnit.MILLISECONDS);
                            long dateDiffMinut = TimeUnit.MINUTES.convert(diffOstatok - dateDiffHour * 3600000, TimeUnit.MILLISECONDS);
                            Time timer = new Time(date.getTime() - System.currentTimeMillis());
                            String div = app.getLocalizedString(R.string.will_end_in);
                            String days = app.getLocalizedString(R.string.days);
                            String huors = app.getLocalizedString(R.string.huors);
                            String minutes = app.getLocalizedString(R.string.minutes);
                            String dlitelnost = "";
                            // Larger units are dropped when zero, so 45 minutes left shows only
                            // the minutes part.
                            if (dateDiff > 0) {
                                dlitelnost = div + " " + dateDiff + " " + days + " " + dateDiffHour + " " + huors + " " + dateDiffMinut + " " + minutes;
                            } else if (dateDiffHour > 0) {
                                dlitelnost = div + " " + dateDiffHour + " " + huors + " " + dateDiffMinut + " " + minutes;
                            } else {
                                dlitelnost = div + " " + dateDiffMinut + " " + minutes;
                            }
                            bonusItem.put("dlitelnost", dlitelnost);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bonusItem.put("otkazatsya_mojno", item.getString("otkazatsya_mojno"));
                    bonusItem.put("fix", app.fixValue);
                    bonusItem.put("id", item.getString("id"));
                    bonusItem.put("descr_for_driver", app.getJsonString("descr_for_driver", item));
                    bonusItem.put("date_end", app.getJsonString("date_end", item));
                    bonuses.add(bonusItem);
                }
            }
            // Rows get 70% of the screen width, e.g. 756 px on a 1080 px wide display.
            DisplayMetrics dm = app.getDisplayMetrics(this);
            int width = (int) (dm.widthPixels * 0.7);
            // With no bonuses no adapter is set, and emptyView keeps its layout text.
            if (!bonuses.isEmpty()) {
                String[] from = {"descr", "price", "dlitelnost", "fix"};
                int[] to = {R.id.autotext1, R.id.autotext2, R.id.autotext3, R.id.autotext4};
                BaseAdapter adapter = new BonusAdapter(instance, this, bonuses, from, to, width);
                ListView list = (ListView) findViewById(R.id.listBonus);
                list.setOnItemClickListener(new BonusItemClickListener(this));
                if (!adapter.isEmpty() && emptyView != null) {
                    emptyView.setText("");
                }
                list.setAdapter(adapter);
                registerForContextMenu(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a non-cancelable yes/no dialog and logs the title and message as an event. Only yes
     * triggers BonusConfirmClickListener with the row and price. Failures are logged rather than
     * thrown.
     */
    public final void showConfirmDialog(String title, String message, BonusActivity main, int row2, String price) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(main,
                    R.style.MyAlertDialogTheme);
            String yes = getResources().getString(R.string.yes);
            String no = getResources().getString(R.string.no);

            app.logEvent(title, message);

            alert.setTitle(title).setMessage(message).setCancelable(false)
                    .setNegativeButton((CharSequence) no, new CancelDialogListener()).setCancelable(false)
                    .setPositiveButton((CharSequence) yes, new BonusConfirmClickListener(this, row2, price, yes));
            alert.setInverseBackgroundForced(true);
            AlertDialog alertDialog = alert.create();
            alertDialog.show();

            // The dialog's buttons exist only after show, so colors are applied here; -2 is the
            // negative button and -1 the positive one.
            alertDialog.getButton(-2).setTextColor(this.app.getResources().getColor(R.color.telsanix_logo_color));
            alertDialog.getButton(-1).setTextColor(this.app.getResources().getColor(R.color.telsanix_logo_color));

        } catch (Exception e){
            app.logException(e);
        }
    }

    /**
     * The command is header followed by sms. Returns whether it was sent; when offline, an alert
     * appears on the application's current activity instead.
     */
    public final boolean sendRequest(String sms, String header) {
        boolean flag;
        if (this.app.isConnected()) {
            this.app.sendCommand(header + sms);
            flag = true;
        } else {
            String s1 = getResources().getString(R.string.connection_error);
            String s2 = getResources().getString(R.string.check_connection);
            app.showAlert(app.currentActivity, s1, s2);
            flag = false;
        }
        return flag;
    }

}
