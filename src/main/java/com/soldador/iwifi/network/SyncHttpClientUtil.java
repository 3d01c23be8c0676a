package com.soldador.iwifi.network;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.network.callback.ResultCallback;

import java.util.Map;

/**
 * <p>
 * 同步网络访问的客户端。请谨慎使用，只能在全据要非常重要的地方才能使用。网络请求重，易导致ANR的现象发生。
 */
public class SyncHttpClientUtil {

	/**
	 * 同步处理网络请求，返回回调中得到的数据。
	 * 
	 * <p>
	 * 此方法会阻塞当前调用线程，调用线程只能是非UI线程，不可以是主线程。
	 */
	public static Object requestSync(String path, String requestMethod,
			Class<?> parserClazz, Map<String, Object> params, ResultCallback callback) {
		// The result and the wake-up both go through this holder's monitor. The worker stores the
		// value before it calls notify.
		ResultHolder holder = new ResultHolder();
		new SyncRequestThread(holder, callback).start();
		try {
			synchronized (holder) {
				// The done flag keeps a notify that came before this wait, and outlasts a spurious
				// wakeup.
				while (!holder.done) {
					holder.wait();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("SyncAPIHttpClientUtil", "", e);
		}
		// This is null on failure, on interruption, or when the callback delivered null.
		return holder.value;
	}

	static final class ResultHolder {
		public Object value;
		public boolean done;

		private ResultHolder() {
		}
	}
}
