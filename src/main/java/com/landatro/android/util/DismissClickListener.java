/*
 * Dismisses the dialog whose button was pressed; DialogUtils passes it as the default
 * negative-button handler.
 */
package com.landatro.android.util;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    DismissClickListener()
    {
    }
}
