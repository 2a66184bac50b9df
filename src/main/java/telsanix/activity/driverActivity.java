/*
 * Runs a driver sign-up form in four steps. The user accepts the offer, proves a phone number with
 * a code the server sends by SMS or voice, fills in personal and vehicle fields with photos, and
 * then the profile and photos are sent to the server. Field values are saved to app settings in
 * onPause and restored in onResume, so the form survives leaving the screen. Network calls run on
 * plain threads and post view changes back through uiHandler. Shared state such as photoUris,
 * photoTaken and the saved pass_new code lives on the OsmandApplication object.
 */
package telsanix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.listviewfilter.ui.FirmsActivity;

import isqd.telsanix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallCodeDialogTask;
import unnamed.CitySpinnerLoader;
import unnamed.ColorSpinnerLoader;
import unnamed.DialogDismissTask;
import unnamed.DismissOnBackKeyListener;
import unnamed.ErrorNotifier;
import unnamed.EventLogger;
import unnamed.FormDataLoader;
import unnamed.FormRefreshTask;
import unnamed.PhoneNumberFormattingWatcher;
import unnamed.PhotoButtonsLoader;
import unnamed.PriceFormatter;
import unnamed.ProgressMessageUpdater;
import unnamed.ToastRunnable;
import unnamed.UploadStatusReceiver;

import telsanix.driver.OsmandApplication;

/**
 * Acts as its own upload delegate: uploadPhoto hands this activity to each request, so onError,
 * onCompleted and onCancelled drive the photo chain.
 */
public class driverActivity extends Activity implements UploadStatusDelegate
{
    /**
     * A single progress dialog reused across sends; showProgressDialog creates it lazily, and
     * showMessage or the last completed upload dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * The background thread that runs sendProfile; KodOnClick and KodOnClick2 start their own
     * local threads instead of using this field.
     */
    public Thread sendThread;
    public EditText firmNumberEdit, nameEdit, lastNameEdit, familyEdit, phoneEdit, phone2Edit, modelEdit, yearEdit, plateEdit, drEdit, vuEdit, codeEdit, employerEdit, vusnEdit;
    /**
     * Filled in onCreate in a fixed order, with phone2Edit in the last slot;
     * buttonSendMessageOnClick checks every slot except that last one for empty text.
     */
    public EditText[] requiredFields;
    public Button cityButton;
    /**
     * Created on the main thread together with the activity, so runnables posted from the network
     * threads run on the UI thread.
     */
    public Handler uiHandler = new Handler();

    /**
     * The current local date, captured in onCreate; both date pickers open on this day, month and
     * year, with the month zero-based as Calendar gives it.
     */
    public Calendar calendar;
    public int dayOfMonth;
    public int monthOfYear;
    public int year;

    /**
     * Set in every onCreate; anonymous listeners and posted runnables use it as the Context for
     * dialogs and intents.
     */
    public static driverActivity instance;

    /**
     * Dialog ids passed to showDialog; onCreateDialog maps DATE_DIALOG to the birth date listener
     * and DATE_DIALOG2 to the licence expiry listener.
     */
    public static final int DATE_DIALOG = 0;
    public static final int DATE_DIALOG2 = 1;

    public OsmandApplication app;
    /**
     * The timer and task for the resend countdown on the code button; KodOnClick replaces both,
     * and onDestroy cancels the timer.
     */
    public Timer codeTimer;
    public CodeCountdownTask countdownTask;

    public Spinner colorSpinner, citySpinner;
    public LinearLayout photoButtonLayout;
    /**
     * Countdown length and the ticks counted so far; each tick adds one to elapsedSeconds, and it
     * is reset to 0 only when the countdown reaches zero.
     */
    public int codeTimeoutSeconds = 60, elapsedSeconds = 0;
    public ImageButton drDateButton, vuDateButton;
    /**
     * selectedHost is the host that last answered a city, colour or model request with data; later
     * list loads go straight to it, and the offer screen receives it. boardId holds id_bort from
     * the profile reply and goes with each photo. mediaDir is set by checkStorageSpace and read by
     * launchCamera.
     */
    public String selectedHost, boardId, mediaDir = "";
    /**
     * Registered in onResume and unregistered in onPause, always as a pair.
     */
    public UploadStatusReceiver uploadResultReceiver;

