/*
 * Receives system Wi-Fi broadcasts through one singleton registered on WifiStateService. Wi-Fi
 * on/off changes are passed to the service and sent out again. Scan results are filtered into
 * WifiItems and handed to the data manager, but at most once per throttle interval, and not at all
 * while the data manager is disabled (screen locked). Supplicant and network changes are turned
 * into result codes and reported through BroadcastSender, while startTimeoutTask puts a 25 s
 * timeout on the service handler that a success or failure removes.
 */
package com.soldador.iwifi.service.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.WifiStateService;
import com.soldador.iwifi.service.broadcast.BroadcastSender;
import com.soldador.iwifi.service.connector.WifiConnectState;
import com.soldador.iwifi.service.connector.WifiConnector;
import com.soldador.iwifi.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * wifi广播事件的监控器
 * </p>
 *
 */
public class WifiStateChangedReceiver extends BroadcastReceiver {
	private static WifiStateChangedReceiver instance = null;
	/**
	 * 3 × 60 × 1000 = 180000 ms, or 3 minutes, used as the slow-mode scan interval until
	 * setScanInterval changes it.
	 */
	public static final int defaultInterval = 3 * 60 * 1000;
	private static final long connectTimeout = 25 * 1000;
	private static final String tag = WifiStateChangedReceiver.class
			.getSimpleName();
	// 最小为10s
	private static final int minInterval = 10 * 1000;
	// 最大为60分钟
	private static final int maxInterval = 3600 * 1000;
	public static boolean disabled = false;

	private IntentFilter filter = null;
	private WifiManager wifiManager = null;

	// 连接超时的监控任务
	private TimeoutTask timeoutTask = null;
	// 设置的是后台更数据的时间间隔
	private AtomicInteger scanInterval = new AtomicInteger(defaultInterval);

	/**
	 * 设置扫描的时间间隔
	 * 
	 * @param interval
	 */
	public boolean setScanInterval(int interval) {
		// The value is stored even when it is outside 10000–3600000 ms; the return is true only
		// when it is inside that range and differs from the current value. Example: with 180000
		// current, 60000 returns true, 5000 is stored and returns false, and 60000 again returns
		// false.
		boolean needStart = false;
		if (interval >= minInterval && interval <= maxInterval) {
			needStart = true;
		}

		if (scanInterval.get() != interval) {
			scanInterval.set(interval);
			Logger.debug(tag, "将后台更数据的频率修改为:" + interval);
		} else {
			needStart = false;
		}
		return needStart;
	}

	/*
	 * 内部类，处理后台超时连接过程中的一些状况
	 */
	private class TimeoutTask implements Runnable {

		/**
		 * Reports code 0 with the CONNECTTIMEOUT ordinal and no SSID or BSSID, so listeners see a
		 * timeout with no network attached.
		 */
		@Override
		public void run() {
			// 如果是超时，发送广播提示用户
			BroadcastSender.reportConnectionResult(
					0,
					WifiConnectState.CONNECTTIMEOUT.ordinal(), null, null);
			Logger.debug("timeoutHandler", "超时到达，定时器自动结束");
		}

	}

	public static WifiStateChangedReceiver getInstance() {
		return instance;
	}

	private WifiStateChangedReceiver() {
		filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		wifiManager = (WifiManager) WifiStateService.getInstance()
				.getSystemService(Context.WIFI_SERVICE);

		// The first construction sets the throttle clock to now and marks the next allowed scan as
		// the first one.
		if (lastScanTime == 0) {
			lastScanTime = System.currentTimeMillis();
			firstScan = true;
		}

		scanInterval.set(defaultInterval);
	}

	public void register() {
		Logger.debug(tag, "注册wifi状态监听器");
		WifiStateService.getInstance().registerReceiver(this, filter);
	}

	public void unregister() {
		try {
			WifiStateService.getInstance().unregisterReceiver(this);
		} catch (Exception e) {
			Logger.error(tag, "" + e.getMessage());
		}
		// Drops any pending timeout so that no timeout report fires after the receiver has
		// stopped.
		removeTimeoutTask("程序结束移除监听器");
	}

