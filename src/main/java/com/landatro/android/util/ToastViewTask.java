/*
 * Deferred custom-view toast. The fields hold the request, and run creates a bare Toast, sets its
 * gravity, duration and view, and shows it.
 */
package com.landatro.android.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

final class ToastViewTask implements Runnable
{
    final Context ct;
    final int gravity;
    final int length;
    final View view;

    ToastViewTask(Context ct, int gravity, int length, View view)
    {
        this.ct = ct;
        this.gravity = gravity;
        this.length = length;
        this.view = view;
    }

    public void run()
    {
        Toast toast = new Toast(ct);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(length);
        // A bare Toast has no content besides this view.
        toast.setView(view);
        toast.show();
    }
}
