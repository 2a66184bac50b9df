/*
 * Builds the settings screen from the screens_settings XML and wires each entry to a listener.
 * Summaries and values come from the default SharedPreferences and from fields and settings of the
 * OsmandApplication object. onCreatePreferences removes entries depending on the app package,
 * debug mode, connection state and stored settings, then attaches listeners: switches get their
 * own listener classes, while list, login, password and firm-number entries share
 * onPreferenceChange, which tells them apart by comparing each preference's title with localized
 * strings. Changing the firm number starts a FirmDownloadThread behind a progress dialog, and the
 * password dialogs start PasswordRequestWorker threads. Dialogs are built on the activity field,
 * which the no-argument constructor leaves null.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceCategory;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.example.listviewfilter.ui.FirmsActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import isqd.telsanix.R;
import telsanix.driver.OsmandApplication;

/**
 * Settings screen fragment. The constructor and onCreatePreferences both store this object in the static instance,
 * so instance refers to the most recently created or set-up fragment.
 */
public final class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Default SharedPreferences of the application, assigned in onCreatePreferences and read there
     * for list values, font sizes and the text-order and vibration flags; null before that.
     */
    public SharedPreferences prefs;
    public OsmandApplication app;
    public Activity activity;
    public Dialog dialog;
    /**
     * new Handler() binds to the Looper of the thread constructing the fragment, so construction
     * must happen on a thread that has one, normally the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Set in onCreatePreferences from the application context; used there to turn the current
     * stream volume into a percentage.
     */
    public AudioManager audioManager;

    /**
     * Filled by findPreference in onCreatePreferences. cityPref stays null when the city entry was
     * removed, and firmNumPref stays null outside the main package unless debug mode is on; the
     * methods that use these two check for null.
     */
    public Preference cityPref, aboutPref;
    public EditTextPreference loginPref, passwordPref,  firmNumPref;
    public SwitchPreferenceCompat voiceOrderPref, chatSoundPref, textOrderPref, satelliteNotifPref, debugPref, birgaPref
    , vibratorPref, repeatSoundPref, popupWidgetPref, mapOrderPref,notClientAppPref, onlySelfOptPref;
    public ListPreference soundsPref, hotSoundsPref, countSquarePref, countSquare2Pref, beruPref, carsPref, regimPref
            , squareFontSizePref, menuFontSizePref, orderListFontSizePref,orderDialogFontSizePref, langPref, naviPref;
    public SeekBarPreference volumePref;

    /**
     * Text of the current work mode, either the blig or the rating string; used as the value of
     * regimPref and replaced in onPreferenceChange after a switch command is sent.
     */
    public String mode = "";
    public static SettingsFragment instance = null;

    /** For the system, which re-creates the fragment after a rotation or a restore; the screen then sets up its own. */
    public SettingsFragment() {
        // Passes a null activity, and no method of this class assigns activity later, so with this
        // constructor the dialog code below gets a null context.
        this(OsmandApplication.instance, null);
    }

    public SettingsFragment(OsmandApplication app, Activity activity) {
        this.app = app;
        this.activity = activity;
        instance = this;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String settings) {
        // settings is the root key: null loads the whole XML hierarchy, a key loads only the
        // PreferenceScreen with that key.
        setPreferencesFromResource(R.xml.screens_settings, settings);
        // Reassigned after loading so that instance points at this fragment even if another one was
        // constructed in the meantime.
        instance = this;

        // The whole setup sits in this one try: any exception, such as a missing preference or a
        // cast to the wrong type, is logged and ends setup at that point, leaving the later
        // entries without values or listeners.
        try {
            // Read once and used twice below: a value of 1 keeps the birga switch with its summary
            // and listener, any other value removes it.
            int birgaOption = app.getIntSetting("otkluchit_birgu");

            // A VmPolicy built with no detections replaces whatever VM policy was set before, so
            // StrictMode VM checks are off for the whole process from here on.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // Categories are held only to remove entries from them; the casts assume the XML
            // defines these keys as PreferenceCategory.
            PreferenceCategory perSettingsCategory = (PreferenceCategory) findPreference("personal_settings");
            PreferenceCategory connSettingsCategory = (PreferenceCategory) findPreference("connect_settings");
            PreferenceCategory comSettingsCategory = (PreferenceCategory) findPreference("common_settings");

            // The firm number entry gets its click listener only in the main package or in debug
            // mode, and debug mode also keeps the city entry. Other packages hand the firm number
            // entry to removePreference instead, leaving firmNumPref null.
            if (app.getAppPackage().equals("telsanix.driver") || app.debugMode) {
                if (!app.debugMode) {
                    // In the main package without debug mode the city entry is removed, so the
                    // later lookup of pref_city returns null and cityPref gets no click listener.
                    Preference city = findPreference(getString(R.string.pref_city));
                    connSettingsCategory.removePreference(city);
                }
                firmNumPref = (EditTextPreference) findPreference(getString(R.string.pr_numfirm));
                firmNumPref.setOnBindEditTextListener(new FirmNumClickListener());
            }
            else {
                Preference firmNum = findPreference(getString(R.string.pr_numfirm));
                connSettingsCategory.removePreference(firmNum);
            }


            // Temporary value; the bort_option1 comparison a few lines below replaces it.
            mode = app.getLocalizedString(R.string.rating);
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
            // These keys match the textOrderPref and vibratorPref switches, so the app flags start
            // from the switches' stored state, defaulting to true when nothing is stored.
            app.textOrders = prefs.getBoolean("pr_zakaz_textom", true);
            app.vibration = prefs.getBoolean("pr_vibrator", true);
            app.repeatBurningSound = app.getBooleanSetting("repeat_sound_burning_order");
            // The blig text is chosen only when bort_option1 equals it exactly; any other stored
            // value, including an empty one, gives the rating text.
            mode = app.getSetting("bort_option1").equals(getResources().getString(R.string.blig)) ? getResources().getString(R.string.blig) : getResources().getString(R.string.rating);
            volumePref = (SeekBarPreference) findPreference("seekBarPreference");
            try {
                audioManager = (AudioManager) app.appContext.getSystemService(Context.AUDIO_SERVICE);
                int vol = audioManager.getStreamVolume(app.audioStream);
                // The cast makes the division floating-point; integer division would give 0 for
                // every volume below the maximum. Example: volume 7 of a maximum 15 gives 46.67,
                // which rounds to 47.
                float v = (float) vol / audioManager.getStreamMaxVolume(app.audioStream) * 100;
                int a = Math.round(v);
                volumePref.setSummary(String.valueOf(a));
            } catch (Exception e1) {
                app.logException(e1);
            }



            volumePref.setOnPreferenceChangeListener(new VolumeChangeListener(this));

            Preference changePassword = findPreference("change_pass");
            changePassword.setOnPreferenceClickListener(new ChangePasswordClickListener(this));

            Preference setting = findPreference(getString(R.string.pr_settings));
            setting.setOnPreferenceClickListener(new ConnectRequiredPreferenceListener(this));

            // Update and beta-version entries keep a listener only in the main package and are
            // removed from the common category everywhere else.
            if (app.getAppPackage().equals("telsanix.driver")) {
                Preference update = findPreference(getString(R.string.pr_update));
                update.setOnPreferenceClickListener(new UpdateClickListener(this));
            }
            else {
                Preference update = findPreference(getString(R.string.pr_update));
                comSettingsCategory.removePreference(update);
            }

            Preference send_password = findPreference(getString(R.string.pr_send_password));
            send_password.setOnPreferenceClickListener(new PasswordRequestClickListener(this));

            if (app.getAppPackage().equals("telsanix.driver")) {
                Preference betaVersion = findPreference(getString(R.string.pr_betaversion));
                betaVersion.setOnPreferenceClickListener(new BetaVersionPreferenceListener(this));
            }
            else {
                Preference betaVersion = findPreference(getString(R.string.pr_betaversion));
                comSettingsCategory.removePreference(betaVersion);
            }


            // The summary shows the installed versionName; a lookup failure is logged and leaves
            // the summary from the XML.
            aboutPref = findPreference(getString(R.string.pr_about));

            try {
                PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                if (pInfo != null) {
                    String version = pInfo.versionName;
                    aboutPref.setSummary(version);
                }
            } catch (PackageManager.NameNotFoundException e) {
                app.logException(e);
            }

            Preference feedbackDir = findPreference(getString(R.string.pr_feedbackDirector));
            // Both feedback entries use FeedbackClickListener; the director entry passes
            // "sendMessageDirector" as a second argument, the other uses the one-argument
            // constructor.
            feedbackDir.setOnPreferenceClickListener(new FeedbackClickListener(this, "sendMessageDirector"));

            Preference feedback = findPreference(getString(R.string.pr_feedback));
            feedback.setOnPreferenceClickListener(new FeedbackClickListener(this));

            // Null when the entry was removed above; otherwise it shows currentCity and routes
            // clicks to this fragment's onPreferenceClick, which opens FirmsActivity.
            cityPref = findPreference(getString(R.string.pref_city));
            if (cityPref != null) {
                cityPref.setSummary(app.currentCity);
                cityPref.setOnPreferenceClickListener(this);
            }


            // Each cast throws if the XML type differs, and a missing key yields null, which fails
            // at the first listener call below; either ends setup through the outer catch.
            regimPref = (ListPreference) findPreference(getString(R.string.pref_regim));
            naviPref = (ListPreference) findPreference("pref_navi");
            langPref = (ListPreference) findPreference("pref_lang");
            soundsPref = (ListPreference) findPreference("sounds");
            hotSoundsPref = (ListPreference) findPreference("sounds_hot");
            countSquarePref = (ListPreference) findPreference("count_square");
            countSquare2Pref = (ListPreference) findPreference("count_square2");
            beruPref = (ListPreference) findPreference("pref_beru");
            carsPref = (ListPreference) findPreference("cars");
            squareFontSizePref = (ListPreference) findPreference(getString(R.string.pref_fontSizeSquare));
            menuFontSizePref = (ListPreference) findPreference(getString(R.string.pref_fontSizeMenu));
            orderListFontSizePref = (ListPreference) findPreference(getString(R.string.pref_fontSizeOrderList));
            orderDialogFontSizePref = (ListPreference) findPreference(getString(R.string.pref_fontOrderDialog));
            birgaPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_birga));
            notClientAppPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_not_client_app));
            mapOrderPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_zakaz_na_karte));
            popupWidgetPref = (SwitchPreferenceCompat) findPreference(getString(R.string.popup_widget));
            onlySelfOptPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_only_self_opt));
            voiceOrderPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_zakaz_golosom));
            vibratorPref = (SwitchPreferenceCompat) findPreference("pr_vibrator");
            repeatSoundPref = (SwitchPreferenceCompat) findPreference("repeat_sound_burning_order");
            textOrderPref = (SwitchPreferenceCompat) findPreference("pr_zakaz_textom");
            chatSoundPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_chat_sound));
            debugPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_debug));
            satelliteNotifPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pr_notifsatelite));
            loginPref = (EditTextPreference) findPreference(getString(R.string.pr_login));
            passwordPref = (EditTextPreference) findPreference(getString(R.string.pr_password));

            // loginPref, passwordPref, the lists and later the font-size lists and firm number
            // share this fragment as change listener; onPreferenceChange tells them apart by
            // title.
            debugPref.setOnPreferenceChangeListener(new DebugChangeListener(this));
            loginPref.setOnPreferenceChangeListener(this);
            loginPref.setOnBindEditTextListener(new NumericInputConfigurer());
            passwordPref.setOnPreferenceChangeListener(this);
            passwordPref.setOnBindEditTextListener(new PasswordTextListener());
            // The summary shows selected_lang2 from the app settings, not the list's own stored
            // value.
            langPref.setSummary(app.getSetting("selected_lang2"));
            langPref.setOnPreferenceChangeListener(new LanguageChangeListener(this));
            naviPref.setOnPreferenceChangeListener(this);
            soundsPref.setOnPreferenceChangeListener(this);
            hotSoundsPref.setOnPreferenceChangeListener(this);
            countSquarePref.setOnPreferenceChangeListener(this);
            countSquare2Pref.setOnPreferenceChangeListener(this);
            beruPref.setOnPreferenceChangeListener(this);

            regimPref.setOnPreferenceChangeListener(this);
            String buttons = getResources().getString(R.string.buttons);
            // The pref_navi default is the first string when navigatorType is 1 and the second
            // otherwise; it is used only when nothing is stored yet.
            String tekNavi = app.navigatorType == 1 ? prefs.getString("pref_navi", "Google") : prefs.getString("pref_navi", "Yandex");
            String tekSounds = prefs.getString("sounds", "tone1");
            String hotSoundsTxt = prefs.getString("sounds_hot", "tone2");
            // Defaults are stored as strings: 5 for count_square and 3 for count_square2. Each
            // list below is given the same string through both setSummary and setValue.
            String tekKolvoSquares = prefs.getString("count_square", "5");
            String tekBeru = prefs.getString("pref_beru", buttons);
            String tekkolvoSquArray2 = prefs.getString("count_square2", "3");
            // setValue also persists the value, so a default read above is written to the
            // preferences the first time the screen opens.
            countSquare2Pref.setSummary(tekkolvoSquArray2);
            countSquare2Pref.setValue(tekkolvoSquArray2);
            countSquarePref.setSummary(tekKolvoSquares);
            countSquarePref.setValue(tekKolvoSquares);
            beruPref.setSummary(tekBeru);
            beruPref.setValue(tekBeru);
            naviPref.setSummary(tekNavi);
            naviPref.setValue(tekNavi);
            soundsPref.setSummary(tekSounds);
            soundsPref.setValue(tekSounds);
            hotSoundsPref.setSummary(hotSoundsTxt);
            hotSoundsPref.setValue(hotSoundsTxt);

            // Disabled up front; the connection check below enables it only when connected and
            // allow_blig is 1, and removes it in every other case.
            regimPref.setEnabled(false);
            boolean onlySelf; // Работаю только по своим заказам
            // When the cars list is empty or "[]", a one-element array is built from the current
            // car, e.g. cur_car {"car":"A1","id_car":"7"} gives [{"car":"A1","id_car":"7"}]; an
            // empty cur_car gives "[]".
            String tekCar = app.getSetting("cur_car");
            String carsLst = app.getSetting("cars");
            if (carsLst.equals("") || carsLst.equals("[]")) {
                carsLst = "[" + tekCar + "]";
            }

            // With no current car the list keeps its XML entries and gets no change listener.
            if (!tekCar.equals("")) {
                try {
                    JSONObject curCarJson = new JSONObject(tekCar);

                    if (curCarJson.length() > 0) {
                        // getString throws JSONException when "car" or "id_car" is missing, here
                        // or in any array element; the catch below then logs it and the change
                        // listener is not attached.
                        String curCar = curCarJson.getString("car");
                        String curCarId = curCarJson.getString("id_car");


                        JSONArray carsArray = new JSONArray(carsLst);
                        int carsLen = carsArray.length();

                        // Parallel arrays: index i holds a display name and its id, so
                        // setValue(curCarId) selects the entry whose id matches the current car.
                        String[] carsStrArray = new String[carsLen];
                        String[] carsIdArray = new String[carsLen];

                        for (int i = 0; i < carsLen; i++) {
                            JSONObject carJson = carsArray.getJSONObject(i);
                            carsStrArray[i] = carJson.getString("car");
                            carsIdArray[i] = carJson.getString("id_car");
                        }
                        app.writeLog("entrys:" + Arrays.toString(carsStrArray));

                        carsPref.setEntries(carsStrArray);
                        carsPref.setEntryValues(carsIdArray);
                        carsPref.setSummary(curCar);
                        carsPref.setValue(curCarId);
                    }
                    // Attached even when the current car object is empty, in which case entries
                    // and summary stay as in the XML.
                    carsPref.setOnPreferenceChangeListener(new SelectedCarChangeListener(this));
                } catch (Exception ex) {
                    app.logException(ex);
                }
            }

            // Whether connected or not, summary and value are set first; removal then hides the
            // entry, so it is visible only when connected and allow_blig is 1.
            if (!app.isConnected()) {
                String notConnect = getResources().getString(R.string.not_connect);
                regimPref.setSummary(notConnect);
                regimPref.setValue(mode);
                perSettingsCategory.removePreference(regimPref);
            } else {
                regimPref.setSummary(mode);
                regimPref.setValue(mode);
                if (app.getIntSetting("allow_blig") == 1) {
                    regimPref.setEnabled(true);
                } else {
                    perSettingsCategory.removePreference(regimPref);
                }
            }



           // Font-size lists also go to onPreferenceChange, where only the square and menu sizes
           // are applied live; the other two only update their summary.
           menuFontSizePref.setOnPreferenceChangeListener(this);
           squareFontSizePref.setOnPreferenceChangeListener(this);
           orderListFontSizePref.setOnPreferenceChangeListener(this);
           orderDialogFontSizePref.setOnPreferenceChangeListener(this);

            try {
                // Defaults are the strings 17, 17, 30 and 22; as with the lists above, setValue
                // writes them back when nothing is stored.
                String fontSize = prefs.getString(getString(R.string.pref_fontSizeMenu), "17");
                menuFontSizePref.setSummary(fontSize);
                menuFontSizePref.setValue(fontSize);
                fontSize = prefs.getString(getString(R.string.pref_fontSizeSquare), "17");
                squareFontSizePref.setSummary(fontSize);
                squareFontSizePref.setValue(fontSize);
                fontSize = prefs.getString(getString(R.string.pref_fontSizeOrderList), "30");
                orderListFontSizePref.setSummary(fontSize);
                orderListFontSizePref.setValue(fontSize);
                fontSize = prefs.getString(getString(R.string.pref_fontOrderDialog), "22");
                orderDialogFontSizePref.setSummary(fontSize);
                orderDialogFontSizePref.setValue(fontSize);
            } catch (Exception e) {
                app.logException(e);
            }


            // Switch summaries name the opposite action: when a feature is on the summary shows
            // the disable text, when off the enable text.
            String disableSetting = getResources().getString(R.string.disable_setting);
            String enableSetting = getResources().getString(R.string.enable_setting);
            String enableBirga = getResources().getString(R.string.enable_birga);
            String disableBirga = getResources().getString(R.string.disable_birga2);

            // bort_option2 decides the birga summary the same way, using the birga-specific texts.
            if (birgaOption == 1) {
                birgaPref.setSummary(app.getBooleanSetting("bort_option2") ? disableBirga : enableBirga);
                birgaPref.setEnabled(true);
            } else {
                perSettingsCategory.removePreference(birgaPref);
            }

            chatSoundPref.setSummary(app.soundEnabled
                    ? disableSetting
                    : enableSetting);

            textOrderPref.setSummary(app.textOrders
                    ? disableSetting
                    : enableSetting);

            vibratorPref.setSummary(app.vibration
                    ? disableSetting
                    : enableSetting);

            repeatSoundPref.setSummary(app.repeatBurningSound
                    ? disableSetting
                    : enableSetting);

            // Checked state is set explicitly here and for the popup widget; the other switches
            // take theirs from the value stored under their own key.
            if (app.repeatBurningSound) {
                repeatSoundPref.setChecked(true);
            }
            else {
                repeatSoundPref.setChecked(false);
            }

            popupWidgetPref.setChecked(app.popupWidget);
            popupWidgetPref.setSummary(app.popupWidget
                    ? disableSetting
                    : enableSetting);

            satelliteNotifPref.setSummary(app.satelliteNotification
                    ? disableSetting
                    : enableSetting);

            debugPref.setSummary(app.debugMode
                    ? disableSetting
                    : enableSetting);

            // The only-self switch is shown only when only_self_opt is exactly "1", yet its
            // checked state and listener are set either way.
            if (app.getSetting("only_self_opt").equals("1")) {
                onlySelfOptPref.setEnabled(true);
            } else {
                onlySelfOptPref.setEnabled(false);
                perSettingsCategory.removePreference(onlySelfOptPref);
            }
            onlySelf = app.getBooleanSetting("only_self");
            onlySelfOptPref.setChecked(onlySelf);
            onlySelfOptPref.setOnPreferenceChangeListener(new OnlySelfChangeListener(this));

            satelliteNotifPref.setOnPreferenceChangeListener(new SatelliteChangeListener(this, disableSetting, enableSetting));
            popupWidgetPref.setOnPreferenceChangeListener(new SwitchPreferenceListener(this, disableSetting, enableSetting));
            mapOrderPref.setOnPreferenceChangeListener(new MapOrderChangeListener(this));
            chatSoundPref.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, disableSetting, enableSetting));
            voiceOrderPref.setOnPreferenceChangeListener(new BooleanPrefListener(this));
            vibratorPref.setOnPreferenceChangeListener(new VibratorChangeListener(this));
            repeatSoundPref.setOnPreferenceChangeListener(new RepeatSoundChangeListener(this));
            textOrderPref.setOnPreferenceChangeListener(new TextOrderChangeListener(this, disableSetting, enableSetting));
            // Attached only when the switch was kept above.
            if (birgaOption == 1)
                birgaPref.setOnPreferenceChangeListener(new BortOptionChangeListener(this, disableBirga, enableBirga));

            // Same listener class as the only-self switch, given the setting name
            // ne_predlagat_referalku as an extra argument.
            notClientAppPref.setOnPreferenceChangeListener(new OnlySelfChangeListener(this, "ne_predlagat_referalku"));

            if (firmNumPref != null) {
                firmNumPref.setOnPreferenceChangeListener(this);
                // firmId is shown when it is not null, empty or "0". Otherwise currentCity is
                // shown if it parses as an integer, e.g. "42"; a value such as "abc" or null
                // throws NumberFormatException and the summary falls back to firmId. The fallback
                // branches set no edit text.
                if (app.firmId != null && !app.firmId.equals("") && !app.firmId.equals("0")) {
                    firmNumPref.setSummary(app.firmId);
                    firmNumPref.setText(app.firmId);
                } else {
                    try {
                        Integer.valueOf(app.currentCity);
                        firmNumPref.setSummary(app.currentCity);
                    } catch (Exception e) {
                        firmNumPref.setSummary(app.firmId);
                        e.printStackTrace();
                    }
                }
            }

            loginPref.setSummary(app.login);

            String passwordStr = "";
            // One asterisk per character, so "secret" shows as six asterisks.
            for (int i = 0; i < app.password.length(); i++) {
                passwordStr += "*";
            }
            passwordPref.setSummary(passwordStr);
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Each branch is picked by comparing the preference title with a localized string, so changing
     * a title in resources changes which branch runs. It returns false only for an empty password;
     * every other path, including one that threw and was logged, returns true and lets the new
     * value be stored.
     */
    @Override
    public boolean onPreferenceChange(Preference pr, Object newValue) {
        try {
            // Every preference routed here holds a String; the trimmed copy feeds summaries and
            // app state, while the preference itself stores the untrimmed newValue.
            String newSound = ((String) newValue).trim();

            String passwordString = getResources().getString(R.string.password);
            if (!pr.getTitle().equals(passwordString)) {
                String orderSound = getResources().getString(R.string.order_sound);
                String orderBurningSound = getResources().getString(R.string.the_sound_of_the_burning_order);
                String workMode = getResources().getString(R.string.work_mode);
                String blig = getResources().getString(R.string.blig);
                String rating = getResources().getString(R.string.rating);
                String error = getResources().getString(R.string.error);
                String numberOfCompanyString = getResources().getString(R.string.number_of_company);
                String fontSizeSquareString = getResources().getString(R.string.font_size_in_square);
                String fontSizeMenuString = getResources().getString(R.string.font_size_in_menu);
                String rowOfSquaresIn = getResources().getString(R.string.row_of_squares_in);
                String rowOfSquaresInVert = getResources().getString(R.string.row_of_squares_in_vert);

                if (!pr.getTitle().equals(orderSound) && !pr.getTitle().equals(orderBurningSound)) {
                    // The mode change is sent only while connected: "05 blig" or "05 rat" for the
                    // two known texts, with mode updated to match; any other text only changes the
                    // summary.
                    if (pr.getTitle().equals(workMode)) {
                        if (app.isConnected()) {
                            pr.setSummary(newSound);
                            if (newSound.equals(blig)) {
                                app.sendCommand("05 blig");
                                mode = blig;
                            } else
                                if (newSound.equals(rating)) {
                                    app.sendCommand("05 rat");
                                    mode = rating;
                                }
                        } else {
                            // Without a connection an alert is shown, yet the method still returns
                            // true, so the list keeps the new value although no command was sent.
                            String notConnect = getResources().getString(R.string.first_establish_a_connection_with_the_server);
                            app.showAlert(activity, error, notConnect);
                        }
                    } else {
                        pr.setSummary(newSound);
                        // The new firm number becomes both firmId and currentCity, is saved as
                        // numfirm, pushed into the city and firm entries and announced through
                        // onFirmChanged before the download starts.
                        if (pr.getTitle().equals(numberOfCompanyString)) {
                            app.firmId = newSound;
                            app.currentCity = app.firmId;
                            app.saveSetting("numfirm", app.firmId);

                            setFirmNumber(app.firmId);
                            app.onFirmChanged();

                            // Shown before the thread starts; showProgress keeps the dialog only
                            // in app.progressDialog.
                            showProgress(getResources().getString(R.string.data_download));

                            FirmDownloadThread thread = new FirmDownloadThread(this);
                            thread.start();
                            // photo_driver is cleared here and after a password change.
                            app.saveSetting("photo_driver", "");
                        }
                    }
                } else {
                    // Sound file name differs from the value shown in the list
                    String soundFile = newSound;
                    // Sound names map to file names: "Mario" to mario, "Alarm" to alarm2, and
                    // tone1 or tone2 to telsanix for the two firm ids listed; any other value is
                    // used unchanged. For values other than Mario and Alarm a null firmId throws
                    // in the firm test, so no sample plays and the summary stays unchanged.
                    if (newSound.equals("Mario")) {
                        soundFile = "mario";
                    } else
                    if (newSound.equals("Alarm")) {
                        soundFile = "alarm2";
                    } else
                    if (
                            (app.firmId.equals("758") || app.firmId.equals("888"))
                                    && (newSound.equals("tone2") || newSound.equals("tone1"))) {

                        soundFile = "telsanix";
                    }

                    // The chosen sound is played once as a sample, from the same source for both
                    // sound entries.
                    app.playSound(app.getSoundSource(), soundFile);
                    pr.setSummary(newSound);
                }

                // Checked after the branches above for every non-password entry, each only when
                // its target activity exists; a rows-of-squares change clears the grid and lays it
                // out again with the new count.
                if (app.squareActivity != null && pr.getTitle().equals(fontSizeSquareString)) {
                    app.squareActivity.applySquareTextSize((String) newSound);
                } else
                if (app.mainActivity != null && pr.getTitle().equals(fontSizeMenuString)) {
                    app.mainActivity.setFontSize((String) newSound);
                } else
                if (app.squareActivity != null && (pr.getTitle().equals(rowOfSquaresIn) || pr.getTitle().equals(rowOfSquaresInVert))) {
                    try {
                        app.squareActivity.clearSquares();
                        // Parses the untrimmed newValue; a value that is not an integer is logged
                        // here.
                        app.squareActivity.layoutSquares(Integer.valueOf((String) newValue));
                    }catch (Exception e) {
                        app.logException(e);
                    }
                }
            } else {
                // An empty or all-space password is refused with an alert and false, so the stored
                // password stays as it was.
                if (newSound.equals("")) {
                    String error = getResources().getString(R.string.error);
                    String notEmpty = getResources().getString(R.string.enter_not_empty_value);
                    app.showAlert(activity, error, notEmpty);
                    return false;
                } else {
                    // app.setPassword gets the trimmed text, while the preference stores the
                    // untrimmed newValue because true is returned.
                    app.setPassword(newSound);

                    String passwordStr = "";
                    for (int i = 0; i < newSound.length(); i++) {
                        passwordStr += "*";
                    }
                    passwordPref.setSummary(passwordStr);
                    app.saveSetting("photo_driver", "");
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return true;
    }

    /**
     * Keeps both firm displays in step. For cityPref only the default value changes, which applies
     * only when nothing is stored under its key; firmNumPref gets its text set, which
     * EditTextPreference persists.
     */
    public void setFirmNumber(String num) {
        try {
            if (cityPref != null) {
                cityPref.setSummary(num);
                cityPref.setDefaultValue(num);
            }
            if (firmNumPref != null) {
                firmNumPref.setSummary(num);
                firmNumPref.setText(num);
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * Yes/no dialog that back or outside taps cannot close; yes starts a PasswordRequestWorker
     * with an empty string, no does nothing. Reached from the SMS button of
     * showSendPasswordDialog.
     */
    public void showConfirmDialog(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String yesButtonTxt = app.getLocalizedString(R.string.yes);
            String noButtonTxt = app.getLocalizedString(R.string.no);

            builder
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yesButtonTxt,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        PasswordRequestWorker worker = new PasswordRequestWorker(SettingsFragment.this, "");
                                        // The worker runs on its own thread so the click handler
                                        // does not block the main thread.
                                        new Thread(worker).start();
                                    } catch (Exception e) {
                                        app.logException(e);
                                    }
                                }
                            })
                    .setNegativeButton(noButtonTxt, new NoOpDialogClickListener());

            builder.setInverseBackgroundForced(true);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /**
     * The registration button is always present; the SMS button appears only when hide_sms_button
     * is 0 and the phone button only when prevent_listen_password is 0, so any other value of
     * either setting hides that way of getting the password.
     */
    public void showSendPasswordDialog() {
        try {
            int option = app.getIntSetting("hide_sms_button");
            int option2 = app.getIntSetting("prevent_listen_password");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            String msg = app.getLocalizedString(R.string.choose_receive_password);
            String smsButtonTxt = app.getLocalizedString(R.string.po_sms).toUpperCase();
            String telButtonTxt = app.getLocalizedString(R.string.po_tel).toUpperCase();

            String title = app.getLocalizedString(R.string.send_password);
            app.getLocalizedString(R.string.cancel);
            String postTxt = app.getLocalizedString(R.string.registration)
                    .toUpperCase();

            builder
                    .setTitle(title)
                    .setCancelable(true);

            builder.setMessage(msg);

            //Инициалзация кнопки отправить пароль по смс
            if (option == 0)
                builder.setNeutralButton(smsButtonTxt,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {

                                String send_password_kod = getResources().getString(R.string.send_password_kod);
                                String to_number = getResources().getString(R.string.to_number);
                                String message = getResources().getString(R.string.message);
                                // The SMS button sends nothing itself: it opens showConfirmDialog
                                // with a message built from to_number, the login and
                                // send_password_kod.
                                showConfirmDialog(message, to_number + " " + app.login + " " + send_password_kod);

                            } catch (Exception e) {
                                app.logException(e);
                            }
                        }
                    });

            builder.setPositiveButton(postTxt,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This handler has no try, and activity must be non-null for finish to
                            // succeed.
                            dialog.dismiss();
                            app.openRegistration();
                            SettingsFragment.this.activity.finish();
                        }
                    });

            //Инициалзация кнопки отправить пароль по телефону
            if (option2 == 0)
                builder.setNegativeButton(telButtonTxt,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Same worker as the SMS confirmation, given "slushat" instead of an
                            // empty string.
                            PasswordRequestWorker worker = new PasswordRequestWorker(SettingsFragment.this, "slushat");
                            new Thread(worker).start();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public void showProgress(String message) {
        try {
            // Each call replaces the reference in app.progressDialog with a new dialog; being
            // non-cancelable, it stays until code holding that reference dismisses it.
            app.progressDialog = new ProgressDialog(activity);
            app.progressDialog.setMessage(message);
            app.progressDialog.setCancelable(false);
            app.progressDialog.onBackPressed();

            app.progressDialog.show();
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public void showToast(final String text) {
        // Uses the application context, so it works without the activity field being set.
        Toast.makeText(app, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Click handler for the city entry only. With internet it opens FirmsActivity, otherwise
        // it shows an alert; it returns true either way, marking the click as handled.
        if (app.isInternetAvailable()) {
            try {
                Intent intent = new Intent(app, FirmsActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                app.logException(e);
            }
        } else {
            String error = getResources().getString(R.string.internet_connection_is_disabled);
            String notEmpty = getResources().getString(R.string.for_the_program_to_work_you_must_enable_internet_connection);
            app.showAlert(activity, error, notEmpty);
        }
        return true;
    }
}
