/*
 * On every broadcast it receives, creates a WeChat API instance and registers the app with the id
 * read from the "WEIXIN_SHARE_API_ID" metadata entry.
 */
package com.soldador.iwifi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        
        // 将该app注册到微信
        msgApi.registerApp(com.soldador.iwifi.base.LorletecApplication.getMetaData(context, "WEIXIN_SHARE_API_ID"));
    }
}
