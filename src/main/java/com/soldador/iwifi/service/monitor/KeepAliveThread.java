/*
 * Runs a loop that executes a task queue while the data manager is enabled, and otherwise parks on
 * a shared static lock until wakeUp or shutdown notifies it. Between passes it sleeps in 500 ms
 * steps. During those steps it lowers the scan mode when the app is not in the foreground, and it
 * periodically asks the service for a network check. shutdown sets the inverted running flag,
 * cancels the queue and notifies the lock so run can exit. The ActivityManager and package name
 * are static and shared with isAppForeground.
 */
package com.soldador.iwifi.service.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.service.WifiStateService;
import com.soldador.iwifi.service.task.InitialTaskQueue;
import com.soldador.iwifi.service.task.TaskQueue;

import java.util.List;

public class KeepAliveThread extends Thread {

    /**
     * Length of one idle period between passes, taken as 500 ms sleeps with steps i = 0..10, so
     * eleven sleeps per pass.
     */
    private static final int CHECK_TIMEOUT_MS = 5000;
    private static final String TAG = KeepAliveThread.class.getSimpleName();
    /**
     * Network-check interval counted in 500 ms ticks: 20000 / 500 = 40, so a check fires once
     * sleepCount exceeds 40.
     */
    private final static int IDLE_TIMEOUT_MS = 20000;

    private static ActivityManager activityManager;
    /**
     * Static, so every instance waits on and notifies the same monitor.
     */
    private static Object lock = new Object();
    private static String packageName;
    // true while the thread is not running
    private boolean running = true;
    private TaskQueue connection = null;

    public KeepAliveThread() {
        if (connection == null) {
            connection = new InitialTaskQueue();
        }
        activityManager = (ActivityManager) WifiStateService
                .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        packageName = WifiStateService.getInstance().getPackageName();
    }

    @Override
    public void run() {
        // Marks the thread active, and the same false value is handed to the queue's cancelled
        // flag before any tasks run.
        running = false;
        connection.setCancelled(running);
        Logger.info(TAG, "联连服务线程开始运行");
        int sleepCount = 0;
        while (!running) {
            if (WifiStateService.getInstance()
                    .getDataManager().isEnabled()) {
                connection.runTasks();
            } else {
                Logger.info(TAG, "屏幕目前处理黑屏状态，不执行任何的操作");
                synchronized (lock) {
                    try {
                        Logger.info(TAG, "屏幕变暗，该线程停止运行");
                        // Rechecked under the lock, so a shutdown or re-enable that happened after
                        // the outer check skips the wait.
                        if (!running && !WifiStateService.getInstance()
                                .getDataManager().isEnabled()) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Trace: sleepCount grows by 11 per pass, reaching 44 after four passes, so the fifth
            // pass triggers the check, after about 22 s of idle sleeps.
            if (sleepCount > IDLE_TIMEOUT_MS / 500) {
                WifiStateService.getInstance().startNetworkCheckForSsid(false,
                        null);
                Logger.info(TAG, "通知做网络状态监测");
                sleepCount = 0;
            }
            for (int i = 0; i <= CHECK_TIMEOUT_MS / 500; i++) {
                // The foreground check runs at steps 0, 3, 6 and 9 of each idle period.
                if (i % 3 == 0) {
                    if (!isAppForeground()) {
                        Logger.info(TAG, "程序进入后台运行，准备降低扫描的频率");
                        WifiStateService.getInstance().setScanMode(1);
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Leaves the idle period early once shutdown has set running.
                if (running)
                    break;
                sleepCount++;
            }
        }
        Logger.info(TAG, "联连服务线程停止运行");
        // Restores the not-running state, so isRunning reports true after exit.
        running = true;
    }

    public void wakeUp() {
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception e) {
            }
        }
    }

    public void shutdown() {
        running = true;
        connection.setCancelled(true);
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Fills the static ActivityManager and package name if they are still null. Returns true only
     * when a process with this package name has foreground importance, and false when the process
     * list is null.
     */
    public static boolean isAppForeground() {
        if (activityManager == null) {
            activityManager = (ActivityManager) WifiStateService
                    .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            packageName = WifiStateService.getInstance().getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        if (appProcesses != null) {
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        connection.setCancelled(true);
        running = true;
    }

}
