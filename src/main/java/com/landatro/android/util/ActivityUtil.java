/*
 * Static helpers that build intents to open activities, launch or stop packages and send the user
 * to the home screen, plus loaders for another package's context and resources. Each start method
 * builds a fresh Intent and hands it to the given context. getPackageResources builds on
 * getPackageContext and passes on its null result when that fails.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

public class ActivityUtil {
	
	/**
	 * Starts another package's activity by explicit component. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-Activity context, such as a service or the application, start it.
	 */
	public static void startActivityByClassName(Context context,String packName,String className)
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packName);
        intent.setClassName(packName,className);
        context.startActivity(intent);
    }
	
	public static void startActivity(Context context, Class<?> activity){
		Intent intent = new Intent();
		intent.setClass(context, activity);
		context.startActivity(intent);
	}
	
	public static void startActivityWithFlags(Context context, Class<?> activity,int flags){
		Intent intent = new Intent();
		intent.setClass(context, activity);
		intent.setFlags(flags);
		context.startActivity(intent);
	}
	
	/**
	 * startActivityForResult is an Activity method, so the result returns to this activity's
	 * onActivityResult with requestCode.
	 */
	public static void startActivityForResult(Activity context, Class<?> activity, int requestCode){
		Intent intent = new Intent();
		intent.setClass(context, activity);
		context.startActivityForResult(intent, requestCode);
	}
	
	public static void startActivityWithExtras(Context context, Class<?> activity, Bundle bundle){
		Intent intent = new Intent();
		intent.setClass(context, activity);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
    /**
     * Does nothing when the package has no launch intent, for example when it is not installed.
     * setFlags replaces the launch intent's own flags with NEW_TASK alone, and any failure to
     * start is only printed.
     */
    public static void launchApp(Context context,String packageName){
    	PackageManager pm = context.getPackageManager();
    	Intent intent = pm.getLaunchIntentForPackage(packageName);
    	if(intent!=null){
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		try{
    			context.startActivity(intent);
    		}
    		catch(Throwable ex){
    			ex.printStackTrace();
    		}
    	}
    }
    
    
    //kill applaction  
    public static void restartPackage(Context context, String PackageName){  
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        mActivityManager.restartPackage(PackageName);  
    }
    
    @SuppressWarnings("deprecation")
	public static void restartApp(Context cxt){
    	if (Build.VERSION.SDK_INT > 7) {
			goHome(cxt);// 返回桌面
			System.exit(0);// 杀掉进程
		} else {
			ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
			// cxt.getPackageName()是你当前应用的包名
	        mActivityManager.restartPackage(cxt.getPackageName());  
		}
    }
    
    public static void goHome(Context cxt) {  
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);  
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);  
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        cxt.startActivity(mHomeIntent);  
    }
    
    
    /**
     * Sends the same home intent as goHome, then calls System.exit, so the process ends right
     * after the home screen is requested.
     */
    public static void exitToHome(Context ct)  
    {  
        Intent i = new Intent(Intent.ACTION_MAIN);  
        i.addCategory(Intent.CATEGORY_HOME);  
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        ct.startActivity(i);  
        System.exit(0);  
    }  
    
    /**
     * get apk context 
     * @param context
     * @param packageName
     * @return
     */
    public static Context getPackageContext(Context context,String packageName){
    	// Stays null when createPackageContext throws, for example for a package that is not
    	// installed, so callers must check the result.
    	Context pkgContext=null;
    	try{
    		pkgContext = context.createPackageContext(packageName,
    				Context.CONTEXT_IGNORE_SECURITY);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return pkgContext;
    }
    
    /**
     * get apk resources object 
     * @param context
     * @param packageName
     * @return
     */
    public static Resources getPackageResources(Context context,String packageName){
    	// A null context from getPackageContext yields null resources rather than an exception.
    	Context pkgContext=getPackageContext(context, packageName);
    	Resources res=null;
    	if(pkgContext!=null){
    		res=pkgContext.getResources();
    	}
    	return res;
    }
}
