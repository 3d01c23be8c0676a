/*
 * Sends web-page messages to a WeChat chat or to Moments through the WeChat SDK. getInstance
 * lazily builds one shared manager that reads the app id from meta-data under WEIXIN_SHARE_API_ID,
 * creates and registers the IWXAPI, and keeps the application context for reading assets. Each
 * share builds a WXWebpageObject wrapped in a WXMediaMessage and adds the iwifi.png asset as the
 * thumbnail via loadThumbnail. It then sends the message in a SendMessageToWX.Req whose scene
 * selects session or timeline.
 */
package com.soldador.iwifi.share;

import android.content.Context;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.entity.ShareItem;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class WeChatShareManager
{
    private static final String apiIdKey = "WEIXIN_SHARE_API_ID";

    /**
     * Static, so an id read once is reused if another instance is built.
     */
    private static String appId = null;

    private static WeChatShareManager instance = null;

    private Context appContext;

    /**
     * The first caller's context is the one used; later calls ignore theirs.
     */
    public static final WeChatShareManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new WeChatShareManager(context);
        }

        return instance;
    }

    private IWXAPI wxApi = null;

    private WeChatShareManager(Context context)
    {
        if (TextUtils.isEmpty(appId))
        {

            appId = LorletecApplication.getMetaData(context, apiIdKey);
        }

        Logger.log(apiIdKey, "appid="+appId);
        
        // The API is registered with the same app id right after creation, before any share method
        // can call sendReq.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        wxApi.registerApp(appId);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns false without sending when WeChat is not installed; true means the request was
     * handed to sendReq, not that the share finished.
     */
    public boolean shareItemToSession(ShareItem shareItem)
    {
        boolean bRet = false;

        if (wxApi.isWXAppInstalled())
        {
            sendShareItem(shareItem, SendMessageToWX.Req.WXSceneSession);
            bRet = true;
        }

        return bRet;
    }

    public boolean shareItemToTimeline(ShareItem shareItem)
    {
        boolean bRet = false;

        if (wxApi.isWXAppInstalled())
        {
            sendShareItem(shareItem, SendMessageToWX.Req.WXSceneTimeline);
            bRet = true;
        }

        return bRet;
    }

    private void sendShareItem(ShareItem shareItem, int scene)
    {
        WXWebpageObject webObject = new WXWebpageObject();
        webObject.webpageUrl = shareItem.shareJumpUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webObject;
        msg.title = shareItem.shareTitle;
        msg.description = shareItem.shareContent;
        msg.thumbData = loadThumbnail();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string attached to the
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    public boolean shareWebpageToSession(String url, String title, String description)
    {
        boolean bRet = false;

        if (wxApi.isWXAppInstalled())
        {
            sendWebpage(url, title, description, SendMessageToWX.Req.WXSceneSession);
            bRet = true;
        }

        return bRet;
    }

    /**
     * Unlike the other public share methods, this one does not check isWXAppInstalled and returns
     * nothing.
     */
    public void shareWebpageToTimeline(String url, String title, String description)
    {
        sendWebpage(url, title, description, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void sendWebpage(String url, String title, String description, int scene)
    {
        WXWebpageObject webObject = new WXWebpageObject();
        webObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webObject;
        msg.title = title;
        msg.description = description;
        msg.thumbData = loadThumbnail();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    /**
     * Reads the iwifi.png asset fully into a byte array in 100-byte chunks. It returns null if
     * opening or reading throws IOException, and the message is then sent with null thumbData.
     */
    private byte[] loadThumbnail()
    {
        InputStream input = null;
        ByteArrayOutputStream outStream = null;
        byte[] ary = null;

        try
        {
            input = appContext.getAssets().open("iwifi.png");
            outStream = new ByteArrayOutputStream();

            final int BUFF_SIZE = 100;
            byte[] bytes = new byte[BUFF_SIZE];
            int length = 0;

            // read returns -1 at the end of the stream, which ends the loop; each chunk writes
            // only the number of bytes actually read.
            while ((length = input.read(bytes, 0, BUFF_SIZE)) > 0)
            {
                outStream.write(bytes, 0, length);
            }
            outStream.flush();
            ary = outStream.toByteArray();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Both streams are closed in finally, so they are closed on success and on failure.
            closeQuietly(input);
            closeQuietly(outStream);
        }

        return ary;
    }

    /**
     * Closes a possibly null stream, printing any IOException instead of throwing it so that
     * cleanup cannot replace the method's result.
     */
    private void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
