/*
 * Keeps the stat service bound by asking the application to rebind it on two triggers: a repeating
 * alarm and a service-destroyed broadcast. scheduleAlarm registers that alarm, aimed back at this
 * receiver, and a static flag stops it from scheduling twice in one process. isServiceRunning
 * separately checks whether a named service class appears among the running services.
 */
package com.soldador.iwifi.broadcast;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.service.WifiStateService;

import java.util.ArrayList;

/**
 * 服务状态的监测器，通过定时循环以及在wifi服务被销毁时重新绑定服务
 */
public class ServiceStatusMonitor extends BroadcastReceiver 
{
	public static final String ACTION_ALARM = "com.lorletec.action.alarm";
	private static final String ACTION_SERVICE_DESTROY = "soldador.wifi.state.service.destroy";
	
	private static final String TAG = ServiceStatusMonitor.class.getSimpleName();

	/**
	 * Set once scheduleAlarm succeeds and never cleared here, so every later call in the same
	 * process returns immediately.
	 */
	private static boolean alarmScheduled = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (ACTION_ALARM.equals(action)) {
			Logger.log(TAG, "检测service的状态");
			Logger.log(TAG,
					"service name111=" + WifiStateService.class.getName());
			LorletecApplication.getInstance().bindStatService();

		}else if(ACTION_SERVICE_DESTROY.equals(action)){
			
			Logger.log(TAG,"wifi后台服务被杀死");
			LorletecApplication.getInstance().bindStatService();
			
		}

	}
	

	/**
	 * 检查服务是否已经启动
	 */
	public static boolean isServiceRunning(String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) LorletecApplication
				.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, so a matching service beyond that list
		// reports false.
		ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList) activityManager
				.getRunningServices(30);

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString()
					.equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public static void scheduleAlarm() {

		if (alarmScheduled) {
			return;
		}

		Intent aIntent = new Intent(LorletecApplication.getInstance(),
				ServiceStatusMonitor.class);
		aIntent.setAction(ACTION_ALARM);
		// Request code 0 and flags 0 yield the same PendingIntent for the same action and target,
		// so a repeated registration replaces rather than duplicates the alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(
				LorletecApplication.getInstance(), 0, aIntent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) LorletecApplication.getInstance()
				.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires immediately, then every 10 000 ms, waking the device if
		// needed.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10 * 1000,
				pIntent);
		alarmScheduled = true;

	}
}
