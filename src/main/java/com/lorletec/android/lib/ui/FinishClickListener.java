/*
 * Click handler that runs the activity's finalize hook first and only then calls finish, so
 * cleanup precedes teardown.
 */
package com.lorletec.android.lib.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final BaseActivity activity;

    FinishClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.runFinalizeBeforeDestroy();
        activity.finish();
    }
}
