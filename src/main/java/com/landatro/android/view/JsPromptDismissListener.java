/*
 * Runs when the prompt dialog is cancelled by the back key or a touch outside it, and cancels the
 * result so the page script is not left waiting.
 */
package com.landatro.android.view;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptDismissListener implements android.content.DialogInterface.OnCancelListener {

    final JsDialogClient owner;
    final JsPromptResult result;


    @Override
    public void onCancel(DialogInterface dialog)
    {
        result.cancel();
    }

    JsPromptDismissListener(JsDialogClient owner, JsPromptResult result)
    {
        this.owner = owner;
        this.result = result;
    }
}
