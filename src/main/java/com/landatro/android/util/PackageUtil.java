/*
 * Reads package metadata through PackageManager: the PackageInfo of the running app or of a named
 * package, its version name and code, label, icon, launch Intent, and the list of installed
 * packages. A lookup of a missing package prints the NameNotFoundException and yields null, which
 * the version getters turn into null or -1.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PackageUtil {
    /**
     * Flags 0 requests only the basic PackageInfo fields; null comes back when the package is not
     * found.
     */
    public static PackageInfo getPackageInfo3(final Activity activity) {
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo;
    }

    public static PackageInfo getPackageInfo2(final Context context, final String packageName) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager()
                .getPackageInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo;
    }

	public static String getVersionName(final Context context) {
		return getVersionName(context, context.getPackageName());
	}

	public static String getVersionName(final Context context, final String packageName) {
		final PackageInfo pi = getPackageInfo2(context, packageName);
		return (pi != null) ? pi.versionName : null;
	}

	public static int getVersionCode(final Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	/**
	 * -1 marks a package that was not found, e.g. getVersionCode(context, "com.example.missing")
	 * returns -1.
	 */
	public static int getVersionCode(final Context context, final String packageName) {
		final PackageInfo pi = getPackageInfo2(context, packageName);
		return (pi != null) ? pi.versionCode : -1;
	}

	/**
	 * Label and icon come from the applicationInfo of the given PackageInfo, and both getters
	 * return null when context or pi is null.
	 */
	public static String getAppLabel(final Context context, final PackageInfo pi) {
		String appName = null;
		if (context != null && pi != null) {
			final PackageManager pm = context.getPackageManager();
			appName = pi.applicationInfo.loadLabel(pm).toString();
		}
		return appName;
	}

	public static Drawable getAppIcon(final Context context, final PackageInfo pi) {
		Drawable appIcon = null;
		if (context != null && pi != null) {
			final PackageManager pm = context.getPackageManager();
			appIcon = pi.applicationInfo.loadIcon(pm);
		}
		return appIcon;
	}

	public static Intent getLaunchIntent(final Context context,final String packageName){
		// getLaunchIntentForPackage returns null when the package has no launchable entry.
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	public static List<PackageInfo> getInstalledPackages2(final Context context){
		// GET_ACTIVITIES also fills each PackageInfo's activities array; a null context gives null
		// rather than an empty list.
		return context != null ? context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES) : null;
	}
}
