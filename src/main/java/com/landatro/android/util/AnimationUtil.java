/*
 * Loads an animation resource for the activity, forces a constant-speed interpolator on it and
 * starts it on the view with the given id.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

public class AnimationUtil{
    /** 开始某View上的动画。 */
    public static void startLinearAnimation(Activity act, int animationId, int viewId){
        Animation ta = AnimationUtils.loadAnimation(act, animationId);
        // 动画形式，这里是匀速移动
        ta.setInterpolator(new LinearInterpolator());
        // The id must exist in the activity's current layout, since the found view is used without
        // a null check.
        act.findViewById(viewId).startAnimation(ta);
    }

}
