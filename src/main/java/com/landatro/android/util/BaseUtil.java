/*
 * View helpers built on ViewUtil.findView that set or read the text, color and typeface of
 * TextViews by id. Setters return the TextView they found, or null, and skip the change when none
 * is found. Readers go through getTrimmedText, and its null result flows into the StringUtils and
 * DataUtil conversions along with the caller's default.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.lorletec.android.lib.utils.StringUtils;
import com.landatro.javase.util.DataUtil;

public class BaseUtil extends ViewUtil{
	
	public static TextView setText(Object parent,int viewId, CharSequence text){
		TextView tv = (TextView) findView(parent,viewId);
		if(tv!=null){
			tv.setText(text);
		}
		return tv;
	}

	public static TextView setText(Object parent,int viewId,int text){
		TextView tv = (TextView) findView(parent,viewId);
		if(tv!=null){
			tv.setText(text);
		}
		return tv;
	}
	
    
    public static CharSequence getText(Object parent,int viewId){
        TextView tv=(TextView)findView(parent,viewId);
        if(tv!=null){
        	return tv.getText();
        }
        return null;
    }
    
    /**
     * Returns null only for a null view. Otherwise it returns the text in string form with leading
     * and trailing whitespace removed, whatever CharSequence type the view holds.
     */
    public static String getTrimmedText(TextView textView)
    {
        String s = null;
        if (textView != null)
        {
            CharSequence text = textView.getText();
			if (text instanceof String) {
				s = ((String) text).trim();
			} else if (text instanceof Editable) {
				s = text.toString().trim();
			} else {
				s = text.toString().trim();
			}

        }
        return s;
    }
    
    public static String getTrimmedText(Object parent,int viewId)
    {
        return getTrimmedText((TextView)findView(parent,viewId));
    }
    
 
    public static String getString(Object parent,int viewId, String defaultVal)
    {
        return StringUtils.getString(getTrimmedText(parent,viewId), defaultVal);
    }
    
    /**
     * Passes 0 as the default to DataUtil.getInt.
     */
    public static int getInt(Object parent,int viewId)
    {
        return getIntWithDefault(parent,viewId, 0);
    }
    
    public static int getIntWithDefault(Object parent,int viewId, int defaultVal)
    {
        return DataUtil.getInt(getTrimmedText(parent,viewId), defaultVal);
    }
    
    /**
     * Passes 0.0 as the default to DataUtil.getFloat.
     */
    public static float getFloat(Object parent,int viewId)
    {
        return getFloat(parent, viewId, 0.0F);
    }
    
    public static float getFloat(Object parent,int viewId, float defaultVal)
    {
        return DataUtil.getFloat(getTrimmedText(parent,viewId), defaultVal);
    }
    
    /**
     * use getTrimmedText 
     */
    @Deprecated
    public static String getTextValue(Object row,int viewId){
    	return getTrimmedText(row, viewId);
    }
    
	/**
	 * The text goes through DataUtil.getString with an empty-string default before it is set, and
	 * the typeface is applied only when the view is found.
	 */
	public static TextView setTextWithTypeface(Object parent,int viewId,CharSequence text
			,Typeface typeface){
		TextView tv = (TextView) findView(parent,viewId);
		if(tv!=null){
			tv.setText(DataUtil.getString(text,""));
			tv.setTypeface(typeface);
		}
		return tv;
	}
	
	
	/**
	 * Sets the text color from a color value.
	 */
    public static TextView setTextColor(Object parent,int viewId,int color){
    	TextView tv = (TextView) findView(parent,viewId);
		if(tv!=null){
			tv.setTextColor(color);
		}
		return tv;
    }
    
    /**
     * Looks the view up on the activity directly rather than through findView, and resolves the
     * color resource through the activity's resources at call time.
     */
    public static TextView setTextColorFromResource(Activity activity,int viewId,int colorResId){
    	TextView tv = (TextView) activity.findViewById(viewId);
		if(tv!=null){
			tv.setTextColor(activity.getResources().getColor(colorResId));
		}
		return tv;
    }
    
    /**
     * parent must be non-null, since both the lookup and the resource access are made on it.
     */
    public static TextView setTextColorFromResource(View parent,int viewId,int colorResId){
    	TextView tv = (TextView) parent.findViewById(viewId);
		if(tv!=null){
			tv.setTextColor(parent.getResources().getColor(colorResId));
		}
		return tv;
    }

    
}
