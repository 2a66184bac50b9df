/*
 * Runs a multi-step registration form whose pages are built from the JSON "response" intent extra,
 * then sends the collected values and photos to the server. The add*Field methods register each
 * field in parallel lists: this activity's lists for edit-text, spinner and autocomplete fields,
 * and the application object's lists for photo fields. applyVisibilityRules shows or hides fields
 * based on the option picked in a controlling spinner, copies typed text into the value lists,
 * recomputes category visibility and decides whether to advance or submit. Photo capture runs
 * startPhotoCapture, then the permission checks, then takePhoto, then the photoLauncher callback,
 * which stores a scaled Base64 PNG for the field at selectedPhotoIndex. submitForm posts the form
 * as JSON, and sendPhotoAt uploads visible photos one at a time, ending with a dialog whose OK
 * logs in and closes the activity.
 */
package telsanix.stepper;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.stepstone.stepper.StepperLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import isqd.telsanix.R;

import unnamed.BaseActivity;
import unnamed.DebugLog;
import unnamed.DriverApiClient;
import unnamed.FailureListener;
import unnamed.JsonStepSource;
import unnamed.RetryClickListener;
import unnamed.RetryFailureListener;
import unnamed.StringUtils;
import unnamed.SuccessListener;

import telsanix.driver.OsmandApplication;

/**
 * Registered in onCreate as the listener of its own StepperLayout; onCompleted submits the form,
 * g() finishes the activity, and a() and o() do nothing.
 */
