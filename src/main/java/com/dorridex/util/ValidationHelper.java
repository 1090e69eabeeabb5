/*
 * Both checks trim the text first, so a field of blanks counts as empty. On failure each sets a
 * message on the field and returns false; on success each clears the field's earlier error.
 */
package com.dorridex.util;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks a field, shows its error on it (or clears it) and returns the verdict.
 */
public class ValidationHelper {

    public static boolean hasText(EditText field) {
        if (field.getText().toString().trim().length() == 0) {
            field.setError("Required");
            return false;
        }
        field.setError(null);
        return true;
    }

    public static boolean isEmailAddress(EditText field, boolean required) {
        String text = field.getText().toString().trim();
        // An empty field passes when it is not required, and its old error is cleared; any text
        // must match Android's email pattern.
        if (text.length() == 0) {
            if (required) {
                field.setError("Required");
                return false;
            }
        } else if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            field.setError("Invalid email");
            return false;
        }
        field.setError(null);
        return true;
    }
}
