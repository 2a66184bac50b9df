/*
 * Shows a timed rating dialog. The launching intent supplies a header text, a time string, answer
 * buttons and a list of items, and each item is rated with a star bar. onCreate builds the buttons
 * from "buttons_command", preselecting one whose key occurs in the time string. It then fills the
 * list from "textbutton" and starts a Timer that runs RatingTimerTask every second. Ratings are
 * kept per row in ratingValues as code=stars strings, which buildResult joins with semicolons.
 * stopRating cancels the timer, resets the counters and, while connected, sends the selected
 * command unless a result was already sent, then closes the activity.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import isqd.telsanix.R;

import java.util.Timer;

import unnamed.RatingButtonListener;
import unnamed.RatingTimerTask;

import telsanix.driver.OsmandApplication;

public class RatingStarActivity extends Activity {

    public OsmandApplication app;

    public Button[] buttons;
    public Button selectedButton;
    public String[] buttonNames;
    /**
     * Points at the most recently created activity; assigned in onCreate before anything else can
     * fail.
     */
    public static RatingStarActivity instance;
    /**
     * Countdown length, computed in onCreate from the part of the time extra before its first
     * colon divided by 1000.
     */
    public int seconds = 0;
    public int tick = 0;
    public String time;
    public String selectedName = "";
    public Timer timer;
    public RatingTimerTask timerTask;
    public boolean finished = false;
    public TextView emptyView;

    public String dialogId;
    public int playSoundCount = 0;
    public int playCount = 0;
    public int retryCount = 0;
    public boolean paused;
    /**
     * One entry per list row, empty until that row's star bar changes, then holding code=stars.
     */
    public String[] ratingValues;
    public String selectedValue = "";
    /**
     * When true, stopRating does not send the selected value.
     */
    public boolean resultSent = false;
    public TextView headerView;
    public String headerText;

    /**
     * The timer is cancelled only if a task exists, because onCreate can throw before scheduling
     * it. Counters go back to zero and finished is set. The "02:" command carrying selectedValue
     * is sent, and finish() is called, only while the application reports a connection; otherwise
     * the activity stays open.
     */
    public final void stopRating() {

        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }

        tick = 0;
        playCount = 0;
        playSoundCount = 0;
        retryCount = 0;
        this.finished = true;
        if (this.app.isConnected()) {
            if (!resultSent) {
                this.app.sendCommand("02:" + selectedValue);
            }
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rating_star_layout);


        instance = this;
        this.app = (OsmandApplication) getApplication();
        try {
            this.emptyView = (TextView) findViewById(R.id.empty);
            playSoundCount = getIntent().getIntExtra("countPlaySound", 0);
            headerText = getIntent().getStringExtra("text");
            time = getIntent().getStringExtra("time");
            this.dialogId = getIntent().getStringExtra("dialog_id_order");
            String[] buttonsNames = getIntent().getStringArrayExtra("buttons_command");

            // For example, "15000:x" parses to 15000 and becomes 15. A missing time extra or a
            // non-numeric part throws, so the buttons, list and timer are never created and the
            // exception is only logged.
            seconds = Integer.parseInt(time.split(":")[0].toString());
            seconds = seconds / 1000;

            headerView = ((TextView) findViewById(R.id.TextViewHeader));
            headerView.setText(headerText);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            createButtons(time, buttonsNames);
            populateRatingList();


            this.app.writeLog("startViewOrderActivity schedule");

            timer = new Timer();
            timerTask = new RatingTimerTask(this);
            // First run after one second, then once a second until stopRating cancels it.
            timer.schedule(timerTask, 1 * 1000, 1 * 1000);
        } catch (Exception e) {
            this.app.logException(e);
        }


    }

    /**
     * Each "textbutton" entry is split at colons into a display name and a code, and an entry
     * without a colon throws and leaves the list unset. Row views are recycled, so getView
     * restores each bar from ratingValues on every call.
     */
    public final void populateRatingList() {
        try {
            String[] strButtons = getIntent().getStringArrayExtra("textbutton");
            buttonNames = new String[strButtons.length];
            String[] codeButtons = new String[strButtons.length];
            ratingValues = new String[strButtons.length];
            for (int i = 0; i < strButtons.length; i++) {
                buttonNames[i] = strButtons[i].split(":")[0];
                codeButtons[i] = strButtons[i].split(":")[1];
                ratingValues[i] = "";
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_star, R.id.text1, buttonNames) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    try {
                        final RatingBar bar = (RatingBar) view.findViewById(R.id.rating_bar_star);
                        // The old listener is detached first so that restoring the saved rating on
                        // a recycled view does not fire it and overwrite this row's stored value.
                        bar.setOnRatingBarChangeListener(null);
                        String saved = ratingValues[position];
                        // The saved value is the text after the last '=', so "q1=4" restores 4
                        // stars; an empty entry shows 0.
                        bar.setRating(saved.isEmpty() ? 0f : Float.parseFloat(saved.substring(saved.lastIndexOf('=') + 1)));
                        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                bar.setRating(rating);
                                // Half stars are rounded, e.g. 3.5 becomes 4 and is stored as
                                // "q1=4" for code q1.
                                String val = String.valueOf( Math.round(rating) );
                                ratingValues[position] = codeButtons[position] + "=" + val;
                            }
                        });

                    } catch (Exception e) {
                        app.logException(e);
                    }


                    return view;
                }
            };


            RatingStarActivity dialog = this;
            ListView list = (ListView) dialog.findViewById(R.id.list);
            list.onSaveInstanceState();
            // Clears the placeholder text once there is at least one row.
            if (!adapter.isEmpty() && emptyView != null) {
                emptyView.setText("");
            }
            list.setAdapter(adapter);
        } catch (Exception e) {
            this.app.logException(e);
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
        Context trackContext = app.wrapContext(newBase);
        super.attachBaseContext(trackContext);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

    }

    public void onClickRatingBar(View view) {
        Toast.makeText(RatingStarActivity.this, "рейтинг2: ", Toast.LENGTH_LONG).show();
    }

    /**
     * Joins ratingValues with ';' and no trailing separator, e.g. {"a=4","b=2"} gives "a=4;b=2".
     * An unrated row adds an empty part, so {"a=4",""} gives "a=4;". Returns an empty string when
     * the list was never built.
     */
    public final String buildResult() {
        String ret = "";

        try {

            if (this.ratingValues != null) {
                for (int i = 0; i < this.ratingValues.length; i++) {
                    if (i == ratingValues.length - 1)
                        ret += ratingValues[i];
                    else
                        ret += ratingValues[i] + ";";
                }
            }
        } catch (Exception e) {
            this.app.logException(e);
        }


        return ret;
    }

    /**
     * Each entry is "name:command". The command's text before '=' is searched for in time, and
     * every match overwrites the selection, so the last matching button wins. selectedButton is
     * reset here, but selectedName and selectedValue keep their earlier values when nothing
     * matches.
     */
    public final void createButtons(String time, String[] namesc) {
        try {

            int cntButtons = namesc.length;
            selectedButton = null;
            buttons = new Button[cntButtons];

            for (int i = 0; i < cntButtons; i++) {

                String name = ((namesc[i]).split(":")[0]).toString();
                String command = ((namesc[i]).split(":")[1]).toString();
                Button newButton = new Button(this);
                newButton.setText(name);
                newButton.setBackgroundResource(R.drawable.button_background);

                newButton.setTextColor(Color.WHITE);
                // A minimum height of 80 sp, converted to pixels for the current display scale.
                int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 80, getResources().getDisplayMetrics());
                TableLayout.LayoutParams layoutParamsbtn = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f);
                newButton.setLayoutParams(layoutParamsbtn);
                newButton.setMinHeight(sizePx);
                // select the button whose command key appears in the time string
                if (time.contains(command.split("=")[0])) {
                    selectedButton = newButton;
                    selectedName = name;
                    selectedValue = command;
                }
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, getResources().getDisplayMetrics()); // margin between buttons

                int sp = 20;
                // Labels longer than 20 characters shrink to 13 sp only when there is more than
                // one button; a single button keeps 20 sp whatever its length.
                if (cntButtons > 1 && name.length() > 20) {
                    sp = 13;
                    newButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
                } else
                    newButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);

                // Each button's listener receives that button's own name and command.
                newButton.setOnClickListener(new RatingButtonListener(this, name, command));

                buttons[i] = newButton;
                LinearLayout layout = (LinearLayout) findViewById(R.id.buttonLayout);
                layout.addView(newButton);
                layout.invalidate();

            }
        } catch (Exception e) {
            this.app.logException(e);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        paused = false;
        // Cancels the repeating task so it does not keep running after the activity is gone.
        stopRating();


    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only records the flag; the timer keeps running while paused.
        paused = true;
    }
}
