/*
 * Positive-button handler for a JavaScript confirm dialog: confirming the pending result makes the
 * page's confirm() call return true.
 */
package com.landatro.android.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements android.content.DialogInterface.OnClickListener {

    final JsDialogClient owner;
    final JsResult result;


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        result.confirm();
    }

    JsConfirmOkListener(JsDialogClient owner, JsResult result)
    {
        this.owner = owner;
        this.result = result;
    }
}
