/*
 * Runs the order-creation screen: it loads the list of services and their options from the server,
 * collects the pickup and destination points, phone, time, comment and optional amounts, and posts
 * them as one JSON order. Most form values are kept in app settings, so onResume refills the
 * screen from them and sendOrder reads several of them back when building the request. Network
 * calls run on worker threads, and every screen update they cause is posted through the shared
 * handler. loadServiceData must finish and fill slugbis, options and optionRecords before the
 * service spinner's listener can build option spinners and before a valid order can be sent.
 */
package telsanix.spectehnika;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.reinaldoarrosi.maskededittext.MaskedEditText;

import isqd.telsanix.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import my.taxiclient.CustomSpinner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IdBortOkClickListener;
import unnamed.CreateOrderDismissListener;
import unnamed.CommentSaveClickListener;
import unnamed.OtkatOkClickListener;
import unnamed.DismissOnBackKeyListener;
import unnamed.DialogDismissListener;
import unnamed.OrderMessageTask;
import unnamed.OrderFailedTask;
import unnamed.OrderErrorTask;
import unnamed.OptionSelectedListener;
import unnamed.BaseActivity;

import telsanix.driver.OsmandApplication;

public class CreateOrderActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Spinner position 0 means nothing is chosen, so real service entries start at position 1 and
	 * map to slugbis index position - 1.
	 */
	public static final int NOT_SELECTED = 0;
	public OsmandApplication app;
	public TextView dateTextView;
	public Calendar calendar;
	public DatePickerDialog datePickerDialog;
	public TimePickerDialog timePickerDialog;
	/**
	 * Service list parsed from the server's "slugbi" array; it is filled on a worker thread in
	 * loadServiceData and read by the spinner listener on the UI thread.
	 */
	public JSONArray slugbis;
	/**
	 * Id of the chosen service, set by the service spinner listener and sent as id_slugbi; it
	 * stays null until a service is picked.
	 */
	public String selectedSlugbiId;
	/**
	 * Raw option list from the server, with groups and child options in one array; groups are told
	 * apart by an empty or "null" parent_ids.
	 */
	public JSONArray options;
	/**
	 * Option groups only, built in the UI runnable of loadServiceData; each map holds id, the
	 * priced display name, parent_ids and for_services.
	 */
	public ArrayList<HashMap<String, String>> optionRecords;
	/**
	 * Picked options; entries are read in sendOrder as objects with "id" and "parent_ids", and the
	 * array is replaced by an empty one each time the service changes.
	 */
	public JSONArray selectedOptions = new JSONArray();
	/**
	 * Created when the activity is constructed, so it posts to the main thread, which lets worker
	 * threads update views and show toasts.
	 */
	public Handler handler = new Handler();
	/**
	 * Self reference used by anonymous listeners and by the static sendOrder to reach the app,
	 * handler and selection state.
	 */
	public CreateOrderActivity activity;
	
	/**
	 * Holds the comment or assignment dialog so that opening one of them closes whichever is still
	 * showing.
	 */
	public Dialog currentDialog;

	public CreateOrderActivity() {
		new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	/**
	 * Checks the form in a fixed order (pickup address, phone, service) and stops at the first
	 * failure with an alert, so only one message shows per tap; only a fully valid form reaches
	 * sendOrder.
	 */
	public void buttonSaveOnClick(View vuew) {
		try {

			final EditText phoneEdit = (EditText) findViewById(R.id.textViewPhone);
			String phone = phoneEdit.getText().toString();
			
			TextView otkudaTextView = (TextView) findViewById(R.id.textViewOtkudaNiz);
			String otkuda = otkudaTextView.getText().toString();
			
			LinearLayout headerView = (LinearLayout) findViewById(R.id.optionHeaderLayout);		
			final Spinner slugbiSpinner = (Spinner) headerView.findViewById(R.id.spinner);
			int selectedSlugbi = slugbiSpinner.getSelectedItemPosition();

			if (otkuda.equals("")) {
				String error = app.getLocalizedString(R.string.error);
				app.showAlert(this, error, "Задайте адрес откуда забрать клиента");
				return;
			}
			
			boolean phoneValidated = false;
			
			// The phone must be non-empty and match Android's phone pattern as a whole; a partly
			// filled masked number fails here.
			if (!TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches()) {
				phoneValidated = true;
			} 
			
			if (!phoneValidated) {
				String error = app.getLocalizedString(R.string.error);
				app.showAlert(this, error, "Телефон введен в неправильном формате. Исправьте.");
				return;
			}
			
			// Position 0 is the unchosen state, so a form without a service is rejected before any
			// request is made.
			if (selectedSlugbi == NOT_SELECTED) {
				String error = app.getLocalizedString(R.string.error);
				app.showAlert(this, error, "Выберите вид техники.");
				return;
			}

			// Values are copied into final locals on the UI thread because the worker thread below
			// must not read views itself.
			final String phone1 = phone;
			final String kogda = ((TextView) findViewById(R.id.kogdaTextView))
					.getText().toString();
			final String comment = (((TextView) findViewById(R.id.commentEditText)).getText().toString());

			// Sending uses blocking network calls, so it runs off the UI thread; results come back
			// through handler posts inside sendOrder.
			new Thread() {
				public void run() {
					try {
						sendOrder(activity, phone1, kogda, comment);
					} catch (Exception e) {
						app.logException(e);
					}
				}
			}.start();
		} catch (Exception e) {
			app.logException(e);
		}
	}

	/**
	 * Builds the order JSON from the given values and saved settings, posts it and reports the
	 * outcome through one of three tasks posted to the handler; any exception, including a bad
	 * saved point or server reply, posts an error task carrying the exception message.
	 */
	public static void sendOrder(CreateOrderActivity activity, String phone, String kogda, String comment) {		
		try {
			String naznachitPoz = activity.app.getSetting("naznachit_poz");
			String summa_otkata = activity.app.getSetting("summa_otkata");
			String summa_zakaza = activity.app.getSetting("summa_zakaza");
			String phonenaznachit = activity.app.getSetting("naznachit_phone");
			
			activity.app.showProgress(activity, "Создаем заказ");
			
			String ver = String.valueOf(activity.app.getAppVersion());
			String lang = Locale.getDefault().getLanguage();
			
			JSONObject postParamJSONObject = new JSONObject();
			JSONArray tochkiJSONArray = new JSONArray();
			// Nearly every value passes through encodeValue, so the server receives URL-encoded
			// strings inside the JSON.
			postParamJSONObject.put("ver", encodeValue(ver));
			postParamJSONObject.put("phone", encodeValue(activity.app.login));
			postParamJSONObject.put("comment", encodeValue(comment));		
			postParamJSONObject.put("naznachit_poz", encodeValue(naznachitPoz));
			postParamJSONObject.put("naznachit_phone", encodeValue(phonenaznachit));
			
			// The kickback and fixed-price fields are sent only when show_summa_otkata is 1, the
			// same switch that shows their rows in onCreate.
			if (activity.app.getIntSetting("show_summa_otkata") == 1) {
				// An empty saved kickback is sent as "0" so the field is always present when the
				// feature is on.
				if (!summa_otkata.equals("")) {
					postParamJSONObject.put("summa_otkata", encodeValue(summa_otkata));
				} else {
					postParamJSONObject.put("summa_otkata", encodeValue("0"));
				}
				
				// Order sum "0" counts as not set, so fix_price is left out rather than sent as
				// zero.
				if (!summa_zakaza.equals("") && !summa_zakaza.equals("0")) {
					postParamJSONObject.put("fix_price", encodeValue(summa_zakaza));
				}
			}

            // The pickup point must be saved as JSON; an empty or malformed setting throws here
            // and ends in an error task.
            JSONObject tochka1 = new JSONObject(activity.app.getSetting("tochka1"));
            final String podezd = OsmandApplication.getJsonString("podezd", tochka1);
            // The entrance is moved out of the point object and sent as a top-level "podezd" field
            // instead.
            tochka1.remove("podezd");
			postParamJSONObject.put("podezd", encodeValue(podezd));
			tochkiJSONArray.put(tochka1);		
			
			// The destination point is optional and added only when its setting is non-empty, so
			// tochki holds one or two points.
			if (!activity.app.getSetting("tochka2").equals("")) {
				JSONObject tochka2JSONObject = new JSONObject(activity.app.getSetting("tochka2"));
				tochkiJSONArray.put(tochka2JSONObject);
			}
			
			postParamJSONObject.put("tochki", tochkiJSONArray);
			
			// one option per parent group, newest selection wins
			ArrayList<String> parentIds = new ArrayList<String>();
			String optionIdsArrayStr = "";
			// Walks the picks from newest to oldest and keeps only the first seen per parent_ids;
			// for picks [{id 5, parent 2}, {id 7, parent 2}, {id 9, parent 3}] it visits 9, then
			// 7, skips 5 and yields "9,7".
			for (int i = activity.selectedOptions.length()-1; i >= 0; i--) {
				String optionId = activity.selectedOptions.getJSONObject(i).getString("id");
				
				String parentId = activity.selectedOptions.getJSONObject(i).getString("parent_ids");
				if (!parentIds.contains(parentId)) {
					parentIds.add(parentId);
					optionIdsArrayStr += (optionIdsArrayStr.equals("")) ? optionId : ","+optionId;
				}
			}
			
			postParamJSONObject.put("options", encodeValue(optionIdsArrayStr));		
			
			postParamJSONObject.put("dt_predv", encodeValue(kogda));
			// This flag and id_bort_order_owner are put as they are, without encodeValue.
			postParamJSONObject.put("chat_s_klientom", "false");
			postParamJSONObject.put("hu", encodeValue("android"));
			postParamJSONObject.put("id_slugbi", encodeValue(activity.selectedSlugbiId));
			postParamJSONObject.put("operPressOk", encodeValue("true"));
			postParamJSONObject.put("locale", encodeValue(lang));
			postParamJSONObject.put("phone2", encodeValue(phone));
			postParamJSONObject.put("imei", encodeValue(activity.app.getImei()));
			postParamJSONObject.put("id_bort_order_owner", activity.app.idBort);
			
			final String postParam = postParamJSONObject.toString();	
			
			// The order endpoint is built from the host in settings on each send, so a host change
			// takes effect without restarting the screen.
			final String url = "http://" + activity.app.getServerHost() + "/driverService2/createOrder.php";
			
			// The whole order travels as one jsonString form field, with operPressOk repeated
			// beside it.
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("jsonString", postParam));
			postParams.add(new BasicNameValuePair("operPressOk", encodeValue("true")));		
			
			// The reply decides the outcome: a JSON object means success with a server message,
			// the literal "false" means refusal, anything else is shown as an error.
			String result = activity.app.postRequest(url, postParams);
			
			if (result.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(result);
				// A JSON reply without "message_" throws here and is reported through the catch as
				// an error.
				final String alertText = jsonObject.getString("message_");
				activity.handler.post(new OrderMessageTask(activity, alertText));				
			} else if (result.equals("false")) {
				activity.handler.post(new OrderFailedTask(activity));	
				return;
			} else {
				activity.handler.post(new OrderErrorTask(activity, result));				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// e.getMessage() may be null, and the error task receives it as is.
			activity.handler.post(new OrderErrorTask(activity, e.getMessage()));
		}
	}
	
	/**
	 * Cleans a value for the request: a null value gives "", and on an unexpected failure the
	 * value comes back unencoded.
	 */
	public static String encodeValue(String value) {
		if (value == null) {
			return "";
		}
		try {			
			// Removes quotes, turns ";" into "," and "#" into "/", then drops the text "null"
			// wherever it occurs; for example a;b#c becomes a,b/c and then a%2Cb%2Fc after
			// encoding.
			String result = value.replaceAll("\"","");
			result = result.replaceAll(";",",");
			result = result.replaceAll("#","/");	
			result = result.replaceAll("null","");	
			// URL-encodes as UTF-8, so spaces become "+" and non-ASCII text becomes percent
			// escapes.
			result = URLEncoder.encode(result, "UTF-8");
			return result;
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Orders option objects by their "sort" field, read as a string and compared as an integer,
	 * and returns only -1, 0 or 1.
	 */
	public final class SortComparator implements Comparator {
		@Override
		public int compare(Object jsonO1, Object jsonO2) {

			JSONObject json1 = (JSONObject) jsonO1;
			JSONObject json2 = (JSONObject) jsonO2;

			try {
				// Sort values are turned into Integer through its String constructor, so "10"
				// sorts after "9", which text comparison would not do.
				Constructor<? extends Comparable> ctor = Integer.class.getConstructor(String.class);

				String s1 = json1.getString("sort");
				String s2 = json2.getString("sort");

				Comparable sortKeyValue1;
				Comparable sortKeyValue2;
				if(Integer.class.equals(Date.class)) {                	
					java.text.DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
					sortKeyValue1 = format.parse(s1);
					sortKeyValue2 = format.parse(s2);
				} else {
					sortKeyValue1 = ctor.newInstance(s1);
					sortKeyValue2 = ctor.newInstance(s2);                	
				}

				// The result is clamped to -1, 0 or 1; for sort values 3 and 12 compareTo is
				// negative and -1 is returned.
				int result = sortKeyValue1.compareTo(sortKeyValue2);
				if (result > 0) {
					return 1;
				} else if (result < 0) {
					return -1;                	
				} else {
					return 0;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}  
			// A missing or non-numeric "sort" on either object is printed and the pair is treated
			// as equal, so such options keep no defined order.
			return 0;
		}
	}


	/**
	 * Calls the framework back handling directly, so app.handleBack, which onBackPressed adds, is
	 * not run for this button.
	 */
	public void backOnClick(View vuew) {
		super.onBackPressed();
	}

	/**
	 * Opens a date picker preset to today in the calendar's time zone; its OK button chains to a
	 * time picker, and onTimeSet writes the result.
	 */
	public void kogdaLayoutOnClick(View vuew) {
		Calendar ca = Calendar.getInstance(calendar.getTimeZone());
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int day = ca.get(Calendar.DATE);

		String cancelButton = app.getResources().getString(R.string.cancel);
		String clearButton = app.getResources().getString(R.string.clear);
		String okButton = app.getResources().getString(R.string.ok);

		// This activity is the date listener, but the chosen date is read back from the picker in
		// onTimeSet rather than through onDateSet.
		datePickerDialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);

		// Each custom button checks which, so a listener does nothing if called for another
		// button.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				cancelButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							datePickerDialog.cancel();
						}
					}
				});

		datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				clearButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEUTRAL) {
							// empty, as on a fresh form: the hint shows "now" and no pre-order time is sent
							dateTextView.setText("");
							app.saveSetting("kogdaTextView", "");
							
							try {
								JSONObject postParamJSONObject = app.getJsonPref("postparam");
								postParamJSONObject.put("dt_predv", "");
								app.saveSetting("postparam", postParamJSONObject.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}							
							
							datePickerDialog.cancel();
						}
					}
				});

		// OK replaces the default positive action and opens the time picker preset to the current
		// hour and minute.
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, okButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							try {
								Calendar ca = Calendar.getInstance(calendar.getTimeZone());						
								int hour = ca.get(Calendar.HOUR_OF_DAY);
								int minute = ca.get(Calendar.MINUTE);
								// The time picker is created only when none is showing, so a
								// repeated tap on OK cannot stack two pickers.
								if (timePickerDialog == null || !timePickerDialog.isShowing()) {
									timePickerDialog = new TimePickerDialog(activity, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, activity, hour, minute, DateFormat.is24HourFormat(activity));
									timePickerDialog.show();
								}								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		datePickerDialog.show();
	}

	public void kudaOnClick(View vuew) {
		try {
			Intent intent = new Intent(this, MapMyLocationChangeActivityOSM.class);
			intent.putExtra("hu", "2");
			startActivity(intent);
		} catch (Exception e) {
			app.logException(e);
		}
	}

	public void otkudaOnClick(View vuew) {
		try {
			Intent intent = new Intent(this, MapMyLocationChangeActivityOSM.class);
			intent.putExtra("hu", "1");
			startActivity(intent);
		} catch (Exception e) {
			app.logException(e);
		}
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		app.handleBack();
	}


	/**
	 * Left empty because onTimeSet reads year, month and day straight from datePickerDialog.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		
	}


	/**
	 * Combines the date still held by the date picker with the chosen time, shows it and saves it
	 * under kogdaTextView so onResume and sendOrder find it.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		            
	    try {
	    	
	    	// DatePicker months are zero-based, so 1 is added; month 0 becomes "01".
	    	int month = datePickerDialog.getDatePicker().getMonth()+1;
            int dayOfMonth = datePickerDialog.getDatePicker().getDayOfMonth();
            int year = datePickerDialog.getDatePicker().getYear();
            
            // Format yields year-month-day hour:minute with two-digit fields; hour 9 and minute 5
            // appear as "09:05".
            dateTextView.setText(String.format("%d-%02d-%02d %02d:%02d", year, month, dayOfMonth, hourOfDay, minute));
            
            String kdaPredvValue = String.format("%d-%02d-%02d %02d:%02d", year, month, dayOfMonth, hourOfDay, minute);
            
            app.saveSetting("kogdaTextView", kdaPredvValue);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Sets up the screen, wires the masked phone field to settings and starts loading services in
	 * the background; the title feature must be requested before super.onCreate and
	 * setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		activity = this;
		app = (OsmandApplication) getApplication();
		// Only this calendar's time zone is used, to build the Calendar instances for the pickers.
		calendar = Calendar.getInstance(TimeZone.getDefault());
		dateTextView = (TextView) findViewById(R.id.kogdaTextView);

		// The kickback and order-sum rows are hidden by default and shown only when the setting is
		// 1.
		if (app.getIntSetting("show_summa_otkata") == 1) {
			((LinearLayout)findViewById(R.id.otkatLinearLayout)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.summaZakazaLinearLayout)).setVisibility(View.VISIBLE);
		}

		final MaskedEditText phoneEdit = (MaskedEditText) findViewById(R.id.textViewPhone);
		phoneEdit.setMask("\\+\\7(999) 999 9999");		
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		// Saves the phone text on every key release so onResume can restore it; returning false
		// leaves key handling to the field.
		phoneEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					app.saveSetting("textViewPhone", phoneEdit.getText().toString());
				}
				return false;
			}
		});
		
		// Service loading uses a blocking HTTP call, so it runs on its own thread and hands
		// results to the handler.
		new Thread() {
			public void run() {
				try {
					loadServiceData();					
				} catch (Exception e) {
					app.logException(e);
				}
			}
		}.start();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Closes any showing tracked dialog before making a new one, so at most one comment or
	 * assignment dialog is kept in currentDialog.
	 */
	public void onClickComment(View view) {
		try {
			if (currentDialog != null && currentDialog.isShowing()) {
				currentDialog.dismiss();
			}
			
			currentDialog = new Dialog(this, R.style.Dialog);
			currentDialog.getWindow().setBackgroundDrawableResource(R.color.backgroundColorBlack);			
			currentDialog.setContentView(R.layout.text_dialog_comment);
			String title = getResources().getString(R.string.comment_for_driver);
			
			currentDialog.setTitle(title);
			EditText text = (EditText) currentDialog.findViewById(R.id.editText1);
			
			Button okButton = (Button) currentDialog.findViewById(R.id.dialogButtonOK);
			okButton.setOnClickListener(new CommentSaveClickListener(this));
			
			Button cancelButton = (Button) currentDialog.findViewById(R.id.dialogButtonCancel);
			cancelButton.setOnClickListener(new CreateOrderDismissListener(this));
			
			currentDialog.setOnKeyListener(new DismissOnBackKeyListener());		
			currentDialog.show();

		} catch (Exception e) {
			app.logException(e);
		}
	}
	
	/**
	 * Same flow as onClickComment but with the assignment layout and IdBortOkClickListener for its
	 * OK button.
	 */
	public void onClickIdBortOrPhone(View view) {
		try {
			if (currentDialog != null && currentDialog.isShowing()) {
				currentDialog.dismiss();
			}
			
			currentDialog = new Dialog(this, R.style.Dialog);
			currentDialog.getWindow().setBackgroundDrawableResource(R.color.backgroundColorBlack);			
			currentDialog.setContentView(R.layout.text_dialog_naznachit);
			String title = getResources().getString(R.string.pozivnoi_or_phone);
			
			currentDialog.setTitle(title);
			EditText text = (EditText) currentDialog.findViewById(R.id.editText1);
			
			EditText textNaznachit = (EditText) currentDialog.findViewById(R.id.editText1);
			
			Button okButton = (Button) currentDialog.findViewById(R.id.dialogButtonOK);
			okButton.setOnClickListener(new IdBortOkClickListener(this));
			
			Button cancelButton = (Button) currentDialog.findViewById(R.id.dialogButtonCancel);
			cancelButton.setOnClickListener(new CreateOrderDismissListener(this));
			
			currentDialog.setOnKeyListener(new DismissOnBackKeyListener());		
			currentDialog.show();

		} catch (Exception e) {
			app.logException(e);
		}
	}

	/**
	 * Uses a local dialog, not currentDialog, and passes it to the listeners so they can close it.
	 */
	public void onClickOtkat(View view) {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.color.header_bg2);	
		dialog.setContentView(R.layout.otkat_dialog);
		String title = getResources().getString(R.string.summa_otkata);
		dialog.setTitle(title);
		String summa_otkata = app.getSetting("summa_otkata");
		
		EditText summaOtkataEditText = (EditText)dialog.findViewById(R.id.summaOtkataEditText);
		summaOtkataEditText.setText(summa_otkata);
		
		Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// The current saved kickback is put into the field first, so the dialog opens with the
		// last value.
		okButton.setOnClickListener(new OtkatOkClickListener(this, summaOtkataEditText, dialog));
		
		Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		cancelButton.setOnClickListener(new DialogDismissListener(dialog));
		
		dialog.setOnKeyListener(new DismissOnBackKeyListener());	
		dialog.show();		
	}

	/**
	 * Reuses the kickback OK listener, with the setting key and the target view id passed in so it
	 * works on the order sum.
	 */
	public void onClickSummaZakaza(View view) {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.color.header_bg2);
		
		dialog.setContentView(R.layout.summa_zakaza_dialog);
		String title = getResources().getString(R.string.summa_zakaza);
		dialog.setTitle(title);
		String summa_zakaza = app.getSetting("summa_zakaza");
		
		EditText summaOtkataEditText = (EditText) dialog.findViewById(R.id.summaEditText);
		summaOtkataEditText.setText(summa_zakaza);
		
		Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(new OtkatOkClickListener(this, summaOtkataEditText, dialog, "summa_zakaza", R.id.summaZakazaEditText));		
		
		Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		cancelButton.setOnClickListener(new DialogDismissListener(dialog));
		
		dialog.setOnKeyListener(new DismissOnBackKeyListener());

		dialog.show();
	}

	/**
	 * Rebuilds the form from saved settings each time the screen returns, including after the map
	 * screen sets a point; any failure is printed and leaves the rest of the fields unchanged.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			JSONObject tochka1 = app.getJsonPref("tochka1");
			JSONObject tochka2 = app.getJsonPref("tochka2");
			
			// Point fields are stored URL-encoded and decoded here for display.
			String street1 = URLDecoder.decode(OsmandApplication.getJsonString("street", tochka1));
			String street2 = URLDecoder.decode(OsmandApplication.getJsonString("street", tochka2));
			String house1 = URLDecoder.decode(OsmandApplication.getJsonString("dom", tochka1));
			String house2 = URLDecoder.decode(OsmandApplication.getJsonString("dom", tochka2));
			String entrence1 = URLDecoder.decode(OsmandApplication.getJsonString("podezd", tochka1));
			
			String kogdaTextViewValue = app.getSetting("kogdaTextView");		
			((TextView) findViewById(R.id.kogdaTextView)).setText(kogdaTextViewValue);
			
			String commentText = app.getSetting("comentText");
			((TextView) findViewById(R.id.commentEditText)).setText(commentText);
			
			TextView idbortEditText = (TextView) findViewById(R.id.idbortEditText);	
			String naznachit_poz = app.getSetting("naznachit_poz");
			String naznach_phone = "";
			// Shows the assigned call sign if one is saved, otherwise the assigned phone.
			naznach_phone = naznachit_poz.equals("") ? app.getSetting("naznachit_phone") : naznachit_poz;
			idbortEditText.setText(naznach_phone);
						
			MaskedEditText phoneEdit = (MaskedEditText) findViewById(R.id.textViewPhone);			
			String phone = app.getSetting("textViewPhone");
			// "+7" is removed before the saved text goes back into the masked field.
			phoneEdit.setText(phone.replace("+7", ""));
					
			if (street1.equals("")) {
				street1 = "";
			}
			
			// Pickup shows street, house and entrance joined by ", "; street "Lenina", house "5"
			// and entrance "2" give "Lenina, 5, 2", and empty parts are left out.
			if (!house1.equals("")) {
				street1 += ", " +house1;
			}
			
			if (!entrence1.equals("")) {
				street1 += ", " +entrence1;
			}
			
			if (street2.equals("")) {
				street2 = "";
			}
			
			// The destination shows only street and house; no entrance is added.
			if (!house2.equals("")) {
				street2 += ", " + house2;
			}

			TextView textViewOtkudaNiz = (TextView) findViewById(R.id.textViewOtkudaNiz);
			textViewOtkudaNiz.setText(street1);
			
			TextView textViewKuda = (TextView) findViewById(R.id.textViewKuda);
			textViewKuda.setText(street2);
			
			String summa_otkata = app.getSetting("summa_otkata");
			TextView otkatEditText = (TextView) findViewById(R.id.otkatEditText);
			otkatEditText.setText(summa_otkata);
			
			String summa_zakaza = app.getSetting("summa_zakaza");
			TextView summaZakazaEditText = (TextView) findViewById(R.id.summaZakazaEditText);
			summaZakazaEditText.setText(summa_zakaza);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches services and options, retrying every five seconds on failure; on success it posts
	 * one runnable that builds the service spinner and the option group list.
	 */
	public final void loadServiceData() {
		JSONObject jsonPositions = new JSONObject();
		try {

			if (!app.getServerHost().equals("")) {				
				final String url = "http://" + app.getServerHost() + "/driverService2/getSlugbiAndOptions.php";				
				
				String response = app.httpGet(url);
				
				// "connectionerror", "error" and an empty body are all treated as a failed load.
				if (response.equals("connectionerror") || response.equals("error") || response.equals("")) {
					// runs on a worker thread, so the toast goes through the UI handler
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(app  , "Ошибка при загрузке служб:"+response, Toast.LENGTH_LONG).show();
						}
					});
					// Waits five seconds and calls itself again on the same worker thread,
					// stopping once the activity is destroyed.
					Thread.sleep(5000);
					if (!isDestroyed()) loadServiceData();				
				} else {
					// The reply must hold "slugbi", "options" and "hint"; if one is missing the
					// exception is printed and no spinner is built.
					jsonPositions = new JSONObject(response);
					slugbis = jsonPositions.getJSONArray("slugbi");
					options = jsonPositions.getJSONArray("options");
					String hintSlugbi = jsonPositions.getString("hint");
					
					// The spinner is created and optionRecords is built inside this one runnable,
					// so both are ready before the user can pick a service.
					handler.post(new Runnable() {			
						@Override
						public void run() {
							AdapterView.OnItemSelectedListener slugbiSelectedListener = new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View vi, final int position,
										long id) {
									
									// Position 0 is ignored, so returning to the hint keeps the
									// option spinners of the last chosen service.
									if (position > NOT_SELECTED) {
										LinearLayout optionsLayout = (LinearLayout) findViewById(R.id.optionLayout);
										// Old option spinners are removed and selectedOptions
										// reset, so picks from a previous service never reach the
										// order.
										optionsLayout.removeAllViews();
										optionsLayout.requestLayout();
										optionsLayout.invalidate();										
										
										selectedOptions = new JSONArray();
										
										try {
											ArrayList<HashMap<String, String>> specificS = new ArrayList<HashMap<String, String>>();
											
											// This local shadows the field and serves only the
											// matching below; the field is set in the next try
											// block.
											String selectedSlugbiId = slugbis.getJSONObject(position-1).getString("id");					
											
											// option groups offered for the selected service
											for (int i=0; i < optionRecords.size(); i++) {
												HashMap<String, String> rec = optionRecords.get(i);
												String for_services_Str = rec.get("for_services");
												// Id lists look like "{3,7}"; braces are stripped
												// and the rest split on commas, giving "3" and "7".
												String for_services_Arr[] = for_services_Str.replace("{", "").replace("}", "").split(",");
												
												for (int y = 0; y < for_services_Arr.length; y++) {
													if (for_services_Arr[y].equals(selectedSlugbiId)) {
														specificS.add(rec);
													}
												}
											}
											
											// For each matching group, collects options that are
											// offered for this service and list the group in
											// parent_ids.
											for (int i=0; i < specificS.size(); i++) {
												List<JSONObject> ojsArr = new ArrayList<JSONObject>();
												
												HashMap<String, String> rec = specificS.get(i);
												
												String optionGroupId = rec.get("id");
												String groupName = rec.get("name");
												
												JSONArray specificOptions = new JSONArray();
												
												for (int k=0; k < options.length(); k++) {
													JSONObject optionObj = options.getJSONObject(k);
													
													String parent_ids_str = OsmandApplication.getJsonString("parent_ids", optionObj);
													String parent_ids_arr[] = parent_ids_str.replace("{", "").replace("}", "").split(",");
													
													String for_service_ids_str = OsmandApplication.getJsonString("for_services", optionObj);
													String for_service_ids_arr[] = for_service_ids_str.replace("{", "").replace("}", "").split(",");
													
													for (int m = 0; m < for_service_ids_arr.length; m++) {
														if (for_service_ids_arr[m].equals(selectedSlugbiId)) {
															for (int z = 0; z < parent_ids_arr.length; z++) {
																if (parent_ids_arr[z].equals(optionGroupId)) {
																	specificOptions.put(optionObj);
																	ojsArr.add(optionObj);																																	
																}
															}
														}
													}
												}
												
												// Groups with no options for this service get no
												// spinner.
												if (specificOptions.length() >  0) {
													Collections.sort(ojsArr, new SortComparator());

													JSONArray sortedOptionsJSONArray = new JSONArray();
													for (int r=0; r < ojsArr.size(); r++) {
														sortedOptionsJSONArray.put(ojsArr.get(r));
													}										
													
													// Each group gets a spinner labeled with its name,
													// whose listener gets the same sorted array the
													// spinner shows.
													addSpinner(sortedOptionsJSONArray, groupName, new OptionSelectedListener(CreateOrderActivity.this, sortedOptionsJSONArray), R.id.optionLayout);
												}
											} 
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										// Sets the field that sendOrder sends; position 1 maps to
										// slugbis index 0.
										try {
											JSONObject selectedSlugbiObj = slugbis.getJSONObject(position-1);
											
											selectedSlugbiId = selectedSlugbiObj.getString("id");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
									
								}						
							};	

							// The service spinner goes into the header layout, the same one
							// buttonSaveOnClick searches for the selected position.
							addSpinner(slugbis, hintSlugbi, slugbiSelectedListener, R.id.optionHeaderLayout);						
							
							JSONObject optionObj;
							JSONArray optionsJSONArray = options;
							
							// Rebuilt on every successful load, replacing any earlier group list.
							optionRecords = new ArrayList<HashMap<String,String>>();
							ArrayList<HashMap<String, String>> childrenRecords = new ArrayList<HashMap<String,String>>();
							
							String optionFields[] = new String[optionsJSONArray.length()];
							
							HashMap<String,String> rec;
							for (int i=0; i < optionsJSONArray.length(); i++) {	
								try {
									rec = new HashMap<String,String>();
									optionObj = optionsJSONArray.getJSONObject(i);	
									
									String id = app.getJsonString("id", optionObj);
									String name = OsmandApplication.getJsonString("name", optionObj);
									String fix = app.getJsonPrice("fix", optionObj);
									String prc = app.getJsonString("proc", optionObj);
									String for_services = OsmandApplication.getJsonString("parent_ids", optionObj);
									
									String forServices = OsmandApplication.getJsonString("for_services", optionObj);
									
									// Price suffix: fix 500 without a percent gives "Name (500
									// currency)", with percent 10 gives "Name (500 currency 10%)",
									// and a percent alone gives "Name (10%)".
									if (!fix.equals("")) {									
										if (prc.equals("")) {
											name += " ("+fix+" "+app.currency+")";
										} else {
											name += " ("+fix+" "+app.currency+" "+prc+"%)";
										}
									} else {
										if (!prc.equals("")) {
											name += " ("+prc+"%)";
										}
									}
									
									// parent_ids is saved under the same key it came from, and the
									// service list goes under for_services.
									rec.put("id", id);
									rec.put("name", name);
									rec.put("parent_ids", for_services);	
									
									rec.put("for_services", forServices);									
									
									// records without a parent are option groups
									if (for_services.equals("null") || for_services.equals("")) {
										optionRecords.add(rec);
									} else {
										childrenRecords.add(rec);
									}
								} catch (JSONException e) {
									optionFields[i] = "";
									e.printStackTrace();
								}
							}
						}
					});						
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Adds a spinner to the given layout whose entries are the "name" fields of arr; an entry
	 * without a name leaves a null in its slot, and any failure is printed with no spinner added.
	 */
	public final void addSpinner(final JSONArray arr, String label, final AdapterView.OnItemSelectedListener listener, int layoutId) {
		try {
			LinearLayout optionLayout = (LinearLayout) findViewById(layoutId);				
			String spinnerls[] = null;					

			// With a null arr the array stays null, Arrays.asList then throws, and no spinner is
			// added.
			if (arr != null) {
				int arrLength = arr.length();					
				spinnerls = new String[arrLength];
				for (int k=0; k < arrLength; k++) {										
					try {
						spinnerls[k] = arr.getJSONObject(k).getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			List<String> listOriginal = Arrays.asList(spinnerls);			
			// Copied into a growable ArrayList because Arrays.asList gives a fixed-size list.
			ArrayList<String> arrList = new ArrayList<String>(listOriginal);

			// The spinner gets the label and listener directly; entry positions match arr indexes.
			optionLayout.addView(new CustomSpinner(activity, arrList, label, listener));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
