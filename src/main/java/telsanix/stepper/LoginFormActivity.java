/*
 * Runs the driver sign-in screen. The user picks a service (firm) and enters a phone number that
 * must start with the saved country code, and the form then talks to the server in stages. A first
 * request checks the driver by phone; onCheckDriverResponse then reveals the password field and
 * relabels the helper link. A later press sends the hashed password, chosen by the button's
 * current label, and onLoginResponse saves the credentials and firm before closing the form. Firm
 * settings come back through onFirmSettingsResponse, which copies server fields into the shared
 * application object. Editing the phone or firm field returns the form to its first stage, and a
 * deep link carrying an encrypted token can fill in phone, password and firm and start
 * registration directly.
 */
package telsanix.stepper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dx.dxloadingbutton.lib.LoadingButton;
import com.example.listviewfilter.ui.FirmsActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.rengwuxian.materialedittext.MaterialEditText;

import isqd.telsanix.R;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import sidemenu.SidemenuSampleActivity;

import unnamed.PostRequest;
import unnamed.StringBuilderUtils;
import unnamed.DriverApiClient;
import unnamed.FirmsSuccessListener;
import unnamed.ForgotPasswordClickListener;
import unnamed.ForgotPasswordDelayedRunnable;
import unnamed.LoadingDialog;
import unnamed.GetPasswordDelayedRunnable;
import unnamed.LayoutChangeListener;
import unnamed.ErrorListener;
import unnamed.BaseActivity;
import unnamed.FirmsErrorListener;
import unnamed.LoginResponseHandler;

import telsanix.activity.OfertaActivity;
import telsanix.driver.OsmandApplication;

/**
 * ClassName LoginFormActivity. Основная форма логина с паролем
 */
public class LoginFormActivity extends BaseActivity   {
    /**
     * Set in onCreate to the most recently created form. The firm-field click listener uses it to
     * start the firm list, and onLoginResponse uses it to finish the screen.
     */
    public static LoginFormActivity instance;

    /**
     * Value of the "numf" intent extra. When it is non-empty and no server address is saved,
     * onCreate looks the firm up by this id. It is also passed to setFirm as the display name.
     */
    public String firmIdExtra;
    public MaterialEditText passwordField, phoneField, firmField;
    public LoadingButton loadingButton;
    /**
     * secondProgressBar is shown only while the firm lookup by id started in onCreate is running.
     */
    public ProgressBar progressBar, secondProgressBar; // кружок перед запросом с телефона на сервер
    public DriverApiClient apiClient;
    public RelativeLayout rootLayout;
    public LinearLayout logoLayout;
    /**
     * Runs the delayed runnables scheduled by onCheckDriverResponse and by the logo animation in
     * setLogoVisible.
     */
    public Handler handler = new Handler();
    public Animation fadeInAnimation;

    public Animation fadeOutAnimation;
    public TextView enterAccountTextView;
    /**
     * Both durations are replaced in onCreate with the system long-animation time; the defaults
     * here only apply if setLogoVisible runs before that.
     */
    public int showAnimDuration = 500;
    public int hideAnimDuration = 400;
    /**
     * True while a logo fade is running; setLogoVisible reads it to drop show requests and to hide
     * at once instead of starting a second fade.
     */
    public boolean animating = false;

    public LoadingDialog loadingDialog;
    /**
     * Assigned in onCreate. Almost every method dereferences it, so none of them may run before
     * onCreate.
     */
    public OsmandApplication app;

