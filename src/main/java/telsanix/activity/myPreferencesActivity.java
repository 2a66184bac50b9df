/*
 * Builds the settings screen from R.xml.preferences and ties each entry to fields and actions on
 * the shared OsmandApplication. onCreate loads the screen and removes entries based on package
 * name, debug mode, connection state and server-supplied settings. It then fills summaries and
 * values from SharedPreferences and app settings, and attaches listeners. Text and list entries go
 * through this class's own onPreferenceChange, which dispatches on the entry's title. Check boxes
 * and a few other entries have their own anonymous listeners, which update app fields or send "05
 * ..." commands to the server. Password recovery runs from the send-password entry through
 * showPasswordRecoveryDialog to showConfirmDialog or a PasswordRequestTask thread.
 */
package telsanix.activity;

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
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.listviewfilter.ui.FirmsActivity;

import isqd.telsanix.R;

import java.util.Arrays;

import my.taxiclient.SeekBarPreference;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChangePassOkListener;
import unnamed.PasswordDialogListener;
import unnamed.PasswordRequestTask;
import unnamed.PreferencesDismissListener;
import unnamed.PriceFormatter;
import unnamed.OptionsDialog;

import telsanix.driver.OsmandApplication;

public class myPreferencesActivity extends PreferenceActivity implements OnPreferenceClickListener, OnPreferenceChangeListener {
	/**
	 * Static handle, set to the most recently created instance at the start of onCreate. The
	 * anonymous listeners use it as the context for alerts, link dialogs and intents.
	 */
	public static myPreferencesActivity activeInstance;
	/**
	 * Application object, cast in onCreate. Most setting reads and writes, server commands, alerts
	 * and logging in this class go through it.
	 */
	public OsmandApplication app;
	/**
	 * Default shared preferences, read in onCreate to seed list summaries, list values and two app
	 * flags.
	 */
	public SharedPreferences sharedPreferences;
	public Preference aboutPreference;
	public EditTextPreference loginPreference;
	public EditTextPreference passwordPreference;
	public EditTextPreference numFirmPreference;
	public ListPreference workModePreference;
	public ListPreference carsPreference;
	public CheckBoxPreference birgaPreference;
	public CheckBoxPreference debugPreference;
	public CheckBoxPreference notifSatellitePreference;
	public CheckBoxPreference cardOrderPreference;
	public CheckBoxPreference chatSoundPreference;
	public CheckBoxPreference voiceOrderPreference;
	public CheckBoxPreference textOrderPreference;
	public CheckBoxPreference notClientAppPreference;
	public CheckBoxPreference vibratorPreference;
	public CheckBoxPreference onlySelfOptPreference;
	public ListPreference soundsPreference;
	public ListPreference hotSoundsPreference;
	public ListPreference fontSizeMenuPreference;
	public ListPreference fontSizeSquarePreference;
	public ListPreference fontSizeOrderListPreference;
	public ListPreference fontOrderDialogPreference;
	public ListPreference naviPreference;
	public ListPreference countSquarePreference, countSquare2Preference;
	public ListPreference beruPreference;
	public Preference cityPreference;
	public SeekBarPreference seekBarPreference;
	public AudioManager audioManager;
	/**
	 * Built fresh on each connected click of the change-password entry and kept as a public field,
	 * so it outlives that click handler.
	 */
	public Dialog changePassDialog;
	/**
	 * Work-mode label shown on the work-mode entry. onCreate sets it to either the blig or the
	 * rating string. onPreferenceChange replaces it only when one of those two is chosen while
	 * connected.
	 */
	public String selectedMode = "";
	/**
	 * Alias of this, so anonymous listeners can pass the outer activity without writing
	 * myPreferencesActivity.this.
	 */
	public final myPreferencesActivity activity = this;
	public Handler handler = new Handler();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so listeners attached below that use activeInstance refer to this instance.
		activeInstance = this;
		try{
			app = (OsmandApplication) getApplication();
			// Read once here. It decides both whether the birga check box stays on screen and
			// whether it gets a change listener. A stored 1 means true; any other number means
			// false.
			boolean otkluchit_birgu = (1 == app.getIntSetting("otkluchit_birgu"));
			addPreferencesFromResource(R.xml.preferences);
			// An empty builder gives a VM policy with no detections enabled. setVmPolicy replaces
			// whatever VM policy the process had before.
			StrictMode.VmPolicy vmp = new StrictMode.VmPolicy.Builder().build();
			StrictMode.setVmPolicy(vmp);
			// получим список
			PreferenceCategory common_settings = (PreferenceCategory) getPreferenceScreen().findPreference("common_settings");
			PreferenceCategory personal_settings = (PreferenceCategory) getPreferenceScreen().findPreference("personal_settings");
			PreferenceCategory connect_settings = (PreferenceCategory) getPreferenceScreen().findPreference("connect_settings");
			// Under "telsanix.driver" the city entry is removed unless in debug mode. Any other
			// package loses the company number entry instead. That is why cityPreference and
			// numFirmPreference are null-checked later.
			if(app.getAppPackage().equals("telsanix.driver")){
				if(!app.debugMode) {
					// Убираем выбор города
					Preference removedPref = getPreferenceScreen().findPreference(getString(R.string.pref_city));
					connect_settings.removePreference(removedPref);
				}
			}else{
				Preference removedPrefNumFirm = getPreferenceScreen().findPreference(getString(R.string.pr_numfirm));
				connect_settings.removePreference(removedPrefNumFirm);
			}
			// selectedMode is first the localized rating string and is then overwritten from
			// bort_option1. If the setting equals the blig string it becomes blig; otherwise it
			// becomes rating. For example, an empty bort_option1 gives rating.
			selectedMode = app.getLocalizedString(R.string.rating);
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Copies two stored check-box values into app flags before the screen shows. Both
			// default to true when never written.
			app.textOrders = sharedPreferences.getBoolean("pr_zakaz_textom", true);
			app.vibration = sharedPreferences.getBoolean("pr_vibrator", true);
			String blig = getResources().getString(R.string.blig);
			selectedMode = (!app.getSetting("bort_option1").equals(blig)) ? getResources().getString(R.string.rating): blig;
			// The seek bar's stored value is derived from the system volume, not from what was
			// saved last time.
			seekBarPreference = (SeekBarPreference) getPreferenceScreen().findPreference("seekBarPreference");
			try{
				audioManager = (AudioManager) app.appContext.getSystemService(Context.AUDIO_SERVICE);
				// The stream volume is multiplied by 10 and written under the seek bar's own key,
				// then shown as default and summary. For example, volume 7 is stored and shown as
				// 70. If this fails, the failure is logged and the seek bar keeps its earlier
				// value.
				int vol = audioManager.getStreamVolume(app.audioStream) * 10;
				String sVol = String.valueOf(vol);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("seekBarPreference", vol);
				editor.commit();
				seekBarPreference.setDefaultValue(sVol);
				seekBarPreference.setSummary(sVol);
			}catch(Exception e){
				app.logException(e);
			}
			// Puts the seek bar's string value on the summary, parses it as a float and truncates
			// it to int for setStreamVolume with flag 0, so no system volume UI appears. A parse
			// or audio failure is only logged, and true still lets the preference store the value.
			seekBarPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
				public boolean onPreferenceChange(Preference preference,Object newValue){
					seekBarPreference.setSummary((String)newValue);
					try{
						float sVol = Float.valueOf((String)newValue);
						audioManager.setStreamVolume(app.audioStream, ((int)sVol), 0);
					}catch(Exception e){
						app.logException(e);
					}
					return true;
				}
			});
			// The change-password dialog opens only while connected. Its OK and Cancel buttons get
			// listeners built with this activity. Otherwise an alert asks the user to connect
			// first. True is returned on both paths, marking the click as handled.
			getPreferenceScreen().findPreference("change_pass")
				.setOnPreferenceClickListener(new OnPreferenceClickListener(){

				public boolean onPreferenceClick(Preference p1)
				{
						if(app.isConnected()){
							String message = getResources().getString(R.string.message);
							changePassDialog = new Dialog(activity);
							changePassDialog.setContentView(R.layout.dialog_change_pass);
							changePassDialog.setTitle(message);
							Button buttonOk = (Button)changePassDialog.findViewById(R.id.buttonOk);
							Button buttonCancel = (Button)changePassDialog.findViewById(R.id.buttonCancel);
							buttonOk.setOnClickListener(new ChangePassOkListener(activity));
							buttonCancel.setOnClickListener(new PreferencesDismissListener(activity));
							changePassDialog.show();
						}else{
							String title = getResources().getString(R.string.attention);
							String mes = getResources().getString(R.string.first_you_need_to_connect);
							app.showAlert(activeInstance, title, mes);
						}
						return true;
			}});
			// The options entry follows the same connection rule. OptionsDialog is constructed
			// with the app and this activity and is not kept in a field.
			getPreferenceScreen().findPreference(getString(R.string.pr_settings)).setOnPreferenceClickListener(new OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference p1)
				{
					if(app.isConnected()){
						new OptionsDialog(app, activeInstance);
					}else{
						String title = getResources().getString(R.string.attention);
						String mes = getResources().getString(R.string.first_you_need_to_connect);
						app.showAlert(activeInstance, title, mes);
					}
					return true;
				}
			});
			// Under telsanix.driver, clicking the update entry shows a link dialog with the app's
			// update URL.
			if(app.getAppPackage().equals("telsanix.driver")){
				getPreferenceScreen().findPreference(getString(R.string.pr_update))
					.setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p1){
						String mes = getResources().getString(R.string.upgrade_the_program);
						app.showLinkDialog(activeInstance, mes, app.getUpdateUrl());
						return true;
					}});
			}else{
				// Outside "telsanix.driver" the update entry is removed unless in debug mode. In
				// debug mode it stays, with no click listener.
				if(!app.debugMode) common_settings.removePreference(getPreferenceScreen().findPreference(getString(R.string.pr_update)));
			}
			getPreferenceScreen().findPreference(getString(R.string.pr_send_password))
					.setOnPreferenceClickListener(new OnPreferenceClickListener()
			{
					public boolean onPreferenceClick(Preference p1)
					{
						// Checks run in order: company number set, login set, then the login as
						// returned by normalizePhone must match a plus sign followed by 11 to 13
						// digits. For example, "+79991234567" has 11 digits and passes. Each
						// failure shows an error alert and returns false.
						String login = sharedPreferences.getString(getString(R.string.pr_login), "");
						if (app.firmId.equals("")){
								String title = getResources().getString(R.string.error);
								String mess = getResources().getString(R.string.specify_the_number_of_the_company);
								app.showAlert(activeInstance, title, mess);
								return false;
						}else if (login.equals("")){
								String title = getResources().getString(R.string.error);
								String mess = getResources().getString(R.string.you_have_not_entered_a_phone_number);
								app.showAlert(activeInstance, title, mess);
								return false;
						}else{
							login=OsmandApplication.normalizePhone(login);
							if(!login.matches("^\\+[0-9]{11,13}$")){
								String title = getResources().getString(R.string.error);
								String mess = getResources().getString(R.string.you_enter_a_number_in_the_wrong_format);
								app.showAlert(activeInstance, title, mess);
								return false;
							}else{
								String kodSms = getResources().getString(R.string.send_password_kod);
                            	String text_number = getResources().getString(R.string.to_number);
                            	String message = getResources().getString(R.string.message); 
								// The normalized number is stored on the app, and the recovery
								// dialog's SMS confirmation text reads it from there.
								app.login = login;
								// Rate limit on recovery requests. With a count of 4 or more, a
								// new request passes only if more than 24 hours (86,400,000 ms)
								// have gone by since date_request_password. In that case the count
								// resets to 1 and the time becomes now. For example, count 4 with
								// the last request 25 hours ago passes. With a count below 4, the
								// dialog opens without touching either setting here.
								int sms1 = app.getIntSetting("count_request_password");
								long dateRequestPass = app.getLong("date_request_password");
								long dt = System.currentTimeMillis();
								if( sms1 >= 4 ){
									if(dt-dateRequestPass > (1000*60*60*24)){
										app.saveSetting("count_request_password", String.valueOf(1));
										app.saveSetting("date_request_password", String.valueOf(dt));
									}else{
										String title = getResources().getString(R.string.attention);
										String mess = getResources().getString(R.string.exceeded_the_number_of_attempts_of_requesting);
										app.showAlert(activeInstance, title, mess);
										return true;
									}
								}
								showPasswordRecoveryDialog();
								return true;
							}
						}
					}
			});
			// Beta entry: under telsanix.driver it shows a link dialog with the beta URL.
			if(app.getAppPackage().equals("telsanix.driver")){
				getPreferenceScreen().findPreference(getString(R.string.pr_betaversion))
					.setOnPreferenceClickListener(new OnPreferenceClickListener(){

						public boolean onPreferenceClick(Preference p1)
						{
							String mes = getResources().getString(R.string.install_the_beta_version);
							app.showLinkDialog(activeInstance, mes, app.getBetaUrl());
							return true;
						}
					});
			}else{
				// Same rule as the update entry: removed outside "telsanix.driver" unless in debug
				// mode.
				if(!app.debugMode) common_settings.removePreference(getPreferenceScreen().findPreference(getString(R.string.pr_betaversion)));
			}
			// The About summary shows the installed versionName. If the package lookup fails, the
			// failure is logged and the summary keeps its XML text.
			aboutPreference = getPreferenceScreen().findPreference(getString(R.string.pr_about));
			try
			{
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				if (pInfo != null)
				{
					aboutPreference.setSummary(pInfo.versionName);
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				app.logException(e);
			}
			// Both feedback entries open FeedbackActivity with a different namePHP extra and then
			// call finish(). On this path onBackPressed, and the applySettings call in it, does
			// not run.
			getPreferenceScreen().findPreference(getString(R.string.pr_feedbackDirector))
				.setOnPreferenceClickListener(new OnPreferenceClickListener(){
					public boolean onPreferenceClick(Preference p1){
						Intent intent = new Intent(activeInstance, FeedbackActivity.class);
						intent.putExtra("namePHP", "sendMessageDirector");
						activeInstance.startActivity(intent);
						finish();
					return true;
					}});
			getPreferenceScreen().findPreference(getString(R.string.pr_feedback)).setOnPreferenceClickListener(new OnPreferenceClickListener()
			{
					public boolean onPreferenceClick(Preference p1)
					{
						Intent intent = new Intent(activeInstance, FeedbackActivity.class);
						intent.putExtra("namePHP", "sendMessage");
						activeInstance.startActivity(intent);
						finish();
						return true;
					}
			});
			// When present, the city entry shows app.currentCity and uses this activity's
			// onPreferenceClick, which opens FirmsActivity.
			cityPreference = (Preference)getPreferenceScreen().findPreference(getString(R.string.pref_city));
			if(cityPreference!=null){
				cityPreference.setSummary(app.currentCity);
				cityPreference.setOnPreferenceClickListener(this);
			}
			// These lookups use keys that are never removed above. A null here would throw at the
			// first listener registration, and the outer catch would then skip everything after
			// it.
			workModePreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_regim));
			naviPreference = (ListPreference)getPreferenceScreen().findPreference("pref_navi");
			soundsPreference = (ListPreference)getPreferenceScreen().findPreference("sounds");
			hotSoundsPreference = (ListPreference)getPreferenceScreen().findPreference("sounds_hot");
			countSquarePreference = (ListPreference)getPreferenceScreen().findPreference("count_square");
			countSquare2Preference = (ListPreference)getPreferenceScreen().findPreference("count_square2");
			beruPreference = (ListPreference)getPreferenceScreen().findPreference("pref_beru");
			carsPreference = (ListPreference)getPreferenceScreen().findPreference("cars");
			fontSizeSquarePreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_fontSizeSquare));
			fontSizeMenuPreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_fontSizeMenu));
			fontSizeOrderListPreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_fontSizeOrderList));
			fontOrderDialogPreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_fontOrderDialog));
			birgaPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_birga));
			notClientAppPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_not_client_app));
			cardOrderPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_zakaz_na_karte));
			onlySelfOptPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_only_self_opt));
			voiceOrderPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_zakaz_golosom));
			vibratorPreference = (CheckBoxPreference)getPreferenceScreen().findPreference("pr_vibrator");
			textOrderPreference = (CheckBoxPreference)getPreferenceScreen().findPreference("pr_zakaz_textom");
			chatSoundPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_chat_sound));
			debugPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_debug));
			notifSatellitePreference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.pr_notifsatelite));
			loginPreference = (EditTextPreference)getPreferenceScreen().findPreference(getString(R.string.pr_login));
			passwordPreference = (EditTextPreference)getPreferenceScreen().findPreference(getString(R.string.pr_password));
			numFirmPreference = (EditTextPreference)getPreferenceScreen().findPreference(getString(R.string.pr_numfirm));
			// Login, password, navigator, both sounds, both square-row lists, beru and work mode
			// all share onPreferenceChange below.
			loginPreference.setOnPreferenceChangeListener(this);
			passwordPreference.setOnPreferenceChangeListener(this);
			naviPreference.setOnPreferenceChangeListener(this);
			soundsPreference.setOnPreferenceChangeListener(this);
			hotSoundsPreference.setOnPreferenceChangeListener(this);
			countSquarePreference.setOnPreferenceChangeListener(this);
			countSquare2Preference.setOnPreferenceChangeListener(this);
			beruPreference.setOnPreferenceChangeListener(this);
			workModePreference.setOnPreferenceChangeListener(this);
			//заполним данные
			String beru = getResources().getString(R.string.buttons);
			String goog = "Google";
			String yandex = "Yandex";
			// Each list takes its stored value, or a default, as both summary and value. The
			// navigator default depends on app.navigatorType: 1 gives Google, any other value
			// gives Yandex. Sounds default to tone1 and tone2, square rows to 5 and 3, and beru to
			// the localized buttons string.
			String navi = sharedPreferences.getString("pref_navi", app.navigatorType == 1 ? goog : yandex);
			String sounds = sharedPreferences.getString("sounds", "tone1");
			String sounds_hot = sharedPreferences.getString("sounds_hot", "tone2");
			String counsquare = sharedPreferences.getString("count_square", "5");
			String countsquare2 = sharedPreferences.getString("count_square2", "3");
			String vesb = sharedPreferences.getString("pref_beru", beru);
			countSquare2Preference.setSummary(countsquare2);
			countSquare2Preference.setValue(countsquare2);
			countSquarePreference.setSummary(counsquare);
			countSquarePreference.setValue(counsquare);
			beruPreference.setSummary(vesb);
			beruPreference.setValue(vesb);
			naviPreference.setSummary(navi);
			naviPreference.setValue(navi);
			soundsPreference.setSummary(sounds);
			soundsPreference.setValue(sounds);
			hotSoundsPreference.setSummary(sounds_hot);
			hotSoundsPreference.setValue(sounds_hot);
			// Disabled until the connection checks below decide whether to enable it or remove it.
			workModePreference.setEnabled(false);
			//  получим список машин
			String cur_car = app.getSetting("cur_car");
			String cars = app.getSetting("cars");
			if (cars.equals("") || cars.equals("[]")) cars = "[" + cur_car + "]";
			if (!cur_car.equals("")){// заполняем список выбора автомобиля
					JSONObject cur_car0 = new JSONObject(cur_car);
					String cur_car1 = cur_car0.getString("car");
					String cur_car_id = cur_car0.getString("id_car");
					JSONArray json_array = new JSONArray(cars);
					int count = json_array.length();
					String[] colors = new String[count];
					String[] numbers = new String[count];
					// Labels come from each object's car field and values from id_car, at matching
					// indexes. The current car's id then selects the entry. Malformed JSON throws
					// into the outer catch and skips the rest of onCreate.
					for (int ij = 0; ij < count; ij++){
						JSONObject c = json_array.getJSONObject(ij);
						colors[ij] = c.getString("car");
						numbers[ij] = c.getString("id_car");
					}
					app.writeLog("entrys:" + Arrays.toString(colors));
					carsPreference.setEntries(colors);
					carsPreference.setEntryValues(numbers);
					carsPreference.setSummary(cur_car1);
					carsPreference.setValue(cur_car_id);
					carsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
						// The summary is the label at the chosen value's index. The server is then
						// told the new id as "05 sel_cur_car=<id>". True is returned even if
						// sending fails, so the list still stores the choice.
						public boolean onPreferenceChange(Preference preference, Object newValue){
							ListPreference listPreference = (ListPreference) preference;
							CharSequence[] entries = listPreference.getEntries();
							String value = newValue.toString();
							int index = listPreference.findIndexOfValue(value); 
							preference.setSummary(entries[index].toString());
							try{
								app.sendCommand("05 sel_cur_car="+(String)newValue);
							}catch (Exception e){
								app.logException(e);
							}
							return true;
						}
					});
			}
			//не соединин с сервером отключим
			if(!app.isConnected()){
				String summaryNone = getResources().getString(R.string.not_connect);
				workModePreference.setSummary(summaryNone);
				workModePreference.setValue(this.selectedMode);
				personal_settings.removePreference(workModePreference);
			}else{
				workModePreference.setSummary(this.selectedMode);
				workModePreference.setValue(this.selectedMode);
				if(1==app.getIntSetting("allow_blig")){
					workModePreference.setEnabled(true);
				}else{
					personal_settings.removePreference(workModePreference);
				}
			}
			// Font lists share onPreferenceChange, which passes the new size to the squares or
			// main activity when they exist.
			fontSizeMenuPreference.setOnPreferenceChangeListener(this);
			fontSizeSquarePreference.setOnPreferenceChangeListener(this);
			fontSizeOrderListPreference.setOnPreferenceChangeListener(this);
			fontOrderDialogPreference.setOnPreferenceChangeListener(this);
			/* Set summary to be the user-description for the selected value */
			try{
				// Font defaults are 17 for menu and squares and 22 for order list and order
				// dialog. ListPreference.setValue persists, so a key never written before gets its
				// default saved here.
				String font = getString(R.string.pref_fontSizeMenu);
				String knownValue = sharedPreferences.getString(font, "17"); 
				fontSizeMenuPreference.setSummary(knownValue);
				fontSizeMenuPreference.setValue(knownValue);
				font = getString(R.string.pref_fontSizeSquare);
				knownValue = sharedPreferences.getString(font, "17"); 
				fontSizeSquarePreference.setSummary(knownValue);
				fontSizeSquarePreference.setValue(knownValue);
				font = getString(R.string.pref_fontSizeOrderList);
				knownValue = sharedPreferences.getString(font, "22"); 
				fontSizeOrderListPreference.setSummary(knownValue);
				fontSizeOrderListPreference.setValue(knownValue);
				font = getString(R.string.pref_fontOrderDialog);
				knownValue = sharedPreferences.getString(font, "22"); 
				fontOrderDialogPreference.setSummary(knownValue);
				fontOrderDialogPreference.setValue(knownValue);
			}catch(Exception e){
				app.logException(e);
			}
			// The summaries below show the "off" string when the matching app flag is true and the
			// "on" string when it is false. For example, soundEnabled true shows disable_setting.
			// Birga uses its own pair, off2 and on2, chosen from bort_option2.
			String off = getResources().getString(R.string.disable_setting);
			String on = getResources().getString(R.string.enable_setting);
			String on2 = getResources().getString(R.string.enable_birga);
			String off2 = getResources().getString(R.string.disable_birga2);
			if(otkluchit_birgu){
				birgaPreference.setSummary(app.getBooleanSetting("bort_option2")?off2:on2);
				birgaPreference.setEnabled(true);
			}else{
				personal_settings.removePreference(birgaPreference);
			}
			chatSoundPreference.setSummary(app.soundEnabled?off:on);
			textOrderPreference.setSummary(app.textOrders?off:on);
			vibratorPreference.setSummary(app.vibration?off:on);
			notifSatellitePreference.setSummary(app.satelliteNotification?off:on);
			debugPreference.setSummary(app.debugMode?off:on);
			//onlySelfOptPref
			String only_self_opt = (String) app.getSetting("only_self_opt");
			if(only_self_opt.equals("1")){
				onlySelfOptPreference.setEnabled(true);
			}else{
				onlySelfOptPreference.setEnabled(false);
				personal_settings.removePreference(onlySelfOptPreference);
			}
			boolean only_self = app.getBooleanSetting("only_self");
			onlySelfOptPreference.setChecked(only_self);
			onlySelfOptPreference.setOnPreferenceChangeListener(new	Preference.OnPreferenceChangeListener(){
				// Refused while disconnected, so the box keeps its old state. Otherwise the server
				// gets "05 only_self=true" or "=false", and pr_only_self_opt is saved through the
				// app.
				public boolean onPreferenceChange(Preference preference,Object newValue){
					boolean newStatus = (boolean) (Boolean) newValue;
					if(!app.isConnected()){
						String title = getResources().getString(R.string.error);
						String mess = getResources().getString(R.string.first_establish_a_connection_with_the_server);
						app.showAlert(activeInstance, title, mess);
						return false;
					}
					String status = String.valueOf(newStatus);
					app.sendCommand("05 only_self="+String.valueOf(status));
					app.saveSetting("pr_only_self_opt", String.valueOf(newValue));
					return true;
				}
			});
			// These check boxes copy the new value into an app field and return true so the
			// preference stores it. Only satellite, chat sound and text orders also refresh their
			// summary.
			notifSatellitePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference,Object newValue)
					{
						app.satelliteNotification = (Boolean) newValue;
						preference.setSummary(app.satelliteNotification ? off : on);
						return true;
					}
				});
			cardOrderPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference,Object newValue)
					{
						// The card-order box drives app.orderOnMap.
						app.orderOnMap = (Boolean) newValue;
						return true;
					}
				});
			chatSoundPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference,Object newValue)
					{
						app.soundEnabled = (Boolean) newValue;
						preference.setSummary(app.soundEnabled ? off : on);
						return true;
					}
				});
			voiceOrderPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference,Object newValue)
					{
						// The voice-order box drives app.settingEnabled.
						app.settingEnabled = (Boolean) newValue;
						return true;
					}
				});
			vibratorPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference,Object newValue)
					{
						app.vibration = (Boolean) newValue;
						return true;
					}
				});
			textOrderPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference,Object newValue)
					{
						app.textOrders = (Boolean) newValue;
						preference.setSummary(app.textOrders ? off : on);
						return true;
					}
				});
			// The listener is attached only when the birga entry was kept above. It refuses
			// changes while disconnected. Otherwise it sends "05 otkluchit_birgu=<bool>", saves
			// bort_option2 and swaps the summary to off2 for true.
			if(otkluchit_birgu){
				birgaPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
					{
						public boolean onPreferenceChange(Preference preference,Object newValue)
						{
							boolean ss = (boolean) (Boolean) newValue;

							if(!app.isConnected()){
								String title = getResources().getString(R.string.error);
								String mess = getResources().getString(R.string.first_establish_a_connection_with_the_server);
								app.showAlert(activeInstance, title, mess);
								return false;
							}
							app.sendCommand("05 otkluchit_birgu="+String.valueOf(ss));
							app.saveSetting("bort_option2", String.valueOf(ss));
							preference.setSummary(ss ? off2 : on2);
							return true;
						}
					});
			}
			notClientAppPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference,Object newValue)
					{
						// Same pattern as birga: refused while disconnected, otherwise it sends
						// "05 ne_predlagat_referalku=<bool>" and saves pr_not_client_app.
						boolean ss = (boolean) (Boolean) newValue;

						if(!app.isConnected()){
							String title = getResources().getString(R.string.error);
							String mess = getResources().getString(R.string.first_establish_a_connection_with_the_server);
							app.showAlert(activeInstance, title, mess);
							return false;
						}
						app.sendCommand("05 ne_predlagat_referalku="+String.valueOf(ss));
						app.saveSetting("pr_not_client_app", String.valueOf(ss));
						return true;
					}
				});

			debugPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
				{

					public boolean onPreferenceClick(Preference p1)
					{
						// The box is forced unchecked on every click, so debug mode is never
						// switched on by ticking it. A prompt dialog opens instead. Its OK button
						// passes the typed text to PasswordDialogListener, and Cancel uses
						// CancelDialogListener. The dialog cannot be dismissed with back.
						debugPreference.setChecked(false);
						try{
							LayoutInflater li = LayoutInflater.from(activity);
							View promptsView = li.inflate(R.layout.dialogpromt, null);
							AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);
							mDialogBuilder.setView(promptsView);
							final EditText userInput = (EditText) promptsView
							.findViewById(R.id.userInput);
							mDialogBuilder
								.setCancelable(false)
								.setPositiveButton("OK", new PasswordDialogListener(activity, userInput))
								.setNegativeButton("Cancel", new CancelDialogListener());
							AlertDialog alertDialog = mDialogBuilder.create();
							alertDialog.show();
						}catch(Exception e){
							app.logException(e);
						}
						return false;
					}

				});
			// Null when the company-number entry was removed above.
			if (numFirmPreference != null) {
				numFirmPreference.setOnPreferenceChangeListener(this);

				// A firm id that is set and not "0" is shown and stored as the entry's text.
				// Otherwise currentCity is shown only if it parses as an integer, for example
				// "42". A non-numeric city falls back to showing firmId.
				if (app.firmId != null && !app.firmId.equals("") && !app.firmId.equals("0")) {
					numFirmPreference.setSummary(app.firmId);
					numFirmPreference.setText(app.firmId);
				} else {
					try{
						int i = Integer.valueOf(app.currentCity);
						numFirmPreference.setSummary(app.currentCity);
					}catch(Exception e){
						numFirmPreference.setSummary(app.firmId);
						e.printStackTrace();
					}
				}
			}
			loginPreference.setSummary(app.login);
			// The password summary is one asterisk per character, for example "abc" gives "***". A
			// null app.password throws into the outer catch, which leaves the summary unset.
			String pass = "";
			for (int i = 0; i < app.password.length(); i++){
				pass = pass + "*";
			}
			passwordPreference.setSummary(pass);
		}catch (Exception e){
			app.logException(e);
		}
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		try{
			String newVal = (String) newValue;
			newVal = newVal.trim();
			String pas = getResources().getString(R.string.password);
			// The password title goes to the last branch. Every other title runs through the chain
			// below and then the font and row checks.
			if (!preference.getTitle().equals(pas)) {
				String order_sound = getResources().getString(R.string.order_sound);
				String the_sound_of_the_burning_order = getResources().getString(R.string.the_sound_of_the_burning_order);
				String work_mode = getResources().getString(R.string.work_mode);
				String blig = getResources().getString(R.string.blig);
				String rating = getResources().getString(R.string.rating);
				String ne_vybrano = getResources().getString(R.string.error);
				String number_of_company = getResources().getString(R.string.number_of_company);
				String font_size_in_square = getResources().getString(R.string.font_size_in_square);
				String font_size_in_menu = getResources().getString(R.string.font_size_in_menu);
				String row_of_squares_in = getResources().getString(R.string.row_of_squares_in);
				String row_of_squares_in_vert = getResources().getString(R.string.row_of_squares_in_vert);
				// Both sound lists are handled alike.
				if (preference.getTitle().equals(order_sound) || preference.getTitle().equals(the_sound_of_the_burning_order)){
					String newVal2 = newVal;
					// Display names map to sound names: "Mario" becomes "mario", "Alarm" becomes
					// "alarm2". The chosen sound is played once as a sample; the summary keeps the display name.
					if(newVal.equals("Mario")) newVal = "mario";
					if(newVal.equals("Alarm")) newVal = "alarm2";
					app.playSound(app.getSoundSource(), newVal);
					preference.setSummary(newVal2);
				}else if (preference.getTitle().equals(work_mode)){
					if(app.isConnected()){
						preference.setSummary(newVal);
						if (newVal.equals(blig)){
							selectedMode = newVal;
							app.sendCommand("05 blig");
						}else if(newVal.equals(rating)){
							app.sendCommand("05 rat");
							selectedMode = newVal;
						}
					}else{
						String mess = getResources().getString(R.string.first_establish_a_connection_with_the_server);
						app.showAlert(activeInstance, ne_vybrano, mess);
					}
				}else{
					// Any other title gets the trimmed value as its summary.
					preference.setSummary(newVal);
					// For the company number, the value becomes both firmId and currentCity and is
					// saved as numfirm. It is mirrored into the city and company-number entries
					// when they exist. Then onFirmChanged runs, a progress dialog opens, a
					// PriceFormatter is built for the app on a new thread, and photo_driver is
					// cleared.
					if (preference.getTitle().equals(number_of_company)){
						app.firmId = newVal;
						app.currentCity = app.firmId;
						app.saveSetting("numfirm", app.firmId);
						String cityName = app.firmId;
						try {
							if(cityPreference!=null){
								cityPreference.setSummary(cityName);
								cityPreference.setDefaultValue(cityName);
							}
							if(numFirmPreference!=null){
								numFirmPreference.setSummary(cityName);
								numFirmPreference.setText(cityName);
							}
						}catch(Exception e){
							app.logException(e);
						}
						app.onFirmChanged();
						String mess = getResources().getString(R.string.data_download);
						showProgressDialog(mess);
						Thread t = new Thread() {
							public void run() {
								PriceFormatter priceFormatter = new PriceFormatter(app, 0);
							}
						};
						t.start();
						app.saveSetting("photo_driver", "");
					}
				}
				// Font and row changes reach the squares or main activity only if it currently
				// exists.
				if (app.squareActivity != null && preference.getTitle().equals(font_size_in_square)){
					app.squareActivity.applySquareTextSize(newVal);
				}else if (app.mainActivity != null && preference.getTitle().equals(font_size_in_menu)){
					app.mainActivity.setFontSize(newVal);
				}else if (app.squareActivity != null && (preference.getTitle().equals(row_of_squares_in) || preference.getTitle().equals(row_of_squares_in_vert))){
					try{
						app.squareActivity.clearSquares();
						app.squareActivity.layoutSquares(Integer.valueOf((String)newValue));
					}catch(Exception e){
						app.logException(e);
					}
				}
			}else{
				// An empty value after trimming is refused with an alert. Otherwise setPassword
				// gets the trimmed value, the summary shows one asterisk per character, and
				// photo_driver is cleared, as for a company change.
				if (newVal.equals("")){
					String neqwe = getResources().getString(R.string.error);
					String okno = getResources().getString(R.string.enter_not_empty_value);
					app.showAlert(this, neqwe, okno);
					return false;
				}else{
					app.setPassword(newVal);
					String tacoe = "";
					for (int h = 0; h < newVal.length(); h++){
						tacoe = tacoe + "*";
					}
					passwordPreference.setSummary(tacoe);
					app.saveSetting("photo_driver", "");
				}
			}
		}catch (Exception e){
			app.logException(e);
		}
		return true;
	}

	@Override
	public final boolean onPreferenceClick(Preference p1)
	{
		if (app.isInternetAvailable())
		{
			try{
				Intent intent = new Intent(activeInstance, FirmsActivity.class);
				startActivity(intent); 
			} catch (Exception e){
				app.logException(e);
			}
		}
		else
		{
			String terminal = getResources().getString(R.string.internet_connection_is_disabled);
			String youcap = getResources().getString(R.string.for_the_program_to_work_you_must_enable_internet_connection);
			app.showAlert(this, terminal, youcap);
		}
		return true;
	}
	/**
	 * Creates a non-cancelable progress dialog and keeps it on app.progressDialog rather than
	 * here. Each call replaces the earlier reference without dismissing that dialog.
	 */
	public final void showProgressDialog(String message){
		try {
			app.progressDialog = new ProgressDialog(this);
			app.progressDialog.setMessage(message);
			app.progressDialog.setCancelable(false);
			app.progressDialog.onBackPressed();
			app.progressDialog.show();
		} catch (Exception e) {
			app.logException(e);
		}
	}
	/**
	 * Yes/no confirmation, reached from the SMS button of the recovery dialog. Yes starts a
	 * PasswordRequestTask with an empty second argument on a new thread. No uses
	 * EmptyClickListener and only closes the dialog.
	 */
	public final void showConfirmDialog(String title, String message) {       
            try {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String yes = app.getLocalizedString(R.string.yes);
                String no = app.getLocalizedString(R.string.no); 
                alertDialogBuilder
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener()	{
                        public void onClick(DialogInterface dialog,int id){
                            try {
								new Thread(new PasswordRequestTask(activity, "")).start();
							} catch (Exception e) {
								app.logException(e);
							}
                        }
                    })
                    .setNegativeButton(no, new EmptyClickListener());
				alertDialogBuilder.setInverseBackgroundForced(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} catch (Exception e) {
				app.logException(e);
			}
    }
	/**
	 * Recovery-choice dialog with up to three buttons. SMS leads to showConfirmDialog.
	 * Registration dismisses, opens app registration and finishes this screen. Phone starts
	 * PasswordRequestTask with "slushat". A nonzero hide_sms_button drops the SMS button, and a
	 * nonzero prevent_listen_password drops the phone button. Registration is always shown.
	 */
	public final void showPasswordRecoveryDialog() {       
            try {
				// заблокировать кнопку СМС
				boolean no_sms = (0 != app.getIntSetting("hide_sms_button"));
				boolean no_listen = (0 != app.getIntSetting("prevent_listen_password"));
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String yes = app.getLocalizedString(R.string.choose_receive_password);
                String po_sms = app.getLocalizedString(R.string.po_sms);
                String po_tel = app.getLocalizedString(R.string.po_tel);

                String title = app.getLocalizedString(R.string.forgot_password);

                String cancel_reg = app.getLocalizedString(R.string.cancel);
                String regist = app.getLocalizedString(R.string.registration);
				alertDialogBuilder.setTitle(title).setMessage(yes).setCancelable(false);
                if(!no_sms) alertDialogBuilder.setPositiveButton(po_sms, new DialogInterface.OnClickListener()	{
                        public void onClick(DialogInterface dialog,int id)
                        {
							try
							{
								// покажем вопрос о высылки на телефон
								String kodSms = getResources().getString(R.string.send_password_kod);
								String text_number = getResources().getString(R.string.to_number);
								String message = getResources().getString(R.string.message); 
								// The message is to_number, the login stored by the send-password
								// handler, then send_password_kod, joined by spaces.
								showConfirmDialog(message, text_number + " " + app.login + " " + kodSms);
							}
							catch (Exception e)
							{
								app.logException(e);
							}
                        }
                    });
				alertDialogBuilder.setNeutralButton(regist, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							app.openRegistration();
							finish();
						}                    
                    });
				if(!no_listen) alertDialogBuilder.setNegativeButton(po_tel, new DialogInterface.OnClickListener()	{
						public void onClick(DialogInterface dialog,int id)
						{
							new Thread(new PasswordRequestTask(activity, "slushat")).start();
						}
					});
				// Overrides the earlier setCancelable(false), so back can dismiss this dialog.
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setInverseBackgroundForced(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} catch (Exception e) {
				app.logException(e);
			}
    }
	public final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	@Override
	public final void onBackPressed(){
		try{
			app.applySettings();
			if(((!(app.isServiceOK(false)) && !app.isConnected())) && app.mainActivity!=null) app.mainActivity.showNavigationOptions(3);
			if(app.mainActivity!=null) {
				app.mainActivity.updateMenuVisibility();
			}
		}catch(Exception e){
			app.logException(e);
		}
		super.onBackPressed(); 
	}
}
