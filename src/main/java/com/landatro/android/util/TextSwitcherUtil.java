/*
 * Sets the text and the in and out animations of a TextSwitcher found by id in an activity,
 * skipping the change when the id finds no view.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

public class TextSwitcherUtil {

	
	public static void setTextSwitcherText(Activity activity, int id, String text){
		TextSwitcher ts = (TextSwitcher)activity.findViewById(id);
		if(ts!=null){
			ts.setText(text);
		}
	}
	
	public static void setTextSwitcherInAnimation(Activity activity, int id, int animateId){
		TextSwitcher ts = (TextSwitcher)activity.findViewById(id);
		// The animation loads before the null check, so an invalid animation id fails even when
		// the switcher is missing.
		Animation anima = AnimationUtils.loadAnimation(activity, animateId);
		if(ts!=null){
			ts.setInAnimation(anima);
		}
	}
	
	public static void setTextSwitcherOutAnimation(Activity activity, int id, int animateId){
		TextSwitcher ts =(TextSwitcher)activity.findViewById(id);
		Animation anima = AnimationUtils.loadAnimation(activity, animateId);
		if(ts!=null){
			ts.setOutAnimation(anima);
		}
	}
	
	
	
}
