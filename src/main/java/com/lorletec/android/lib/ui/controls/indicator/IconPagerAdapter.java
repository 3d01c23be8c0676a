package com.lorletec.android.lib.ui.controls.indicator;

/**
 * Pager adapter that gives the icon IconPageIndicator shows for each page.
 */
public interface IconPagerAdapter {

    /**
     * Drawable resource of the icon for the page; the selected page's icon is in the selected state.
     */
    int getIconResId(int index);

    int getCount();
}
