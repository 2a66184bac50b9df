package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import isqd.telsanix.R;

import java.util.regex.Pattern;

import unnamed.FeedbackSendThread;
import unnamed.StringBuilderUtils;
import unnamed.StringUtils;

import telsanix.driver.OsmandApplication;

/**
 * Feedback form: the user picks one of three categories, may give an email, must give a message,
 * and sends both along with callsign and company.
 */
public class FeedbackActivity
  extends Activity
{
  public static FeedbackActivity instance;
  public OsmandApplication app;
  public String category = "\u041e\u0442\u0437\u044b\u0432";
  public EditText emailField;
  public Button errorButton;
  public Handler handler = new Handler();
  public EditText messageField;
  public Button otzivButton;
  public Button proposalButton;

  /**
   * Modal alert with one OK button. setCancelable(false) means the back key does not close it;
   * only the button does.
   */
  public final void showAlert(String paramString1, String paramString2)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    String str = getResources().getString(R.string.ok);
    localBuilder.setTitle(paramString1).setMessage(paramString2).setCancelable(false).setPositiveButton(str, new DismissDialogListener());
    localBuilder.setInverseBackgroundForced(true);
    localBuilder.create().show();
  }

  /**
   * Resources for this activity come from the context returned by wrapContext, because
   * getResources reads the base context set here.
   */
  @Override
  public final void attachBaseContext(Context paramContext)
  {
    OsmandApplication localOsmandApplication = (OsmandApplication)paramContext.getApplicationContext();
    Context localContext = localOsmandApplication.wrapContext(paramContext);
    super.attachBaseContext(localContext);
  }

  /**
   * The three category buttons act as a radio group. The chosen one is disabled, the other two are
   * enabled, and category takes the matching label from resources.
   */
  public void buttonErrorOnClick(View paramView)
  {
    this.proposalButton.setEnabled(true);
    this.errorButton.setEnabled(false);
    this.otzivButton.setEnabled(true);
    Resources localResources = getResources();
    this.category = localResources.getString(R.string.error);
  }

  public void buttonOtzivOnClick(View paramView)
  {
    this.proposalButton.setEnabled(true);
    this.errorButton.setEnabled(true);
    this.otzivButton.setEnabled(false);
    Resources localResources = getResources();
    this.category = localResources.getString(R.string.opinion);
  }

  public void buttonPredlOnClick(View paramView)
  {
    this.proposalButton.setEnabled(false);
    this.errorButton.setEnabled(true);
    this.otzivButton.setEnabled(true);
    Resources localResources = getResources();
    this.category = localResources.getString(R.string.proposal);
  }

  public void buttonSendMessageOnClick(View paramView)
  {
    Pattern localPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    String str1 = this.emailField.getText().toString().trim();
    String str2 = this.messageField.getText().toString().trim();
    String str3;
    Resources localResources;
    int i;
    // An empty email is accepted. Only a non-empty email must match the pattern, and it is checked
    // before the message.
    if ((str1.trim().length() != 0) && (!localPattern.matcher(str1).matches()))
    {
      str3 = getResources().getString(R.string.error);
      localResources = getResources();
      i = R.string.email_is_invalid;
    }
    else
    {
      // An empty message after trimming falls through to the blank_email alert below.
      if (str2.length() != 0)
      {
        String str4 = getIntent().getStringExtra("namePHP");
        String str5 = getResources().getString(R.string.one_company);
        String str6 = getResources().getString(R.string.pozivnoi);
        OsmandApplication localOsmandApplication = this.app;
        // "<callsign label>: <callsign> <company label>: <company>"
        StringBuilder localStringBuilder = StringBuilderUtils.newBuilder(str6, ": ");
        StringUtils.appendAll(localStringBuilder, this.app.idBort, " ", str5, ": ");
        String str7 = localStringBuilder.append(this.app.firmName).toString();
        String str8 = this.category;
        // The namePHP extra is passed on unchanged. onCreate reads the same extra.
        new FeedbackSendThread(localOsmandApplication, str1, str7, str2, str8, false, str4);
        // With no email the message still goes out.
        if (str1.equals(""))
        {
          Toast localToast = Toast.makeText(this, getResources().getString(R.string.not_specified_email), Toast.LENGTH_LONG);
          localToast.show();
        }
        return;
      }
      str3 = getResources().getString(R.string.error);
      localResources = getResources();
      i = R.string.blank_email;
    }
    showAlert(str3, localResources.getString(i));
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    // The title bar is turned off before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(paramBundle);
    setContentView(R.layout.feedback);
    instance = this;
    OsmandApplication localOsmandApplication = (OsmandApplication)getApplication();
    this.app = localOsmandApplication;
    this.app.getClass();
    String str = getIntent().getStringExtra("namePHP");
    // The launching intent must carry namePHP, or equals is called on null. "sendMessageDirector"
    // switches the header to the director title.
    if (str.equals("sendMessageDirector"))
    {
      TextView localTextView = (TextView)findViewById(R.id.headerTextView);
      String str2 = getResources().getString(R.string.write_to_the_director);
      localTextView.setText(str2);
    }
    EditText localEditText = (EditText)findViewById(R.id.EditTextEmail);
    this.emailField = localEditText;
    EditText localEditText2 = (EditText)findViewById(R.id.EditTextMessage);
    this.messageField = localEditText2;
    Button localButton1 = (Button)findViewById(R.id.buttonOtziv);
    this.otzivButton = localButton1;
    Button localButton2 = (Button)findViewById(R.id.buttonPredl);
    this.proposalButton = localButton2;
    Button localButton3 = (Button)findViewById(R.id.buttonError);
    this.errorButton = localButton3;
    // The starting state is the same as after buttonOtzivOnClick, with opinion selected.
    this.proposalButton.setEnabled(true);
    this.errorButton.setEnabled(true);
    this.otzivButton.setEnabled(false);
    Resources localResources = getResources();
    this.category = localResources.getString(R.string.opinion);
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
  }
}
