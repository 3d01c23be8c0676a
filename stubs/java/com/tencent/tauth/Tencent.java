// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: a share is handed to the QQ app as an ACTION_SEND, or fails when QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
					.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"))
					.putExtra("appId", appId));
			// onComplete fires as soon as the activity starts, while the QQ SDK reports it only
			// after QQ returns a result.
			listener.onComplete(new JSONObject());
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed", String.valueOf(e)));
		}
	}
}
