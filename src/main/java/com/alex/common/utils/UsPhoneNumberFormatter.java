/*
 * Watches an EditText and rewrites its whole text after every edit. beforeTextChanged runs first
 * and records, in punctuationDeletedAt, whether the edit only deleted non-digits. afterTextChanged
 * then collects the digits, drops the digit just before such a deletion, and replaces the text
 * with the output of format. The formatting flag makes the callbacks fired by that replace return
 * at once, and the cursor is then moved to the end.
 */
package com.alex.common.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a US number while it is typed: ten digits become "(123) 456-7890", a leading 1 and ten
 * digits become "1 123-456-7890". Punctuation is only added once a following digit exists, so a
 * backspace at the end always removes a digit; deleting only punctuation removes the digit
 * before it.
 */
public class UsPhoneNumberFormatter implements TextWatcher {

    private final EditText editText;
    /**
     * True only while afterTextChanged replaces the text, so the watcher calls that the replace
     * fires do nothing.
     */
    private boolean formatting;
    /**
     * Index in the old text where a deletion of punctuation only started, or -1.
     */
    private int punctuationDeletedAt = -1;

    public UsPhoneNumberFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Reset on every edit, so a marker left by an earlier edit can never drop a digit.
        punctuationDeletedAt = -1;
        // Only a pure deletion, with count characters removed and nothing inserted, can be a
        // punctuation-only delete.
        if (formatting || count == 0 || after != 0) {
            return;
        }
        for (int i = start; i < start + count; i++) {
            if (Character.isDigit(s.charAt(i))) {
                return;
            }
        }
        punctuationDeletedAt = start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        StringBuilder digits = new StringBuilder();
        int dropAt = -1;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                // The last digit seen before the deleted punctuation is the one to drop; for
                // example, deleting ")" from "(123) 456" leaves digits 123456, dropAt becomes 2,
                // and the result is "(124) 56".
                if (i < punctuationDeletedAt) {
                    dropAt = digits.length();
                }
                digits.append(s.charAt(i));
            }
        }
        if (dropAt >= 0) {
            digits.deleteCharAt(dropAt);
        }
        punctuationDeletedAt = -1;

        String formatted = format(digits.toString());
        // Nothing to replace when the text is already formatted, so the cursor is left where it
        // is.
        if (formatted.contentEquals(s)) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        if (editText != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Punctuation goes in front of the digit that needs it, so "1234" gives "(123) 4"; digits past
     * ten, or past eleven with a leading 1, are cut off.
     */
    static String format(String digits) {
        StringBuilder out = new StringBuilder();
        // Any leading 1 picks the second layout, so "1123" gives "1 123" and "1" alone gives "1".
        if (digits.startsWith("1")) {
            if (digits.length() > 11) {
                digits = digits.substring(0, 11);
            }
            out.append('1');
            String rest = digits.substring(1);
            for (int i = 0; i < rest.length(); i++) {
                if (i == 0) {
                    out.append(' ');
                } else if (i == 3 || i == 6) {
                    out.append('-');
                }
                out.append(rest.charAt(i));
            }
        } else {
            if (digits.length() > 10) {
                digits = digits.substring(0, 10);
            }
            for (int i = 0; i < digits.length(); i++) {
                if (i == 0) {
                    out.append('(');
                } else if (i == 3) {
                    out.append(") ");
                } else if (i == 6) {
                    out.append('-');
                }
                out.append(digits.charAt(i));
            }
        }
        return out.toString();
    }
}
