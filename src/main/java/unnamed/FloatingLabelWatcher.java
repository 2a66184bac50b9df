package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Acts only while j is set. reverse() runs only when text goes from non-empty to empty, and
 * start() only on the reverse. G keeps repeats off every edit.
 */
public final class FloatingLabelWatcher implements TextWatcher {
    public final MaterialEditText editText;

    public FloatingLabelWatcher(MaterialEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (this.editText.j) {
            if (editable.length() == 0) {
                if (this.editText.G) {
                    this.editText.G = false;
                    MaterialEditText.a(this.editText).reverse();
                }

            } else if (!this.editText.G) {
                this.editText.G = true;
                MaterialEditText.a(this.editText).start();
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