public class StepperActivity extends BaseActivity implements StepperLayout.j {
    private Handler handler = new Handler();
    public StepperLayout stepperLayout;
    /**
     * Points back to this same instance, so inner listeners can build dialogs on it and call
     * finish().
     */
    public StepperActivity activity;
    public OsmandApplication app;
    public DriverApiClient api;
    /**
     * Created lazily by showProgressDialog and then reused for the form request and every photo
     * upload.
     */
    public ProgressDialog progressDialog;
    public StepperLayout.g stepperNavigator;
    public ArrayList<EditText> fieldSlotsA=new ArrayList<EditText>();
    /**
     * Edit-text fields share one position across these parallel lists: view, JSON key, last copied
     * text, second name, visibility definition and visible flag. addEditTextField appends to all
     * of them at editTextCount, so the lists stay the same length.
     */
    public ArrayList<MaterialEditText> editTexts=new ArrayList<>();
    public ArrayList<String> editTextKeys=new ArrayList<>();
    public ArrayList<String> editTextValues=new ArrayList<>();;
    public ArrayList<String> editTextNames=new ArrayList<>();;
    public ArrayList<JSONObject> editTextDefs=new ArrayList<>();;
    public ArrayList<Boolean> editTextVisible=new ArrayList<>();
    /**
     * Autocomplete fields use the same parallel-list pattern, with their TextInputLayout wrappers
     * and names held at matching positions in inputLayouts and inputLayoutNames.
     */
    public ArrayList<AutoCompleteTextView>  autoCompleteViews=new ArrayList<>();
    public ArrayList<String>  autoCompleteKeys=new ArrayList<>();
    public ArrayList<Boolean>  autoCompleteVisible=new ArrayList<>();;
    public ArrayList<JSONObject> autoCompleteDefs=new ArrayList<>();;
    public ArrayList<String>  autoCompleteValues=new ArrayList<>();
    public ArrayList<TextInputLayout> inputLayouts = new ArrayList<>();;
    public ArrayList<String> inputLayoutNames = new ArrayList<>();;
    /**
     * Spinner fields use the same pattern. spinnerKeys is searched by a definition's name_key to
     * find the spinner that controls another field, and spinnerOptions at the same position maps
     * each displayed option text to the value the rules compare.
     */
    public ArrayList<AppCompatSpinner> spinners=new ArrayList<>();
    public ArrayList<String> spinnerKeys=new ArrayList<>();;
    public ArrayList<TextView> spinnerLabels=new ArrayList<>();;
    public ArrayList<Boolean> spinnerVisible=new ArrayList<>();
    public ArrayList<JSONObject> spinnerDefs=new ArrayList<>();;
    public ArrayList<String> spinnerTitles=new ArrayList<>();;
    public ArrayList<String> spinnerHints=new ArrayList<>();;
    /**
     * Each counter equals the current size of its list group and gives the position for the next
     * appended field.
     */
    public int editTextCount=0,spinnerCount=0, autoCompleteCount=0;
    public String photoUri;
    /**
     * Shown in the final "ok" dialog once no visible photo remains to send.
     */
    public String okMessage="";
    public ArrayList<HashMap<String,String>> spinnerOptions=new ArrayList<HashMap<String, String>>();
    /**
     * Sent with every photo upload as the "idbort" parameter.
     */
    public String boardId;
    /**
     * Holds the latest temporary capture file; the result callback deletes it after decoding the
     * photo.
     */
    public File photoFile;
    /**
     * Holds the entries of the response's "category_list" array, refreshed by
     * updateCategoryVisibility.
     */
    public JSONArray categoryList;
    /**
     * Holds, for each category position, whether any field of that category passes the current
     * spinner value; advanceOrSubmit reads it.
     */
    public ArrayList<Boolean> categoryVisible=new ArrayList<>();;
    public int counter=0;
    /** The step pages, by position, as JsonStepSource creates them. */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Position in app.fieldNames of the photo field being captured. startPhotoCapture sets it; the
     * permission result, takePhoto and the result callback read it. A second capture started
     * before the first returns overwrites it.
     */
    public int selectedPhotoIndex;
    /**
     * The launcher carries no request code, so the callback depends on selectedPhotoIndex and on
     * the path takePhoto stored in app.photoPaths at that index. Any result code other than
     * RESULT_OK leaves the field unchanged.
     */
    public ActivityResultLauncher photoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object o) {
                    ActivityResult result = (ActivityResult) o;
                    if (result.getResultCode() == RESULT_OK) {
                        // There are no request codes
                        String log = StringUtils.concat(
                                " onActivityResult requestCode:",
                                selectedPhotoIndex);
                        // A null path and an empty path are reported in separate toasts, each
                        // ending with the log text that carries the index.
                        String filePhotoPath = (String) app.photoPaths.get(selectedPhotoIndex);
                        if (filePhotoPath == null) {
                            Toast ts = Toast.makeText(
                                    StepperActivity.this,
                                    StepperActivity.this.getResources()
                                                .getString(R.string.error_loading) +
                                                " " +
                                                DebugLog.join(
                                                        "1 Вернулся пустой путь к файлу фото ",
                                                        filePhotoPath,
                                                        log),
                                    Toast.LENGTH_LONG);
                            ts.show();
                        } else if (filePhotoPath.equals("")) {
                            Toast ts = Toast.makeText(
                                    StepperActivity.this,
                                    StepperActivity.this.getResources()
                                                .getString(R.string.error_loading) +
                                                " " +
                                                DebugLog.join(
                                                        "2 Вернулся пустой путь к файлу фото ",
                                                        filePhotoPath,
                                                        log),
                                    Toast.LENGTH_LONG);
                            ts.show();
                        } else {
                            // The file is decoded into memory before the temporary capture file is
                            // deleted, so the delete does not affect the bitmap. A failed decode
                            // (null) goes to the toast in the else branch.
                            Bitmap bitmap = BitmapFactory.decodeFile(filePhotoPath);
                            if (photoFile != null) {
                                photoFile.delete();
                            }
                            if (bitmap != null)
                            {
                                // Scales to a fixed width of 1024 px and keeps the aspect ratio.
                                // For example, a 4000x3000 photo gives scale 0.256 and height 768.
                                // A photo narrower than 1024 px is scaled up.
                                int newWidth = 1024;
                                float scale = ((float)newWidth)/(float)bitmap.getWidth();
                                int newHeight = (int) (bitmap.getHeight() * scale);
                                Bitmap baseBitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument 0 does not change the
                                // output.
                                baseBitmap2.compress(Bitmap.CompressFormat.PNG, 0, baos);
                                byte[] bytes = baos.toByteArray();
                                int pictureLength = bytes.length;
                                // Stored under the field's name from app.fieldNames, the same key
                                // sendPhotoAt reads. Base64.DEFAULT inserts line breaks into the
                                // encoded text.
                                app.base64Photos.put((String) app.fieldNames.get(selectedPhotoIndex), android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT));
                                //Проверяем что получилось в переменной
                                String base64Img = app.base64Photos.get(app.fieldNames.get(selectedPhotoIndex));
                                if (base64Img != null && base64Img.length() > 0) {

                                    // The button background changes and the field counts as ready
                                    // only after a non-empty encoding is stored.
                                    Button button = (Button) app.photoButtons.get(selectedPhotoIndex);
                                    button.setBackgroundResource(R.drawable.button_background_foto_ready);
                                    button.invalidate();
                                    app.photoReady.set(selectedPhotoIndex, true);
                                }
                            } else {
                                Toast ts = Toast.makeText(
                                        StepperActivity.this,
                                        StepperActivity.this.getResources()
                                                .getString(R.string.error_loading) +
                                                " " +
                                                DebugLog.join("Не нашли файл ", filePhotoPath, log),
                                        Toast.LENGTH_LONG);
                                ts.show();
                            }
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_main);
        app = (OsmandApplication)getApplication();
         activity = this;
        stepperLayout = (StepperLayout) findViewById(R.id.stepperLayout);


        // Holds the JSON form definition; countMatchingFields and updateCategoryVisibility parse
        // the same extra again from the intent on each call.
        String response= getIntent().getStringExtra("response");


        api = new DriverApiClient(app);
        JsonStepSource adapter = new JsonStepSource(getSupportFragmentManager(), this, response,activity);
        stepperLayout.setAdapter(adapter);
        stepperLayout.setListener(this);
        // These application-wide photo-field lists outlive the activity, so clearing them drops
        // entries left over from an earlier form.
        app.fieldVisible.clear();
        app.fieldObjects.clear();
        app.nameKeys.clear();
        app.fieldNames.clear();
        app.fieldTitles.clear();
        app.photoButtons.clear();
        app.photoPaths.clear();
        app.photoReady.clear();
        app.base64Photos.clear();

        // Installs a VM policy with no checks enabled, replacing whatever VM policy was in force.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Restores the capture path that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getString("fileName");
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Requires the application context to be an OsmandApplication; the activity then runs on
        // the context returned by its wrapContext instead of the raw base.
        super.attachBaseContext(((OsmandApplication) base.getApplicationContext()).wrapContext(base));
    }

    /**
     * Counts hidden categories from index to the end of categoryVisible. When that count equals
     * the total minus one, it submits the form and returns false so the caller does not advance.
     * Example with 4 categories [true,false,false,false]: index 1 finds 3 hidden, which equals
     * 4-1, so it submits. Index 2 finds 2 hidden, so it returns true. An empty list compares 0
     * with -1 and returns true.
     */
    public boolean advanceOrSubmit(int index) {
        boolean advance=true;
        int f=0;
        int count = categoryVisible.size();
        String res =  categoryVisible.toString();
        for(int i=index; i < count; i++) {
            Boolean visible = categoryVisible.get(i);
            if(visible==false) {
                f++;
            }
        }
        if(f==(count-1)) {
            advance = false;
            submitForm();
        }
        return advance;
    }

    @Override
    public void onCompleted(View completeButton) {
        submitForm();
    }
    @Override
    public void a() {

    }
    @Override
    public void g() {
        finish();
    }
    @Override
    public void o() {

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves photoUri so createImageFile's path survives recreation; onCreate reads it back
        // from the same key.
        outState.putString("fileName", photoUri);
    }

    /**
     * Creates a capture file, gives the camera app a FileProvider content URI for it as
     * EXTRA_OUTPUT, and starts the camera through photoLauncher. Any failure before launch shows a
     * toast instead: a specific message when no camera app exists, otherwise the exception
     * message.
     */
    public void takePhoto(int photoIndex) {
        String message = "";
        try {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//Создаём интент для вызова камеры
            photoFile = createImageFile();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "MyFoto"+photoIndex);
            values.put(MediaStore.Images.Media.DESCRIPTION,"Photo taken on " + System.currentTimeMillis());
            Uri tempImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws and the catch below shows its message.
            Uri fileImageUri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    "isqd.telsanix.FileProvider",photoFile);

            capture.putExtra(MediaStore.EXTRA_OUTPUT, fileImageUri);
            // The grant flags let the camera app write the photo through the content URI.
            capture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Inserts the absolute path at photoIndex, where the result callback looks it up with
            // selectedPhotoIndex.
            app.photoPaths.add(photoIndex, photoFile.getAbsolutePath());
            photoLauncher.launch(capture);
            // Returning here skips the error toast that follows the catch blocks.
            return;
        } catch (ActivityNotFoundException anfe) {
            message = this.getResources().getString(R.string.your_device_does_not_support_shooting);
        } catch (Exception e) {

            message = e.getMessage();

        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String log = " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode;
        if (requestCode == 2515) {
            try {
                startPhotoCapture((String) app.fieldNames.get(selectedPhotoIndex));
            } catch (Exception e) {
                app.logException(e);
                Toast.makeText(this,
                        getResources().getString(R.string.error_loading) + " " + e.getMessage() + log,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Counts the true entries in app.fieldVisible, which is the number of photo fields shown.
     * sendPhotoAt treats it as the number of uploads.
     */
    public int countVisibleFields() {
        int c=0;
        int len = app.fieldVisible.size();
        for(int i = 0; i < len; i++) {
            boolean boolOb = (boolean) app.fieldVisible.get(i).booleanValue();
            if(boolOb==true) {
                c++;
            }
        }
        return c;
    }

    /**
     * Maps an ordinal among visible photo fields to a position in the application lists. For
     * example, with visibility [true,false,true], f=1 skips position 1 and returns 2, and f=2
     * returns -1.
     */
    public int getVisibleSlotIndex(int f) {
        int s=-1;
        int len = app.fieldVisible.size();
        int c=0;
        for(int i = 0; i < len; i++) {
            boolean boolOb = (boolean) app.fieldVisible.get(i).booleanValue();
            if(boolOb==true) {
                if(c==f) {
                    s = i;
                    break;
                }
                c++;
            }
        }
        return s;
    }

    /**
     * Uploads the photo of the f-th visible field (counting from 0). When f reaches the number of
     * visible photos, it instead closes the progress dialog and shows okMessage with the "ok"
     * action. The "key" parameter carries f, the visible ordinal, not the position in the
     * application lists.
     */
    public void sendPhotoAt(int f,boolean repite) {
        int cnt = countVisibleFields();
        if(cnt>f)
        {
            HashMap<String, String> params = new HashMap<>();
            if(!repite) {
                // progressDialog is used before showProgressDialog runs, so an earlier call such
                // as submitForm must already have created it. Only a first attempt advances the
                // progress bar.
                progressDialog.setMessage(app.getLocalizedString(R.string.sending) + " " + app.fieldTitles.get(getVisibleSlotIndex(f)));
                progressDialog.incrementProgressBy(1);
            } else {
                progressDialog.setMessage(app.getLocalizedString(R.string.resending) + " " + app.fieldTitles.get(getVisibleSlotIndex(f)));
                // A retry leaves progress unchanged and marks the request with "repite" set to
                // true.
                params.put("repite","true");
            }
            params.put("method_name", "driver_form_photo");
            params.put("base64photo", app.base64Photos.get(app.fieldNames.get(getVisibleSlotIndex(f))));
            params.put("key", String.valueOf(f));
            params.put("name_fild", (String)app.fieldNames.get(getVisibleSlotIndex(f)));
            params.put("idbort", boardId);

            // The dialog already exists, so this call only re-shows it if hidden; its max stays as
            // first set.
            showProgressDialog(countVisibleFields() + 1);

            api.request(params, new SuccessListener(this), new RetryFailureListener(this));

        } else {
            progressDialog.dismiss();
            showMessageDialog("ok",okMessage);
        }

    }
    /**
     * Builds a JSON object with phone, pass and every registered field, and posts it as the "json"
     * parameter of method "driver_form". Text comes from editTextValues and autoCompleteValues,
     * which applyVisibilityRules fills, so text typed after its last run is not sent. The visible
     * flags are not checked, so hidden fields are sent too.
     */
    public void submitForm() {

        try {
            String phone= getIntent().getStringExtra("phone");
            String pass= getIntent().getStringExtra("pass");
            HashMap<String,String> params = new HashMap<>();
            params.put("method_name", "driver_form");
            params.put("phone", phone);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pass",pass );
            jsonObject.put("phone",phone );
            // phone_predka is added only when app.predkaPhone is non-empty and differs from the
            // phone extra; app.predkaPhone must not be null.
            if(!app.predkaPhone.equals("") && !app.predkaPhone.equals(phone)) {
                jsonObject.put("phone_predka", app.predkaPhone);
            }

            int num = editTextKeys.size();
            for(int i=0; i < num; i++) {

                // Spaces and hyphens are stripped from phone2, so "+7 900-123-45-67" becomes
                // "+79001234567"; other keys are only trimmed.
                if(((String)editTextKeys.get(i)).equals("phone2")) {
                    jsonObject.put((String)editTextKeys.get(i)
                            ,((String)editTextValues.get(i)).replaceAll(" ", "").replaceAll("-",""));
                }
                else {
                    jsonObject.put((String)editTextKeys.get(i),((String)editTextValues.get(i)).trim());
                }
            }

            for(int i=0; i < spinnerKeys.size(); i++) {

                AppCompatSpinner spinner = spinners.get(i);
                // Spinners with no selected item are left out of the JSON.
                if(spinner != null && spinner.getSelectedItem() != null) {
                    String selected_value = spinner.getSelectedItem().toString();
                    jsonObject.put((String)spinnerKeys.get(i),selected_value);
                }
            }
            for(int i=0; i < autoCompleteKeys.size(); i++) {

                jsonObject.put((String)autoCompleteKeys.get(i),((String)autoCompleteValues.get(i)).trim());
            }
            params.put("json", jsonObject.toString());

            // The max is one more than the number of visible photos, and sendPhotoAt adds one per
            // first-attempt upload.
            showProgressDialog(countVisibleFields() + 1);
            api.request(params, new SuccessListener(this), new FailureListener(this));

        } catch (Exception e) {
            // Any exception, including a JSONException from put, only shows a toast, and no
            // request is sent.
            Toast.makeText(this, "Error -> " + e.getMessage(),Toast.LENGTH_SHORT).show();
            e.printStackTrace(System.out);
        }
    }
    /**
     * Counts the fields in the response's "body" array that belong to categoryName and are visible
     * when spinner key f has value value. A field without a usable visibility_filtr counts once. A
     * filtered field counts once per allowed_values entry equal to value, but only when its
     * name_key equals f. Example: filter {"name_key":"k","allowed_values":["1","2"]} with f="k"
     * and value="2" adds 1. A JSONException in the outer loop stops counting and returns the total
     * so far.
     */
    public int countMatchingFields(String categoryName, String value, String f) {
        int m=0;
        try {
            String response= getIntent().getStringExtra("response");
            JSONObject results = new JSONObject(response);
            JSONArray fields = results.getJSONArray("body");
            int len = fields.length();
            for(int i = 0; i < len; i++) {
                String value1 = fields.getJSONObject(i).getString("category");
                String res1 = fields.getJSONObject(i).toString();
                String category = fields.getJSONObject(i).getString("category");
                if(category.equals(categoryName)) {
                    JSONObject f_visibility =  new JSONObject();
                    try {

                        // A missing visibility_filtr, or one not wrapped in braces, leaves
                        // f_visibility empty, so the field is counted without a condition.
                        String visibility_fild = fields.getJSONObject(i).getString("visibility_filtr");
                        if(visibility_fild.startsWith("{") && visibility_fild.endsWith("}")) {

                            f_visibility =  new JSONObject(visibility_fild);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace(System.out);
                    }

                    int cnt=f_visibility.length();
                    if (cnt>0)
                    {
                        // A non-empty filter must have allowed_values and name_key; if either is
                        // missing, the outer catch abandons the remaining fields.
                        JSONArray allowed_values =f_visibility.getJSONArray("allowed_values");
                        if(f.equals(f_visibility.getString("name_key")) && allowed_values != null) {
                            for (int ai=0;ai < allowed_values.length();ai++) {
                                // equals compares the JSON element object with a String, so a
                                // numeric entry such as 2 does not match "2".
                                if (allowed_values.get(ai).equals(value)) {
                                    m++;
                                    String res2 = fields.getJSONObject(i).toString();
                                }
                            }
                        }
                    } else {
                        m++;
                        String res2 = fields.getJSONObject(i).toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        return m;

    }
    /**
     * Rebuilds categoryVisible from scratch, one entry per category_list item: true when
     * countMatchingFields finds at least one matching field. A parse error leaves only the entries
     * built before it.
     */
    public void updateCategoryVisibility(String value, String f) {
        String response= getIntent().getStringExtra("response");
        try {
            JSONObject results = new JSONObject(response);
            categoryList = results.getJSONArray("category_list");
            int len_category = categoryList.length();
            categoryVisible = new ArrayList<>();
            for(int ic = 0; ic < len_category; ic++) {
                int count = countMatchingFields(categoryList.getJSONObject(ic).getString("category"), value, f);
                String category = categoryList.getJSONObject(ic).getString("category");
                if(count > 0) {
                    categoryVisible.add(ic, true);
                } else {
                    categoryVisible.add(ic, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String msg = "";
        View.OnClickListener listener = null;
        if (requestCode == 2341) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto(selectedPhotoIndex);
                return;
            }
            msg = app.getLocalizedString(R.string.permission_camera);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", "isqd.telsanix", null));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            };
        } else if (requestCode == 1341) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With storage granted, restarting startPhotoCapture now moves on to the camera
                // permission check.
                startPhotoCapture((String) app.fieldNames.get(selectedPhotoIndex));

                return;
            }

            msg = app.getLocalizedString(R.string.permission_write_storage);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 30 and later without all-files access, this opens that access
                    // setting; otherwise it opens the app's details page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                        Uri uri = Uri.parse("package:isqd.telsanix");
                        startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", "isqd.telsanix", null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            };
        } else {
            return;
        }
        showSettingsSnackbar(msg, listener);
    }
    /**
     * Entry point for capturing a photo for the field named nameKey; it sets selectedPhotoIndex to
     * -1 if the name is not registered. The storage permission is checked first, then the camera
     * permission in requestCameraPermission, and each grant arrives through
     * onRequestPermissionsResult, which resumes the chain.
     */
    public void startPhotoCapture(String nameKey) {
        selectedPhotoIndex = app.fieldNames.indexOf(nameKey);
        // On Android 11 and later without all-files access, the storage request is skipped and the
        // flow goes straight to the camera check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            requestCameraPermission();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1341);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1341);
            }
        }
    }

    /**
     * Takes the photo right away if the camera permission is already held; otherwise requests it
     * with code 2341, and onRequestPermissionsResult then continues.
     */
    public void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto(selectedPhotoIndex);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] {Manifest.permission.CAMERA}, 2341);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2341);
            }
        }
    }
    /**
     * Returns a new empty file in a "StepperActivity" folder under the app-specific pictures
     * directory. The name is prefix plus timestamp, and createTempFile adds random characters
     * before ".jpg", so files taken in the same second do not collide. If mkdirs fails, only a
     * toast appears, and createTempFile then throws IOException to the caller.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = DebugLog.join("JPEG_", timeStamp, "_");

        File storageDir  =  getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File mediaDir = new File(storageDir, "StepperActivity");
        if (!mediaDir.exists()) {
            if (!mediaDir.mkdirs()) {
                Toast.makeText(this, "failed to create directory", Toast.LENGTH_LONG).show();
            }
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                mediaDir            /* directory */
        );
        // Records the file path so onSaveInstanceState can save it.
        photoUri = "file://" + image.getAbsolutePath();

        return image;
    }

    /**
     * Shows an indefinite snackbar whose retry action is a RetryClickListener given this activity
     * and i. The text may wrap to 10 lines at 20sp, and any failure is only logged.
     */
    public void showRetrySnackbar(int i, String text) {
        try {
            Snackbar snackbar = Snackbar.make(
                    (StepperLayout) findViewById(R.id.stepperLayout), text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(app.getLocalizedString(R.string.retry), new RetryClickListener(this, i))
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setMaxLines(10);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }

            snackbar.show();
        } catch (Exception ex) {
            app.logException(ex);
        }
    }

    /**
     * Works like showRetrySnackbar, but the action is labelled with the settings string and runs
     * the given listener.
     */
    public void showSettingsSnackbar(String text, View.OnClickListener listener) {
        try {
            Snackbar snackbar = Snackbar.make(
                    (StepperLayout) findViewById(R.id.stepperLayout), text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.settings, listener);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(
                    R.id.snackbar_text);
            if (textView != null) {
                textView.setMaxLines(10);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
            snackbar.show();
        } catch (Exception ex) {
            app.logException(ex);
        }
    }

    /**
     * Creates the dialog only on the first call, so the first max applies for the rest of the
     * activity. Later calls only show the dialog if it is hidden. It cannot be cancelled by the
     * user.
     */
    public void showProgressDialog(int max) {
        if (progressDialog == null) {
            // setting up the progress dialog
            progressDialog = new ProgressDialog(activity);
            // setting the property to indicate the maximum value
            // which the progress can reach
            progressDialog.setMax(max);

            progressDialog.setMessage(app.getLocalizedString(R.string.sending_questionnaire_data));

            // setting the progress style of the operation
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // setting whether the progress dialog is cancelable or not
            progressDialog.setCancelable(false);
        } else {
            if(progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.show();
    }

    /**
     * Shows message with a single positive button. Only the "ok" action attaches a listener. That
     * listener logs in with the phone and pass extras, starts the main activity if none exists,
     * otherwise calls showNavigationOptions(3) when no session is active, and then finishes this
     * activity. Any other action gives a button that only dismisses the dialog.
     */
    public void showMessageDialog(String action, String message) {
        DialogInterface.OnClickListener listener = null;
        if(action.equals("ok")) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String pass= getIntent().getStringExtra("pass");
                    String phone= getIntent().getStringExtra("phone");
                    app.login(phone,pass,false);
                    if(app.mainActivity==null) {
                        app.startMainActivity();
                    } else {
                        if(!app.isSessionActive()) {
                            app.mainActivity.showNavigationOptions(3);
                        }
                    }
                    activity.finish();
                }
            };
        }
        AlertDialog alertDialog =
                new MaterialAlertDialogBuilder(activity, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        .setMessage(message)
                .setPositiveButton("\u041e\u041a", listener)
                .show();
//         set right color buttons
        ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
        ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.telsanix_logo_color));
    }


    /**
     * Registers a photo field at index in the application's parallel lists, with no path and no
     * encoding yet. A hidden field starts with photoReady true, while a visible one stays false
     * until a capture succeeds.
     */
    public void addPhotoField(int index, Button button, boolean visible, String title, String name, String key, JSONObject def) {
        app.fieldObjects.add(index,def);
        app.nameKeys.add(index,key);
        app.fieldNames.add(index,name);
        app.fieldTitles.add(index,title);
        app.photoButtons.add(index,button);
        app.photoPaths.add(index,null);
        app.photoReady.add(index,(!visible ? true : false));
        app.base64Photos.put(name,null);
        app.fieldVisible.add(index,visible);

    }
    /**
     * The parameters are stored crosswise: value goes to editTextKeys, the JSON key used by
     * submitForm, and key goes to editTextNames. Stored text starts as "" until
     * applyVisibilityRules copies it.
     */
    public void addEditTextField(MaterialEditText elt, String value, String key, boolean visible, JSONObject def) {
        editTextValues.add(editTextCount,"");
        editTextDefs.add(editTextCount,def);
        editTextNames.add(editTextCount,key);
        editTextKeys.add(editTextCount,value);
        editTexts.add(editTextCount,elt);
        editTextVisible.add(editTextCount,visible);
        editTextCount+=1;
    }

    /**
     * key goes to spinnerKeys, which is both the JSON key and the target of name_key lookups.
     * sp_map maps displayed option text to the value used by the visibility rules.
     */
    public void addSpinnerField(AppCompatSpinner spinner,String value,String key,String hit, HashMap<String,String> sp_map, boolean visible, JSONObject def, TextView lbl) {
        spinnerLabels.add(spinnerCount,lbl);
        spinnerOptions.add(spinnerCount,sp_map);
        spinnerTitles.add(spinnerCount,value);
        spinnerHints.add(spinnerCount,hit);
        spinnerKeys.add(spinnerCount,key);
        spinners.add(spinnerCount,spinner);
        spinnerVisible.add(spinnerCount,visible);
        spinnerDefs.add(spinnerCount,def);
        spinnerCount+=1;
    }

    /**
     * Stored text starts as "" until applyVisibilityRules copies it; key is the JSON key used by
     * submitForm.
     */
    public void addAutoCompleteField(AutoCompleteTextView av,String key,String name, boolean visible,JSONObject def,TextInputLayout txt_lbl) {
        inputLayouts.add(autoCompleteCount,txt_lbl);
        inputLayoutNames.add(autoCompleteCount,name);
        autoCompleteViews.add(autoCompleteCount,av);
        autoCompleteKeys.add(autoCompleteCount,key);
        autoCompleteVisible.add(autoCompleteCount,visible);
        autoCompleteDefs.add(autoCompleteCount,def);
        autoCompleteValues.add(autoCompleteCount,"");
        autoCompleteCount+=1;
    }

    /**
     * Runs four passes (photo, edit-text, spinner and autocomplete fields) with the same rule. An
     * empty definition means always visible. Otherwise the spinner named by name_key supplies its
     * displayed text, spinnerOptions maps that text to a value, and the field shows only if the
     * value is in the allowed_values array. Each pass has its own try, so an exception ends only
     * that pass. The result of advanceOrSubmit is returned.
     */
    public boolean applyVisibilityRules(int index) {
        boolean proceed = true;

        // get all photo buttons
        try {
            int len = app.fieldObjects.size();
            int realIndex, index_spinner;
            String allowed, ALLOWED_VALUE,name_key;
            JSONObject currentDef;
            TextView selectedView;
            for(realIndex = 0; realIndex < len; realIndex++) {
                currentDef = (JSONObject)app.fieldObjects.get(realIndex);
                if(currentDef.length() > 0)
                {
                    name_key = currentDef.getString("name_key");
                    // A name_key missing from spinnerKeys gives -1, and get(-1) throws, ending
                    // this pass in the catch below.
                    index_spinner = spinnerKeys.indexOf(name_key);
                    selectedView = (TextView) spinners.get(index_spinner).getSelectedView();
                    if(selectedView == null) {
                        Button button = (Button)app.photoButtons.get(realIndex);
                        button.setVisibility(View.VISIBLE);
                        app.fieldVisible.set(realIndex,true);
                        break;
                    }
                    String selectedItem = selectedView.getText().toString().trim();
                    allowed = (String)currentDef.getString("allowed_values");
                    // With options {"Sedan":"1"} and "Sedan" selected, the compared value is "1".
                    ALLOWED_VALUE = (String)spinnerOptions.get(index_spinner).get(selectedItem);
                    // allowed_values must be a JSON array written as a string; any other form, or
                    // an empty array, leaves the field's visibility unchanged.
                    if(allowed.startsWith("[") && allowed.endsWith("]"))
                    {
                        JSONArray f_visibility =  new JSONArray(allowed);
                        if(f_visibility.length() > 0) {
                            Button button = (Button)app.photoButtons.get(realIndex);
                            // The field is hidden first and shown again on any match, so allowed
                            // ["1","3"] with value "1" ends visible and with value "2" ends
                            // hidden.
                            button.setVisibility(View.GONE);
                            app.fieldVisible.set(realIndex,false);
                            for (int ai_array=0;ai_array < f_visibility.length();ai_array++) {
                                if(ALLOWED_VALUE.equals(f_visibility.getString(ai_array)) ) {
                                    button.setVisibility(View.VISIBLE);
                                    app.fieldVisible.set(realIndex,true);
                                }
                            }
                        }
                    }
                }
                else
                {
                    Button button = (Button)app.photoButtons.get(realIndex);
                    button.setVisibility(View.VISIBLE);
                    app.fieldVisible.set(realIndex,true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace(System.out);

        }

        // get all editTexts
        try {
            int len = editTextDefs.size();
            int realIndex, index_spinner;
            String allowed, ALLOWED_VALUE,name_key;
            JSONObject currentDef;
            TextView selectedView;
            for(realIndex = 0; realIndex < len; realIndex++) {

                // Text is copied before the rule is checked, so submitForm gets it even for a
                // field that ends hidden.
                if( editTexts.get(realIndex) != null && editTexts.get(realIndex).getText() !=null ) {
                    editTextValues.set(realIndex,editTexts.get(realIndex).getText().toString());
                }

                currentDef = (JSONObject)editTextDefs.get(realIndex);
                if(currentDef.length() > 0)
                {

                    name_key = currentDef.getString("name_key");
                    index_spinner = spinnerKeys.indexOf(name_key);
                    selectedView = (TextView) spinners.get(index_spinner).getSelectedView();
                    if(selectedView == null) {
                        editTexts.get(realIndex).setVisibility(View.VISIBLE);
                        editTextVisible.set(realIndex,true);
                        // Moves on to the next edit text, whose text is still copied into
                        // editTextValues.
                        continue;
                    }
                    String selectedItem = selectedView.getText().toString().trim();

                    allowed = (String)currentDef.getString("allowed_values");
                    ALLOWED_VALUE = (String)spinnerOptions.get(index_spinner).get(selectedItem);
                    if(allowed.startsWith("[") && allowed.endsWith("]"))
                    {
                        JSONArray f_visibility =  new JSONArray(allowed);
                        if(f_visibility.length() > 0) {

                            editTexts.get(realIndex).setVisibility(View.GONE);
                            editTextVisible.set(realIndex,false);

                            for (int ai_array=0;ai_array < f_visibility.length();ai_array++) {
                                if(ALLOWED_VALUE.equals(f_visibility.getString(ai_array)) ) {
                                    editTexts.get(realIndex).setVisibility(View.VISIBLE);
                                    editTextVisible.set(realIndex,true);
                                }
                            }
                        }
                    }
                }
                else
                {
                    editTexts.get(realIndex).setVisibility(View.VISIBLE);
                    editTextVisible.set(realIndex,true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace(System.out);

        }

        // get all spinners
        try {
            int len = spinnerDefs.size();
            int realIndex, index_spinner;
            String allowed, ALLOWED_VALUE,name_key;
            JSONObject currentDef;
            TextView selectedView;
            for(realIndex = 0; realIndex < len; realIndex++) {
                // Each spinner with a selection and an options map rebuilds categoryVisible, so
                // after the loop it reflects the last such spinner.
                if(spinners.get(realIndex) != null && spinners.get(realIndex).getSelectedItem() != null) {
                    String selectedItem = spinners.get(realIndex).getSelectedItem().toString();
                    HashMap<String,String> s = spinnerOptions.get(realIndex);
                    if(s!=null) {
                        String value = s.get(selectedItem);
                        String key = spinnerKeys.get(realIndex);
                        this.updateCategoryVisibility(value, key);
                    }
                }

                currentDef = (JSONObject)spinnerDefs.get(realIndex);
                if(currentDef.length() > 0)
                {

                    name_key = currentDef.getString("name_key");
                    index_spinner = spinnerKeys.indexOf(name_key);
                    selectedView = (TextView) spinners.get(index_spinner).getSelectedView();
                    if(selectedView == null) {
                        spinners.get(realIndex).setVisibility(View.VISIBLE);
                        spinnerVisible.set(realIndex,true);
                        spinnerLabels.get(realIndex).setVisibility(View.VISIBLE);
                        break;
                    }
                    String selectedItem = selectedView.getText().toString().trim();
                    allowed = (String)currentDef.getString("allowed_values");
                    ALLOWED_VALUE = (String)spinnerOptions.get(index_spinner).get(selectedItem);
                    if(allowed.startsWith("[") && allowed.endsWith("]"))
                    {
                        JSONArray f_visibility =  new JSONArray(allowed);
                        if(f_visibility.length() > 0) {

                            // The spinner's label is hidden and shown together with the spinner.
                            spinners.get(realIndex).setVisibility(View.GONE);
                            spinnerVisible.set(realIndex,false);
                            spinnerLabels.get(realIndex).setVisibility(View.GONE);

                            for (int ai_array=0;ai_array < f_visibility.length();ai_array++) {
                                if(ALLOWED_VALUE.equals(f_visibility.getString(ai_array)) ) {
                                    spinners.get(realIndex).setVisibility(View.VISIBLE);
                                    spinnerVisible.set(realIndex,true);
                                    spinnerLabels.get(realIndex).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                else
                {
                    spinners.get(realIndex).setVisibility(View.VISIBLE);
                    spinnerVisible.set(realIndex,true);
                    spinnerLabels.get(realIndex).setVisibility(View.VISIBLE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace(System.out);

        }


        // get all autocomplete
        try {
            int len = autoCompleteDefs.size();
            int realIndex, index_spinner;
            String allowed, ALLOWED_VALUE,name_key;
            JSONObject currentDef;
            TextView selectedView;
            for(realIndex = 0; realIndex < len; realIndex++) {

                // As in the edit-text pass, text is copied before the rule is checked.
                if( autoCompleteViews.get(realIndex) != null && autoCompleteViews.get(realIndex).getText() !=null ) {
                    autoCompleteValues.set(realIndex,autoCompleteViews.get(realIndex).getText().toString());
                }

                currentDef = (JSONObject)autoCompleteDefs.get(realIndex);
                if(currentDef.length() > 0)
                {

                    name_key = currentDef.getString("name_key");
                    index_spinner = spinnerKeys.indexOf(name_key);
                    selectedView = (TextView) spinners.get(index_spinner).getSelectedView();
                    if(selectedView == null) {
                        autoCompleteViews.get(realIndex).setVisibility(View.VISIBLE);
                        autoCompleteVisible.set(realIndex,true);
                        inputLayouts.get(realIndex).setVisibility(View.VISIBLE);
                        // Moves on to the next autocomplete field, whose text is still copied into
                        // autoCompleteValues.
                        continue;
                    }
                    String selectedItem = selectedView.getText().toString().trim();

                    allowed = (String)currentDef.getString("allowed_values");
                    ALLOWED_VALUE = (String)spinnerOptions.get(index_spinner).get(selectedItem);
                    if(allowed.startsWith("[") && allowed.endsWith("]"))
                    {
                        JSONArray f_visibility =  new JSONArray(allowed);
                        if(f_visibility.length() > 0) {

                            // The TextInputLayout wrapper is hidden and shown together with its
                            // field.
                            autoCompleteViews.get(realIndex).setVisibility(View.GONE);
                            autoCompleteVisible.set(realIndex,false);
                            inputLayouts.get(realIndex).setVisibility(View.GONE);

                            for (int ai_array=0;ai_array < f_visibility.length();ai_array++) {
                                if(ALLOWED_VALUE.equals(f_visibility.getString(ai_array)) ) {
                                    autoCompleteViews.get(realIndex).setVisibility(View.VISIBLE);
                                    autoCompleteVisible.set(realIndex,true);
                                    inputLayouts.get(realIndex).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                else
                {
                    autoCompleteViews.get(realIndex).setVisibility(View.VISIBLE);
                    autoCompleteVisible.set(realIndex,true);
                    inputLayouts.get(realIndex).setVisibility(View.VISIBLE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace(System.out);

        }

        // proceed is still true at this point, so advanceOrSubmit always decides the result.
        if (proceed) {
            proceed = this.advanceOrSubmit(index);
        }

            return proceed;
    }

}
