/*
 * Static helpers shared by the screens: showing the error dialog, restarting at the event list,
 * and lenient integer parsing.
 */
package com.dorridex.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorridex.ErrorDialogFragment;
import com.dorridex.EventListActivity;
import com.dorridex.interfaces.IRetryable;
import com.dorridex.services.UnexpectedServiceException;

public class Utils {
    private static final String TAG = "Utils";

    /** Shows the error dialog for ex; Retry calls retryable with tag, closing runs onClose. */
    public static void showErrorDetail(Exception ex, IRetryable retryable, String tag, FragmentManager fragmentManager, Activity activity, Runnable onClose) {
        // With no fragment manager, no activity, or an activity already finishing, the error is
        // only logged and no dialog is created.
        if (fragmentManager == null || activity == null || activity.isFinishing()) {
            Log.d(TAG, "No screen to show the error on: " + ex);
            return;
        }

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();

        // The class must match exactly, so a subclass of UnexpectedServiceException takes the
        // general branch and shows ex.toString() as its code.
        if (ex.getClass() == UnexpectedServiceException.class) {
            args.putString("description", "There was a server error.");
            args.putString("code", ((UnexpectedServiceException)ex).error_code);
        } else {
            args.putString("description", "There was a problem completing the operation");
            args.putString("code", ex.toString());
        }

        fragment.setArguments(args);
        fragment.setRetryable(retryable, tag);
        fragment.OnClose = onClose;
        fragment.show(fragmentManager, "error");
    }

    /** Returns to a fresh event list, which shows the tabs of the current sign-in state. */
    public static void RestartApp(Activity activity) {
        Intent intent = new Intent(activity, EventListActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot return to
        // screens built for the old state.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Returns the trimmed value as an Integer, or null when it is not a number: " 42 " gives 42
     * and "4x" gives null. The value must not be null, since trim is called on it.
     */
    public static Integer tryParseInt(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
