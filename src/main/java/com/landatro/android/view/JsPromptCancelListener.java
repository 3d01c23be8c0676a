/*
 * Cancel-button handler for a JavaScript prompt dialog: cancelling the JsPromptResult makes the
 * page's prompt() call return null, as when the user dismisses it.
 */
package com.landatro.android.view;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptCancelListener implements android.content.DialogInterface.OnClickListener {

    final JsDialogClient owner;
    final JsPromptResult result;


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        result.cancel();
    }

    JsPromptCancelListener(JsDialogClient owner, JsPromptResult result)
    {
        this.owner = owner;
        this.result = result;
    }
}