	/**
	 * 接收到广播事件
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
			WifiStateService.getInstance().handleWifiState(wifistate);
			BroadcastSender.broadcastWifiStateChanged(wifistate);
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			onScanResults();
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
				|| WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

			handleStateChange(action, intent);
		}
	}

	private void handleStateChange(String action, Intent intent) {
		DetailedState status = null;

		// Network-state broadcasts continue only for CONNECTED; supplicant broadcasts continue for
		// every state, mapped through WifiInfo.getDetailedStateOf.
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			status = networkInfo.getDetailedState();
			Logger.debug("yyyyyy", "NETWORK_STATE_CHANGED_ACTION status ="+status);
			if (status != DetailedState.CONNECTED) {
				return;
			}
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			status = WifiInfo
					.getDetailedStateOf((SupplicantState) intent
							.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));

		}

		handleConnectionState(status);
	}

	/**
	 * Does nothing when there is no handler or no pending task; the argument is only logged as the
	 * reason.
	 */
	private void removeTimeoutTask(String time) {
		Handler handler = WifiStateService.getInstance().getHandler();
		if (handler != null && timeoutTask != null) {
			Logger.debug("timeoutHandler", "移除mTimeoutRunnable,移除原因：" + time);
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}

	/**
	 * Replaces any pending timeout, so only one is ever queued; 25 s later TimeoutTask reports a
	 * timeout unless a failure or success code has removed it first. Without a handler, nothing is
	 * posted.
	 */
	public void startTimeoutTask() {
		Handler handler = WifiStateService.getInstance().getHandler();
		if (handler != null) {
			if (timeoutTask != null) {
				handler.removeCallbacks(timeoutTask);
				timeoutTask = null;
			}
			timeoutTask = new TimeoutTask();
			Logger.debug("timeoutHandler", "wifi准备连接，开启一个定时监控器");
			handler.postDelayed(timeoutTask, connectTimeout);
		}
	}

	@SuppressLint("NewApi")
	private void handleConnectionState(DetailedState state) {
		WifiConnectState wifiConnectState = WifiConnector.toConnectState(state);

		// The service sees every state, including ones whose code is ignored below.
		WifiStateService.getInstance().onNetworkStateChanged(state);

		int ipAddress = 0;
		String ssid = null;
		String bssid = null;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		if (wifiInfo != null) {

			ipAddress = wifiInfo.getIpAddress();
		}
		// Code 0 removes the timeout and reports; code 1 reports only a non-empty SSID not
		// starting with "0x" and then removes the timeout; code 2 also needs matchesSsidRule and
		// leaves the timeout in place; code 3 is ignored.
		int result = WifiConnector.stateToCode(wifiConnectState, ipAddress);

		if (wifiInfo != null) {

			if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
				// The SSID from WifiInfo may be wrapped in double quotes, so stripQuotes is
				// applied before logging and reporting.
				ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());

			}
			bssid = wifiInfo.getBSSID();
		}

