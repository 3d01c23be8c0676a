/*
 * Static accessors for framework managers obtained from a Context, plus a running-service check
 * and intent-based activity starters. Most accessors pass a literal service name to
 * getSystemService and cast the result, so each literal must match the platform's service name for
 * that type. The activity starters all funnel into startActivityWithFlagsAndExtras, which treats
 * -1 flags and null extras as leave unset.
 */
package com.landatro.android.util;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.DropBoxManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.lorletec.android.lib.utils.StringUtils;

import java.util.List;

public class ServiceUtil {
	public static PackageManager getPackageManager(Context context)
    {
        return context.getPackageManager();
    }

    public static AssetManager getAssets(Context context)
    {
        return context.getAssets();
    }

    /**
     * "window" is the value of Context.WINDOW_SERVICE, and the other literals below likewise equal
     * the matching Context constants.
     */
    public static WindowManager getWindowManager(Context context)
    {
        return (WindowManager)context.getSystemService("window");
    }

    /**
     * "activity" is the same name as Context.ACTIVITY_SERVICE, which isServiceRunning uses.
     */
    public static ActivityManager getActivityManager(Context context)
    {
        return (ActivityManager)context.getSystemService("activity");
    }

    /**
     * Uses the Context constant instead of a literal, which gives the same lookup.
     */
    public static AccountManager getAccountManager(Context context) {
    	return (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);  
    }
    
    public static AlarmManager getAlarmManager(Context context)
    {
        return (AlarmManager)context.getSystemService("alarm");
    }

    public static AccessibilityManager getAccessibilityManager(Context context)
    {
        return (AccessibilityManager)context.getSystemService("accessibility");
    }

    public static AudioManager getAudioManager(Context context)
    {
        return (AudioManager)context.getSystemService("audio");
    }

    /**
     * Returns the android.text ClipboardManager type. The cast also holds on newer platforms,
     * because the clipboard service there is a subclass of it.
     */
    public static ClipboardManager getClipboardManager(Context context)
    {
        return (ClipboardManager)context.getSystemService("clipboard");
    }

    public static ConnectivityManager getConnectivityManager(Context context)
    {
        return (ConnectivityManager)context.getSystemService("connectivity");
    }

    public static DevicePolicyManager getDevicePolicyManager(Context context)
    {
        return (DevicePolicyManager)context.getSystemService("device_policy");
    }

    public static DropBoxManager getDropBoxManager(Context context)
    {
        return (DropBoxManager)context.getSystemService("dropbox");
    }

    public static InputMethodManager getInputMethodManager(Context context)
    {
        return (InputMethodManager)context.getSystemService("input_method");
    }

    public static KeyguardManager getKeyguardManager(Context context)
    {
        return (KeyguardManager)context.getSystemService("keyguard");
    }

    public static LayoutInflater getLayoutInflater(Context context)
    {
        return (LayoutInflater)context.getSystemService("layout_inflater");
    }

    public static LocationManager getLocationManager(Context context)
    {
        return (LocationManager)context.getSystemService("location");
    }

    public static NotificationManager getNotificationManager(Context context)
    {
        return (NotificationManager)context.getSystemService("notification");
    }

    public static PowerManager getPowerManager(Context context)
    {
        return (PowerManager)context.getSystemService("power");
    }

    public static SearchManager getSearchManager(Context context)
    {
        return (SearchManager)context.getSystemService("search");
    }

    public static SensorManager getSensorManager(Context context)
    {
        return (SensorManager)context.getSystemService("sensor");
    }

    public static TelephonyManager getTelephonyManager(Context context)
    {
        return (TelephonyManager)context.getSystemService("phone");
    }

    public static UiModeManager getUiModeManager(Context context)
    {
        return (UiModeManager)context.getSystemService("uimode");
    }

    public static Vibrator getVibrator(Context context)
    {
        return (Vibrator)context.getSystemService("vibrator");
    }

    public static WallpaperManager getWallpaperManager(Context context)
    {
        return (WallpaperManager)context.getSystemService("wallpaper");
    }
	
	

    /**
     * Matches by the fully qualified name that Class.getName returns.
     */
    public static boolean isServiceRunning(Context context,Class cls)
    {
        return isServiceRunning(context,cls.getName());
    }
    public static boolean isServiceRunning(Context context,String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 60 running services are returned, so a service that runs but is not among them
        // reports false.
        final List<RunningServiceInfo> services = activityManager.getRunningServices(60);

        // Stays false when the list is empty or nothing matches.
        boolean running = false;
        for (RunningServiceInfo runningServiceInfo : services) {
            // The component's class name is compared through StringUtils.equalsIgnoreCase, and the
            // loop stops at the first match.
            if (StringUtils.equalsIgnoreCase(runningServiceInfo.service.getClassName(),serviceClassName)){
                running = true;
                // Because the loop stops at the first match, duplicate entries do not change the
                // result.
                break;
            }
        }
        return running;
    }
    
    /**
     * Passes null extras, so only the flags are applied.
     */
    public static void startActivityWithFlags(Context context,Class cls,int flags)
    {

        startActivityWithFlagsAndExtras(context,cls,flags, null);
    }
    
    /**
     * -1 tells the shared method to leave the intent's flags unset.
     */
    public static void startActivity(Context context,Class cls)
    {
        startActivityWithFlagsAndExtras(context,cls,-1,null);
    }
    
    /**
     * -1 is reserved to mean no flags, so a caller cannot set all 32 flag bits through this
     * method. For example, flags 0x10000000 are set, but -1 is skipped.
     */
    public static void startActivityWithFlagsAndExtras(Context context,Class cls,int flags,Bundle extras)
    {
        // Explicit intent naming cls as the target component.
        Intent intent = new Intent(context,cls);
        if (flags != -1)
        {
            intent.setFlags( flags);
        }
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        // No flag is set by default. From a non-Activity context, the platform expects
        // FLAG_ACTIVITY_NEW_TASK to be passed in flags.
        context.startActivity(intent);
    }
    
}
