/*
 * Deferred toast for a text string. It is built only when run executes, so the thread that creates
 * the task never touches the Toast; ToastUtil.showToastOnUiThread creates it.
 */
package com.landatro.android.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

final class ToastTextTask implements Runnable
{
    final Context ct;
    final String text;
    final int length;
    final int gravity;
    final View view;

    ToastTextTask(Context ct, String text, int length, int gravity, View view)
    {
        this.ct = ct;
        this.text = text;
        this.length = length;
        this.gravity = gravity;
        this.view = view;
    }

    public void run()
    {
        Toast toast = Toast.makeText(ct, text, length);
        // Gravity is applied with zero x and y offsets.
        toast.setGravity(gravity, 0, 0);
        // A non-null view is inserted first in the default layout, which is cast to LinearLayout.
        if (view != null)
        {
            ((LinearLayout)toast.getView()).addView(view, 0);
        }
        toast.show();
    }
}