		switch (result) {

		case 3:
			break;
		case 0:
			removeTimeoutTask("连接失败，移除监听器");
			// 广播事件
			BroadcastSender.reportConnectionResult(result,
					wifiConnectState != null ? wifiConnectState.ordinal() : -1,
					ssid, bssid);
			break;
		case 1: {
			// 自动连接时候产生的超时移除监听器
			Logger.debug(tag, "连接成功的热点名称是:" + ssid);
			if (!TextUtils.isEmpty(ssid) && !ssid.startsWith("0x")) {
				BroadcastSender.reportConnectionResult(result,
						wifiConnectState != null ? wifiConnectState.ordinal()
								: -1, ssid, bssid);
			}

			removeTimeoutTask("连接成功移除监听器");

		}
			break;
		case 2: {
			// 只上报符合热点规则的wifi
			if (!TextUtils.isEmpty(ssid) && !ssid.startsWith("0x")
					&& WifiUtils.matchesSsidRule(ssid)) {
				BroadcastSender.reportConnectionResult(result,
						wifiConnectState != null ? wifiConnectState.ordinal()
								: -1, ssid, bssid);
			}
		}
			break;

		default:
			Logger.debug(tag, "接收到其他的状态信息");
		}

	}

	/*
	 * wifi热点的包装类
	 */
	public List<WifiItem> toWifiItems(List<ScanResult> results) {
		List<WifiItem> list = new ArrayList<WifiItem>();
		if (results != null) {
			for (ScanResult result : results) {
				Logger.debug("mac_test", "目前检测的ap的mac地址是：" + result.BSSID);

				if (result.SSID == null || result.SSID.length() == 0
						|| result.capabilities.contains("[IBSS]")) {
					continue;
				}
				// 根据规则过滤热点
				if (!WifiUtils.matchesSsidRule(result.SSID)) {
					continue;
				}

				list.add(new WifiItem(result));
			}
		}
		return list;
	}

	/**
	 * 接收到wifi扫描结果的广播
	 */
	private void onScanResults() {
		// 可见的热点列表
		List<ScanResult> results = wifiManager.getScanResults();
		// 判断当前是否需要进行wifi热点数据处理的操作
		if (shouldProcessScan()) {
			Logger.debug(tag, "条件满足，需要处理wifi数据");
			List<WifiItem> items = toWifiItems(results);
			Logger.debug(tag, "接收到wifi列表，列表的大小为=" + items.size());
			// 对wifi热点数据继续处理
			WifiStateService.getInstance().getDataManager()
					.publishWifiList(items);
		} else {
			Logger.debug(tag, "条件不满足，wifi数据暂时不需要处理，仅仅将数据缓冲到本地");
		}
	}

	/*
	 * 上一次扫描热点的时间
	 */
	private static long lastScanTime = 0;
	private static boolean firstScan = true;

	static {
		// This block must stay below the lastScanTime and firstScan initializers: static
		// initializers run in text order, so placed earlier, the "= 0" initializer would run after
		// the constructor and wipe the time it set.
		if (instance == null) {
			instance = new WifiStateChangedReceiver();
		}
	}


	/**
	 * 是否需要处理自动更新数据的
	 * 
	 * @return
	 */
	private boolean shouldProcessScan() {
		// Example: in slow mode (1) with the default interval, a scan is processed once more than
		// 177000 ms have passed since the last processed one; in fast mode (2) the gap is 9000 ms;
		// any other mode is never processed. A locked screen returns before firstScan is used, so
		// the first unlocked scan is still processed at once.
		boolean result = false;
		/*
		 * 单纯依据屏幕被锁定与否进行判定 对于屏幕锁定 直接不处理
		 * 对于屏幕未锁定，分如下情况处理 1.首次操作，直接处理
		 * 2.分快速扫描和慢速扫描，处理完之后记录时间，等待下次操作到来时进行判断
		 */
		boolean isScreenLocked = !WifiStateService.getInstance()
				.getDataManager().isEnabled();
		if (isScreenLocked) {
			Logger.debug(tag, "屏幕已经被锁定，不执行任何的操作，直接返回");
			return result;
		} else {
			if (firstScan) {
				firstScan = false;
				Logger.debug(tag, "第一次，直接进行处理");
				result = true;
			} else {
				int currentMode = WifiStateService.getInstance().getScanMode();
				long current = System.currentTimeMillis();
				if (2 == currentMode) {
					// 快速扫描，空闲时间间隔为9s
					if ((current - lastScanTime) > 9000L) {
						Logger.debug(
								tag,
								"快速扫描时间间隔到,时间差值是："
										+ (current - lastScanTime) / 1000 + "秒");
						result = true;
					}
				} else if (1 == currentMode) {
					// 慢速扫描，空闲时间间隔为设置的时间间隔
					// 提前3s，以预防误差
					if ((current - lastScanTime) > (scanInterval.get() - 3 * 1000)) {
						Logger.debug(tag, "目前的时间间隔是:" + scanInterval.get()
								+ "慢速扫描时间间隔到,时间差值是："
								+ (current - lastScanTime) / 1000 + "秒");
						result = true;
						
					}
				} else {
					Logger.debug(tag, "其他情况，不进行任何的处理");
				}

			}
		}

		// Only processed scans move the clock, so skipped scans do not push the next processing
		// further away.
		if (result) {
			lastScanTime = System.currentTimeMillis();
		}

		return result;
	}

	/**
	 * Unregisters if the object is ever collected, so the service does not keep a receiver that no
	 * longer exists.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			unregister();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		super.finalize();
	}

}
