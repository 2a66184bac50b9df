/*
 * Builds one step of a JSON-driven form and validates it. onCreateView parses the "body" argument
 * as a JSON array and, for each entry whose "category" matches this step's category, creates a
 * widget chosen by "data_type". It hands the widget to the host StepperActivity, whose add*
 * methods record it in lists shared by all steps. d walks those lists and the photo lists on
 * OsmandApplication for this category only. The callbacks e and g run applyVisibilityRules for the
 * next position and, if it returns true, post a delayed runnable that moves the stepper; j moves
 * back.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import isqd.telsanix.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telsanix.driver.OsmandApplication;
import telsanix.stepper.StepperActivity;

public class FormStepFragment extends Fragment implements com.stepstone.stepper.a {

    /**
     * Vertical root (root_step1) of the inflated layout; every add* method appends its rows here
     * in JSON order, so it must be set by onCreateView before any of them runs.
     */
    public LinearLayout container;
    /**
     * One Calendar shared by all date fields of this fragment: it gives their default text and the
     * picker's starting date, and a pick in any field moves it, so the next picker opened in this
     * fragment starts at that picked date.
     */
    public final Calendar calendar = Calendar.getInstance(); // Получаем текущую дату
    /**
     * Running index handed to addPhotoField, raised once per button, so the first photo button of
     * this fragment gets 0, the second 1, and so on; other field types do not advance it.
     */
    public int itemIndex = 0;
    /**
     * Category of this step, read from the arguments; it selects which JSON entries become widgets
     * and which entries of the shared lists d checks.
     */
    public String category = "";
    /**
     * Host activity cast in onCreateView; all widgets are registered with it and d reads its
     * parallel lists.
     */
    public StepperActivity activity;
    /**
     * Position of this step from the "position" argument; e and g pass stepPosition + 1 to
     * applyVisibilityRules to decide whether to move on.
     */
    public int stepPosition = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is cloned with the Stepper style theme, so the step layout is inflated with
        // that theme rather than the activity's own.
        LayoutInflater contextThemeWrapper = inflater.cloneInContext(
                new ContextThemeWrapper(getActivity(), R.style.Stepper));
        View mainView = contextThemeWrapper.inflate(R.layout.step1, container, false);
        activity = (StepperActivity) getActivity();
        stepPosition = getArguments().getInt("position");
        category = getArguments().getString("category");
        this.container = mainView.findViewById(R.id.root_step1);

        try {
            if (getArguments() != null) {
                String data = getArguments().getString("body");
                // Only a body that starts with "[" is parsed; any other body leaves the container
                // empty and the step has no fields.
                if (data.startsWith("[")) {
                    JSONArray mJSONArray = new JSONArray(data);
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        // A JSONException here, for example an entry with no "category" or
                        // "data_type", jumps to the catch below and ends the loop, so entries
                        // after it get no widget.
                        if (mJSONArray.getJSONObject(i).getString("category").equals(category)) {
                            mJSONArray.getJSONObject(i).toString();
                            // The chain picks the builder by data_type; an unknown type adds
                            // nothing, and widgets appear in the container in the order of the
                            // array.
                            if (mJSONArray.getJSONObject(i).getString("data_type").equals("text")) {
                                addTextField(mainView, mJSONArray.getJSONObject(i));
                            } else if (mJSONArray.getJSONObject(i).getString("data_type").equals("date")) {
                                addDateField(mainView, mJSONArray.getJSONObject(i));
                            } else if (mJSONArray.getJSONObject(i).getString("data_type").equals("selector")) {
                                addSelectorField(mainView, mJSONArray.getJSONObject(i));
                            } else if (mJSONArray.getJSONObject(i).getString("data_type").equals("button")) {
                                addButtonField(mainView, mJSONArray.getJSONObject(i));
                            }else if (mJSONArray.getJSONObject(i).getString("data_type").equals("year")){
                                addYearField(mainView, mJSONArray.getJSONObject(i));
                            }else if (mJSONArray.getJSONObject(i).getString("data_type").equals("selector_filter")){
                                addFilterSelectorField(mainView, mJSONArray.getJSONObject(i));
                            }else if (mJSONArray.getJSONObject(i).getString("data_type").equals("car_number")){
                                addCarNumberField(mainView, mJSONArray.getJSONObject(i));
                            }
                        }

                    }
                }
            }
        } catch (Exception ex){
            // The error is printed to standard output and the view is still returned with whatever
            // fields were added before the failure.
            ex.printStackTrace(System.out);
        }

        return mainView;
    }

    /**
     * Checks this step in three passes (edit texts, autocomplete dropdowns, then photo buttons)
     * and returns a VerificationError for the first field that fails, so later fields are not
     * checked; null means every field of this category passed.
     */
    @Override
    public final VerificationError d() {
        // The application holds the localized strings and the photo lists used in the third pass.
        OsmandApplication app = (OsmandApplication) this.getActivity().getApplication();

        // editTexts, editTextNames and editTextVisible are parallel lists filled by
        // addEditTextField; the name list holds each field's category, which is why entries of
        // other steps are skipped by the check below.
        for (int i = 0; i < activity.editTexts.size(); i++) {
            if (activity.editTextNames.get(i).equals(category)) {
                // Fields whose visibility entry is false are skipped, so a hidden required field
                // never blocks the step.
                if (activity.editTextVisible.get(i)) {
                    MaterialEditText editText = activity.editTexts.get(i);

                    // Text that is blank after trim counts as empty, but it fails only if the
                    // field has a minimum of characters above zero, which addTextField and
                    // addCarNumberField set to 1 for required fields; date fields never get a
                    // minimum, so an empty date goes on to the date check.
                    if (editText.getText().toString().trim().length() == 0) {
                        if (editText.getMinCharacters() > 0){
                            editText.setError(app.getLocalizedString(R.string.fill_in_the_field));
                            return new VerificationError("Есть не заполненные поля");
                        }
                    }

                    // Поле даты
                    if (editText.getInputType() == InputType.TYPE_TEXT_VARIATION_URI) {
                        // This block runs only for fields whose input type is
                        // TYPE_TEXT_VARIATION_URI, which addDateField sets, so that input type is
                        // the marker that a field holds a date.
                        String dateError = app.getLocalizedString(R.string.enter_date_format);
                        String date = editText.getText().toString();
                        boolean isDateValid = false;
                        // The pattern wants a two-digit day from 01 to 31, a two-digit month from
                        // 01 to 12 and a four-digit year, so "05.11.2023" passes while "5.11.2023"
                        // fails because the day has one digit.
                        if (date != null && date.matches("^(1[0-9]|0[1-9]|3[0-1]|2[0-9]).(0[1-9]|1[0-2]).[0-9]{4}$")) {
                            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                            try {
                                // The parsed value is discarded; only whether parse throws decides
                                // the result.
                                dateFormat.parse(date);
                                isDateValid = true;
                            } catch (Exception ignored) {
                            }
                        }
                        // Both a pattern mismatch and a parse failure reach this branch; the field
                        // shows the localized error while the returned message is fixed text.
                        if (!isDateValid) {
                            editText.setError(dateError);
                            return new VerificationError("Укажите дату в формате dd.MM.yyyy");
                        }
                    }
                }
            }
        }

        // autoCompleteViews, inputLayoutNames and autoCompleteVisible are parallel lists filled by
        // addAutoCompleteField; the name list holds each dropdown's category.
        for (int i = 0; i < activity.autoCompleteViews.size(); i++) {
            if (activity.inputLayoutNames.get(i).equals(category)) {
                if (activity.autoCompleteVisible.get(i)){
                    AutoCompleteTextView completeTextView = activity.autoCompleteViews.get(i);
                    // performValidation lets the view's validator, if one is set, check the
                    // current text and replace it via fixText when it is not valid, before the
                    // blank check below.
                    completeTextView.performValidation();
                    // Every visible required field of this category (the ones given a validator)
                    // must be non-blank here.
                    if (completeTextView.getValidator() != null && completeTextView.getText().toString().trim().length() == 0) {
                        // The getValidator check above doubles as the required marker, since
                        // addFilterSelectorField sets a validator only for required dropdowns.
                        completeTextView.setError("Заполните поле");
                        return new VerificationError("Есть не заполненные поля");
                    }
                    // A dropdown that passes has any earlier error removed, and invalidate redraws
                    // it so the error icon disappears.
                    completeTextView.setError(null, null);
                    completeTextView.invalidate();
                }

            }
        }

        // photoReady, nameKeys (the photo's category), fieldVisible (required) and fieldTitles are
        // the parallel photo lists addPhotoField fills, and the loop bound comes from photoReady.
        int size = app.photoReady.size();
        // The bound is the size of photoReady, and the other photo lists are read at the same
        // index i.
        for (int i = 0; i < size; i++){
            if (app.nameKeys.get(i).equals(category)){
                if (app.fieldVisible.get(i)){
                    // A null entry and false both count as not ready, so a visible photo button of
                    // this category whose photo was never taken blocks the step.
                    boolean isAutoRequired = app.photoReady.get(i) == null || !app.photoReady.get(i);
                    if (isAutoRequired){
                        // The message is the not_enough string, a space and the field title, for
                        // example "<not_enough> Passport" for a button titled Passport.
                        String errText = getResources().getString(R.string.not_enough) + " " + app.fieldTitles.get(i);
                        try {
                            // If the Snackbar cannot be shown the exception is logged, but the
                            // step still fails with the error below.
                            Snackbar.make((StepperLayout) activity.findViewById(R.id.stepperLayout), errText, Snackbar.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            activity.app.logException(ex);
                        }
                        return new VerificationError("Есть не заполненные поля");
                    }
                }

            }
        }

        // Reached only when no field of this category failed any of the three passes.
        return null;
    }

    @Override
    public final void a() {

    }

    @Override
    public final void i() {

    }

    /**
     * Stores the given navigator on the activity, then asks applyVisibilityRules about the next
     * position; only when it returns true is DelayedCompleteRunnable posted, otherwise nothing
     * more happens here.
     */
    @Override
    public final void e(StepperLayout.g stepperLayoutSource) {
        // The navigator is saved even when applyVisibilityRules returns false below.
        activity.stepperNavigator = stepperLayoutSource;

        boolean shownextstep = activity.applyVisibilityRules(this.stepPosition + 1);

        if (shownextstep) {
            // The Handler is bound to the calling thread's Looper, and the runnable runs 200 ms
            // later on that thread.
            new Handler().postDelayed(new DelayedCompleteRunnable(stepperLayoutSource), 200);
        }

    }

    /**
     * Back action: shows a fixed Toast on every press, then at position 0 or below calls K.g only
     * if w is set; otherwise it lowers E by one and calls d with it, so from E = 2 the stepper
     * gets E = 1 and d(1, true).
     */
    @Override
    public final void j(StepperLayout.e stepperLayoutSource) {
        Toast.makeText(getContext(), "Your custom back action. Here you should cancel currently running operations", Toast.LENGTH_SHORT).show();
        StepperLayout stepperLayout = stepperLayoutSource.this$0$;
        int currentPosition = stepperLayout.E;
        if (currentPosition <= 0) {
            if (stepperLayout.w) {
                stepperLayout.K.g();
            }
        } else {
            currentPosition--;
            stepperLayout.E = currentPosition;
            stepperLayout.d(currentPosition, true);
        }
    }

    /**
     * Like e but without storing the navigator: when applyVisibilityRules returns true for the
     * next position, DelayedNextStepRunnable is posted after 200 ms and advances only if that
     * position is below the step count.
     */
    @Override
    public final void g(StepperLayout.i stepperLayoutSource) {
        boolean shownextstep = activity.applyVisibilityRules(this.stepPosition + 1);

        if (shownextstep) {
            new Handler().postDelayed(new DelayedNextStepRunnable(stepperLayoutSource), 200);
        }
    }

    /**
     * Обработчик выбора элементов списка автокомплита
     * */
    class DropdownItemClickListener implements AdapterView.OnItemClickListener{


        /**
         * Dropdown whose error is removed when the user picks a list item; typing alone does not
         * trigger this listener.
         */
        AutoCompleteTextView autoCompleteTextView; // Список дропдаун

        DropdownItemClickListener(AutoCompleteTextView autoCompleteTextView){
            this.autoCompleteTextView = autoCompleteTextView;
        }

        /**
         * Attached only to required dropdowns, so a pick clears the "Заполните поле" error that d
         * may have set.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            autoCompleteTextView.setError(null);
        }
    }

    /**
     * Обработчик выбора Года
    * */
    private class YearSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Ничего не делаем здесь
        }
    }

    /**
     * Обработчик выбора ячеек списка
     * */
    private class DropdownSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Ничего не делаем здесь
        }
    }

    /**
     * Обработчик выбора DropDownlist
     * */
    private class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Ничего не делаем здесь
        }
    }

    /**
     * Обработчик кнопки календарь
     * */
    public class CalendarIconClickListener implements View.OnClickListener {

        /**
         * Date listener of the edit text paired with this calendar icon.
         */
        DatePickerClickListener datePickerClickListener;

        CalendarIconClickListener(DatePickerClickListener datePickerClickListener){
            this.datePickerClickListener = datePickerClickListener;
        }


        /**
         * Forwards the icon tap, so tapping the icon opens the same picker as the date listener
         * would.
         */
        @Override
        public void onClick(View view) {
            datePickerClickListener.onClick(view);
        }
    }

    /**
     * Обработчик выбора даты
    * */
    public class DatePickerClickListener implements View.OnClickListener {
        /**
         * Field that receives the picked date as text.
         */
        MaterialEditText editText;
        DatePickerClickListener(MaterialEditText editText) {
            this.editText = editText;
        }

        /**
         * The dialog starts at the shared calendar's date; on confirm the calendar is set to the
         * pick, monthOfYear being zero-based as Calendar.set expects, and the field gets the date
         * in dd.MM.yyyy, the format d checks.
         */
        public void onClick(View view) {
            // Создаем объект DatePickerDialog с текущей датой
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        // Обновляем поле ввода с выбранной датой
                        calendar.set(year, monthOfYear, dayOfMonth); // Устанавливаем выбранную дату
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()); // Задаем формат даты
                        String formattedDate = dateFormat.format(calendar.getTime()); // Форматируем дату
                        editText.setText(formattedDate); // Устанавливаем отформатированную дату в поле ввода
                    },
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show(); // Показываем диалог выбора даты
        }
    }

    /**
     * Обработчик кнопки
    */
    private class ButtonClickListener implements View.OnClickListener {
        /**
         * Field key passed to startPhotoCapture, telling the activity which photo field is being
         * filled.
         */
        private final String key;

        public ButtonClickListener(FormStepFragment formStepFragment, String key) {
            this.key = key;
        }



        @Override
        public void onClick(View v) {
            // The button is restyled to the crop_rect background with white text on every click,
            // before capture starts and whatever its outcome.
            if (v instanceof Button){
                Button button = (Button) v;
                button.setBackgroundResource(R.drawable.button_background_crop_rect);
                button.setTextColor(getResources().getColor(R.color.white_color));
            }
            activity.startPhotoCapture(key);

        }
    }

    /**
     * Builds a date row: an edit text prefilled with today's date from the shared calendar and a
     * calendar icon that opens a picker. A missing "name", "key" or "required" throws
     * JSONException, so nothing is added for that entry.
     */
    public final void addDateField(View mainView, JSONObject jSONObject) {
        try {
            String title = jSONObject.getString("name");
            String key = jSONObject.getString("key");
            boolean required = jSONObject.getBoolean("required");
            JSONObject visibility_filtr = parseVisibilityFilter(jSONObject);

            ImageView imageView = new ImageView(mainView.getContext());
            imageView.setBackgroundResource(R.drawable.calendar_white);

            MaterialEditText editText = new MaterialEditText(mainView.getContext());
            // This input type is how d recognizes a date field, so changing it here turns off the
            // date check for this field.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            editText.setHint(title);
            editText.setTextColor(getResources().getColor(R.color.white_color));
            editText.setMetTextColor(getResources().getColor(R.color.white_color));
            editText.setHintTextColor(getResources().getColor(R.color.gray));
            editText.setMetHintTextColor(getResources().getColor(R.color.gray));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            editText.setBaseColor(getResources().getColor(R.color.white_color));
            editText.setErrorColor(getResources().getColor(R.color.colorPrimary));
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setPrimaryColor(getResources().getColor(R.color.white_color));
            editText.setSingleLineEllipsis(true);
            editText.setHelperTextColor(getResources().getColor(R.color.white_color));
            editText.setFloatingLabelTextColor(getResources().getColor(R.color.white_color));
            editText.setUnderlineColor(getResources().getColor(R.color.white_color));
            editText.setFloatingLabelText(title);

            // Устанавливаем текущую дату по умолчанию
            String currentDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime());
            // Fields are built together in onCreateView, so each date field starts with the same
            // current date and passes d without user input.
            editText.setText(currentDate);

            DatePickerClickListener datePickerClickListener = new DatePickerClickListener(editText);
            // The icon gets the picker listener, while the edit text itself gets no click listener
            // here.
            imageView.setOnClickListener(new CalendarIconClickListener(datePickerClickListener));

            // required is passed to the activity but no minimum of characters is set, so d's empty
            // check never fires for this field and only the date format check applies.
            activity.addEditTextField(editText, key, category, required, visibility_filtr);


            // Обернем в LinearLayout imageView и editText
            LinearLayout linearLayoutHorisontal = new LinearLayout(mainView.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutHorisontal.setLayoutParams(layoutParams);
            linearLayoutHorisontal.setOrientation(LinearLayout.HORIZONTAL);

            linearLayoutHorisontal.addView(editText);
            // The edit text is added before the icon, so the icon sits to its right in the
            // horizontal row.
            linearLayoutHorisontal.addView(imageView);

            container.addView(linearLayoutHorisontal);
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Builds a spinner whose options come from "ext_data": a string entry is shown as is, while an
     * object entry shows its "ru" text and maps it to its "name" value in names for the activity.
     * Options are sorted, the first is preselected, and the title TextView is added above the
     * spinner.
     */
    public final void addSelectorField(View mainView, JSONObject jSONObject) {
        try {
            String title = jSONObject.getString("name");
            String key = jSONObject.getString("key");
            boolean required = jSONObject.getBoolean("required");
            JSONArray jsonArray = jSONObject.getJSONArray("ext_data");
            JSONObject visibility_filtr = parseVisibilityFilter(jSONObject);

            AppCompatSpinner spinner = new AppCompatSpinner(mainView.getContext());
            spinner.setPrompt(title);

            HashMap<String, String> names = new HashMap<>();
            ArrayList<String> opts = new ArrayList<>();

            // Заполнение списка
            for (int j = 0; j < jsonArray.length(); j++) {
                try {
                    // Each element is read on its own; a failing element is printed and skipped,
                    // and elements that are neither string nor object are ignored.
                    if (jsonArray.get(j) instanceof String) {
                        opts.add(jsonArray.getString(j));
                        jsonArray.getString(j);
                    } else if (jsonArray.get(j) instanceof JSONObject) {
                        String optName = jsonArray.getJSONObject(j).getString("ru");
                        String optItem = jsonArray.getJSONObject(j).getString("name");
                        opts.add(optName);
                        // names maps each shown label to its value, e.g. {"ru":"A","name":"a"}
                        // shows A and records A to a; two objects with the same label both appear
                        // in the list, but the later one's value is kept.
                        names.put(optName, optItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
            }

            // Сортировка списка
            Collections.sort(opts);

            // Создание адаптера для спинера
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainView.getContext(), R.layout.layout_spinner_item, opts);
            adapter.setDropDownViewResource(R.layout.layout_spinner_item);
            spinner.setAdapter(adapter);
            // Sorting leaves names unchanged since it is keyed by label; position 0 is the
            // alphabetically first option, and an empty ext_data leaves the spinner with no
            // options.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new SpinnerSelectionListener());

            // Создание заголовка для спинера
            TextView spinnerTitle = new TextView(mainView.getContext());
            spinnerTitle.setText(title); // Заголовок спинера
            spinnerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); // устанавливаем размер текста
            spinnerTitle.setTextColor(getResources().getColor(R.color.gray)); // устанавливаем цвет текста

            // Добавление спинера в активити
            activity.addSpinnerField(spinner, title, key,category, names, required, visibility_filtr, spinnerTitle);

            // Добавление заголовка и спинера в контейнер
            container.addView(spinnerTitle);
            // Title first, then spinner, so the title appears above it.
            container.addView(spinner);
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Builds a single-line text field; required fields get a minimum of 1 character, which d uses
     * as the required marker, and the keys surname, name and patronymic get word-capitalizing
     * input.
     */
    public final void addTextField(View mainView, JSONObject jsonObject) {
        try {
            String placeholder = jsonObject.getString("name");
            String key = jsonObject.getString("key");
            boolean isRequired = jsonObject.getBoolean("required");
            JSONObject visibilityFilter = parseVisibilityFilter(jsonObject);


            MaterialEditText editText = new MaterialEditText(mainView.getContext());
            // Only these exact keys switch to TYPE_TEXT_FLAG_CAP_WORDS; every other key gets plain
            // TYPE_CLASS_TEXT.
            if (key.equals("surname") || key.equals("name") || key.equals("patronymic")){
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }else{
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            editText.setHint(placeholder);
            editText.setTextColor(getResources().getColor(R.color.white_color));
            if (isRequired){
                // A non-required field keeps the default minimum, so d lets it stay empty.
                editText.setMinCharacters(1);
            }
            editText.setMetTextColor(getResources().getColor(R.color.white_color));
            editText.setHintTextColor(getResources().getColor(R.color.gray));
            editText.setMetHintTextColor(getResources().getColor(R.color.gray));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            editText.setBaseColor(getResources().getColor(R.color.white_color));
            editText.setErrorColor(getResources().getColor(R.color.colorPrimary));
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setPrimaryColor(getResources().getColor(R.color.white_color));
            editText.setSingleLineEllipsis(true);
            editText.setHelperTextColor(getResources().getColor(R.color.white_color));
            editText.setFloatingLabelTextColor(getResources().getColor(R.color.white_color));
            editText.setUnderlineColor(getResources().getColor(R.color.white_color));
            editText.setFloatingLabelText(placeholder);

            // Registered with the activity before it is added to the container, so the shared
            // lists and the view hold the same fields for this category.
            activity.addEditTextField(editText, key, category, isRequired, visibilityFilter);

            container.addView(editText);

        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Builds a photo button that starts capture for its key when tapped and registers it with
     * addPhotoField under the current itemIndex, so d can later check its photoReady entry.
     */
    public final void addButtonField(View mainView, JSONObject jSONObject) {
        try {
            String title = jSONObject.getString("name");
            String key = jSONObject.getString("key");
            boolean required = jSONObject.getBoolean("required");
            JSONObject visibility_filtr = parseVisibilityFilter(jSONObject);

            Button button = new Button(mainView.getContext());
            button.setText(title);
            int paddingInDp = 8; // Отступ в dp
            // The 8 dp margin is converted to pixels for this screen, e.g. 16 px at a density of
            // 2.0, and applied above and below.
            int marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, mainView.getContext().getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, marginInPx, 0, marginInPx); // задаем отступы сверху и снизу
            button.setLayoutParams(params);

            button.setBackgroundResource(R.drawable.button_background_foto); // Устанавливаем Drawable ресурс в качестве фона

            button.setTextColor(getResources().getColor(R.color.white_color)); // Устанавливаем цвет текста
            button.setTextSize(20);
            // The fragment argument is passed along with the key the click handler hands to the
            // activity.
            button.setOnClickListener(new ButtonClickListener(this,key));

            activity.addPhotoField(itemIndex, button, required, title, key,category, visibility_filtr);

            // Raised after registration, so the index passed above is the one this button keeps.
            itemIndex++;
            container.addView(button);
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Builds a text field like addTextField, but always with plain TYPE_CLASS_TEXT whatever the
     * key; required fields get a minimum of 1 character for d.
     */
    public final void addCarNumberField(View mainView, JSONObject jsonObject) {
        try {
            String placeholder = jsonObject.getString("name");
            String key = jsonObject.getString("key");
            boolean isRequired = jsonObject.getBoolean("required");
            JSONObject visibilityFilter = parseVisibilityFilter(jsonObject);

            MaterialEditText editText = new MaterialEditText(mainView.getContext());
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setHint(placeholder);
            editText.setTextColor(getResources().getColor(R.color.white_color));
            if (isRequired){
                editText.setMinCharacters(1);
            }
            editText.setMetTextColor(getResources().getColor(R.color.white_color));
            editText.setHintTextColor(getResources().getColor(R.color.gray));
            editText.setMetHintTextColor(getResources().getColor(R.color.gray));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            editText.setBaseColor(getResources().getColor(R.color.white_color));
            editText.setErrorColor(getResources().getColor(R.color.colorPrimary));
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setPrimaryColor(getResources().getColor(R.color.white_color));
            editText.setSingleLineEllipsis(true);
            editText.setHelperTextColor(getResources().getColor(R.color.white_color));
            editText.setFloatingLabelTextColor(getResources().getColor(R.color.white_color));
            editText.setUnderlineColor(getResources().getColor(R.color.white_color));
            editText.setFloatingLabelText(placeholder);

            activity.addEditTextField(editText, key, category,  isRequired, visibilityFilter);

            container.addView(editText);
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Builds a spinner of years from currentYear + ext_data up to the current year, ascending.
     * ext_data is the offset; if it is missing or not an int, -11 is used, giving 12 years from
     * current minus 11 to current. An offset of -5 gives 6 years, and a positive offset leaves the
     * list empty.
     */
    public final void addYearField(View mainView, JSONObject jSONObject) {
        try {
            String title = jSONObject.getString("name");
            String key = jSONObject.getString("key");
            boolean required = jSONObject.getBoolean("required");
            JSONObject visibility_filtr = parseVisibilityFilter(jSONObject);

            int minusYear = -11;
            try{
                minusYear = jSONObject.getInt("ext_data");
            }catch (JSONException e) {
                e.printStackTrace(System.out);
            }
            // A fresh Calendar shadows the shared field, so date picks in this fragment do not
            // shift the year range.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int minYear = currentYear + minusYear;

            AppCompatSpinner spinner = new AppCompatSpinner(mainView.getContext());
            TextView spinnerTitle = new TextView(mainView.getContext());
            spinnerTitle.setText(title); // Заголовок спинера
            spinnerTitle.setTextColor(getResources().getColor(R.color.gray)); // устанавливаем цвет текста

            spinnerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); // устанавливаем размер текста
            spinner.setClickable(true);
            // Заполнение списка значений
            ArrayList<String> yearsList = new ArrayList<>();
            // The range includes both ends, e.g. minYear = currentYear - 2 gives three entries.
            for (int year = minYear; year <= currentYear; year++) {
                yearsList.add(String.valueOf(year));
            }

            // Создание адаптера для спинера
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainView.getContext(), R.layout.layout_spinner_item, yearsList);
            adapter.setDropDownViewResource(R.layout.layout_spinner_item);
            spinner.setAdapter(adapter);
            // Position 0 preselects the oldest year in the range.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new YearSelectionListener());

            // No label map is passed since the shown years are the values themselves.
            activity.addSpinnerField(spinner, title, key,category, null, required, visibility_filtr, spinnerTitle);

            container.addView(spinnerTitle);
            container.addView(spinner);
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Builds a filtered dropdown: an AutoCompleteTextView inside a TextInputLayout themed as a
     * filled exposed dropdown menu, with options read as strings from "ext_data". A required
     * dropdown gets a DropdownValidator and a click listener that clears its error, and d treats
     * the validator as the sign that the field is required.
     */
    public final void addFilterSelectorField(View mainView, JSONObject jSONObject) {
        try{
            String key = jSONObject.getString("key");
            String name = jSONObject.getString("name");
            JSONArray jsonArray = jSONObject.getJSONArray("ext_data");
            boolean required = jSONObject.getBoolean("required");
            TextInputLayout inputLayout;

            AutoCompleteTextView completeTextView = new AutoCompleteTextView(mainView.getContext());
            completeTextView.setClickable(true);
            if (required){
                completeTextView.setValidator(new DropdownValidator(completeTextView, mainView));
                completeTextView.setOnItemClickListener(new DropdownItemClickListener(completeTextView));
            }

            inputLayout = new TextInputLayout(new ContextThemeWrapper(mainView.getContext(), R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_ExposedDropdownMenu));
            inputLayout.setHint(name);
            // The box background is removed and the hint and end icon are tinted white.
            inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(mainView.getContext(), R.color.white));
            inputLayout.setHintTextColor(colorStateList);
            inputLayout.setEndIconTintList(colorStateList);

            ArrayList<String> jsonList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonList.add(jsonArray.getString(i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainView.getContext(), android.R.layout.simple_spinner_item, jsonList);
            completeTextView.setAdapter(adapter);
            completeTextView.setOnItemSelectedListener(new DropdownSelectionListener());

            JSONObject visibility_filtr = parseVisibilityFilter(jSONObject);
            // The input layout is passed to the activity along with the dropdown and its category,
            // required flag and filter.
            activity.addAutoCompleteField(completeTextView, key, category, required, visibility_filtr, inputLayout);

            // The dropdown becomes the layout's child, and the layout, not the dropdown, goes into
            // the container.
            inputLayout.addView(completeTextView);

            container.addView(inputLayout);
        }catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Returns the "visibility_filtr" value parsed as a JSON object when its string starts with "{"
     * and ends with "}"; any other string, a missing key or a brace-wrapped string that fails to
     * parse gives a new empty JSONObject, so callers never get null. E.g. {"k":1} yields that
     * object and "none" yields {}.
     */
    public final JSONObject parseVisibilityFilter(JSONObject jSONObject){
        try {
            String visibilityFilter = jSONObject.getString("visibility_filtr");
            if (visibilityFilter.startsWith("{") && visibilityFilter.endsWith("}")) {
                return new JSONObject(visibilityFilter);
            } else {
                return new JSONObject();
            }

        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
        return new JSONObject();
    }

    @Override
    public final void onResume() {
        super.onResume();
        container.getChildCount();
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).getVisibility();
        }
    }

}
