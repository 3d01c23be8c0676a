/*
 * Alert-dialog button handler: any click confirms the pending JavaScript result, which lets the
 * waiting page script resume.
 */
package com.landatro.android.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertConfirmListener implements DialogInterface.OnClickListener {

    final JsDialogClient owner;
    final JsResult result;


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        result.confirm();
    }

    JsAlertConfirmListener(JsDialogClient owner, JsResult result)
    {
        this.owner = owner;
        this.result = result;
    }
}
