/*
 * Static helpers that start or stop JPush and bind the device to an alias. initPush resumes push
 * if it was stopped, otherwise initializes it. It then sets the alias right away only when a
 * registration ID is already known.
 */
package com.soldador.iwifi.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lorletec.android.lib.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public final class JPushHelper {

  private static final String TAG = JPushHelper.class.getSimpleName();

  /**
   * 初始化推送
   */
  public static void initPush(Context context, String alias) {
    if (JPushInterface.isPushStopped(context)) {
      JPushInterface.resumePush(context);
    } else {
      JPushInterface.init(context);
    }
    String registrationID = JPushInterface.getRegistrationID(context);
    // An empty ID means registration has not finished yet; JPushMessageReceiver sets the alias
    // later, when the ID broadcast arrives.
    if (!TextUtils.isEmpty(registrationID)) {
      Logger.info(TAG, "registrationID=" + registrationID);
      setAlias(context, registrationID, alias);
    }
  }

  /**
   * 停止推送
   */
  public static void stopPush(Context context) {
    if (!JPushInterface.isPushStopped(context)) {
      Logger.info(TAG, "停止JPush推送");
      JPushInterface.stopPush(context);
    }
  }

  public static void setAlias(Context context, String registrationID, String alias) {
    Set<String> tags = new HashSet<String>();
    // The alias doubles as the single tag, and the registrationID argument is not used.
    tags.add(alias);
    JPushInterface.setAliasAndTags(context, alias, tags, new AliasCallback());
  }

}
