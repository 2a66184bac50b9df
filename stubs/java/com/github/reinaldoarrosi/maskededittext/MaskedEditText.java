// Stand-in for com.github.reinaldoarrosi:maskededittext (MaskedEditText): not served by the registries here.
// Only what CreateOrderActivity calls: an EditText whose text follows a mask as it is typed.
package com.github.reinaldoarrosi.maskededittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Mask characters: 9 a digit, A a letter, * a letter or digit; a backslash makes the next character a
 * literal, and any other character is a literal too. "\+\7(999) 999 9999" turns "9123456789" into
 * "+7(912) 345 6789".
 */
public class MaskedEditText extends EditText {
    private String mask = "";
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new MaskWatcher());
    }

    public void setMask(String mask) {
        this.mask = mask;
        setText(getText());
    }

    /** The text with the mask's literals put in and what does not fit the mask left out. */
    private String format(String text) {
        StringBuilder input = new StringBuilder();
        int m = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // literals of the mask already in the text are skipped, missing ones are passed over
            while (m < mask.length() && !isPlaceholder(m) && literal(m) != c) {
                m = nextPosition(m);
            }
            if (m < mask.length() && !isPlaceholder(m)) {
                m = nextPosition(m);
            } else if (m < mask.length() && fits(mask.charAt(m), c)) {
                input.append(c);
                m = nextPosition(m);
            }
        }
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (m = 0; m < mask.length() && next < input.length(); m = nextPosition(m)) {
            result.append(isPlaceholder(m) ? input.charAt(next++) : literal(m));
        }
        return result.toString();
    }

    private boolean isPlaceholder(int m) {
        char c = mask.charAt(m);
        return c == '9' || c == 'A' || c == '*';
    }

    private char literal(int m) {
        return mask.charAt(m) == '\\' && m + 1 < mask.length() ? mask.charAt(m + 1) : mask.charAt(m);
    }

    private int nextPosition(int m) {
        return mask.charAt(m) == '\\' ? m + 2 : m + 1;
    }

    private static boolean fits(char placeholder, char c) {
        return placeholder == '9' ? Character.isDigit(c) : placeholder == 'A' ? Character.isLetter(c) : Character.isLetterOrDigit(c);
    }

    private final class MaskWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting || mask.equals("")) {
                return;
            }
            String formatted = format(s.toString());
            if (!formatted.equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
            }
        }
    }
}
