/*
 * ViewPager whose height is always derived from its width in a 400:640 ratio, so pages share a
 * fixed aspect regardless of the height the parent offers.
 */
package com.soldador.iwifi.controls.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.lorletec.android.lib.utils.Logger;

public class CustomizedViewPager extends ViewPager {

    public CustomizedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomizedViewPager(Context context) {
        super(context);
    }

    private int lastPosition = 0;

    /**
     * 根据宽度来计算高度。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only used to read the width; super.onMeasure sets the final size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();

        // Integer division truncates: 640px gives 400px, and 1080px gives 675px.
        int childHeightSize = childWidthSize * 400 / 640;
        // Both sizes are logged on every measure pass.
        Logger.log("dimen", "childWidthSize=" + childWidthSize);
        Logger.log("dimen", "childHeightSize=" + childHeightSize);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // The width spec is passed on unchanged, so an AT_MOST parent width still bounds the
        // pages.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
       
    }

}
