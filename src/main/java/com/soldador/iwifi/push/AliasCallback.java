/*
 * Logs the response code, alias and tag set that JPush reports after an alias-and-tags call, and
 * does nothing else with them.
 */
package com.soldador.iwifi.push;

import cn.jpush.android.api.TagAliasCallback;

import com.lorletec.android.lib.utils.Logger;

import java.util.Set;

final class AliasCallback implements TagAliasCallback {
  @Override
  public void gotResult(int responseCode, String alias, Set<String> tags) {
    Logger.info("onBind", "arg0=" + responseCode + ",arg1=" + alias + ",arg2=" + tags);
  }
}
