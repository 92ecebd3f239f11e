package com.torvavan;

import android.widget.EditText;

/**
 * Field checks for the forms. Each returns false and sets the field's error when the text does
 * not pass.
 */
public class MyValidator {

    public static boolean isValidField(EditText editText) {
        // Whitespace alone counts as empty, because the text is trimmed first.
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    public static boolean isValidMobile(EditText editText) {
        // The text must be exactly ten ASCII digits after trimming. A leading + or a space inside
        // fails, e.g. "98765 43210".
        if (!editText.getText().toString().trim().matches("[0-9]{10}")) {
            editText.setError("Enter 10 digit mobile number");
            return false;
        }
        return true;
    }

    public static boolean isSix(EditText editText) {
        // This counts characters, not digits: any six characters after trimming pass.
        if (editText.getText().toString().trim().length() != 6) {
            editText.setError("Enter 6 characters");
            return false;
        }
        return true;
    }
}
