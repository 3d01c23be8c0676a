/*
 * Runnable that sets the task's progress dialog text; ProgressAsyncTask posts it to the activity
 * handler when called off the UI thread.
 */
package com.lorletec.android.lib.ui;

class MessageUpdater implements Runnable {
    final ProgressAsyncTask task;
    final String message;

    MessageUpdater(ProgressAsyncTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        task.progressDialog.setMessage(message);
    }
}
