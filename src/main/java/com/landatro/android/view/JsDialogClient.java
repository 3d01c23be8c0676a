/*
 * Turns the page's JavaScript alert, confirm and prompt into native dialogs. Each handler returns
 * true, which tells the WebView the dialog is handled here. The script then waits until the
 * JsResult is confirmed or cancelled by one of the dialog's listeners.
 */
package com.landatro.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * Shows the page's alert, confirm and prompt calls as dialogs.
 */
public class JsDialogClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Not cancelable, so back or an outside tap cannot close it; the page waits until the OK
        // listener handles the result.
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new JsAlertConfirmListener(this, result))
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Also not cancelable, so only the two buttons end it, each through its own listener.
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
                .setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result))
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        // The field starts with the page's default text, and OK sends back whatever it holds at
        // that moment.
        final EditText input = new EditText(view.getContext());
        input.setText(defaultValue);
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setView(input)
                .setOnCancelListener(new JsPromptDismissListener(this, result))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new JsPromptCancelListener(this, result))
                .show();
        return true;
    }
}
