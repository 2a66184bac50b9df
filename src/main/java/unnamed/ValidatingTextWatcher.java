/*
 * Only the after-change callback does anything. It calls the view's d() and, when the view's P
 * flag is false, clears the error shown on the view. It then asks for a redraw with
 * postInvalidate, which may be called from any thread.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.rengwuxian.materialedittext.MaterialMultiAutoCompleteTextView;

/**
 * Re-checks the view after each text change.
 */
public final class ValidatingTextWatcher implements TextWatcher {
    public final MaterialMultiAutoCompleteTextView view;

    public ValidatingTextWatcher(final MaterialMultiAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Nothing to do here
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Nothing to do here
    }

    @Override
    public void afterTextChanged(final Editable s) {
        view.d();
        if (view.P) {
            view.getClass();
        } else {
            view.setError(null);
        }
        // in any case...
        view.postInvalidate();
    }
}
