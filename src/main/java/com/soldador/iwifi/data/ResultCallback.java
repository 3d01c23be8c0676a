/*
 * Generic request callback that writes the result string or failure message and the code to the
 * log under ApiClient.LOG_TAG, and takes no other action.
 */
package com.soldador.iwifi.data;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.network.callback.BaseCallback;

final class ResultCallback extends BaseCallback {

	@Override
	public void onSuccess(Object result, int resultCode) {

		Logger.log(ApiClient.LOG_TAG,
				"请求成功，结果是:" + result.toString() + ",resultCode=" + resultCode);

	}

	@Override
	public void onFailed(String message, int resultCode) {

		Logger.log(ApiClient.LOG_TAG,
				"请求失败，结果是:" + message + ",resultCode=" + resultCode);
	}

}
