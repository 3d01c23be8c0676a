/*
 * Runs a subclass's runInBackground on an AsyncTask worker, with an optional non-cancellable
 * ProgressDialog shown around it. onPreExecute records the UI thread id and shows the dialog, and
 * onPostExecute or onCancelled dismisses it, skipping dialog work while the activity is finishing.
 * doInBackground times the run and turns any throwable into STATUS_ERROR.
 */
package com.lorletec.android.lib.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorletec.android.lib.utils.Logger;

public abstract class ProgressAsyncTask extends AsyncTask<Void, String, Integer> {
    public static final int STATUS_NOT_STARTED = -1;
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_ERROR = 2;
    protected long startTime;
    protected long endTime;
    private int result = STATUS_SUCCESS;
    /**
     * Stays zero until onPreExecute runs; setMessage compares it with the calling thread to decide
     * whether it is on the UI thread.
     */
    private long uiThreadId = 0;
    protected BaseActivity activity;
    ProgressDialog progressDialog;

    public ProgressAsyncTask(final BaseActivity activity,
                             final String dialogTitle, final String dialogMessage) {
        super();
        assert activity != null;
        this.activity = activity;
        // With a null or empty title no dialog is created, so showDialog, dismissDialog and
        // setMessage do nothing.
        if (dialogTitle != null && dialogTitle.length() > 0) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(dialogTitle);
            progressDialog.setMessage(dialogMessage);
        }
    }

    private void showDialog() {
        if (progressDialog != null)
            progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected abstract int runInBackground();

    protected void onPreExecute() {
        super.onPreExecute();
        uiThreadId = Thread.currentThread().getId();
        if (!activity.isFinishing()) showDialog();
    }

    protected void onPostExecute(final Integer result) {
        // A cancelled task's dialog is dismissed in onCancelled instead.
        if (!super.isCancelled()) {
            super.onPostExecute(result);
            if (!activity.isFinishing()) dismissDialog();
        }
    }

    protected void onCancelled() {
        super.onCancelled();
        if (!activity.isFinishing()) dismissDialog();
    }

    protected Integer doInBackground(Void... args) {
        startTime = System.currentTimeMillis();
        result = STATUS_NOT_STARTED;
        try {
            result = runInBackground();
        } catch (Exception ex) {
            Logger.e("[ProgressAsyncTask]", ex.getMessage(), ex.getCause());
            result = STATUS_ERROR;
        } catch (Throwable tw) {
            Logger.e("ProgressAsyncTask->doInBackground", "运行错误", tw);
            result = STATUS_ERROR;
        }
        endTime = System.currentTimeMillis();
        return result;
    }

    public long getElapsedTime() {
        // Before doInBackground has finished, endTime may still be zero, so the difference is not
        // a run duration.
        return endTime - startTime;
    }

    public void start() {
        super.execute();
    }

    public void setMessage(final String message) {
        assert activity != null;
        assert progressDialog != null;
        if (progressDialog == null) return;
        // Example: called from runInBackground on the worker thread, the ids differ, so a
        // MessageUpdater is posted to the activity handler instead of touching the dialog off the
        // UI thread.
        if (uiThreadId==Thread.currentThread().getId()) {
            progressDialog.setMessage(message);
        } else {
            activity.getHandler().post(new MessageUpdater(this, message));
        }
    }

}
