/*
 * RelativeLayout whose height is always half its width (320:640). The width comes from the parent
 * spec, and both dimensions are forced to EXACTLY before the normal RelativeLayout measuring of
 * its children.
 */
package com.soldador.iwifi.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainPageRecommendationLayout extends RelativeLayout {
    // 设计图宽度
    private static final int DESIGN_WIDTH             = 640;
    // 设计图高度
    private static final int DESIGN_HEIGHT            = 320;

    public MainPageRecommendationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainPageRecommendationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainPageRecommendationLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An UNSPECIFIED width spec yields the default 0 here, which collapses the layout to 0 by
        // 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // 宽度和设计的宽度相等, 高度就设计的高度 等比
        int childWidthSize = getMeasuredWidth();
        // Forcing EXACTLY means children measure against this fixed size and not against the
        // parent's original bounds.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // A 1080px width gives 1080 * 320 / 640 = 540px of height; odd widths truncate, so 641
        // gives 320.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize * DESIGN_HEIGHT / DESIGN_WIDTH, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

}
