/*
 * Follows screen on and off events through a ScreenStateMonitor and switches the service data
 * manager's enabled flag to match. That flag is what WifiStateChangedReceiver reads as "screen
 * locked" when it decides whether to process scans. It also listens for three in-app broadcasts:
 * it clears the notification when a signal change is reported, and it posts a notification naming
 * the strongest hotspot when new hotspots arrive. The single instance is built at class load.
 * register() and unregister() start and stop both listeners, guarded by the registered flag.
 */
package com.soldador.iwifi.service.listener;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.TimeUtils;
import com.lorletec.android.lib.utils.UserStateUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.WifiStateService;
import com.soldador.iwifi.service.notification.NotificationHelper;
import com.soldador.iwifi.service.connector.WifiConnector;
import com.soldador.iwifi.util.WifiUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScreenLockMonitor implements ScreenStateMonitor.ScreenStateListener {
	private static ScreenLockMonitor instance = null;
	private static final String tag = ScreenLockMonitor.class.getSimpleName();
	/**
	 * -1 before the first screen event and after unregister, 0 after screen off, 1 after screen
	 * on; onScreenOn re-enables the data manager only when leaving 0, so an "on" event straight
	 * after -1 just records 1.
	 */
	private int screenState = -1;
	NotificationManager mNotificationManager = null;

	private ScreenStateMonitor screenMonitor;
	private WifiStateService service = null;
	private HotspotBroadcastReceiver receiver = null;
	private IntentFilter filter = null;
	private WifiManager wifiManager = null;
	private boolean registered = false;

	static {
		// Runs when the class loads, so WifiStateService.getInstance() must already return the
		// running service; if it returns null, the constructor throws a NullPointerException at
		// getSystemService.
		if (instance == null) {
			instance = new ScreenLockMonitor();
		}
	}

	private ScreenLockMonitor() {
		service = WifiStateService.getInstance();
		mNotificationManager = (NotificationManager) WifiStateService
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

		screenMonitor = new ScreenStateMonitor(service);

		if (receiver == null) {
			receiver = new HotspotBroadcastReceiver();
		}
		if (filter == null) {
			filter = new IntentFilter();
		}
		// These are custom app actions; on API 33+ they are registered with RECEIVER_NOT_EXPORTED,
		// so only senders inside this app reach the receiver.
		filter.addAction("soldador.wifi.rssi.changed");
		filter.addAction("soldador.wifi.new.hotpots");
		filter.addAction("soldador.user.login.success");

		wifiManager = (WifiManager) service
				.getSystemService(Context.WIFI_SERVICE);
	}

	public static ScreenLockMonitor getInstance() {
		return instance;
	}

	public void reset() {
		
	}

	public void register() {
		// The flag stops a second call from starting the screen monitor again or registering the
		// same receiver twice.
		if (!registered) {
			Logger.debug(tag, "开始屏幕锁屏监控");
			screenMonitor.start(this);

			// The three-argument overload with an export flag exists from API 33; older platforms
			// only have the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				service.registerReceiver(receiver, filter);
			}
			registered = true;
		}
	}

	public void unregister() {
		Logger.debug(tag, "停止屏幕锁屏监控");
		if (registered) {
			registered = false;
			screenMonitor.stop();
			// Going back to -1 means the first screen-on after a later register() will not
			// re-enable the data manager; only an off-then-on sequence does.
			screenState = -1;

			if(receiver!=null)
			{
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, so the exception is caught and the rest of the teardown still runs.
				try {
					service.unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cancelNotification();
		}
	}

	public int getScreenState() {
		return this.screenState;
	}

	@Override
	public void onScreenOn() {
		
		Logger.debug("ScreenAction", "Screen is on");
		// Example: screen off sets 0, then screen on sees 0 and re-enables data and monitoring; a
		// second on event sees 1 and changes nothing.
		if (screenState == 0) {
			Logger.debug(tag, "执行屏幕开启操作");
			Logger.debug(tag, "设置屏幕状态已经点亮");
			WifiStateService.getInstance().getDataManager()
			.setEnabled(true);
			WifiStateService.getInstance().getDataManager()
			.setMonitoring(true);
		}

		screenState = 1;
	}

	@Override
	public void onScreenOff() {
		handleScreenState(false);
	}

	/**
	 * With force set to true, the lock branch runs even when the screen is already off or its
	 * state is unknown, so callers can simulate a lock; either way the state ends at 0.
	 */
	public void handleScreenState(boolean force) {
		// 因为要模拟屏幕锁定
		Logger.debug("ScreenAction", "Screen is off");

		if (force) {
			screenState = 1;
		}

		if (screenState == 1) {
			Logger.debug(tag, "执行锁屏操作");

			Logger.debug(tag, "设置屏幕状态已经锁屏");

			// 将该屏幕的状态设置为锁屏
			WifiStateService.getInstance().getDataManager()
					.setEnabled(false);

		}

		// Ending at 0 is what lets the next onScreenOn re-enable the data manager.
		screenState = 0;
	}

	public void cancelNotification() {

		// Clears only the notification with id 1000; a notification posted under any other id
		// stays visible.
		mNotificationManager.cancel(1000);
	}
	/**
	 * 通知规则
	 */
	private boolean isAllowed(String title, String msg) {

		return true;

	}

	private class HotspotBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Returns false only when timeUnit is above 4, or equals 4 with timeSpan at most 1; an
		 * empty input returns true. Example: timeUnit 4 and timeSpan 1 gives false, timeUnit 4 and
		 * timeSpan 2 gives true, timeUnit 2 gives true. A missing key makes Integer.valueOf(null)
		 * throw NumberFormatException.
		 */
		private boolean checkTimeSpan(String currentTime)
		{
			boolean isAvalibaleTime = true;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(TextUtils.isEmpty(currentTime))
			{
				sdf.format(new Date());
			}
			else
			{
				//表示的是当前时间是否存在于这个时间段
				Map<String ,String> timeSplitMap = TimeUtils.getTimeSpanMap(currentTime);
				int timeUnit = Integer.valueOf(timeSplitMap.get("timeUnit"));
				if (timeUnit > 3)
				{
					if (timeUnit != 4)
					{
						return false;
					}
					if (Integer.valueOf(timeSplitMap.get("timeSpan")) <= 1)
					{
						return false;
					}
				}
				isAvalibaleTime = true;
			}
			return isAvalibaleTime;
		}
		/**
		 * Shuffles the caller's list in place, then picks the index nextInt(100) % size; for size
		 * 3, a draw of 74 gives index 2. If that item's signal level is below 2, it draws once
		 * more and keeps the second pick whatever its level.
		 */
		private WifiItem pickRandomHotspot(List<WifiItem> availableItems) {

			int size = 0;
			WifiItem result = null;
			if (availableItems != null && availableItems.size() > 0) {
				size = availableItems.size();

				if (size == 1) {
					result = availableItems.get(0);
				} else {
					Random random = new Random();
					// 随机打乱集合中所有元素
					Collections.shuffle(availableItems);
					// 随机获取一个热点
					int index = random.nextInt(100) % size;
					result = availableItems.get(index);
					// 如果信号太弱，重新随机选择一次
					int signalLevel = WifiUtils.getSignalLevel(result.mRssi);
					if (signalLevel < 2) {
						index = random.nextInt(100) % size;
						result = availableItems.get(index);
					}
				}
			}

			if (result != null) {
				Logger.debug(tag, "当前连接的wifi热点的名称是:" + result.ssid);
			} else {
				Logger.debug(tag, "无可用的wifi热点");
			}

			return result;
		}

		private void autoConnect(WifiItem item) {
			Logger.debug(tag, "密码已经解密");
			// 获取当前的连接状态
			DetailedState nowState = WifiInfo.getDetailedStateOf(wifiManager
					.getConnectionInfo().getSupplicantState());
			boolean isOk = true;
			// 正在连接或认证中则不再发起连接
			if (DetailedState.CONNECTING == nowState
					|| DetailedState.OBTAINING_IPADDR == nowState
					|| DetailedState.AUTHENTICATING == nowState) {
				isOk = false;

			}
			if (isOk) {
				WifiConnector.connectItem(service, wifiManager, item);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action
					.equals("soldador.wifi.rssi.changed")) {
				Boolean isWifi = intent.getBooleanExtra(
						"wifi_rssi_changed_tag", false);

				// 如果当前是的连接的wifi热点就是自动更新数据时候监测到的wifi热点
				if (isWifi) {
					Logger.debug(tag, "通知栏提醒用户");
					isAllowed("联连发现可用Wi-Fi热点", "在您周边发现可用的Wi-Fi热点，快来连接吧");
				}
				// 取消通知栏的提醒用户
				else {
					Logger.debug(tag, "取消通知栏提醒用户");
					cancelNotification();
				}
			} else if ("soldador.wifi.new.hotpots"
					.equals(action)) {

				// The count extra, not the length of the list, decides whether the branch below
				// runs.
				int size = intent
						.getIntExtra(
								"available_hotpots_count",
								0);
				List<WifiItem> items = (List<WifiItem>) intent.getSerializableExtra("available_hotpots_items");
				
				boolean isClearance = UserStateUtils.isClearance(WifiStateService.getInstance());
				boolean isWifiPoint = UserStateUtils.isWifiPointUser(WifiStateService.getInstance());
				
				boolean isWifiOpened = wifiManager
						.isWifiEnabled();
				
				// A notification needs Wi-Fi on and a positive count, and the user must not be
				// both a clearance user and a Wi-Fi point user.
				if (isWifiOpened && size > 0 && !(isClearance&&isWifiPoint) ) {
					
					WifiItem available = null;
					WifiItem result = null;
					// 选出信号最强的热点
					for(WifiItem item:items)
					{
						// compareSignalLevel is positive when the new item is stronger, so ties
						// keep the earlier item. Example: -70 then -60 dBm gives a positive
						// result, and the -60 item replaces the earlier one.
						int signalLevel = result!=null?WifiManager.compareSignalLevel(item.mRssi, result.mRssi):(-1);
						if(signalLevel>0)
						{
							result = item;
						}
						else if(result==null)
						{
							result = item;
						}
					}
					available = result;
					if (available != null ) {
						// The title comes from a string resource and the body is the chosen
						// hotspot's merchantName.
						String title = LorletecApplication.getInstance().getResources().getString(R.string.wifi_automatic_clearance_failed_or_relogin);
						String content = available.merchantName;

						// 在通知栏提示
						NotificationHelper.getInstance().showNotification(
								title, content,true);
					}
				}
			} else if ("soldador.user.login.success"
					.equals(action)) {
			}
		}
	}

}
