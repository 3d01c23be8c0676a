/*
 * Shares web links to QQ through the Tencent SDK. getInstance lazily builds one shared manager,
 * whose constructor reads the app id from the application meta-data under QQ_SHARE_API_ID and
 * creates the Tencent instance. Both share methods fill a Bundle with the same keys and pass it to
 * shareToQQ.
 */
package com.soldador.iwifi.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.data.ApiUrls;
import com.soldador.iwifi.entity.ShareItem;

public class QQShareManager
{

    private static final String apiIdKey = "QQ_SHARE_API_ID";

    /**
     * Static, so an id read once is reused by any later construction.
     */
    private static String appId = null;

    private static QQShareManager instance = null;

    private com.tencent.tauth.Tencent tencentApi = null;

    /**
     * The first caller's context is the one used; later calls return the existing instance and
     * ignore their context.
     */
    public static final QQShareManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new QQShareManager(context);
        }

        return instance;
    }

    private QQShareManager(Context context)
    {
        if (TextUtils.isEmpty(appId))
        {
            appId = LorletecApplication.getMetaData(context, apiIdKey);
        }

        tencentApi = com.tencent.tauth.Tencent.createInstance(appId, context.getApplicationContext());
    }

    /**
     * @param listener 分享结果监听器
     */
    public void shareItem(Activity activity, ShareItem shareItem, com.tencent.tauth.IUiListener listener)
    {
        // The image URL comes from ApiUrls.shareImageUrl, while the item's title, content and jump
        // URL fill the other keys.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareItem.shareTitle);
        params.putString("summary", shareItem.shareContent);
        params.putString("targetUrl", shareItem.shareJumpUrl);
        params.putString("imageUrl", ApiUrls.shareImageUrl);
        tencentApi.shareToQQ(activity, params, listener);
    }

    public void shareWebpage(Activity activity, String title, String description, String url, com.tencent.tauth.IUiListener listener)
    {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("imageUrl", ApiUrls.shareImageUrl);
        tencentApi.shareToQQ(activity, params, listener);
    }

}
