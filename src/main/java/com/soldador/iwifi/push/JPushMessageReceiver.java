/*
 * Routes JPush broadcasts by action. A new registration ID binds the logged-in user's ID as the
 * alias. A custom message is only logged. When a user is logged in, a received notification's
 * extra JSON is synced into MessageDao. Opening a notification launches MessageActivity. The
 * context field is overwritten on each broadcast.
 */
package com.soldador.iwifi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.activity.MessageActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.MessageDao;

public class JPushMessageReceiver extends BroadcastReceiver {
  public static final String TAG = JPushMessageReceiver.class.getSimpleName();
  private Context context;

  public void registerAlias(Context context, String registrationID, String alias) {
    JPushHelper.setAlias(context, registrationID, alias);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    this.context = context;
    // This check stands apart from the message/notification if-else below, so the registration
    // action is tested on its own.
    if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
      String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
      Logger.debug(TAG, "[MyReceiver] 接收Registration Id : " + regId);
      // Only a logged-in user gets an alias, because the alias is the user ID.
      if (UserPrefs.isLoggedIn(context)) {
        String userId = String.valueOf(UserPrefs.getUserId(context));
        if (!TextUtils.isEmpty(regId) && !TextUtils.isEmpty(userId)) {
          registerAlias(context, regId, userId);
        }
      }
    }
    if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      Logger.debug(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
      // What is passed on as the pass-through message is the extras JSON; the message text itself
      // was only logged on the line above.
      String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
      logPassThroughMessage(message);
    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
      Logger.debug(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
      // Skipped when nobody is logged in, so no actions are synced without a current user.
      if (UserPrefs.isLoggedIn(context)) forwardExtras(bundle); // the message DB is per user
      int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
      Logger.debug(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
    }

    if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
      Intent messageIntent = new Intent(context, MessageActivity.class);
      // A receiver's context is not an Activity, so NEW_TASK is needed to start an activity from
      // it.
      messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(messageIntent);
    }
  }

  private void forwardExtras(Bundle extras) {
    // All keys are walked but only EXTRA_EXTRA is acted on, so at most one sync runs per
    // broadcast.
    for (String key : extras.keySet()) {
      if (key.equals(JPushInterface.EXTRA_EXTRA)) {
        String extraJson = extras.getString(JPushInterface.EXTRA_EXTRA);
        MessageDao.ActionDao.syncActions(extraJson);
      }
    }
  }

  // 拼接所有的 intent extra 数据
  private static String bundleToString(Bundle bundle) {
    StringBuilder stringBuilder = new StringBuilder();

    for (String key : bundle.keySet()) {
      // The notification ID is an int extra and is read with getInt; every other key is read with
      // getString.
      if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
        stringBuilder.append("\nkey:" + key + ", value:" + bundle.getInt(key));
      } else {
        stringBuilder.append("\nkey:" + key + ", value:" + bundle.getString(key));
      }
    }
    return stringBuilder.toString();
  }

  public void logPassThroughMessage(String message) {
    String logTitle = "透传消息 message=\"" + message;
    Logger.debug(TAG, logTitle);
  }

}