    // обновляет значение даты рождения
    public DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // DatePicker months start at 0, hence month+1. Values are not zero-padded, so month
            // index 0 with day 5 gives a text ending in -1-5.
            drEdit.setText(""+year+"-"+(month+1)+"-"+day);
        }
    };

    // обновляет значение даты окончания водительского удостоверения
    public DatePickerDialog.OnDateSetListener passDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // Same format as the birth date: year, month+1 and day joined with hyphens.
            vuEdit.setText(""+year+"-"+(month+1)+"-"+day);
        }
    };

    public driverActivity()
    {
        new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                Toast.makeText(app, "action:" + action, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public final void attachBaseContext(Context newBase)
    {
        // Wraps the base context through the application before the activity uses it; the cast
        // requires the application object to be an OsmandApplication.
        super.attachBaseContext(((OsmandApplication)newBase.getApplicationContext()).wrapContext(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//убираем заголовок
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_activity);

        // Created here but registered only in onResume, so no broadcast reaches it before the
        // activity is resumed.
        uploadResultReceiver = new UploadStatusReceiver(this);
        instance = this;
        app = ((OsmandApplication) getApplication());

        // пустая политика VM: позволяет передавать камере file:// Uri
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        firmNumberEdit = (EditText) findViewById(R.id.EditTextNFirm);
        // The firm number field starts hidden; KodOnClick still reads it when the numf extra is v.
        firmNumberEdit.setVisibility(View.GONE);
        cityButton = (Button) findViewById(R.id.gorodButton);
        cityButton.setVisibility(View.VISIBLE);
        // Thirteen slots, indexes 0 to 12, filled below in form order; index 12 must stay
        // phone2Edit, the optional field.
        requiredFields = new EditText[13];

        familyEdit = (EditText) findViewById(R.id.EditTextF);
        requiredFields[0] = familyEdit;
        nameEdit = (EditText) findViewById(R.id.EditTextI);
        requiredFields[1] = nameEdit;
        lastNameEdit = (EditText) findViewById(R.id.EditTextO);
        requiredFields[2] = lastNameEdit;
        phoneEdit = (EditText) findViewById(R.id.EditTextTel);
        requiredFields[3] = phoneEdit;

        // A country code prefix from settings. When set, the phone field starts with it and the
        // cursor is placed after its first two characters.
        String startCode = app.getSetting("kod_strani");
        PhoneNumberUtils.formatNumber(phoneEdit.getText().toString().replace(" ", "").replace("-", ""));

        if (startCode.equals(""))
            phoneEdit.addTextChangedListener(new PhoneNumberFormattingWatcher());
        else
        {
            // In this branch the formatting watcher is attached after setText, so filling in the
            // prefix does not trigger it.
            phoneEdit.setText(startCode);
            phoneEdit.setSelection(2);
            phoneEdit.addTextChangedListener(new PhoneNumberFormattingWatcher());
        }

        modelEdit = (EditText) findViewById(R.id.editTextModel);
        requiredFields[4] = modelEdit;
        yearEdit = (EditText) findViewById(R.id.editTextYear);
        requiredFields[5] = yearEdit;
        plateEdit = (EditText) findViewById(R.id.editTextNomer);
        requiredFields[6] = plateEdit;
        colorSpinner = (Spinner) findViewById(R.id.spinnerColors);
        citySpinner = (Spinner) findViewById(R.id.spinnerCity);
        citySpinner.setVisibility(View.GONE);
        drEdit = (EditText) findViewById(R.id.editTextDR);
        requiredFields[7] = drEdit;
        employerEdit = (EditText) findViewById(R.id.editTextSOR);
        requiredFields[8] = employerEdit;
        vuEdit = (EditText) findViewById(R.id.editTextVU);
        requiredFields[9] = vuEdit;
        codeEdit = (EditText) findViewById(R.id.EditTextKod);
        requiredFields[10] = codeEdit;
        vusnEdit = (EditText) findViewById(R.id.editTextVUSN);
        requiredFields[11] = vusnEdit;
        phone2Edit = (EditText) findViewById(R.id.EditTextTel2);
        requiredFields[12] = phone2Edit;

        // For this package the second phone is hidden. Its field stays in requiredFields, and an
        // empty value passes the optional-phone check in buttonSendMessageOnClick.
        if(app.getAppPackage().equals("telsanix.taxond"))
            phone2Edit.setVisibility(View.GONE);

        drDateButton = (ImageButton) findViewById(R.id.imageButtonDR);
        vuDateButton = (ImageButton) findViewById(R.id.imageButtonVU);
        //заносим текущую локальную дату в переменную
        calendar = Calendar.getInstance();
        // These values feed onCreateDialog. showDialog creates each managed dialog once and reuses
        // it, so a picker reopens on the date it had last, not on today.
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // Переход по ссылке с описанием Оферты
        TextView offerTextView = (TextView) findViewById(R.id.textViewOfferte);
        // Opens the offer text with selectedHost; until a list load has set it, the extra is null.
        offerTextView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(instance, OfertaActivity.class);
                intent.putExtra("webServerAdress", selectedHost);
                startActivity(intent);
            }
        });

        photoButtonLayout = (LinearLayout) findViewById(R.id.LinearLayoutFotoButton);

        // обработчик нажатия на диалог "Дата Рождения"
        drEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Both the field and its button open the same managed dialog id, so they share one
                // picker instance.
                showDialog(DATE_DIALOG);
            }
        });

        // обработчик нажатия на кнопку диалог "Дата рождения", открывающая меню выбора даты
        drDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            }
        });

        // обработчик нажатия на диалог "Водительское удостоверение до"
        vuEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG2);
            }
        });

        // обработчик нажатия на кнопку диалог "Водительское удостоверение до", открывающая меню выбора даты
        vuDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG2);
            }
        });

        ImageView helpImageView = (ImageView) findViewById(R.id.helpImageView);
        String employmentPhone = app.getSetting("employment_phone");
        // With no employment phone configured, the help icon is hidden, because helpOnClick would
        // have no number to append.
        if (employmentPhone.equals(""))
            helpImageView.setVisibility(View.GONE);
    }

    // создает календарь, для выбора даты
    @Override
    @Deprecated
    public final Dialog onCreateDialog(int id)
    {
        // The default branch matches DATE_DIALOG2, so any other id opens a licence expiry picker.
        switch (id)
        {
            case DATE_DIALOG:
                return new DatePickerDialog(this, birthDateListener, year, monthOfYear, dayOfMonth);
            case DATE_DIALOG2:
                return new DatePickerDialog(this, passDateListener, year, monthOfYear, dayOfMonth);
            default:
                return new DatePickerDialog(this, passDateListener, year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        try
        {
            // Each field is written under a key named after its view id, which onResume reads
            // back. Phones are stored without spaces and hyphens, so +1 234-56 is saved as
            // +123456.
            app.saveSetting("EditTextF", familyEdit.getText().toString());
            app.saveSetting("EditTextI", nameEdit.getText().toString());
            app.saveSetting("EditTextO", lastNameEdit.getText().toString());
            app.saveSetting("EditTextTel", phoneEdit.getText().toString().replace(" ", "").replace("-", ""));
            app.saveSetting("EditTextTel2", phone2Edit.getText().toString().replace(" ", "").replace("-", ""));
            app.saveSetting("editTextModel", modelEdit.getText().toString());
            app.saveSetting("editTextYear", yearEdit.getText().toString());
            app.saveSetting("editTextNomer", plateEdit.getText().toString());
            app.saveSetting("editTextDR", drEdit.getText().toString());
            app.saveSetting("editTextSOR", employerEdit.getText().toString());
            app.saveSetting("editTextVU", vuEdit.getText().toString());
            app.saveSetting("editTextVUSN", vusnEdit.getText().toString());
            app.saveSetting("EditTextKod", codeEdit.getText().toString());
            app.saveSetting("spinnerColors", String.valueOf(colorSpinner.getSelectedItemPosition()));
        }
        catch (Exception e)
        {
            app.logException(e);
        }

        // Must balance the registerReceiver in onResume: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(uploadResultReceiver);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // The help icon plays the enlarge animation on every resume; this is skipped when the view
        // or the animation cannot be found.
        ImageView helpImageView = (ImageView) findViewById(R.id.helpImageView);
        Animation enlarge = AnimationUtils.loadAnimation(this, R.anim.enlarge);
        if(helpImageView != null && enlarge != null)
            helpImageView.startAnimation(enlarge);

        IntentFilter intentFilter = new IntentFilter();
        // the library's status broadcast (UploadService.getActionBroadcast() is not public)
        intentFilter.addAction(UploadService.NAMESPACE + ".uploadservice.broadcast.status");
        // Registered on resume, so upload status broadcasts reach the receiver only while the
        // activity is in the foreground.
        registerReceiver(uploadResultReceiver, intentFilter);

        // Without a firm, the user is sent to choose one first. With a firm, the city button is
        // hidden and form data is loaded on a separate thread.
        if(app.firmId.equals(""))
            openFirmsScreen();
        else
        {
            cityButton.setVisibility(View.GONE);
            Thread t = new Thread(new FormDataLoader(this));
            t.start();
        }

        // Applies the hide_sms_button and prevent_listen_password settings on every resume, so
        // changes made while away take effect.
        updateButtonVisibility();
        // заполняем форму на основе настроечных данных
        try
        {
            familyEdit.setText(app.getSetting("EditTextF"));
            nameEdit.setText(app.getSetting("EditTextI"));
            lastNameEdit.setText(app.getSetting("EditTextO"));

            // A saved phone replaces the country-code prefix from onCreate only when one was
            // saved, so a first visit keeps the prefix.
            if(!app.getSetting("EditTextTel").equals(""))
                phoneEdit.setText(app.getSetting("EditTextTel"));

            phone2Edit.setText(app.getSetting("EditTextTel2"));
            modelEdit.setText(app.getSetting("editTextModel"));
            yearEdit.setText(app.getSetting("editTextYear"));
            plateEdit.setText(app.getSetting("editTextNomer"));
            drEdit.setText(app.getSetting("editTextDR"));
            employerEdit.setText(app.getSetting("editTextSOR"));
            vuEdit.setText(app.getSetting("editTextVU"));
            vusnEdit.setText(app.getSetting("editTextVUSN"));
            codeEdit.setText(app.getSetting("EditTextKod"));

            try
            {
                // An empty or non-numeric saved position throws NumberFormatException; it is
                // logged, and the spinner stays on its current item.
                int n = Integer.parseInt(app.getSetting("spinnerColors"));
                colorSpinner.setSelection(n);
            }
            catch (Exception e)
            {
                app.logException(e);
            }
            uiHandler.post(new FormRefreshTask(this));
        }
        catch (Exception e)
        {
            app.logException(e);
        }
        // Runs last, after the code field is restored, so a code that still matches the saved
        // pass_new reopens the full form without a new request.
        verifyCode();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // Stops the countdown so its task no longer posts updates for the views of a destroyed
        // activity.
        if (codeTimer != null)
        {
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    @Override
    public final void onBackPressed()
    {
        // super finishes the activity, and the code field is then cleared. Because onPause runs
        // after this, an empty code is saved and the next visit shows the code step again.
        super.onBackPressed();

        try
        {
            codeEdit.setText("");
            finish();
        }
        catch (Exception e)
        {
            app.logException(e);
        }
    }

    public void backOnClick(View view)
    {
        // Same effect as the hardware back key, for a button in the layout.
        super.onBackPressed();

        try
        {
            codeEdit.setText("");
            finish();
        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // The request code is the photo slot index that launchCamera used, so it indexes
            // formPhotoButtons, photoTaken and photoUris directly.
            if (resultCode == RESULT_OK)
            {
                // resizePhoto catches its own errors and skips its work without the read
                // permission. The slot is therefore coloured and marked taken even when resizing
                // did nothing.
                resizePhoto(requestCode);
                app.formPhotoButtons[requestCode].setBackgroundColor(getResources().getColor(R.color.color_orange));
                app.formPhotoButtons[requestCode].invalidate();
                app.photoTaken[requestCode] = Boolean.TRUE;
            }

            // Returning from the unknown-sources settings screen retries slot 0.
            // requestInstallPermission starts the camera if installs are now allowed; otherwise it
            // opens the screen again.
            if (requestCode == 251312)
                requestInstallPermission(0);
        }
        catch (Exception e)
        {
            app.logException(e);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On a grant, the camera starts for slot 0. Otherwise the unknown-sources settings screen
        // opens, and its result comes back in onActivityResult under 251312.
        if (requestCode == 1341345)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                launchCamera(0);
            else
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 251312);
        }
    }

    /*--------------------------------------------------------------------------------*/
    // нажатие кнопки "Получить код"
    public void KodOnClick(View view)
    {
        // Nothing is requested until the offer box is ticked; checkOfferAccepted has already shown
        // the alert.
        if(!checkOfferAccepted())
            return;

        // The numf extra switches the flow. The value v means a firm number is taken from the
        // hidden field, or from app.firmId, and saved as numfirm before the request.
        final String numf = getIntent().getStringExtra("numf");
        String firmNumber = firmNumberEdit.getText().toString().trim();

        if(numf != null && numf.equals("v"))
        {
            if (!firmNumber.equals(""))
                app.firmId = firmNumber;
            else if (app.firmId == null)
            {
                String title = getResources().getString(R.string.error);
                String message = getResources().getString(R.string.specify_the_number_of_the_company);
                app.showAlert(instance, title, message);
                return;
            }

            app.firmId = app.firmId;
            app.saveSetting("numfirm", app.firmId);
        }

        // After spaces and hyphens are removed, the number must be a plus sign followed by 11 to
        // 13 digits. For example, +1 234 567-89-01 becomes +12345678901, which has 11 digits and
        // passes.
        if(phoneEdit.getText().toString().replace(" ", "").replace("-", "").matches("^\\+[0-9]{11,13}$"))
        {
            // The request runs off the main thread because requestSmsCode goes on to HTTP
            // requests; it posts its own UI updates.
            Thread sendThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (numf != null)
                        new PriceFormatter(app, "");
                    else
                        requestSmsCode("");
                }
            });
            sendThread.start();

            // Any running countdown is stopped before a new one starts at once with 1-second
            // ticks; the button stays disabled until the task re-enables it.
            if (codeTimer != null)
                codeTimer.cancel();
            codeTimer = new Timer();
            countdownTask = new CodeCountdownTask();
            codeTimer.schedule(countdownTask, 0, 1000);
            Button codeButton = (Button) findViewById(R.id.buttonKod);
            codeButton.setEnabled(false);
        }
        else
        {
            String title = getResources().getString(R.string.error);
            String message = getResources().getString(R.string.you_enter_a_number_in_the_wrong_format);
            app.showAlert(instance, title, message);
        }
    }

    // нажатие кнопки "Прослушать код"
    public void KodOnClick2(View view)
    {
        if(!checkOfferAccepted())
            return;

        final String numf = getIntent().getStringExtra("numf");
        String firmNumber = firmNumberEdit.getText().toString().trim();
        String t = "";

        if(numf != null && numf.equals("v"))
        {
            if (!firmNumber.equals(""))
                app.firmId = firmNumber;
            else if (app.firmId == null)
            {
                String title = getResources().getString(R.string.error);
                String message = getResources().getString(R.string.specify_the_number_of_the_company);
                app.showAlert(instance, title, message);
                return;
            }

            app.firmId = app.firmId;
            app.saveSetting("numfirm", app.firmId);
        }

        if(phoneEdit.getText().toString().replace(" ", "").replace("-", "").matches("^\\+[0-9]{11,13}$"))
        {
            // Listen requests are limited only while idBort is empty. count_slushat and
            // date_slushat, written by requestPassword on an ok reply, hold how many listens were
            // made and when.
            if(app.idBort.equals(""))
            {
                int count = app.getIntSetting("count_slushat");
                long last_time = app.getLong("date_slushat");
                long cur_time = System.currentTimeMillis();

                int sek_prosh_posl = 0;
                try
                {
                    // Whole seconds since the last recorded listen request.
                    sek_prosh_posl = Math.round((cur_time - last_time) / 1000);
                }
                catch(Exception e){app.logException(e);}

                String message = "";

                // если прошло больше суток, обнуляем счетчик
                if(sek_prosh_posl > 24 * 60 * 60)
                    app.saveSetting("count_slushat",  "0");

                // After one listen, the user waits 5 minutes. With 100 s passed, the wait is 300 -
                // 100 = 200 s, shown as 200 / 60 = 3 minutes by integer division.
                if (count == 1 && sek_prosh_posl < 5 * 60)
                {
                    int sek_oschitano = (5 * 60) - sek_prosh_posl;
                    message = String.format(app.getLocalizedString(R.string.otkaz_mes1), String.valueOf(Math.round(sek_oschitano / 60)));
                }
                else if (count >= 2 && sek_prosh_posl < 24 * 60 * 60)
                {
                    // After two or more listens, the wait is a day. With 3600 s passed, 86400 -
                    // 3600 = 82800 s is shown as 23 hours.
                    int sek_oschitano = (24 * 60 * 60) - sek_prosh_posl;
                    message = String.format(app.getLocalizedString(R.string.otkaz_mes2), String.valueOf(Math.round(sek_oschitano / 3600)));
                }

                t = message;
            }

            // An empty message means no limit applies, and the listen request is sent. Otherwise
            // the wait message is shown and nothing is sent. Unlike KodOnClick, no countdown
            // starts here.
            if(t.equals(""))
            {
                Thread sendThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (numf != null)
                            new PriceFormatter(app, "slushat");
                        else
                            requestSmsCode("slushat");
                    }
                });
                sendThread.start();
            }
            else
            {
                String title = getResources().getString(R.string.error);
                String message = t;
                app.showAlert(instance, title, message);
            }
        }
        else
        {
            String title = getResources().getString(R.string.error);
            String message = getResources().getString(R.string.you_enter_a_number_in_the_wrong_format);
            app.showAlert(instance, title, message);
        }
    }

    public void EnterKodOnClick(View view)
    {
        // Blank or whitespace-only input is refused before any comparison; verifyCode itself
        // alerts only on a non-empty mismatch.
        if (codeEdit.getText().toString().trim().length() == 0)
        {
            String title = getResources().getString(R.string.error);
            String message = getResources().getString(R.string.enter_a_code);
            app.showAlert(this, title, message);
        }
        else
            verifyCode();
    }

    public void buttonSendMessageOnClick(View view)
    {
        try
        {
            String s;
            // The loop stops before the last slot, so phone2Edit is never required; the alert
            // names the empty field by its hint text.
            for (int i = 0 ; i < requiredFields.length - 1 ; i++)
            {
                // Проверка заполнения обязательных полей
                if (requiredFields[i].getText().toString().equals(""))
                {
                    String title = getResources().getString(R.string.error);
                    String msgNotFilled = getResources().getString(R.string.field_is_not_filled);
                    app.showAlert(this, title, msgNotFilled + " " + requiredFields[i].getHint().toString());
                    return;
                }
            }

            // The optional second phone is checked only when filled, against the same pattern as
            // the main phone.
            String t = phone2Edit.getText().toString().replace(" ", "").replace("-", "");
            if(!t.equals("") && !t.matches("^\\+[0-9]{11,13}$"))
            {
                String title = getResources().getString(R.string.error);
                String message = getResources().getString(R.string.you_enter_a_number_in_the_wrong_format2);
                app.showAlert(instance, title, message);
                return;
            }

            //Проверка на наличие фото
            ArrayList listFN = parseSortedList(app.getSetting("fotoButton"));

            // Every photo slot must be marked taken. The alert names the missing photo by the
            // entry at the same index in the sorted fotoButton list. A failed lookup is only
            // logged, and the method still returns.
            for (int i = 0 ; i < app.photoUris.length ; i++)
            {
                if(app.photoTaken[i] == null || !app.photoTaken[i])
                {
                    try
                    {
                        String title = getResources().getString(R.string.error);
                        String msgNotFilled = getResources().getString(R.string.not_enough);
                        app.showAlert(this, title, msgNotFilled + " " + listFN.get(i));
                    }
                    catch(Exception e){app.logException(e);}

                    return;
                }
            }

            // запрашиваем подтверждение отправки анкеты
            String title = getResources().getString(R.string.attention);
            // Sending starts only from the OK button of the confirmation dialog.
            s = getResources().getString(R.string.blocking2);
            confirmSend(title, s);
        }
        catch (Exception e)
        {
            app.logException(e);
        }
    }

    public final boolean checkOfferAccepted()
    {
        CheckBox offerCheckBox = (CheckBox) findViewById(R.id.checkBoxOfferte);

        // Checked before any code request. It returns false after showing the alert, and callers
        // return at once.
        if(!offerCheckBox.isChecked())
        {
            String title = app.getLocalizedString(R.string.attention);
            String msgNotFilled = app.getLocalizedString(R.string.accept_offer);
            app.showAlert(this, title, msgNotFilled);
            return false;
        }

        return true;
    }

    public final void openFirmsScreen()
    {
        // FirmsActivity opens only when a connection is available; without one, the user gets an
        // alert and stays on this form.
        if(app.isInternetAvailable())
        {
            try
            {
                Intent intent = new Intent(instance, FirmsActivity.class);
                startActivity(intent);
            }
            catch (Exception e)
            {
                app.logException(e);
            }
        }
        else
        {
            String title = getResources().getString(R.string.internet_connection_is_disabled);
            String message = getResources().getString(R.string.for_the_program_to_work_you_must_enable_internet_connection);
            app.showAlert(this, title, message);
        }
    }

    public void gorodButtonOnClick(View view)
    {
        openFirmsScreen();
    }

    public void modelOnClick(View view)
    {
        Intent intent = new Intent();
        intent.setClass(this, modelActivity.class);
        // Passes the cached model JSON that fetchModels saved, or an empty string if none has been
        // loaded.
        intent.putExtra("model", app.getSetting("model"));
        startActivity(intent);
    }

    public final void requestInstallPermission(int id)
    {
        // From API 26 the app needs permission to install unknown apps. Without it, the settings
        // screen opens with request code 1341345 and the camera waits; with it, the camera starts
        // for slot id at once. Below API 26 the camera always starts directly.
        if (Build.VERSION.SDK_INT >= 26)
        {
            if (!getPackageManager().canRequestPackageInstalls())
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + app.getPackageName()));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("id", id);
                startActivityForResult(intent, 1341345);
            }
            else
                launchCamera(id);
        }
        else
            launchCamera(id);
    }

    public void helpOnClick(View view)
    {
        // Appends the configured employment phone to the help text; onCreate hides the icon when
        // that setting is empty.
        String employmentPhone = app.getSetting("employment_phone");
        String helpText = app.getLocalizedString(R.string.help_registration_text);
        helpText += " " + employmentPhone;
        String title = app.getLocalizedString(R.string.attention);
        app.showAlert(this, title, helpText);
    }

    /*--------------------------------------------------------------------------------*/
    // отсчет времени до повторного запроса кода
    public final class CodeCountdownTask extends TimerTask
    {
        /**
         * The timer thread only schedules. All counting and button changes run on the UI thread,
         * so elapsedSeconds is changed on one thread only.
         */
        @Override
        public final void run()
        {
            // код, который выполнится в потоке UI
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    elapsedSeconds++;
                    Button codeButton = (Button) findViewById(R.id.buttonKod);
                    // With codeTimeoutSeconds at 60, the first tick shows 59. The 60th tick
                    // reaches 0, cancels the task and timer, resets the count and restores the
                    // button.
                    int remainingSeconds = codeTimeoutSeconds - elapsedSeconds;

                    if (remainingSeconds > 0)
                        codeButton.setText(String.format(app.getLocalizedString(R.string.repit_code_by_sms), String.valueOf(remainingSeconds)));//обновляем текст
                    else
                    {
                        // Cancelling both means the next KodOnClick must build a new Timer,
                        // because a cancelled Timer cannot schedule again.
                        countdownTask.cancel();
                        codeTimer.cancel();
                        elapsedSeconds = 0;
                        codeButton.setEnabled(true);
                        codeButton.setText(app.getLocalizedString(R.string.code_by_sms));
                    }
                }
            });
        }
    }

    // запрос на получение кода
    public final void requestSmsCode(String step)
    {
        try
        {
            // Runs on the background thread started by a click; dialogs are posted to uiHandler
            // rather than shown here.
            String phone = phoneEdit.getText().toString().replace(" ", "").replace("-", "");
            // For a listen request, dial_and_say_pass 0 means the user must call voiceServer from
            // the entered phone, and any other value means to expect an incoming call. In both
            // cases the request below is still sent.
            if(step.equals("slushat") && app.getIntSetting("dial_and_say_pass") == 0)
            {
                String title = getResources().getString(R.string.attention);
                String message = getResources().getString(R.string.to_listen_to_the_code_you_need_to_call_a_number_within_two_minutes) + " " + phone + " " + getResources().getString(R.string.to_number) + " " + app.voiceServer;

                try
                {
                    uiHandler.post(new CallCodeDialogTask(this, message, title));
                }
                catch (Exception e)
                {
                    app.logException(e);
                }
            }
            else if(step.equals("slushat") && app.getIntSetting("dial_and_say_pass") != 0)
            {
                String title = getResources().getString(R.string.attention);
                String message = getResources().getString(R.string.expect_incoming_call);
                showErrorDialog(title, message);
            }

            String numf = getIntent().getStringExtra("numf");
            // With numf present, the city, colour, model and photo lists are loaded first, one
            // after another on this same thread.
            if(numf != null)
            {
                loadCities();
                loadColors();
                loadModels();
                loadPhotoButtons();
            }

            // Always sent as step 1; with dial_and_say_pass 2, this makes requestPassword add the
            // fbtoken.
            requestPassword(step, phone, "1", "");
        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    //БЛОК функций запроса данных для заполнения списков в анкете

    // БЛОК формирования спинера списка городов

    public final void loadCities()
    {
        // Uses the cached listCity JSON when present. Otherwise, with a firm server set, it asks
        // getServerAddress, then selectedHost, and only with neither set tries every host from
        // getServerAddresses.
        try
        {
            // чтение данных из настроек
            String listCityInSet = app.getSetting("listCity");
            if(listCityInSet.equals("") || listCityInSet.equals("[]"))// если в настройках нет списка городов
            {
                // An empty app.serverAddress means no company is selected, so an error is shown
                // instead of a request.
                if (!app.serverAddress.equals(""))
                {
                    if (app.getServerAddress().equals(""))
                    {
                        if (selectedHost == null)
                        {
                            ArrayList<String> hosts = app.getServerAddresses();
                            // Every host is requested in order. A host that returns data sets
                            // selectedHost, and later hosts in the list are still asked.
                            for (int i = 0 ; i < hosts.size() ; i++)
                                fetchCities(hosts.get(i));
                        }
                        else
                            fetchCities(selectedHost);
                    }
                    else
                        fetchCities(app.getServerAddress());
                }
                else
                    showErrorDialog(getResources().getString(R.string.error), getResources().getString(R.string.select_a_company_in_the_settings));
            }
            else
            {
                // читаем из настроек, сортируем, формируем спинер
                ArrayList listCity = parseSortedList(listCityInSet);
                // The cached path sorts the names with parseSortedList; a fresh reply in
                // fetchCities is shown in server order.
                uiHandler.post(new CitySpinnerLoader(this, listCity));
            }
        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    /**
     * Makes an HTTP request, so it must run off the main thread. The replies connectionerror, any
     * text containing error or not connected, and nothing each produce a dialog instead of a list.
     */
    public final void fetchCities(String host)
    {
        try
        {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();   // создаем массив
            String receivedData = app.postRequest("http://" + host + "/driverService2/getCity.php", params);
            if (receivedData.equals("connectionerror"))
            {
                String title = getResources().getString(R.string.connection_error);
                String message = getResources().getString(R.string.failed_to_load_city) + " "
                        + getResources().getString(R.string.check_the_internet_connection);
                showErrorDialog(title, message);
            }
            else if (receivedData.contains("error") || receivedData.contains("not connected"))
            {
                String title = getResources().getString(R.string.request_failed);
                String message = getResources().getString(R.string.failed_to_load_city);
                showErrorDialog(title, message);
            }
            else if (!receivedData.equals("nothing"))
            {
                // Each element must be an object with a name field. The raw JSON is cached as
                // listCity, so the next loadCities skips the network.
                JSONArray jsonArray = new JSONArray(receivedData);
                ArrayList listCity = new ArrayList();

                for (int i = 0; i < jsonArray.length(); ++i)
                {
                    JSONObject rec = jsonArray.getJSONObject(i);
                    listCity.add(rec.get("name"));
                }

                // Recorded only after parsing succeeds, so a host that sends unparsable JSON does
                // not become selectedHost here.
                selectedHost = host;
                app.saveSetting("listCity", jsonArray.toString());
                uiHandler.post(new CitySpinnerLoader(this, listCity));
            }
            else
            {
                String title = getResources().getString(R.string.error);
                String message = getResources().getString(R.string.city_do_not_exist_in_the_database);
                showErrorDialog(title, message);
            }
        }
        catch (Exception e)
        {
            app.logException(e);
        }
    }

    // БЛОК формирования спинера списка цветов

    public final void loadColors()
    {
        try
        {
            // чтение данных из настроек
            String listColorInSet = app.getSetting("listColor");
            // Same lookup order as loadCities: the cache first, then the configured address,
            // selectedHost, or every known host.
            if(listColorInSet.equals("") || listColorInSet.equals("[]"))    // если в настройках нет списка цветов
            {
                if (!app.serverAddress.equals(""))
                {
                    if (app.getServerAddress().equals(""))
                    {
                        if (selectedHost == null)
                        {
                            ArrayList<String> hosts = app.getServerAddresses();
                            for (int i = 0 ; i < hosts.size() ; i++)
                                fetchColors(hosts.get(i));
                        }
                        else
                            fetchColors(selectedHost);
                    }
                    else
                        fetchColors(app.getServerAddress());
                }
                else
                    showErrorDialog(getResources().getString(R.string.error), getResources().getString(R.string.select_a_company_in_the_settings));
            }
            else
            {
                // читаем из настроек, сортируем, формируем спинер
                ArrayList listColor = parseSortedList(listColorInSet);
                uiHandler.post(new ColorSpinnerLoader(this, listColor));
            }
        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    /**
     * Same reply handling as fetchCities, except that an empty reply, rather than nothing, means
     * no colours exist. The names are sorted before the spinner receives them.
     */
    public final void fetchColors(String host)
    {
        try
        {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();   // создаем массив
            String receivedData = app.postRequest("http://" + host + "/driverService2/getColors.php", params);
            if (receivedData.equals("connectionerror"))
            {
                String title = getResources().getString(R.string.connection_error);
                String message = getResources().getString(R.string.failed_to_load_color) + " "
                        + getResources().getString(R.string.check_the_internet_connection);
                showErrorDialog(title, message);
            }
            else if (receivedData.contains("error") || receivedData.contains("not connected"))
            {
                String title = getResources().getString(R.string.request_failed);
                String message = getResources().getString(R.string.failed_to_load_color);
                showErrorDialog(title, message);
            }
            else if (!receivedData.equals(""))
            {
                JSONArray jsonArray = new JSONArray(receivedData);
                ArrayList<String> colors = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i)
                {
                    JSONObject rec = jsonArray.getJSONObject(i);
                    colors.add(rec.getString("name"));
                }

                Collections.sort(colors);
                for (int i = 0 ; i < colors.size() ; i++)
                {
                    colors.get(i);
                }

                selectedHost = host;
                // The unsorted JSON is cached; loadColors sorts it again through parseSortedList
                // when it reads the cache.
                app.saveSetting("listColor", jsonArray.toString());
                uiHandler.post(new ColorSpinnerLoader(this, colors));
            }
            else
            {
                String title = getResources().getString(R.string.error);
                String message = getResources().getString(R.string.colors_do_not_exist_in_the_database);
                showErrorDialog(title, message);
            }
        }
        catch (Exception e)
        {
            app.logException(e);
        }
    }

    // БЛОК формирования кнопок фотографий

    public final void loadPhotoButtons()
    {
        try
        {
            // чтение данных из настроек
            String fotoButtonInSet = app.getSetting("fotoButton");
            // Unlike the other list loaders, this one always asks app.getServerAddress, with no
            // selectedHost or host iteration.
            if (!fotoButtonInSet.equals("") && !fotoButtonInSet.equals("[]"))
            {
                ArrayList listButtons = parseSortedList(fotoButtonInSet);
                uiHandler.post(new PhotoButtonsLoader(this, listButtons));
            }
            else
            {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                String receivedData = app.postRequest("http://" + app.getServerAddress() + "/driverService2/getFotoButton.php", params);
                String title;
                String message;
                if (receivedData.equals("connectionerror"))
                {
                    title = getResources().getString(R.string.connection_error);
                    getResources().getString(R.string.error);
                    message = "Не удалось загрузить кнопки. Проверьте соединение с интернет";
                }
                else if (!receivedData.contains("error") && !receivedData.contains("not connected"))
                {
                    // An empty reply returns with no message.
                    if (receivedData.equals(""))
                        return;

                    JSONArray jsonArray = new JSONArray(receivedData);
                    ArrayList listButtons = new ArrayList();

                    for (int i = 0; i < jsonArray.length(); ++i)
                    {
                        JSONObject rec = jsonArray.getJSONObject(i);
                        listButtons.add(rec.get("name"));
                    }

                    // The cached names, sorted, become the labels that buttonSendMessageOnClick
                    // uses to name a missing photo.
                    app.saveSetting("fotoButton", jsonArray.toString());
                    uiHandler.post(new PhotoButtonsLoader(this, listButtons));
                    return;
                }
                else
                {
                    title = getResources().getString(R.string.request_failed);
                    message = getResources().getString(R.string.failed_to_load_the_buttons);
                }

                // Reached only by the connection and request-failure branches, because the success
                // branch returns above.
                showErrorDialog(title, message);
            }
        }
        catch (Exception e)
        {
            app.logException(e);
        }
    }

    // БЛОК формирования моделей

    //загрузка моделей
    public final void loadModels()
    {
        try
        {
            // чтение данных из настроек
            String modelInfo = app.getSetting("model");
            // Only fills the model cache and touches no view. With no company server set, it does
            // nothing and shows no message.
            if (modelInfo.equals("") || modelInfo.equals("[]"))   //если в настройках нет списка моделей
            {
                if(!app.serverAddress.equals(""))
                {
                    if(app.getServerAddress().equals(""))
                    {
                        if (selectedHost == null)
                        {
                            ArrayList<String> hosts = app.getServerAddresses();
                            for (int i = 0 ; i < hosts.size() ; i++)
                                fetchModels(hosts.get(i));
                        }
                        else
                            fetchModels(selectedHost);
                    }
                    else
                        fetchModels(app.getServerAddress());
                }
            }
        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    /**
     * Not wrapped in a try block, so an exception from postRequest reaches the caller, where
     * loadModels logs it. Unparsable JSON is printed and leaves the model cache unchanged.
     */
    public final void fetchModels(String host)
    {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();   //создаем массив
        String receivedData = app.postRequest("http://" + host + "/driverService2/getModel.php", params);
        if (receivedData.equals("connectionerror"))
        {
            String title = getResources().getString(R.string.connection_error);
            String message = getResources().getString(R.string.failed_to_load_color) + " "
                    + getResources().getString(R.string.check_the_internet_connection);
            showErrorDialog(title, message);
        }
        else if (receivedData.contains("error"))
        {
            String title = getResources().getString(R.string.request_failed);
            String message = getResources().getString(R.string.failed_to_load_color);
            showErrorDialog(title, message);
        }
        else if (!receivedData.equals(""))
        {
            // Set before parsing, unlike in fetchCities and fetchColors, so even an unparsable
            // reply fixes the host.
            selectedHost = host;
            JSONArray jsonArray = null;
            try
            {
                jsonArray = new JSONArray(receivedData);
                app.saveSetting("model", jsonArray.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            String title = getResources().getString(R.string.error);
            String message = getResources().getString(R.string.colors_do_not_exist_in_the_database);
            showErrorDialog(title, message);
        }
    }

    // Проверка доступно ли необходимое дисковое пространство
    public final boolean checkStorageSpace()
    {
        // readable and writable only choose the wording of the low-space message; in both
        // branches, space is measured on the first external media directory.
        final boolean readable, writable;
        long storageMemorySize = 0;

        try
        {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                readable = true;
                writable = true;
            }
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                readable = true;
                writable = false;
            }
            else
            {
                readable = false;
                writable = false;
            }

            StatFs fs;
            if (readable && writable)// Проверка дискового пространства для носителя, на который можно записывать
            {
                // Sets mediaDir as a side effect, and launchCamera depends on this call running
                // before it builds the output file.
                mediaDir = app.getApplicationContext().getExternalMediaDirs()[0].getPath();
                fs = new StatFs(mediaDir);
            }
            else
            {
                mediaDir = app.getApplicationContext().getExternalMediaDirs()[0].getPath();
                fs = new StatFs(mediaDir);
            }

            long blockSize = fs.getBlockSize(); // Размер блока
            long blocksCount = fs.getAvailableBlocks(); // Количество свободных блоков
            // Free bytes are block size times available blocks, for example 4096 × 2000 =
            // 8,192,000.
            storageMemorySize = blockSize * blocksCount;

            // The limit is 10 MiB, or 10,485,760 bytes. With 8,192,000 bytes free, the shortfall
            // is 2,293,760 bytes, shown as 2 after integer division by 1024 twice.
            if (storageMemorySize > 10 * 1024 * 1024)
                return true;

            final long messageSize =(10 * 1024 * 1024 - storageMemorySize) / 1024 / 1024;

            // The alert is posted to uiHandler, and the method returns false without waiting, so
            // the camera is not started.
            uiHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.error);
                    String message;
                    String addInfo = getResources().getString(R.string.by_removing_unnecessary_files);

                    if (readable && writable)
                        message = getResources().getString(R.string.on_the_flash_card_does_not_have_enough_free_space) + " " + String.valueOf(messageSize) + " " + addInfo;
                    else
                        message = getResources().getString(R.string.phone_does_not_have_enough_free_space) + " " + String.valueOf(messageSize) + " " + addInfo;

                    app.showAlert(instance, title, message);
                }
            });
        }
        catch (ActivityNotFoundException ex)
        {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.your_device_does_not_support_shooting), Toast.LENGTH_SHORT);
            toast.show();
        }

        return false;
    }

    // Запуск камеры и сохранения изображения
    public final void launchCamera(int id)
    {

        try
        {
            // Names come from the current second, so two photos started within the same second get
            // the same file name.
            String photoFileName = createPhotoFileName();
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When space is short, nothing happens beyond the alert from checkStorageSpace.
            if (checkStorageSpace())
            {
                File outFile = new File(mediaDir, photoFileName);
                // the camera app writes into this file: it must exist before it can be made writable for all
                outFile.createNewFile();
                // If the file cannot be made writable for all, the camera is not started and
                // photoUris[id] keeps its earlier value.
                if (!outFile.setWritable(true, false))
                {
                    Toast.makeText(this, getResources().getString(R.string.write_file_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                Uri outUri = Uri.fromFile(outFile);
                // Stored before the camera runs; onActivityResult later reads it through
                // resizePhoto, using the same id as the request code.
                app.photoUris[id] = outUri;

                if(outUri != null)
                {
                    outUri.toString();
                    outFile.exists();
                    outFile.canWrite();
                }

                // The camera writes the picture to this file, and onActivityResult reads it from
                // there through photoUris, not from the returned intent.
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The slot index doubles as the request code, so each result arrives under the id
                // of its own slot.
                startActivityForResult(photoIntent, id);
            }
        }
        catch (ActivityNotFoundException ex)  // проверка на наличие камеры в устройстве
        {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.your_device_does_not_support_shooting), Toast.LENGTH_LONG);
            toast.show();
        }
        catch (Exception e)
        {
            Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static Bitmap loadBitmapFromFile(String filePath) throws IOException
    {
        // Reads the whole file into one heap buffer of its size and decodes it from the buffer's
        // backing array. A file of 2 GB or more cannot fit the int size.
        File file = new File(filePath);
        FileChannel ch = new RandomAccessFile(file, "rws").getChannel();
        int size = (int) ch.size();
        byte[] b = new byte[size];

        ByteBuffer bb = ByteBuffer.allocate(size);
        byte[] buf = bb.array();
        bb.arrayOffset();
        ch.position(0);
        ch.read(bb);
        ((Buffer) bb).flip();
        bb.get(b);

        long startTime = System.currentTimeMillis();

        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;                     //Disable Dithering mode
        bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        bfOptions.inTempStorage = new byte[32 * 1024];
        // inSampleSize 1 decodes at full resolution, so the whole image is held in memory before
        // resizePhoto scales it.
        bfOptions.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, bfOptions);

        long endTime = System.currentTimeMillis();
        System.out.println("Time taken to load: " + (endTime - startTime) + "ms");

        return bitmap;
    }

    public static String createPhotoFileName()
    {
        // Produces foto, then a yyyyMMdd_HHmmss timestamp in the default time zone, then .jpg.
        String photoFile = "foto";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentTimeStamp = sdf.format(new Date());
        photoFile += currentTimeStamp + ".jpg";
        return photoFile;
    }

    // изменение размеров фото
    public final void resizePhoto(int index)
    {
        // Does nothing without the read permission, leaving photoData for that slot unchanged.
        if(app.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            Uri uri = app.photoUris[index];
            try
            {
                // Scales so that the longer side is at most 1024. A 4000 × 3000 photo gives coef
                // 4000 / 1024 = 3.90625 and becomes 1024 × 768, while 800 × 600 keeps coef 1.
                int maxW = 1024;
                Bitmap sourceBitmap = loadBitmapFromFile(uri.getPath());
                int oldWidth = sourceBitmap.getWidth();
                int oldHeight = sourceBitmap.getHeight();
                float coef = (float) 1.0;

                if(oldWidth > oldHeight)
                {
                    if(oldWidth > maxW)
                        coef = (float) ((double)oldWidth / (double)maxW);
                }
                else if(oldHeight > oldWidth && oldHeight > maxW)
                    coef = (float) ((double)oldHeight / (double)maxW);

                // Equal width and height match neither branch above, so a square photo keeps its
                // size whatever it is.
                Bitmap newBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int)(oldWidth / coef), (int)(oldHeight / coef), false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 has no effect; the bytes are then
                // Base64-encoded into photoData for the slot.
                newBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();
                app.photoData[index] = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            catch (Exception ex)
            {
                String errorText = getResources().getString(R.string.error_loading) + " " + ex.getMessage();
                Toast toast = Toast.makeText(this, errorText, Toast.LENGTH_SHORT);
                toast.show();
                Log.e("Camera", ex.toString());
            }
        }
    }

    // проверяет правильность введенного кода
    public final void verifyCode()
    {
        try
        {
            String code = codeEdit.getText().toString();
            String phone = phoneEdit.getText().toString().replace(" ", "").replace("-", "");
            app.getSetting("pass_new");

            // pass_new holds phone:code as saved by requestPassword. A saved +12345678901:4321
            // matches only when the stripped phone field is +12345678901 and the code field is
            // exactly 4321.
            if(app.getSetting("pass_new").equals(phone + ":" + code))// Если код совпадает
            {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutKod);
                linearLayout.setVisibility(View.GONE);

                LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.bodyLinearLayout);
                LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.buttonLayout2);
                linearLayout1.setVisibility(View.VISIBLE);
                linearLayout2.setVisibility(View.VISIBLE);

                // For this one package, a completed-registration event is logged; a failure there
                // is logged and does not block the form.
                if(getPackageName().equals("telsanix.tulpard"))
                {
                    // событие о завершении регистрации
                    try
                    {
                        EventLogger logger = new EventLogger(this, null);
                        logger.logEvent("fb_mobile_complete_registration", null);
                    }
                    catch(Exception ex)
                    {
                        app.logException(ex);
                    }
                }
            }
            else
            {
                // An empty code gives no alert, so onResume can call this silently on every visit.
                if(code.length() > 0)
                {
                    String title = getResources().getString(R.string.error);
                    String message = getResources().getString(R.string.incorrect_code);
                    app.showAlert(this, title, message);
                }
            }
        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    public final void updateButtonVisibility()
    {
        // Only hides views: a value of 1 hides a button, and a later 0 does not show it again
        // while this activity lives. TextViewKod is hidden by either setting.
        int hide_sms_button = app.getIntSetting("hide_sms_button");
        int prevent_listen_password = app.getIntSetting("prevent_listen_password");
        TextView kodTextView = (TextView) findViewById(R.id.TextViewKod);
        Button buttonKod = (Button) findViewById(R.id.buttonKod);
        Button buttonKod2 = (Button) findViewById(R.id.buttonKod2);

        if(prevent_listen_password == 1)
        {
            kodTextView.setVisibility(View.GONE);
            buttonKod2.setVisibility(View.GONE);
        }

        if(hide_sms_button == 1)
        {
            kodTextView.setVisibility(View.GONE);
            buttonKod.setVisibility(View.GONE);
        }
    }

    // отправка анкет на сервер
    public final void sendProfile()
    {
        // Runs on sendThread. Most outcomes reach the user through showMessage or the photo chain,
        // and both dismiss the progress dialog on the UI thread.
        try
        {
            String title, message;

            if(!app.getServerAddress().equals(""))
            {
                String server = "http://" + app.getServerAddress() + "/driverService2/sendAnketaJSON.php";

                // Phones lose spaces and hyphens before URL encoding, so a leading + is sent as
                // %2B.
                String tel = encodePhone(phoneEdit);
                String tel2 = encodePhone(phone2Edit);
                String nomer = encodeText(plateEdit);
                String kod = encodeText(codeEdit);

                // отправка на сервер
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("REMOTE_ADDR", encodeValue(app.remoteAddr)));
                params.add(new BasicNameValuePair("DB_PORT", encodeValue(String.valueOf(app.dbPort))));
                params.add(new BasicNameValuePair("DBNAME", encodeValue(app.dbName)));
                // The phone parameter is app.login, while the number entered in the form goes in
                // tel.
                params.add(new BasicNameValuePair("phone", encodeValue(app.login)));
                params.add(new BasicNameValuePair("family", encodeText(familyEdit)));
                params.add(new BasicNameValuePair("name", encodeText(nameEdit)));
                params.add(new BasicNameValuePair("lastname", encodeText(lastNameEdit)));
                params.add(new BasicNameValuePair("dr", encodeTextNoSpaces(drEdit)));
                params.add(new BasicNameValuePair("carcolors", encodeValue(colorSpinner.getSelectedItem().toString())));
                params.add(new BasicNameValuePair("autoznak", nomer));
                params.add(new BasicNameValuePair("autowend", encodeText(modelEdit)));
                params.add(new BasicNameValuePair("autoyear", encodeText(yearEdit)));
                params.add(new BasicNameValuePair("tel", tel));
                params.add(new BasicNameValuePair("tel2", tel2));
                params.add(new BasicNameValuePair("pass", kod));
                params.add(new BasicNameValuePair("dvy", encodeTextNoSpaces(vuEdit)));
                // slugba_id and the empty city are the only values added without encoding.
                params.add(new BasicNameValuePair("slugba_id", app.getSetting("slugba_id")));
                params.add(new BasicNameValuePair("sor", encodeText(employerEdit)));
                params.add(new BasicNameValuePair("n_vu", encodeText(vusnEdit)));
                params.add(new BasicNameValuePair("city", ""));

                String entity = app.postRequest(server, params);

                //Обработка ответа от сервера
                if (entity.startsWith("[{"))  // если ответ с сервера похож на json
                {
                    // Removing every bracket turns a one-element array into its single object, so
                    // only a reply that holds one object parses.
                    entity = entity.replace("[", "").replace("]", "");

                    JSONObject jsonObj = new JSONObject(entity);
                    String status = jsonObj.getString("status");
                    String result = jsonObj.getString("result");
                    String id_bort;

                    try
                    {
                        // A reply without id_bort leaves boardId empty, and the photos are then
                        // sent with an empty idbort.
                        id_bort = jsonObj.getString("id_bort");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        id_bort = "";
                    }

                    boardId = id_bort;

                    // An ok status and the already-registered result both count as success. The
                    // status error shows the server's result text, and any other status returns
                    // with no message.
                    if(!status.equals("ok") && !result.equals("Водитель с таким номером уже зарегистрирован"))
                    {
                        if (status.equals("error"))
                        {
                            title = getResources().getString(R.string.error);
                            message = result;
                        }
                        else
                            return;
                    }
                    else
                    {
                        // Login, garage number and password are written only when not already
                        // stored, so values already in preferences are kept. commit writes
                        // synchronously, which runs here on the background thread.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        String phone = prefs.getString(getString(R.string.pr_login), "");
                        String gnomer = prefs.getString(getString(R.string.pr_gnomer), "");
                        String pass = prefs.getString(getString(R.string.pr_password), "");
                        SharedPreferences.Editor ed;

                        if (phone.equals(""))
                        {
                            ed = prefs.edit();
                            String s = phoneEdit.getText().toString().replace(" ", "").replace("-", "");
                            ed.putString(getString(R.string.pr_login), s);
                            ed.commit();
                            app.login = s;
                        }

                        if (gnomer.equals(""))
                        {
                            ed = prefs.edit();
                            // The garage number saved is the URL-encoded plate, exactly as it was
                            // sent to the server.
                            ed.putString(getString(R.string.pr_gnomer), nomer);
                            ed.commit();
                            app.garageNumber = nomer;
                        }

                        if (pass.equals(""))
                        {
                            ed = prefs.edit();
                            ed.putString(getString(R.string.pr_password), kod);
                            ed.commit();
                            app.password = kod;
                        }

                        // сообщение, что водитель есть в базе с таким номером
                        if (result.equals("Водитель с таким номером уже зарегистрирован"))
                        {
                            String alreadyInBase = getResources().getString(R.string.this_driver_is_already_in_the_database);
                            uiHandler.post(new ToastRunnable(alreadyInBase));
                        }

                        // отправка фото водителя
                        String url = "http://" + app.getServerAddress() + "/driverService2/sendAnketa3.php";
                        String message2 = getResources().getString(R.string.sending_photos) + " " + (1);
                        uiHandler.post(new ProgressMessageUpdater(this, message2));
                        // Starts the photo chain at slot 0; onCompleted continues it, so only the
                        // first upload starts here.
                        uploadPhoto(app.photoUris[0], url,0);
                        return;
                    }
                }
                else if(entity.contains("connectionerror"))   // если ошибка подключения
                {
                    title = getResources().getString(R.string.error);
                    message = getResources().getString(R.string.connection_error_check_the_internet);
                }
                else if (entity.contains("error") || entity.contains("norecord"))  //если ошибка добавления анкеты на сервере
                {
                    title = getResources().getString(R.string.error);
                    message = getResources().getString(R.string.error_adding_profiles);
                }
                else
                {
                    title = getResources().getString(R.string.error);
                    message = title + " " + entity;
                }
            }
            else
            {
                title = getResources().getString(R.string.error);
                message = getResources().getString(R.string.select_a_company_in_the_settings);
            }

            // Reached by every failure branch; showMessage dismisses the progress dialog before
            // alerting.
            showMessage(title, message);
        }
        catch (Exception ex)
        {
            app.logException(ex);
        }
    }

    // прогресс загрузки фотографий
    @Override
    public final void onProgress(Context context, UploadInfo uploadInfo)
    {
        long totalBytes = uploadInfo.getTotalBytes();
        // Skips the percentage while the total size is still 0, avoiding division by zero.
        if (totalBytes != 0)
        {
            long percent = uploadInfo.getUploadedBytes() * 100 / totalBytes;
        }
    }

    // Функция показа ошибки при загрузке фотографии на сервер
    @Override
    public final void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception)
    {
        // The chain stops here, because the next slot is started only from onCompleted.
        String mes = exception.getMessage();
        String uploadId = uploadInfo.getUploadId();
        String title = getResources().getString(R.string.error);
        showMessage(title, exception.getMessage());
    }

    // Функция формирования сообщения о результате загрузки фотографий водителя
    @Override
    public final void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse)
    {
        String title = "", message = "";
        // The upload id is the slot index set by uploadPhoto, parsed back here to pick the next
        // slot.
        int index = Integer.parseInt(uploadInfo.getUploadId());
        if (index < app.photoUris.length - 1)
        {
            String url = "http://" + app.getServerAddress() + "/driverService2/sendAnketa3.php";
            // With three photos, finishing slot 0 shows sending photos 2 and uploads slot 1, and
            // finishing slot 1 uploads slot 2; finishing slot 2 takes the branch below.
            String message2 = getResources().getString(R.string.sending_photos) + " " + (index + 2);
            uiHandler.post(new ProgressMessageUpdater(this, message2));
            uploadPhoto(app.photoUris[index + 1], url,index + 1);
        }

        // The last slot ends the send. The progress dialog is dismissed, the photos_uploaded text
        // makes showMessage clear the form, and photoTaken is replaced with an empty array sized
        // to the buttons.
        if (index == app.photoUris.length - 1)
        {
            uiHandler.post(new DialogDismissTask(this));
            String textShablon = getResources().getString(R.string.photos_uploaded);
            message = textShablon;
            title = getResources().getString(R.string.message);
            showMessage(title, message);
            app.photoTaken = new Boolean[app.formPhotoButtons.length];
        }
    }

    // отмена загрузки фотографий
    @Override
    public final void onCancelled(Context context, UploadInfo uploadInfo)
    {
        // Reports the cancellation through showMessage, which also dismisses the progress dialog.
        String message = app.getLocalizedString(R.string.download_canceled);
        String title = getResources().getString(R.string.error);
        showMessage(title, message);
    }

    // Функция загрузки фотографий на сервер
    public final void uploadPhoto(Uri filePath, String server, int upload_index)
    {
        try
        {
            ArrayList<NameValuePair> params = new ArrayList<>();
            // The server receives a 1-based index, so slot 0 is sent as 1, while the upload id
            // stays 0-based.
            params.add(new BasicNameValuePair("index", String.valueOf(upload_index + 1)));
            params.add(new BasicNameValuePair("idbort", encodeValue(boardId)));
            params.add(new BasicNameValuePair("REMOTE_ADDR", encodeValue(app.remoteAddr)));
            params.add(new BasicNameValuePair("DB_PORT", encodeValue(String.valueOf(app.dbPort))));
            params.add(new BasicNameValuePair("DBNAME", encodeValue(app.dbName)));
            params.add(new BasicNameValuePair("firmId", app.firmId));
            params.add(new BasicNameValuePair("id_bort", app.idBort));
            params.add(new BasicNameValuePair("fbtoken", app.getFbToken()));
            params.add(new BasicNameValuePair("imei", app.getImei()));
            params.add(new BasicNameValuePair("sign", app.getSignature()));
            params.add(new BasicNameValuePair("ver", String.valueOf(app.getVersionCode())));

            String uploadId = String.valueOf(upload_index);
            String filePathStr = filePath.getPath();
            // The id lets onCompleted recover which slot finished. The file goes in the photo form
            // field, with the parameters added as text fields.
            MultipartUploadRequest request = new MultipartUploadRequest(this, uploadId, server);
            request.addFileToUpload(filePathStr, "photo");
            request.setDelegate(this); // получатель статуса загрузки
            for (int i = 0 ; i < params.size() ; i++)
                request.addParameter(params.get(i).getName(), params.get(i).getValue());
            // A failed upload is retried up to twice before onError is reached.
            request.setMaxRetries(2);
            request.startUpload();
        }
        catch (Exception ex)
        {
            // A failure to build or start the request shows a toast; no delegate callback follows
            // for this slot, so the chain ends here.
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void confirmSend(String title, String message)
    {
        try
        {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
            String str1 = getResources().getString(R.string.ok);
            String str2 = getResources().getString(R.string.cancel);
            // Not cancelable, so the dialog closes only through OK or Cancel.
            localBuilder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(str1, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface paramAnonymousDialogInterface,int paramAnonymousInt)
                        {
                            try
                            {
                                String title = getResources().getString(R.string.sending_profiles);
                                // The progress dialog is shown on the UI thread before sendProfile
                                // starts, so it exists when later messages try to dismiss it.
                                showProgressDialog(instance, title);

                                // sendProfile makes HTTP requests, so it runs on this thread
                                // rather than the main thread.
                                sendThread = new Thread(new Runnable()  // отдельный поток для отправки данных
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            sendProfile();
                                        }
                                        catch (Exception ex)
                                        {
                                            app.logException(ex);
                                        }
                                    }
                                });
                                sendThread.start();
                            }
                            catch (Exception e)
                            {
                                app.logException(e);
                            }
                        }
                    }).setNegativeButton(str2, new NoOpClickListener());
            localBuilder.setInverseBackgroundForced(true);
            localBuilder.create().show();
        }
        catch (Exception e)
        {
            app.logException(e);
        }
    }

    // вывод диалога ожидания
    public final void showProgressDialog(driverActivity context, String message)
    {
        try
        {
            // The same ProgressDialog is reused for every send and given the new message each
            // time.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);

            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.onBackPressed();
            progressDialog.setOnKeyListener(new DismissOnBackKeyListener());
            progressDialog.show();
        }
        catch(Exception e)
        {
            app.logException(e);
        }
    }

    // вывод сообщений пользователю
    public final void showMessage(final String title, final String message)
    {
        // All work is posted to the UI thread, so background request code can call this directly.
        uiHandler.post(new Runnable()
        {
            public void run()
            {

                try
                {
                    if (progressDialog !=null)
                        progressDialog.dismiss();

                    String messageNoReg = getResources().getString(R.string.profile_added_short);
                    String messageUploaded = getResources().getString(R.string.photos_uploaded);

                    // Either success text in the message clears the fields, saved settings, photos
                    // and code before the alert; any other message only alerts.
                    if (message.contains(messageNoReg) || message.contains(messageUploaded))
                    {
                        clearForm(driverActivity.this);
                        app.showAlert(instance, title, message);
                    }
                    else
                        app.showAlert(instance, title, message);
                }
                catch(Exception e)
                {
                    // A failure while alerting goes to ErrorNotifier rather than to
                    // app.logException.
                    ErrorNotifier.report(e, new StringBuilder(" "), "toast");
                }
            }
        });
    }

    public void userOfferteOnClick(View view)
    {
        Intent intent = new Intent(this, OfertaActivity.class);
        intent.putExtra("webServerAdress", selectedHost);
        startActivity(intent);
    }

    // удаляет данные из полей ввода
    public static void clearForm(driverActivity form)
    {
        // Static and given the form explicitly, so the runnable posted in showMessage passes
        // driverActivity.this.
        try
        {
            form.familyEdit.setText("");
            form.nameEdit.setText("");
            form.lastNameEdit.setText("");
            form.phoneEdit.setText("");
            form.phone2Edit.setText("");
            form.modelEdit.setText("");
            form.yearEdit.setText("");
            form.codeEdit.setText("");
            form.plateEdit.setText("");
            form.drEdit.setText("");
            form.employerEdit.setText("");
            form.vuEdit.setText("");
            form.vusnEdit.setText("");
            form.colorSpinner.setSelection(0);

            // Settings are cleared along with the views, because onResume would otherwise restore
            // the old values.
            form.app.saveSetting("EditTextF", "");
            form.app.saveSetting("EditTextI", "");
            form.app.saveSetting("EditTextO", "");
            form.app.saveSetting("EditTextTel", "");
            form.app.saveSetting("editTextModel", "");
            form.app.saveSetting("editTextYear", "");
            form.app.saveSetting("editTextNomer", "");
            form.app.saveSetting("editTextDR", "");
            form.app.saveSetting("editTextVU", "");
            form.app.saveSetting("editTextSOR", "");
            form.app.saveSetting("editTextVUSN", "");
            form.app.saveSetting("EditTextKod", "");
            form.app.saveSetting("spinnerColors", "0");

            //очистка от фото
            for(int n=0; n<form.app.photoUris.length; n++)
            {
                form.app.photoUris[n] = null;
                form.app.photoData[n] = null;
                form.app.formPhotoButtons = null;
                form.app.photoTaken[n] = null;
            }

            // Clearing pass_new means verifyCode no longer matches, so the next visit starts at
            // the code step.
            if(form.app.settings != null)// сбрасываем сохраненный код
            {
                form.app.saveSetting("pass_new","");
                form.app.getSetting("pass_new");
            }

        }
        catch (Exception e)
        {
            form.app.logException(e);
        }
    }

    public final void requestPassword(String step, String phone, String count_sms, String pass)
    {
        // Returns silently on ok, which records a listen request for the limits in KodOnClick2.
        String error = "";
        String message = "";

        // Если сервер указан
        if (!app.getServerAddress().equals(""))
        {
            // создаем массив
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phone_new", phone));
            params.add(new BasicNameValuePair("slushat", step));

            // Only mode 2 adds a step: step 1 sends the fbtoken, and step 2 sends the entered code
            // as pass.
            if(app.getIntSetting("dial_and_say_pass") == 2)
            {
                params.add(new BasicNameValuePair("step", count_sms));  // номер шага
                if (count_sms.equals("1"))
                    params.add(new BasicNameValuePair("fbtoken", app.getFbToken()));
                else if (count_sms.equals("2"))
                    params.add(new BasicNameValuePair("pass", pass));    // код
            }

            // запрашиваем пароль пользователю
            String addr = "http://" + app.getServerAddress() + "/driverService2/getPass.php";
            String result = app.postRequest(addr, params);
            // Exact replies are matched first, and any reply containing error is caught before the
            // phone:code split below is tried.
            if (result.equals("connectionerror"))
            {
                error = getResources().getString(R.string.connection_error);
                message = getResources().getString(R.string.check_the_internet_connection);
            }
            else if (result.contains("error"))
            {
                error = getResources().getString(R.string.could_not_ask_for_a_password);
                message = getResources().getString(R.string.request_failed);
                // Here the title is the request_failed text and the message is the
                // could_not_ask_for_a_password text, and the method returns without the final
                // dialog.
                showErrorDialog(message, error);
                return;
            }
            else if (result.equals(""))
            {
                error = getResources().getString(R.string.error);
                message = getResources().getString(R.string.no_password);
            }
            else if (result.equals("0"))
            {
                error = getResources().getString(R.string.error);
                message = getResources().getString(R.string.this_driver_is_already_registered);
            }
            else if (result.equals("03"))
            {
                error = getResources().getString(R.string.error);
                message = getResources().getString(R.string.exceeded_number_requests);
            }
            else if (result.equals("ok"))
            {
                // записываем время и увеличиваем частоту запросов
                long count_time = System.currentTimeMillis();//вернет количество миллисекунд, прошедших с 1 января 1970 года.

                // Increments the counter that KodOnClick2 reads: after one ok, the next listen
                // must wait 5 minutes, and after two or more, a day.
                int count_sl = app.getIntSetting("count_slushat");

                app.saveSetting("date_slushat", String.valueOf(count_time));

                count_sl++;
                app.saveSetting("count_slushat", String.valueOf(count_sl));
                return;
            }
            else
            {
                // A reply with exactly one colon is taken as phone:code, for example
                // +12345678901:4321, and saved whole as pass_new for verifyCode. Replies with no
                // colon or with two colons are reported as invalid.
                if (result.split(":").length == 2)   //"пароль" вернул "моб_телефон:код пороля"
                {
                    if (app.settings != null)
                    {
                        String name = "pass_new";
                        app.saveSetting("pass_new", result);  //заносим "моб.телефон:полученный с сервера пароль.
                        app.getSetting(name);  //читаем.
                    }

                    // Listen requests stop here without a message, because requestSmsCode already
                    // showed the call instructions.
                    if(step.equals("slushat"))
                        return;

                    String numf = getIntent().getStringExtra("numf");
                    if(numf != null && numf.equals("v"))
                    {
                        error = getResources().getString(R.string.message);
                        message = getResources().getString(R.string.code_has_been_sent_to_the_number) +" "+ phone;
                    }
                    else
                    {
                        error = getResources().getString(R.string.message);
                        message = getResources().getString(R.string.code_and_a_link_to_download_the_program_sent_to_the_number) +" "+ phone;
                    }
                }
                else
                {
                    error = getResources().getString(R.string.error);
                    message = getResources().getString(R.string.invalid_response_from_server);
                }

                // Success and invalid-response messages go through showMessage, which also
                // dismisses the progress dialog; the other errors fall through to showErrorDialog.
                showMessage(error, message);
                return;
            }
        }
        else // сервер не установлен!
        {
            error = getResources().getString(R.string.error);
            message = getResources().getString(R.string.first_establish_a_connection_with_the_server);
        }

        showErrorDialog(error, message);
    }

    // Рабочие функции для отображения и обработки информации №1 (парсинг, кодирование и т.п.)

    public final ArrayList parseSortedList(String jsonBody)
    {
        // Returns names sorted in String natural order, so Red, Black, white gives Black, Red,
        // white, with capitals first. An empty or invalid body is logged and yields an empty list,
        // or the names read before the failure.
        ArrayList list = new ArrayList();

        try
        {
            JSONArray jsonArray = new JSONArray(jsonBody);

            for (int i = 0; i < jsonArray.length(); ++i)
            {
                JSONObject rec = jsonArray.getJSONObject(i);
                list.add(rec.getString("name"));
            }
        }
        catch (Exception ex)
        {
            app.logException(ex);
        }

        Collections.sort(list);
        for (int i = 0 ; i < list.size() ; i++)
        {
            list.get(i);
        }

        return list;
    }

    public final String encodeValue(String string)
    {
        try
        {
            // The one-argument encode uses the default charset and turns spaces into +, so A B
            // becomes A+B. A null argument throws, which is logged and gives an empty string.
            String value = URLEncoder.encode(string);
            if (value != null)
                return value;
        }
        catch (Exception ex)
        {
            app.logException(ex);
        }

        return "";
    }

    public final String encodeText(EditText edit)
    {
        try
        {
            // Same encoding, applied to the current text of the field.
            String value = URLEncoder.encode(edit.getText().toString());
            if (value != null)
                return value;
        }
        catch (Exception ex)
        {
            app.logException(ex);
        }

        return "";
    }

    public final String encodeTextNoSpaces(EditText edit)
    {
        try
        {
            // Spaces are removed before encoding; this is used for the date fields.
            String value = URLEncoder.encode(edit.getText().toString().replace(" ", ""));
            if (value != null)
                return value;
        }
        catch (Exception ex)
        {
            app.logException(ex);
        }

        return "";
    }

    public final String encodePhone(EditText edit)
    {
        try
        {
            // Spaces and hyphens are removed before encoding, so +1 234-5 becomes %2B12345.
            String value = URLEncoder.encode(edit.getText().toString().replace(" ", "").replace("-", ""));
            if (value != null)
                return value;
        }
        catch (Exception ex)
        {
            app.logException(ex);
        }

        return "";
    }

    // вывод сообщений об ошибках
    public final void showErrorDialog(final String title, final String message)
    {
        // Posted to the UI thread so background code can call it; it hides the application's
        // progress indicator before showing the alert.
        uiHandler.post(new Runnable()
        {
            public void run()
            {
                app.hideProgress();
                app.showAlert(instance, title, message);
            }
        });
    }

}
