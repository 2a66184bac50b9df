/*
 * Feedback form: the user picks one of three categories, enters an optional email and a required
 * message, and sends them. The three category buttons act as one choice: the chosen button is
 * disabled, the other two are enabled, and category holds the matching resource text. Sending
 * checks the email and the message, builds a sender line from the application's idBort and
 * firmName, and passes it to FeedbackSendThread with the category and the namePHP extra from the
 * launching intent. Failed checks show a non-cancelable alert through showAlert.
 */
package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class FeedbackActivity
  extends Activity
{
  /**
   * Static reference to the most recently created screen, assigned in onCreate.
   */
  public static FeedbackActivity instance;
  public OsmandApplication app;
  /**
   * Starting value only; onCreate replaces it with the opinion string before any button can be
   * pressed.
   */
  public String category = "\u041e\u0442\u0437\u044b\u0432";
  public EditText emailField;
  public Button errorButton;
  public Handler handler = new Handler();
  public EditText messageField;
  public Button otzivButton;
  public Button proposalButton;

  public final void showAlert(String title, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The dialog cannot be cancelled, so the user must press OK, and the empty listener lets that
    // press just close it.
    builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DismissDialogListener());
    builder.setInverseBackgroundForced(true);
    builder.create().show();
  }

  @Override
  public final void attachBaseContext(Context paramContext)
  {
    // The context is passed through the application's wrapContext before it is attached; the cast
    // expects the application context to be an OsmandApplication.
    super.attachBaseContext(((OsmandApplication) paramContext.getApplicationContext()).wrapContext(paramContext));
  }

  /**
   * Each category handler disables only its own button, enables the other two, and stores its
   * resource text in category.
   */
  public void buttonErrorOnClick(View paramView)
  {
    this.proposalButton.setEnabled(true);
    this.errorButton.setEnabled(false);
    this.otzivButton.setEnabled(true);
    this.category = getResources().getString(R.string.error);
  }

  public void buttonOtzivOnClick(View paramView)
  {
    this.proposalButton.setEnabled(true);
    this.errorButton.setEnabled(true);
    this.otzivButton.setEnabled(false);
    this.category = getResources().getString(R.string.opinion);
  }

  public void buttonPredlOnClick(View paramView)
  {
    this.proposalButton.setEnabled(false);
    this.errorButton.setEnabled(true);
    this.otzivButton.setEnabled(true);
    this.category = getResources().getString(R.string.proposal);
  }

  public void buttonSendMessageOnClick(View paramView)
  {
    Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    String email = this.emailField.getText().toString().trim();
    String message = this.messageField.getText().toString().trim();
    int errorText;
    // An empty email is allowed; only a non-empty email that fails the pattern is rejected, and
    // this check comes before the message check.
    if ((email.length() != 0) && (!emailPattern.matcher(email).matches()))
    {
      errorText = R.string.email_is_invalid;
    }
    else
    {
      if (message.length() != 0)
      {
        // "<callsign label>: <callsign> <company label>: <company>"
        StringBuilder sender = StringBuilderUtils.newBuilder(getResources().getString(R.string.pozivnoi), ": ");
        // With idBort "12" the sender reads "<pozivnoi>: 12 <one_company>: " followed by firmName.
        StringUtils.appendAll(sender, this.app.idBort, " ", getResources().getString(R.string.one_company), ": ");
        sender.append(this.app.firmName);
        new FeedbackSendThread(this.app, email, sender.toString(), message, this.category, false, getIntent().getStringExtra("namePHP"));
        // With no email the message still goes out.
        if (email.equals(""))
        {
          Toast.makeText(this, getResources().getString(R.string.not_specified_email), Toast.LENGTH_LONG).show();
        }
        // The send path returns here so that no error alert is shown.
        return;
      }
      // Reached when the email is empty or valid but the message is blank after trimming; the
      // blank_email text is shown.
      errorText = R.string.blank_email;
    }
    showAlert(getResources().getString(R.string.error), getResources().getString(errorText));
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    // The title bar is turned off before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(paramBundle);
    setContentView(R.layout.feedback);
    instance = this;
    this.app = (OsmandApplication)getApplication();
    // The intent must carry namePHP, because a missing extra gives null and the equals call below
    // would then throw.
    String namePhp = getIntent().getStringExtra("namePHP");
    // Only "sendMessageDirector" changes the header; any other value keeps the layout's own header
    // text.
    if (namePhp.equals("sendMessageDirector"))
    {
      ((TextView)findViewById(R.id.headerTextView)).setText(getResources().getString(R.string.write_to_the_director));
    }
    this.emailField = (EditText)findViewById(R.id.EditTextEmail);
    this.messageField = (EditText)findViewById(R.id.EditTextMessage);
    this.otzivButton = (Button)findViewById(R.id.buttonOtziv);
    this.proposalButton = (Button)findViewById(R.id.buttonPredl);
    this.errorButton = (Button)findViewById(R.id.buttonError);
    // Starts with the opinion category selected, the same state that buttonOtzivOnClick sets.
    this.proposalButton.setEnabled(true);
    this.errorButton.setEnabled(true);
    this.otzivButton.setEnabled(false);
    this.category = getResources().getString(R.string.opinion);
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
  }
}
