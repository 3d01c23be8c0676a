/*
 * Posts and cancels status-bar notifications through the system NotificationManager, keyed by a
 * caller-chosen id. showNotification builds a notification whose tap starts activityClass, and
 * cancelNotification removes the one posted with the same id.
 */
package com.landatro.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationUtil {
    public static void showNotification(final Context context,
        final Class activityClass,
        final Integer icon,
        final CharSequence tickerText,
        final CharSequence contentTitle,
        final CharSequence contentText,
	final int id, final boolean alwaysShow)
    {
        final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

        // alwaysShow adds FLAG_ONGOING_EVENT and FLAG_NO_CLEAR, so the entry stays until
        // cancelNotification is called with the same id instead of being swiped or cleared away.
        int flagsToAdd = alwaysShow ? (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR) : 0;
        notification.flags |= flagsToAdd;

        final Intent notificationIntent = new Intent(context, activityClass);

        final Bundle extras = new Bundle();
        notificationIntent.putExtras(extras);

        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        final int APP_NOTIFICATION_ID = id;

        // Posting again with an id already shown replaces that notification instead of adding
        // another.
        mManager.notify(APP_NOTIFICATION_ID, notification);
    }

    public static void cancelNotification(final Context context, final int id){
        final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancel(id);
    }
}
