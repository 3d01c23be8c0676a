/*
 * Image view whose height always follows its width in a fixed 300:580 ratio. The parent's width
 * spec sets the width, and both dimensions are then passed to ImageView as EXACTLY specs.
 */
package com.soldador.iwifi.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomizedImageView extends ImageView {
    // 设计图宽度
    private static final int DESIGN_WIDTH             = 580;
    // 设计图高度
    private static final int DESIGN_HEIGHT            = 300;

    public CustomizedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, but the 0 default for
        // UNSPECIFIED, so an unconstrained width measures as 0 by 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // 宽度和设计的宽度相等, 高度就设计的高度 等比
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Integer math truncates: a 1080px width gives 1080 * 300 / 580 = 558px of height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize * DESIGN_HEIGHT / DESIGN_WIDTH, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
