/*
 * Shows a short toast for each outcome a Tencent share reports (error, completion, cancel), using
 * the owning dialog's activity as the toast context.
 */
package com.soldador.iwifi.controls.dialog;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class WifiMainPageShareFriendsCallback implements IUiListener {

	/**
	 * Read only for its activity, which serves as the toast context in every callback.
	 */
	final WifiMainPageShareFriendsDialog dialog;

	WifiMainPageShareFriendsCallback(WifiMainPageShareFriendsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(dialog.activity, "分享失败", Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public void onComplete(Object response) {
		Toast.makeText(dialog.activity, "分享成功", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onCancel() {
		Toast.makeText(dialog.activity, "分享被取消", Toast.LENGTH_SHORT)
				.show();

	}

}
