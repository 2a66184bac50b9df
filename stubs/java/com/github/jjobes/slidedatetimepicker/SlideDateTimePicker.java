// Stand-in for com.github.jjobes:slidedatetimepicker (published as source only, no registry serves it):
// a dialog with a date picker and a time picker that hands the chosen moment to its listener.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    public final FragmentManager fragmentManager;
    public SlideDateTimeListener listener;
    public Date initialDate = new Date();
    public Date minDate;
    public boolean is24HourTime;

    public SlideDateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fragmentManager) {
            picker = new SlideDateTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date date) {
            picker.initialDate = date;
            return this;
        }

        public Builder setMinDate(Date date) {
            picker.minDate = date;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.is24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /** The date above the time; OK gives the listener the moment (never before the minimum), cancel tells it so. */
    public static class PickerDialog extends DialogFragment {
        public SlideDateTimePicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = requireContext();
            if (picker == null) {
                // Recreated by the system without its picker: nothing to answer to.
                setShowsDialog(false);
                dismissAllowingStateLoss();
                return new Dialog(context);
            }
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(picker.initialDate);
            final DatePicker datePicker = new DatePicker(context);
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            if (picker.minDate != null) {
                datePicker.setMinDate(Math.min(picker.minDate.getTime(), calendar.getTimeInMillis()));
            }
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(picker.is24HourTime);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            // Both pickers sit in one scrolling column of a plain dialog, while the library's
            // picker slides between a date tab and a time tab.
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(layout);
            return new AlertDialog.Builder(context)
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        Date date = calendar.getTime();
                        picker.listener.onDateTimeSet(picker.minDate != null && date.before(picker.minDate) ? picker.minDate : date);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> picker.listener.onDateTimeCancel())
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (picker != null) {
                picker.listener.onDateTimeCancel();
            }
        }
    }
}
