/*
 * Wraps AsyncTask so that a subclass writes only doBackgroundWork and any callbacks it needs. On
 * the worker thread, doInBackground waits the optional delay and catches any exception into a
 * field rather than failing the task. onPostExecute then calls onSuccess or onException on the UI
 * thread, followed by onComplete, which dismisses the progress dialog that onPreExecute showed. A
 * subclass that overrides onComplete must call super, or the dialog stays open.
 */
package com.dorridex.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The background task that the screens use: doBackgroundWork runs off the UI thread, then
 * onSuccess or onException, then onComplete, run on it. A progress dialog shows while a
 * title is given; showError says whether a failure shows the error dialog.
 */
public abstract class UIAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final String TAG = "UIAsyncTask";

    private final FragmentManager _fragmentManager;
    private final Activity _activity;
    private final boolean _showError;
    private final String _title;
    private final String _message;
    private final int _delay;

    private ProgressDialog _progressDialog = null;
    /**
     * Set on the worker thread and read in onPostExecute; AsyncTask makes doInBackground's writes
     * visible to onPostExecute.
     */
    private Exception _exception = null;

    public UIAsyncTask(FragmentManager fragmentManager, Activity activity, boolean showError) {
        this(fragmentManager, activity, showError, null, null, 0);
    }

    public UIAsyncTask(FragmentManager fragmentManager, Activity activity, boolean showError, String title, String message) {
        this(fragmentManager, activity, showError, title, message, 0);
    }

    public UIAsyncTask(FragmentManager fragmentManager, Activity activity, boolean showError, String title, String message, int delay) {
        _fragmentManager = fragmentManager;
        _activity = activity;
        _showError = showError;
        _title = title;
        _message = message;
        _delay = delay;
    }

    public abstract Result doBackgroundWork(Params... params) throws Exception;

    public void onSuccess(Result result) {
    }

    public void onException(Exception ex) {
        Log.d(TAG, "Task failed: " + ex);
        if (_showError) {
            Utils.showErrorDetail(ex, null, null, _fragmentManager, _activity, null);
        }
    }

    public void onComplete() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog shows only when a title was given and there is an activity; the
        // three-argument constructor passes a null title, so it shows none.
        if (_title != null && _activity != null) {
            _progressDialog = ProgressDialog.show(_activity, _title, _message);
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        try {
            if (_delay > 0) {
                // The delay is in milliseconds; an interruption lands in the catch and is reported
                // as a failure.
                Thread.sleep(_delay);
            }
            return doBackgroundWork(params);
        } catch (Exception e) {
            _exception = e;
            // The null result cannot signal failure on its own, because doBackgroundWork may also
            // return null, so onPostExecute checks _exception instead.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (_exception == null) {
            onSuccess(result);
        } else {
            onException(_exception);
        }
        onComplete();
    }
}
