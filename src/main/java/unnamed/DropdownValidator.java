/*
 * Restricts an AutoCompleteTextView to the adapter's items. The view runs the validator when
 * validation is performed, typically on focus loss, and replaces invalid text with fixText's
 * result.
 */
package unnamed;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

/**
 * Accepts only a text that is one of the dropdown's items; anything else is cleared, so the step's
 * check then finds the field empty.
 */
public final class DropdownValidator implements AutoCompleteTextView.Validator {
    public final AutoCompleteTextView textView;

    /** stepView: the step's page the field sits on. */
    public DropdownValidator(AutoCompleteTextView textView, View stepView) {
        this.textView = textView;
    }

    @Override
    public boolean isValid(CharSequence text) {
        ListAdapter adapter = textView.getAdapter();
        // A null or empty adapter finds no match, so any text is invalid.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The comparison is exact and case-sensitive on each item's string form: with items
            // "Red" and "Blue", both "red" and "Re" fail.
            if (String.valueOf(adapter.getItem(i)).contentEquals(text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        // Empty text replaces any invalid entry.
        return "";
    }
}
