/*
 * A RelativeLayout that makes itself and its children square, with the side taken from the width
 * the parent allows.
 */
package com.soldador.iwifi.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.soldador.iwifi.R;

/**
 * 此控件的width,height值和width相同
 */
public class SquareLayout extends RelativeLayout {
    private int padding = 0;

    private void initPadding(Context context) {
        padding = (int) context.getResources().getDimension(R.dimen.dimen_20_dip);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the default size from both specs first, so that getMeasuredWidth below returns
        // the width the parent allowed.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize - padding * 2, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
