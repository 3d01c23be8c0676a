// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: a share is handed to the WeChat app as an ACTION_SEND; nothing is sent when it is not installed.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * The checkSignature argument is ignored here, while the WeChat SDK uses it to decide whether
	 * to check the installed WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredId = id;
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Only share requests are passed on, so any other BaseReq type gives false, unlike
				// the WeChat SDK, which also sends others such as login requests.
				if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				String url = share.message.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) share.message.mediaObject).webpageUrl : "";
				try {
					context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).setType("text/plain")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Intent.EXTRA_SUBJECT, share.message.title)
							.putExtra(Intent.EXTRA_TEXT, share.message.description + " " + url)
							.putExtra("scene", share.scene).putExtra("appId", registeredId));
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
