/*
 * Starts or reverses whatever a(view) returns as the field's text turns non-empty or empty, but
 * only while the view's j flag is set. The view's G flag stores the last direction, so repeated
 * edits trigger nothing new until the text crosses between empty and non-empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

public final class AutoCompleteWatcher implements TextWatcher {
    public final MaterialAutoCompleteTextView view;


    public AutoCompleteWatcher(MaterialAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "a" into an empty field calls start() once, and typing "ab"
        // afterwards does nothing because G is already true.
        if (this.view.j) {
            MaterialAutoCompleteTextView textView;
            if (s.length() == 0) {
                textView = this.view;
                if (textView.G) {
                    this.view.G = false;
                    MaterialAutoCompleteTextView.a(textView).reverse();
                }
            } else {
                textView = this.view;
                if (!textView.G) {
                    this.view.G = true;
                    MaterialAutoCompleteTextView.a(textView).start();
                }
            }

        }
    }
}
