/*
 * Toast helpers in two groups. makeToast and makeCustomToast build and show a toast on the calling
 * thread and return it. showToast and the OnUiThread methods wrap the same request in a task
 * object and hand it to HandlerUtil.postOnMain. The short overloads fill in Gravity.CENTER and,
 * where no length is given, 0.
 */
package com.landatro.android.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtil    {
    
    
  
    
    public static Toast makeToast(Context ct,String text,int gravity,int length,View view)
    {
    	Toast toast = Toast.makeText(ct, text, length);
        toast.setGravity(gravity, 0, 0);
        // A supplied view is inserted at index 0 of the default layout, above the message text.
        if(view!=null){
        	((LinearLayout) toast.getView()).addView(view, 0); 
        }
        // The toast is shown before it is returned, so callers get one already queued for display.
        toast.show();
        return toast;
    }
    
    public static void showToastOnUiThread(Context ct, String text, int gravity, int length, View view)
    {
        // The task constructor takes length before gravity, the reverse of this method's parameter
        // order.
        HandlerUtil.postOnMain(new ToastTextTask(ct,text,length,gravity,view));
    }
    
    public static void showToastOnUiThread(Context ct,int stringId,int gravity,int length,View view){
    	HandlerUtil.postOnMain(new ToastResourceTask(ct,stringId,length,gravity,view));
    }
 
    public static Toast makeToast(Context ct,int resourceId,int gravity,int length,View view)
    {
        Toast toast = Toast.makeText(ct, resourceId, length);
        toast.setGravity(gravity, 0, 0);
        if(view!=null){
          	((LinearLayout) toast.getView()).addView(view, 0); 
        }
        toast.show();
        return toast;
    }
   
    public static Toast makeToast(Context ct,String text)    {
        // 0 equals Toast.LENGTH_SHORT.
        return makeToast(ct,text,Gravity.CENTER,0,null);
    }
    
    public static void showToast(Context ct,String text){
    	showToastOnUiThread(ct, text, Gravity.CENTER, 0,null);
    }
    
    public static Toast makeToast(Context ct,int resourceId)    {
        return makeToast(ct,resourceId,Gravity.CENTER,0,null);
    }
    
    public static void showToast(Context ct,int resourceId){
    	showToastOnUiThread(ct, resourceId, Gravity.CENTER, 0,null);
    }
    
 
    public static Toast makeToast(Context ct,String text,int length)
    {
    	return makeToast(ct,text,Gravity.CENTER,length,null);
    }
    
    public static Toast makeToast(Context ct,int resourceId,int length)    {
        return makeToast(ct,resourceId,Gravity.CENTER,length,null);
    }
    

    /**
     * Show android.widget.Toast with custom view
     * 
     * @param ct
     * @param view
     * @param gravity   Gravity.CENTER
     * @param duration
     * @return
     */
    public static Toast makeCustomToast(Context ct, View view, int gravity, int duration)
    {
        // Built without makeText, so the toast has no default layout and view becomes its whole
        // content.
        Toast toast = new Toast(ct);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
        return toast;
    }
    
    public static void showCustomToastOnUiThread(Context ct,View view,int gravity,int length){
    	// ToastViewTask takes gravity before length, matching this method's order.
    	HandlerUtil.postOnMain(new ToastViewTask(ct,gravity,length,view));
    }
 


    
}