    // разбор ответа сервера на проверку водителя по номеру телефона
    public static void onCheckDriverResponse(LoginFormActivity loginFormActivity, JSONObject response) {
        // The response's "body" is itself a string. It holds JSON object text when the driver
        // exists and the literal driver_not_found when it does not. Any other non-JSON text only
        // shows a server error and schedules nothing. A missing body, phone_number or id throws,
        // and the outer catch prints the exception and swallows it.
        try {
            String bodyString = response.getString("body");
            Runnable runnable;
            if (bodyString.startsWith("{")) {
                JSONObject jsonBody = new JSONObject(bodyString);
                String resultPhoneNumber = jsonBody.getString("phone_number");
                String result2;

                try {
                    // phone2 is optional. When it is missing it falls back to the primary number,
                    // so the comparison below needs only one of the two values to match.
                    result2 = jsonBody.getString("phone2");
                } catch (Exception e) {
                    loginFormActivity.app.logException(e);
                    result2 = resultPhoneNumber;
                }

                String id_driver = jsonBody.getString("id");
                // The driver id is kept on the application as idBort; onCreate later sends it as
                // id_bort in the firm lookup.
                loginFormActivity.app.idBort = id_driver;

                // показываем поле с паролем
                loginFormActivity.passwordField.setVisibility(View.VISIBLE);
                loginFormActivity.passwordField.setSelected(true);

                // Both server numbers are compared exactly with the stripped field text. For
                // example, "+7 900 123-45-67" becomes "+79001234567". On a mismatch only a
                // snackbar appears: the password field stays visible and the delayed runnable is
                // still scheduled.
                if (!resultPhoneNumber.equals(loginFormActivity.getPhoneNumber()) && !result2.equals(loginFormActivity.getPhoneNumber())) {
                    Snackbar.make(loginFormActivity.rootLayout, loginFormActivity.app.getLocalizedString(R.string.unexpected_response_from_the_server) + " " + resultPhoneNumber, Snackbar.LENGTH_LONG).show();
                } else {
                    loginFormActivity.enterAccountTextView.setText(loginFormActivity.app.getLocalizedString(R.string.forgot_password));
                    loginFormActivity.enterAccountTextView.setOnClickListener(new ForgotPasswordClickListener(loginFormActivity));
                }
                runnable = new ForgotPasswordDelayedRunnable(loginFormActivity);
            } else {
                if (!bodyString.equals("driver_not_found")) {
                    Snackbar.make(loginFormActivity.rootLayout, loginFormActivity.app.getLocalizedString(R.string.server_response_error), Snackbar.LENGTH_LONG).show();
                    return;
                }
                loginFormActivity.passwordField.setVisibility(View.VISIBLE);
                loginFormActivity.passwordField.setSelected(true);
                loginFormActivity.enterAccountTextView.setText(loginFormActivity.app.getLocalizedString(R.string.get_a_password));
                loginFormActivity.enterAccountTextView.setOnClickListener(new ForgotPasswordClickListener(loginFormActivity));
                runnable = new GetPasswordDelayedRunnable(loginFormActivity);
            }
            // Scheduled 800 ms later on the shared handler, in both the found branch and the
            // driver_not_found branch.
            loginFormActivity.handler.postDelayed(runnable, 800L);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    // разбор ответа сервера на вход с паролем
    public static void onLoginResponse(LoginFormActivity loginFormActivity, JSONObject response) {
        try {
            String phone = loginFormActivity.getPhoneNumber();
            String bodyString = response.getString("body");
            // Success requires the body to equal the stripped phone number exactly. "fail" or any
            // other text marks the password as invalid and calls b() on the button instead.
            if (!bodyString.equals("fail") && bodyString.equals(phone)) {
                String password = loginFormActivity.passwordField.getText().toString();
                // The plain field text is what gets saved here, while the request itself carried
                // the hashed password.
                loginFormActivity.app.saveCredentials(phone, password, true);

                OsmandApplication app = loginFormActivity.app;
                String firmId = app.firmId;
                // The firm id is written under two preference keys and as the numfirm setting.
                // commit() writes synchronously, so the values are stored before the main activity
                // is started below.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit();
                editor.putString(app.getString(R.string.pref_city), firmId);
                editor.putString(app.getString(R.string.pr_numfirm), firmId);
                editor.commit();
                app.saveSetting("numfirm", firmId);

                loginFormActivity.loadingButton.c();

                // With no main activity, one is started. With an existing one and no active
                // session, it is restarted if finishing, and showNavigationOptions(3) is then
                // called on the reference already held. With an active session nothing is started
                // and the form just closes.
                if (loginFormActivity.app.mainActivity == null) {
                    loginFormActivity.app.startMainActivity();
                } else if (!loginFormActivity.app.isSessionActive()) {
                    if (loginFormActivity.app.mainActivity.isFinishing()) {
                        loginFormActivity.app.startMainActivity();
                    }
                    SidemenuSampleActivity mainActivity = loginFormActivity.app.mainActivity;
                    Objects.requireNonNull(mainActivity);
                    mainActivity.showNavigationOptions(3);
                }
                // Finishes through the static instance, that is, the most recently created form,
                // rather than through the loginFormActivity argument.
                instance.finish();
            } else {
                loginFormActivity.passwordField.setError(loginFormActivity.app.getLocalizedString(R.string.invalid_password));
                loginFormActivity.loadingButton.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // сохраняем настройки службы, полученные с сервера
    public static void onFirmSettingsResponse(LoginFormActivity loginFormActivity, JSONObject response) {
        // Each getJsonString call reads one key of the response. The equality checks below assume
        // the current serverJar and webServer values on the application are not null.
        String serverJar = OsmandApplication.getJsonString("serverjar", response);
        loginFormActivity.app.saveSetting("serverjar", serverJar);
        if (!loginFormActivity.app.serverJar.equals(serverJar)) {
            loginFormActivity.app.serverJar = serverJar;
        }

        loginFormActivity.app.voiceServer = OsmandApplication.getJsonString("voiceserver", response);
        loginFormActivity.app.dispatcherPhone = OsmandApplication.getJsonString("phone_disp", response);
        loginFormActivity.app.saveSetting("phoneNumberCallBase", loginFormActivity.app.dispatcherPhone);
        loginFormActivity.app.dbName = OsmandApplication.getJsonString("dbname", response);

        String webServer = OsmandApplication.getJsonString("web_server", response);
        if (!loginFormActivity.app.webServer.equals(webServer)) {
            loginFormActivity.app.webServer = webServer;
        }

        OsmandApplication app = loginFormActivity.app;
        // A missing or non-integer port falls back to 0. A JSONException also records which key
        // was missing; any other exception is logged generically.
        int port;
        try {
            port = response.getInt("port");
        } catch (JSONException e) {
            app.logMissingJsonKey("port", response);
            port = 0;
        } catch (Exception e) {
            app.logException(e);
            port = 0;
        }
        app.dbPort = port;

        loginFormActivity.app.vpnIp = OsmandApplication.getJsonString("ip_vpn", response);
        loginFormActivity.app.firmName = OsmandApplication.getJsonString("name", response);
        loginFormActivity.app.firmId = OsmandApplication.getJsonString("id", response);
        // setFirm puts the firm name into the firm field and stores the id on the application;
        // savedFirmId then mirrors that same id.
        loginFormActivity.setFirm(loginFormActivity.app.firmName, loginFormActivity.app.firmId);
        loginFormActivity.app.savedFirmId = loginFormActivity.app.firmId;

        OsmandApplication settingsApp = loginFormActivity.app;
        // serverAddress is passed on unchanged from the application; this response never sets it.
        settingsApp.saveServerSettings(settingsApp.dbName, settingsApp.firmId, settingsApp.serverJar,
                settingsApp.serverAddress, settingsApp.webServer, settingsApp.dbPort, settingsApp.vpnIp, settingsApp.firmName);

        OsmandApplication.getJsonString("map_mobile", response);
        // Each call pairs a response key with a settings key; for example, region2 from the
        // response is stored as region. applyServerSettings runs last so that it sees every value
        // saved above.
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "map_mobile", response, "mapType");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "locale", response, "locale");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "region2", response, "region");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "ver_map", response, "ver_map");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "prevent_listen_password", response, "prevent_listen_password");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "hide_sms_button", response, "hide_sms_button");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "dial_and_say_pass", response, "dial_and_say_pass");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "kod_strani", response, "kod_strani");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "zakaz_na_karte", response, "zakaz_na_karte");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "default_navi", response, "default_navi");
        StringBuilderUtils.savePrefFromJson(loginFormActivity.app, "employment_phone", response, "employment_phone");
        loginFormActivity.app.applyServerSettings();
    }

    /**
     * firmId only gates the request: the request itself carries just the method name and the
     * stripped phone. A null firmId throws a NullPointerException from equals; onActivityResult
     * catches and logs that.
     */
    public final void requestInitService(String firmId) {
        if (!firmId.equals("")) {
            this.progressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> requestMap = new HashMap<>();

            requestMap.put("method_name", "init_service");
            requestMap.put("phone", getPhoneNumber());

            this.apiClient.request(requestMap,
                    new LoginResponseHandler(this),
                    new ErrorListener(this));
        }
    }

    /**
     * Unlike buttonLoginOnClick, this runs no form validation; the deep-link path in onCreate
     * calls it right after filling the fields.
     */
    public final void requestTelegramRegistration(String driverNumber) {

        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("method_name", "get_driver_registration_telegram");
        requestMap.put("phone", driverNumber);

        // The button is updated according to its f and e fields before the request goes out. When
        // f has any value other than 6 or 0, the button is left untouched.
        if ((this.loadingButton.f == 6) && (!this.loadingButton.e)) {
            this.loadingButton.e();
        } else if (this.loadingButton.f == 0) {
            this.loadingButton.f = 1;
            this.loadingButton.n.clearShadowLayer();
            this.loadingButton.d(false);
        }

        this.apiClient.request(requestMap,
                new LoginResponseHandler(this),
                new ErrorListener(this));
    }

    /**
     * The form is checked in a fixed order: firm not empty, phone not empty, country-code prefix,
     * then the format pattern. The first failure sets an error on its field and returns without
     * sending anything.
     */
    public void buttonLoginOnClick(View paramView) {

        HashMap<String, String> requestParams;
        String methodName;

        if (TextUtils.isEmpty(this.firmField.getText().toString())) {
            this.firmField.setError(this.app.getLocalizedString(R.string.select_serivce));
            return;
        }

        if (TextUtils.isEmpty(this.phoneField.getText().toString())) {
            this.phoneField.setError(this.app.getLocalizedString(R.string.set_a_phone));
            return;
        }

        String phone = getPhoneNumber();

        String kodStrani = this.app.getSetting("kod_strani");
        // The prefix test runs on the raw field text, not the stripped number. For example, with
        // kod_strani "+7", the text "8 900 123 45 67" is rejected.
        if (!this.phoneField.getText().toString().startsWith(kodStrani)) {
            this.phoneField.setError(this.app.getLocalizedString(R.string.set_a_kod_strani) + " " + kodStrani);
            return;
        }

        // сначала проверяем форму, правильный номер телефона ?
        MaterialEditText field = this.phoneField;

        // The pattern accepts an optional "+" with 1–3 digits and an optional space. Then come
        // three digits in parentheses or 2–3 plain digits, and then three groups of 2–3 digits,
        // each optionally preceded by a space, dash or dot. For example, "+7 900 123-45-67"
        // matches as "+7 ", "900", " 123", "-45", "-67".
        Pattern PHONE_PATTERN = Pattern.compile("^(\\+\\d{1,3}( )?)?((\\(\\d{3}\\))|\\d{2,3})[- .]?\\d{2,3}[- .]?\\d{2,3}[- .]?\\d{2,3}$");

        boolean valid = PHONE_PATTERN.matcher(field.getText()).matches();

        if (!valid) {
            field.setError("Не верный фомат номера!");
        }

        // Redraws the field so that an error set above is displayed before the early return.
        field.postInvalidate();
        if (!valid)
            return;

        requestParams = new HashMap<>();
        // Labels are uppercased in onCreate, hence the case-insensitive comparison with the
        // localized strings. The login and registration labels both require a non-blank password,
        // which is sent through hashPassword. Any other label, such as the initial combined one,
        // sends the get_driver phone check.
        if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.vhod))) {
            if (this.passwordField.getText().toString().trim().length() == 0) {
                this.passwordField.setError(this.app.getLocalizedString(R.string.empty_password));
                return;
            }
            requestParams.put("pass", OsmandApplication.hashPassword(this.passwordField.getText().toString()));
            methodName = "get_driver_pass";
        } else if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.registration))) {
            if (this.passwordField.getText().toString().trim().length() == 0) {
                this.passwordField.setError(this.app.getLocalizedString(R.string.empty_password));
                return;
            }
            requestParams.put("pass", OsmandApplication.hashPassword(this.passwordField.getText().toString()));
            methodName = "get_driver_registration";
        } else {
            methodName = "get_driver";
        }

        requestParams.put("method_name", methodName);
        requestParams.put("phone", phone);

        // The same button update as in requestTelegramRegistration, applied just before the
        // request is sent.
        if ((this.loadingButton.f == 6) && (!this.loadingButton.e)) {
            this.loadingButton.e();
        } else if (this.loadingButton.f == 0) {
            this.loadingButton.f = 1;
            this.loadingButton.n.clearShadowLayer();
            this.loadingButton.d(false);
        }

        this.apiClient.request(requestParams,
                new LoginResponseHandler(this),
                new ErrorListener(this));


    }

    /**
     * Checks whether the messenger package is installed by asking PackageManager for its info. If
     * it is, the bot URL from the telegram_authorization_bot_base_url setting is opened with an
     * encoded start parameter. If it is not, NameNotFoundException sends the user to the store
     * page and shows a toast. The loading dialog is dismissed after either path.
     */
    public void getTgPassTextViewOnClick(View paramView) {
        String methodName;
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", getPhoneNumber());

        if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.registration))) {
            methodName = "request_pass_call";
            params.put("method_name", methodName);
        }
        else if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.vhod))) {
            methodName = "forgot_pass_call";
            params.put("method_name", methodName);
        }

        try {
            String packageName = "org.telegram.messenger";
            this.app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The short keys carry the firm id (f), the slugba_id setting (s), the package name
            // (p) and the constant 1 (d).
            JSONObject params2 = new JSONObject();
            params2.put("f", this.app.firmId);
            params2.put("s", this.app.getSetting("slugba_id"));
            params2.put("p", this.app.getPackageName());
            params2.put("d", 1);
            // URL-safe Base64 without padding or line breaks, so the result can sit in a query
            // string as-is. For example, 4 input bytes become 6 characters with no trailing "=".
            String jsonEncoded = new String(Base64.encodeToString(params2.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            intent.setData(Uri.parse(this.app.getSetting("telegram_authorization_bot_base_url") + "?start=" + jsonEncoded));

            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            String packageName = "org.telegram.messenger";
            String packageStoreUrl = this.app.getStoreUrl(packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageStoreUrl)));

            Toast.makeText(LoginFormActivity.this, "telegram app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        catch (JSONException e) {
            this.app.logException(e);
        }

        loadingDialog.dismiss();

    }

    /**
     * Asks the server for a password by phone call. The method is request_pass_call under the
     * registration label and forgot_pass_call under the login label; under any other label the
     * request goes out without a method_name.
     */
    public void listenPassTextViewOnClick(View paramView) {
        String methodName;
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("phone", getPhoneNumber());

        if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.registration))) {
            methodName = "request_pass_call";
            requestParams.put("method_name", methodName);
        }
        else if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.vhod))) {
            methodName = "forgot_pass_call";
            requestParams.put("method_name", methodName);
        }

        this.apiClient.request(requestParams,
                new LoginResponseHandler(this),
                new ErrorListener(this));

        loadingDialog.dismiss();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_form);

        this.rootLayout = findViewById(R.id.root_layout);
        this.logoLayout = findViewById(R.id.logoLinearLayout);
        // Set early so the firm-field listener and the static response handlers can reach this
        // form.
        instance = this;

        this.loadingButton = findViewById(R.id.loading_btn);
        this.progressBar = findViewById(R.id.progressBar);
        this.secondProgressBar = findViewById(R.id.progressBar2);
        this.loadingDialog = new LoadingDialog();
        // Uppercasing the label is why every later label comparison uses equalsIgnoreCase.
        this.loadingButton.setText(this.loadingButton.getText().toUpperCase(Locale.getDefault()));
        // Both durations use the same system value; setLogoVisible shortens the hide delay by 100
        // ms.
        this.showAnimDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        this.hideAnimDuration = getResources().getInteger(android.R.integer.config_longAnimTime);

        this.app = (OsmandApplication) this.getApplication();

        this.phoneField = (MaterialEditText) findViewById(R.id.phoneField);
        this.phoneField.setIconLeft(getResources().getDrawable(R.drawable.mobile_phone));
        // The phone field gets two watchers. Every text change, including the programmatic setText
        // calls in fillPhoneField and in the deep-link path, also triggers resetFormState through
        // the second watcher.
        this.phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        this.passwordField = (MaterialEditText) findViewById(R.id.passField);
        this.passwordField.setIconLeft(getResources().getDrawable(R.drawable.padlock_gray));

        this.firmField = (MaterialEditText) findViewById(R.id.firmaField);
        this.firmField.setIconLeft(getResources().getDrawable(R.drawable.call_center));


        this.apiClient = new DriverApiClient((OsmandApplication) this.getApplication());

        this.fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        // инициируем событие после каждого введенного символа
        this.phoneField.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number returns the form to its first stage, so a changed phone
                // has to be checked again before a password is sent.
                LoginFormActivity.this.resetFormState();

            }
        });

        this.firmField.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {}
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { LoginFormActivity.this.resetFormState(); }
        });

        // Request code 2034 is the one onActivityResult matches to read the chosen firm id.
        this.firmField.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View paramAnonymousView) {
                Intent intent = new Intent(LoginFormActivity.instance, FirmsActivity.class);
                // activity ждет ответа
                instance.startActivityForResult(intent, 2034);
            }
        });

        this.enterAccountTextView = (TextView) findViewById(R.id.textEnterAccount);
        this.enterAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View paramAnonymousView) {
                LoginFormActivity.this.openOferta();
            }
        });

        // выбор сервера
        Intent intent = getIntent();
        this.firmIdExtra = intent.getStringExtra("numf");

        // The firm lookup by id runs only when getServerAddress is empty and the numf extra is
        // non-empty.
        String webServer = this.app.getServerAddress();
        // если веб сервер определен, то не работаем с фирмами
        if (webServer.equals("")) {
            // если прислали ID фирмы, запрашиваем ее
            if (!TextUtils.isEmpty(this.firmIdExtra)) {
                this.secondProgressBar.setVisibility(View.VISIBLE);
                HashMap<String, String> firmParams = new HashMap<>();
                firmParams.put("firmId", this.firmIdExtra);

                firmParams.put("locale", Locale.getDefault().getLanguage());
                // The map was just created without a phone entry, so phone is always filled in
                // from the saved login here.
                String phoneParam = firmParams.get("phone");
                String firmIdParam = firmParams.get("firmId");
                if (phoneParam == null || phoneParam.equals("")) {
                    firmParams.put("phone", this.apiClient.app.login);
                }
                if (firmIdParam == null || firmIdParam.equals("")) {
                    firmParams.put("firmId", this.apiClient.app.firmId);
                }
                firmParams.put("id_bort", this.apiClient.app.idBort);
                firmParams.put("fbtoken", this.apiClient.app.getFbToken());
                firmParams.put("imei", this.apiClient.app.getImei());
                firmParams.put("sign", this.apiClient.app.getSignature());
                firmParams.put("ver", String.valueOf(this.apiClient.app.getVersionCode()));

                // Each lookup creates its own request queue. The retry policy allows 40 s per
                // attempt and zero retries.
                RequestQueue requestQueue = Volley.newRequestQueue(this.apiClient.app);
                PostRequest firmRequest = new PostRequest("http://api.example/driverService2/getFirmsOneId4.php", firmParams,
                        new FirmsSuccessListener(this), new FirmsErrorListener(this));
                firmRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(firmRequest);
            }
        }

        // When numf is absent, the null name leaves the firm field text untouched and app.firmId
        // is reassigned its own value.
        setFirm(this.firmIdExtra, this.app.firmId);

        // заполняем телефон и пароль из сохранённых
        fillPhoneField(this.app.getSetting("kod_strani"));
        try {
            String messageExtra = intent.getStringExtra("message");
            if (messageExtra != null && messageExtra.length() > 0) {
                showMessageDialog(messageExtra);
            }
        }
        catch (Exception e) {
            this.app.logException(e);
        }

        // Shows the keyboard on entry and resizes the layout around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Uri data = intent.getData();

        // get data from deep link
        if (data != null)
        {
            String strData = "";
            // The match on "data=" only tests whether the link has a payload. The payload itself
            // is cut out below by removing "data=" and the fixed scheme-and-path prefix from the
            // full URI text.
            Pattern pattern = Pattern.compile("(data=.*)");
            Matcher matcher = pattern.matcher(data.toString());

            while (matcher.find())
            {
                strData = matcher.group(1);
            }

            if ((strData != null) && (!strData.equals( ""))) {
                // Decrypt encryptedData and update the UI

                String strResult = "";
                try {

                    byte[] encryptionKeyAes256 = "<AES_KEY>".getBytes("UTF-8");
                    byte[] ivData = "<AES_IV>".getBytes("UTF-8");

                    String encodedString = data.toString().replace("data=", "");
                    encodedString = encodedString.replace("exampledriver://auth/clientBotAuth?", "");
                    // The outer Base64 decodes to JSON with token and phone. A phone that differs
                    // from the saved login is only logged, and decoding goes on.
                    byte[] decodedBytes = Base64.decode(encodedString.getBytes("UTF-8"), Base64.DEFAULT);

                    JSONObject dataJsonObj = new JSONObject(new String(decodedBytes, StandardCharsets.UTF_8));

                    String token = dataJsonObj.getString("token");
                    String phone = dataJsonObj.getString("phone");

                    if (! phone.equals(this.app.login)) {
                        this.app.writeLog("decryptData !phone.equals(strLogin)");
                    }

                    decodedBytes = Base64.decode(token.getBytes("UTF-8"), Base64.DEFAULT);

                    // AES in CBC mode with PKCS5 padding. The key and the IV come from fixed
                    // string constants, and only the first block-size bytes of the IV string are
                    // used.
                    SecretKeySpec secretKey = new SecretKeySpec(encryptionKeyAes256, "AES");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivData, 0, cipher.getBlockSize()));

                    byte[] decryptedBytes = cipher.doFinal(decodedBytes);
                    strResult = new String(decryptedBytes, StandardCharsets.UTF_8);

                } catch (Exception ex) {
                    // On any failure strResult keeps its initial value, so the parse in the second
                    // block fails into its own catch and nothing is filled in.
                    this.app.logException(ex);
                }

                try {
                    JSONObject jsonParams = new JSONObject(strResult);

                    // Setting the phone text fires the watchers, which call resetFormState before
                    // the password is filled in.
                    String phone = jsonParams.getString("login");
                    this.app.login = phone;

                    this.phoneField.setText(phone);

                    int min = 0;
                    int max = 9999;

                    // nextInt(9999) gives 0 to 9998, so the password is that number as unpadded
                    // text, for example "7" or "9998". It is stored on the application and shown
                    // in the field.
                    int randomNum = min + new SecureRandom().nextInt(max - min);
                    this.app.password = String.valueOf(randomNum);
                    this.passwordField.setText(this.app.password);

                    // set firm
                    String idFirm = jsonParams.getString("id_firm");
                    // id_firm is used both as the display name and as the id, so the firm field
                    // shows the id.
                    setFirm(idFirm, idFirm);

                    // The registration request is sent at once, without a button press and without
                    // the checks in buttonLoginOnClick.
                    requestTelegramRegistration(phone);

                } catch (JSONException e) {
                    this.app.logException(e);
                }
            }

        }

    }

    /**
     * The SMS counterpart of listenPassTextViewOnClick: request_pass_sms under the registration
     * label and forgot_pass_sms under the login label.
     */
    public void poSmsTextViewOnClick(View paramView) {
        String methodName;
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("phone", getPhoneNumber());

        if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.registration))) {
            methodName = "request_pass_sms";
            requestParams.put("method_name", methodName);
        }
        else if (this.loadingButton.getText().equalsIgnoreCase(this.app.getLocalizedString(R.string.vhod))) {
            methodName = "forgot_pass_sms";
            requestParams.put("method_name", methodName);
        }

        this.apiClient.request(requestParams,
                new LoginResponseHandler(this),
                new ErrorListener(this));

        loadingDialog.dismiss();
    }

    public final void showExitDialog() {
        // Confirming closes the application through exitApp and then finishes this form. Cancel
        // has a null listener, so it only dismisses the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface param2DialogInterface, int paramInt) {
                LoginFormActivity.this.app.exitApp();
                LoginFormActivity.this.finish();
            }
        };

        String messageText = this.app.getLocalizedString(R.string.exit_from_the_program);
        String cancelLabel = this.app.getLocalizedString(R.string.cancel);
        MaterialAlertDialogBuilder materialBuilder = new MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog);
        AlertDialog alertDialog = materialBuilder.setMessage(messageText)
                .setPositiveButton("OK", dialogClickListener)
                .setNegativeButton(cancelLabel, (DialogInterface.OnClickListener)null)
                .show();

        // -2 and -1 are AlertDialog's negative and positive button ids. The buttons exist only
        // after show(), which is why the colours are set afterwards.
        alertDialog.getButton(-2).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
        alertDialog.getButton(-1).setTextColor(getResources().getColor(R.color.telsanix_logo_color));

    }

    /**
     * Acts only while the password field is visible. It hides the field, restores the combined
     * login-or-registration label and points the link back to the licence. Because of the new
     * label, the next button press sends the get_driver phone check again. The null checks cover
     * watcher calls that fire while views are still being assigned.
     */
    public final void resetFormState() {
        try {
            if ((this.passwordField != null) && (this.passwordField.getVisibility() == View.VISIBLE)) {
                this.passwordField.setVisibility(View.GONE);
                if (this.loadingButton != null)
                    this.loadingButton.setText(this.app.getLocalizedString(R.string.vhod_or_registration));
                if (this.enterAccountTextView != null) {
                    this.enterAccountTextView.setText(this.app.getLocalizedString(R.string.user_license));
                    this.enterAccountTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            LoginFormActivity.this.openOferta();
                        }
                    });
                }
            }

        } catch (Exception e) { this.app.logException(e); }
    }

    // remove spaces and dashs
    public final String getPhoneNumber(){

        // Only spaces and dashes are removed; parentheses and dots stay. For example, "+7 (900)
        // 123-45-67" becomes "+7(900)1234567".
        return this.phoneField.getText().toString().replaceAll(" ","")
                .replaceAll("-", "");
    }

    /**
     * A saved login is preferred: it is filled in with the cursor at the end, along with the saved
     * password when one exists. Otherwise the field starts with the country code. A null login or
     * a null code throws, and the exception is only logged.
     */
    public final void fillPhoneField(String kodStrani) {
        try {

            if (! app.login.equals("")) {
                this.phoneField.setText(app.login);
                MaterialEditText localEditText = this.phoneField;
                localEditText.setSelection(localEditText.getText().toString().length());
                this.phoneField.setSelected(true);
                if (!app.password.equals("")) {
                    this.passwordField.setText(app.password);
                }
            }
            else {
                this.phoneField.setText(kodStrani);
                this.phoneField.setSelection(kodStrani.length());
                this.phoneField.setSelected(true);

            }
        }
        catch (Exception e){
            this.app.logException(e);
        }

    }

    public final void setFirm(String nameFirm, String idFirm) {
        // The field is looked up again rather than read from firmField, so this also works when
        // called from a static handler. A null name keeps the current text, while the id is always
        // assigned, even when it is null.
        MaterialEditText firmField = findViewById(R.id.firmaField);

        if (nameFirm != null) {
            firmField.setText(nameFirm);
        }

        this.app.firmId = idFirm;
    }

    public final void setLogoVisible(boolean visible) {
        // On API 23 and above the logo fades. Below that, visibility is switched at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // While a fade runs, a hide request hides the logo immediately and a show request is
            // ignored.
            if (this.animating) {
                if (!visible) {
                    logoLayout.setVisibility(View.GONE);
                }
                return;
            }
            if (visible) {
                logoLayout.setVisibility(View.VISIBLE);
                animating = true;
                logoLayout.startAnimation(fadeInAnimation);
                Runnable runnable = new Runnable() {
                    public void run() {
                        LoginFormActivity.this.animating = false;
                    }
                };
                handler.postDelayed(runnable, showAnimDuration);
            } else if (logoLayout.getVisibility() == View.VISIBLE) {
                this.animating = true;
                logoLayout.startAnimation(this.fadeOutAnimation);
                Runnable runnable = new Runnable() {
                    public void run() {
                        LoginFormActivity.this.logoLayout.setVisibility(View.GONE);
                        LoginFormActivity.this.animating = false;
                    }
                };
                // The layout becomes GONE 100 ms before the hide duration ends; for example, with
                // 400 ms the callback runs after 300 ms. The animating flag is cleared in the same
                // callback.
                handler.postDelayed(runnable, (long) (hideAnimDuration - 100));
            }
        } else if (visible) {
            logoLayout.setVisibility(View.VISIBLE);
        } else {
            logoLayout.setVisibility(View.GONE);
        }
    }

    public final void openOferta() {
        // Opening the offer screen needs a server address. Without one a snackbar asks the user to
        // pick a service; otherwise the address is passed as the webServerAdress extra.
        String webServerAdress = this.app.getServerAddress();
        if (TextUtils.isEmpty(webServerAdress)) {
            Snackbar.make(rootLayout, this.app.getLocalizedString(R.string.select_serivce), Snackbar.LENGTH_LONG).show();
            return;
        }

        Intent openNativeOferta = new Intent(this, OfertaActivity.class);
        openNativeOferta.putExtra("webServerAdress", webServerAdress);
        startActivity(openNativeOferta);

    }

    @Override
    public final void attachBaseContext(Context base) {
        // The application context is cast to OsmandApplication, and the base context is wrapped
        // before super receives it, so that resources are resolved through the wrapped context.
        OsmandApplication app = (OsmandApplication) base.getApplicationContext();
        super.attachBaseContext(app.wrapContext(base));
    }

    public void buttonCancelOnClick(View paramView) { loadingDialog.dismiss(); }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
        super.onActivityResult(requestCode, resultCode, intentResult);
        if (resultCode == RESULT_OK) {

            if (requestCode == 2034) {
                if (intentResult == null) {
                    return;
                }
                try {
                    String idFirm = intentResult.getStringExtra("id_firm");
                    requestInitService(idFirm);
                } catch (Exception e) {
                    try {
                        this.app.logException(e);
                    } catch (Exception e2) {
                        this.app.logException(e2);
                    }
                }
            }


        }
    }

    @Override
    public final void onBackPressed() {
        // With an active session Back behaves normally; otherwise it asks for confirmation to
        // close the application.
        try {
            if (this.app.isSessionActive())
                super.onBackPressed();
            else
                showExitDialog();
        }
        catch (Exception e){
            this.app.logException(e);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Screen density is handed to the layout listener, which reacts to layout changes of the
        // root view.
        float logicalDensity = getResources().getDisplayMetrics().density;

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this, logicalDensity));
    }

    public final void showMessageDialog(String dlgText) {

        MaterialAlertDialogBuilder materialBuilder = new MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog);
        // The dialog has only an OK button with no listener, so pressing it simply dismisses the
        // message passed in through the message extra.
        AlertDialog alertDialog = materialBuilder.setMessage(dlgText)
                .setPositiveButton("OK", null)
                .show();

        alertDialog.getButton(-2).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
        alertDialog.getButton(-1).setTextColor(getResources().getColor(R.color.telsanix_logo_color));

    }

}
