/*
 * Stand-in for Google Analytics' EasyTracker, which no registry serves. Analytics is an
 * outside service that is not rebuilt: the tracker records nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker _instance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return _instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
