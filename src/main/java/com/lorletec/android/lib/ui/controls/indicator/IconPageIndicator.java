/*
 * selectedIndex is the shared state. setCurrentItem moves the pager and marks the icons, while
 * onPageSelected, called by the pager, keeps the marks in step when the user swipes. setViewPager
 * must come first, since notifyDataSetChanged and setCurrentItem both read the pager.
 */
package com.lorletec.android.lib.ui.controls.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, one per page of a ViewPager whose adapter is an IconPagerAdapter; the current
 * page's icon is selected. The indicator is the pager's page change listener and passes every
 * event on to the listener set with setOnPageChangeListener.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout iconsLayout;

    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener listener;

    private int selectedIndex;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setGravity(Gravity.CENTER);
        // The icons sit in one centered row that can grow wider than the view and scroll.
        addView(iconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing; a different pager is first told to stop
        // reporting to this indicator.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        // The adapter must also implement IconPagerAdapter, or the cast in notifyDataSetChanged
        // fails.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.setOnPageChangeListener(this);
        // Builds the icons at once and keeps the old selection if it still fits.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the icons from the adapter.
     */
    public void notifyDataSetChanged() {
        iconsLayout.removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            iconsLayout.addView(icon);
        }
        // Clamps after the page count shrinks: with 3 pages and index 5 the selection becomes 2,
        // and with no pages it becomes 0.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        // The pager may call back onPageSelected, which repeats the marking below and forwards the
        // event to the listener.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < iconsLayout.getChildCount(); i++) {
            // setSelected drives each icon's selected drawable state, so one icon is marked when
            // item is in range.
            iconsLayout.getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps selectedIndex in step with swipes, so a later rebuild restores this page.
        selectedIndex = position;
        for (int i = 0; i < iconsLayout.getChildCount(); i++) {
            iconsLayout.getChildAt(i).setSelected(i == position);
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
