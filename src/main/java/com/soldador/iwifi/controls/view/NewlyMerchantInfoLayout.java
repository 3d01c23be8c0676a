/*
 * Square RelativeLayout cell sized so that 3.5 cells fit across the screen, with room for side
 * padding and three gaps. The screen width and the pixel sizes are read once in the constructor,
 * and onMeasure sizes the cell from them, ignoring the width the parent offers.
 */
package com.soldador.iwifi.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.soldador.iwifi.R;
import com.soldador.iwifi.util.CommonUtils;

/**
 * 最新商家信息LAYOUT
 */
public class NewlyMerchantInfoLayout extends RelativeLayout {

	// 横向屏幕显示的格子
	private static final float VISIBLE_COLUMNS = (float) 3.5;

	/**
	 * Captured at construction, so a later change in display width does not resize the cell until
	 * a new instance is built.
	 */
	private int screenWidth = 0;

	/**
	 * Subtracted twice in onMeasure, once for each side.
	 */
	private int horizontalPadding=0;
	
	/**
	 * Subtracted three times, once for each of the three gaps between the three fully visible
	 * cells.
	 */
	private int gapPx=0;
	
	public NewlyMerchantInfoLayout(Context context) {
		super(context);
		this.initDimensions(context);
	}

	public NewlyMerchantInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initDimensions(context);
	}

	public NewlyMerchantInfoLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initDimensions(context);
	}

	private void initDimensions(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		horizontalPadding=(int) context.getResources().getDimension(R.dimen.dimen_10_dip);
		gapPx=CommonUtils.dpToPx(context, 10);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Overwritten by super.onMeasure below; the parent's specs do not affect the final size.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// 屏幕宽度去掉边距和间隔后按格子数均分, 宽高相等
		int childWidthSize = (int)((screenWidth-horizontalPadding*2-gapPx*3)/VISIBLE_COLUMNS);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		// The same exact spec for both axes keeps the cell square.
		heightMeasureSpec =widthMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
