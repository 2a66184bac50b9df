/*
 * Displays the end-of-trip result. It splits a final-cost text passed in the intent into a price
 * and a multi-line breakdown, and it shows extra buttons according to application settings.
 * Pressing OK may start a Play in-app review, then onBackPressed sends a command built from the
 * button string that showFinalCost parsed; that command is sent only if showFinalCost ran
 * successfully. The move-money and black-list actions both depend on the id_order_last setting,
 * which onDestroy clears.
 */
package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewManager;

import isqd.telsanix.R;

import org.json.JSONException;
import org.json.JSONObject;

import sidemenu.SidemenuSampleActivity;

import unnamed.BlackListConfirmListener;
import unnamed.PriceFormatter;
import unnamed.ReviewCompleteListener;
import unnamed.ReviewFailureListener;

import telsanix.driver.OsmandApplication;

public class PriceActivity extends Activity {
	
  public OsmandApplication app;
  public TextView priceView,  breakdownView;
  
  public SharedPreferences prefs;

  public Button okButton, moveMoneyButton, qrPayButton;

  public AlertDialog blackListDialog;

  public String dialogButton;

  public PriceActivity() {
    new Handler();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
	// The no-title feature has to be requested before any content is added, so it comes before
	// setContentView.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.price);

    app = ((OsmandApplication) getApplication());

    app.priceActivity = this;


    priceView = (TextView) findViewById(R.id.price);
    breakdownView = (TextView) findViewById(R.id.rasshifrovka);
    moveMoneyButton = (Button) findViewById(R.id.id_move_money);
    qrPayButton = (Button) findViewById(R.id.qr_pay);

    // For enable_button_driver_pay_qr, 1 shows the QR button with its layout label and 2 shows it
    // relabeled to show the client card number. Any other value leaves the button as the layout
    // defines it.
    int enable_button_driver_pay_qr = app.getIntSetting("enable_button_driver_pay_qr");

    Boolean show_button_move_money = app.getIntSetting("show_button_move_money") == 1;

    if (show_button_move_money) {
      moveMoneyButton.setVisibility(View.VISIBLE);
    }

    if (enable_button_driver_pay_qr == 1) {
      qrPayButton.setVisibility(View.VISIBLE);
    }

    if (enable_button_driver_pay_qr == 2) {
      qrPayButton.setText(app.getLocalizedString(R.string.show_client_card_number));
      qrPayButton.setVisibility(View.VISIBLE);
    }

    okButton = (Button) findViewById(R.id.buttonOK);
    
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager mw = getWindowManager();
    mw.getDefaultDisplay().getMetrics(metrics);

      prefs = PreferenceManager.getDefaultSharedPreferences(PriceActivity.this);
    
    try
    {
      int  screenWidth = metrics.widthPixels;
    	    	
    	TableRow.LayoutParams tableRowParams=new TableRow.LayoutParams
           (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

    	int leftMargin=10;
    	int topMargin=5;
    	int rightMargin=10;
    	int bottomMargin=5;

    	Resources r = getResources();
    	// The margins are given in dp and converted to pixels for this screen. At a density of
    	// 2.0, 10 dp and 5 dp become 20 and 10 px, and the int cast truncates any fraction.
    	leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMargin, r.getDisplayMetrics());
    	rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMargin, r.getDisplayMetrics());
    	topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMargin, r.getDisplayMetrics());
    	bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, r.getDisplayMetrics());
    	
    	tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
    	
    	okButton.setLayoutParams(tableRowParams);

    	// The OK button spans the screen minus its side margins. For example, 1080 - (20 + 20)
    	// gives 1040 px at density 2.0.
    	okButton.setWidth(screenWidth-(leftMargin+rightMargin));


      Intent intent = getIntent();
      String buttonText = intent.getStringExtra("button_dialoga");
      String priceText = intent.getStringExtra("text_dialoga");

      // Either extra may be absent. When the price text is null, showFinalCost skips parsing and
      // dialogButton stays null.
      showFinalCost(priceText, buttonText);

    	  // The black-list button appears only when the setting is on and a last order id is
    	  // stored.
    	  if (app.getBooleanSetting("show_button_black_list")) {

            if (!app.getSetting("id_order_last").equals(""))
              ((Button) findViewById(R.id.id_add_client_to_black_list)).setVisibility(View.VISIBLE);
          }

    SidemenuSampleActivity mainActivity2 = app.mainActivity;
    mainActivity2.updateGprsTab("gprs");

  }
    catch(Exception ex)
    {
    	// Any failure in this block, such as a null main activity, is printed, and the setup steps
    	// after it are skipped.
    	ex.printStackTrace();
    }
  }

  @Override
  public void attachBaseContext(Context newBase) {
    OsmandApplication app = (OsmandApplication) newBase.getApplicationContext();
    super.attachBaseContext(app.wrapContext(newBase));
  }

  /**
   * Failures in the review request are only logged. After that, onBackPressed runs and sends the
   * closing command.
   */
  public void buttonOK(View view) {
	  SidemenuSampleActivity mainActivity1 =  app.mainActivity;
        if (mainActivity1 != null) {
          try {
            // ask for a Google Play review when enabled and the store can handle it
            if (mainActivity1.osmandApp.getSetting("ask_driver_rate_app").equals("1")
                && !mainActivity1.getApplicationContext().getPackageName().equals("telsanix.driver")
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainActivity1) != 1) {
              Uri uri = Uri.parse("market://details?id=" + mainActivity1.getApplicationContext().getPackageName());
              Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
              if (mainActivity1.getPackageManager().queryIntentActivities(marketIntent, 0).size() > 0) {
                ReviewManager reviewManager = mainActivity1.reviewManager;
                if (reviewManager != null) {
                  reviewManager.requestReviewFlow()
                      .addOnCompleteListener(new ReviewCompleteListener(mainActivity1))
                      .addOnFailureListener(new ReviewFailureListener(mainActivity1));
                }
              }
            }
          } catch (Exception e) {
            mainActivity1.osmandApp.logException(e);
          }
        }
	  
	
      onBackPressed();
  }

  /**
   * The lower-cased finalCost is split around a total label: the part before it becomes the
   * breakdown and the part after it becomes the price. The label is the localized final-cost
   * string when the text contains it, and a fixed fallback otherwise; split treats the label as a
   * regular expression. If neither label occurs, arr has only one element, arr[1] throws, and the
   * outer catch leaves both views unset.
   */
  public void showFinalCost(final String finalCost, final String button_dialoga) {
    try {

      if (finalCost != null) {
        String priceText = "0";
          String itogoText = app.getLocalizedString(R.string.the_final_cost_of_the_trip).toLowerCase();
          String split = "итого:";
          if (finalCost.toLowerCase().contains(itogoText)) {
              split = itogoText;
          }
        String[] arr = finalCost.toLowerCase().split(split);

        if (arr != null) {
          // Without a currency, the price is the first space-separated word after the label, so "
          // 120 usd" gives "120". With a currency, that text is removed and the rest is kept,
          // surrounding spaces included.
          if (app.currency.equals("")) {
              priceText = arr[1].trim().split(" ")[0];
              new PriceFormatter(app);
          } else

        	  priceText = arr[1].replace(app.currency,"");

        }

        // A sum extra, when present, is shown instead of the parsed price.
        String stringSum = this.getIntent().getStringExtra("sum");
        if(stringSum != null ){
          priceView.setText(stringSum);
        }else{
          priceView.setText(priceText);
        }

        String text = arr[0];

        // Breakdown items are separated by '&'. When there are two or more items, each is followed
        // by a line break, so "fare 100&wait 20" shows as two lines. A single item is shown
        // unchanged.
        String[] mess = text.split("&");

        String  data = "";

        try {
          if (mess.length > 1) {

            for (int i = 0; i < mess.length; i++) {
              data = data.concat(mess[i] + "\n");
            }
            text = data;
          }
        } catch (Exception je) {
          je.printStackTrace();
          text = data;
        }

        breakdownView.setText(text);
        // button_dialoga must hold at least two ';'-separated parts, and the first part is kept
        // for onBackPressed. A null value, or one without ';', throws here after both views are
        // already filled.
        String[] split1 = button_dialoga.split(";");
        dialogButton = split1[0];
        String softBack = split1[1];
      }

      if (app.taxometrActivity != null) {
        app.taxometrActivity.getClass();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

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

  	  // With the stored order id cleared, the black-list button stays hidden and move-money sends
  	  // are refused until a new id is saved.
  	  app.saveSetting("id_order_last", "");
  }

  /**
   * When connected, this sends the text after the first ':' in dialogButton, so "x:next" sends
   * "02:next", and it resets the pending message. When disconnected, an error alert is shown
   * instead. A null dialogButton, or one without ':', throws, the exception is printed, and
   * nothing is sent. super.onBackPressed runs in every case.
   */
  @Override
  public void onBackPressed() {
    try {
      String[] split = dialogButton.split(":");
      if (app != null) {
        if (!app.isConnected()) {
          String title_msg = app.getLocalizedString(R.string.error);
          String sstick = app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost);
          app.showAlert(this, title_msg, sstick);
        } else if (split != null) {
          app.sendCommand("02:" + split[1]);
            app.pendingMessage = "";
        } else {
          app.sendCommand("02:next zakaz");
        }
      } else {
        finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    super.onBackPressed();
  }

  public void qrPayOnClick(View view) {
    String url = "https://service.example/driver_qr/?firm_id=" + app.firmId + "&bort_id=" + app.idBort + "&v=" + Math.random();
    app.openLink(url, true);
  }

  public void moveMoneyOnClick(View view) {
    final AlertDialog.Builder alert = new AlertDialog.Builder(this);

    // The dialog font size comes from the order-dialog font preference, which is stored as a
    // string with a default of 20. A non-numeric stored value throws here.
    int popupPrice = Integer
        .valueOf(prefs.getString(getString(R.string.pref_fontOrderDialog), "20"));

    final EditText input = new EditText(this);
    input.requestFocus();
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    input.setTextSize(popupPrice);
    input.setFocusable(true);
    input.setShowSoftInputOnFocus(true);


    alert.setTitle(this.app.getLocalizedString(R.string.enter_move_money_amount));
    alert.setView(input);

    alert.setPositiveButton(this.app.getLocalizedString(R.string.send), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        try{
          ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
          String sum = String.valueOf(input.getText());
          String id_order = app.getSetting("id_order_last");
          // A send needs a positive whole amount and a usable order id, meaning not empty, "-1" or
          // "0". An empty or non-numeric amount throws and is logged below. Both values go into
          // the JSON as strings, for example {"sum":"150","id_order":"77"}, and nothing is sent
          // while disconnected.
          if (Integer.valueOf(sum) > 0 && !id_order.equals("") && !id_order.equals("-1") && !id_order.equals("0")) {

            JSONObject moveMoney = new JSONObject();

            try {
              moveMoney.put("sum", sum);
              moveMoney.put("id_order", id_order);

            } catch (JSONException e) {
              app.logException(e);
            }
            if (app.isConnected()) {
              app.sendCommand("move_money:" + moveMoney.toString());
            }
          }
        }catch (Exception ex) {
          app.logException(ex);
        }
        }
    });



    alert.setNegativeButton(this.app.getLocalizedString(R.string.cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        // Canceled.
      }
    });

    AlertDialog alertDialog = alert.create();

    // The listener must be attached before show(), because the dialog's buttons are looked up in
    // onShow, once they exist.
    alertDialog.setOnShowListener(new ButtonTextSizeListener(alertDialog, popupPrice));

    alertDialog.show();

    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  /**
   * Asks for confirmation in a dialog that Back cannot dismiss. The positive choice is handled by
   * BlackListConfirmListener, which receives this activity, and the dialog is kept in
   * blackListDialog.
   */
  public void addClientToBlackListOnClick(View view) {
    String title_msg = app.getLocalizedString(R.string.attention);
    String sstick = app.getLocalizedString(R.string.are_you_sure);

    try {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PriceActivity.this);

      String okString = app.getLocalizedString(R.string.yes);
      String cancelString = app.getLocalizedString(R.string.no);

      // set dialog message
      alertDialogBuilder.setTitle(title_msg)
          .setMessage(sstick)
          .setCancelable(false)
          .setPositiveButton(okString, new BlackListConfirmListener(
              PriceActivity.this))
          .setNegativeButton(cancelString, new CancelDialogListener());


      alertDialogBuilder.setInverseBackgroundForced(true);

      // create alert dialog
      blackListDialog = alertDialogBuilder.create();

      // show it
      blackListDialog.show();
    } catch (Exception ex) {
      app.logException(ex);
    }

  }


}
