package unnamed;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Patterns;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.Objects;

public final class PhoneNumberFormattingWatcher implements TextWatcher {

    public AsYouTypeFormatter formatter;
    public boolean afterTextChangedFlag;
    public boolean selfChange;

    public PhoneNumberFormattingWatcher() {
        String countryCode = Locale.getDefault().getCountry();
        this.selfChange = false;
        if (countryCode == null)
            throw new IllegalArgumentException();
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    @Override
    public final synchronized void afterTextChanged(Editable text) {
        String formatted;
        int selectionStart;

        if (this.afterTextChangedFlag) {
            this.afterTextChangedFlag = text.length() != 0;
            return;
        }

        if (!this.selfChange) {
            formatted = null;
            selectionStart = Selection.getSelectionEnd(text) - 1;
            this.formatter.clear();
            char lastNonSeparator = '\u0000';
            boolean hasSelection = false;
            int index = 0;
            for (int len = text.length(); index < len; index++) {
                char nonSeparator = text.charAt(index);
                if (PhoneNumberUtils.isNonSeparator(nonSeparator)) {
                    if (lastNonSeparator != '\u0000') {
                        if (hasSelection) {
                            formatted = this.formatter.inputDigitAndRememberPosition(lastNonSeparator);
                        } else {
                            formatted = this.formatter.inputDigit(lastNonSeparator);
                        }
                        hasSelection = false;
                    }
                    lastNonSeparator = nonSeparator;
                }
                if (index == selectionStart) {
                    hasSelection = true;
                }
            }
            if (lastNonSeparator != '\u0000') {
                if (hasSelection) {
                    formatted = this.formatter.inputDigitAndRememberPosition(lastNonSeparator);
                } else {
                    formatted = this.formatter.inputDigit(lastNonSeparator);
                }
            }
            if (formatted != null) {
                int rememberedPosition = this.formatter.getRememberedPosition();
                this.selfChange = true;
                text.replace(0, text.length(), formatted, 0, formatted.length());
                if (formatted.equals(text.toString())) {
                    Selection.setSelection(text, rememberedPosition);
                }
                this.selfChange = false;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!this.selfChange && !this.afterTextChangedFlag && count > 0) {
            int i = start;
            boolean hasSeparator = false;
            while (true) {
                if (i >= start + count) {
                    break;
                } else if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
                    hasSeparator = true;
                    break;
                } else {
                    i++;
                }
            }

            if (hasSeparator) {
                this.afterTextChangedFlag = true;
                this.formatter.clear();
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.selfChange && !this.afterTextChangedFlag) {
            if (count > 0) {
                int i = start;
                boolean hasSeparator = false;
                while (true) {
                    if (i >= start + count) {
                        break;
                    } else if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
                        hasSeparator = true;
                        break;
                    } else {
                        i++;
                    }
                }

                if (hasSeparator) {
                    this.afterTextChangedFlag = true;
                    this.formatter.clear();
                }
            }
            Patterns.PHONE.matcher(s).matches();
            Objects.toString(s);
        }
    }
}
