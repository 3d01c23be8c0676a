/*
 * Horizontal bottom navigation bar with one inflated tab per PageItem, laid out at equal weight.
 * initView builds the tab views in the same order as pageItems, and each view is tagged with its
 * PageItem, so child index i and pageItems.get(i) always refer to the same tab; setCurrentPage
 * depends on that match. A click reads the tag, swaps the highlighted tab through setCurrentPage,
 * and then notifies the optional listener. The MORE tab also shows a badge with the message count
 * from UserPrefs, which is set at build time and reread by refreshMorePoint.
 */
package com.soldador.iwifi.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldador.iwifi.adapter.SectionBar;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏
 */
public class BottomBarView extends LinearLayout implements View.OnClickListener {

    public static final String MINE_POINT_KEY = "bottom.bar.point.mine";

    /** 页面对象列表 */
    private List<PageItem> pageItems;

    /**
     * Optional; a click still switches the highlight when no listener is set.
     */
    private OnPageItemClickListener pageItemClickListener;

    /** 当前的页面 */
    private PageItem currentPage;

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomBarView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The list is filled before the loop below, which reads it to build the tabs.
        this.initPageItems();

        this.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each tab gets weight 1, and weightSum is set to the tab count, so four tabs split the
        // width equally.
        lp.weight = 1;
        lp.topMargin = SectionBar.dpToPx(5, context);
        lp.bottomMargin = SectionBar.dpToPx(5, context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (PageItem page : pageItems) {
            // Inflating with a null parent ignores the item layout's own root params; addView
            // applies lp instead.
            View v = inflater.inflate(R.layout.view_bootom_bar_item, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.img);
            TextView txt = (TextView) v.findViewById(R.id.txt);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(page.getIconResId());
            // The tag lets onClick recover the tab, and lets refreshMorePoint find the MORE tab
            // with findViewWithTag.
            v.setTag(page);
            v.setOnClickListener(this);
            txt.setText(page.getTitle());
            // Every tab starts gray with its normal icon; setCurrentPage later applies the pressed
            // look.
            txt.setTextColor(getResources().getColor(R.color.gray));

            TextView imgPointView = (TextView) v.findViewById(R.id.img_point);
            // Only the MORE tab configures a badge; the badge view on the other tabs keeps
            // whatever its layout defines.
            if (page == PageItem.MORE) {
                int msgCount = UserPrefs.getMsgCountForMore(LorletecApplication.getInstance());
                // A count of 0 or below hides the badge, and 1 or more shows it with the number,
                // for example 3.
                if (msgCount < 1) {
                    imgPointView.setVisibility(View.GONE);
                    imgPointView.setText(String.valueOf(msgCount));
                } else {
                    imgPointView.setVisibility(View.VISIBLE);
                    imgPointView.setText(String.valueOf(msgCount));
                }
            }

            this.addView(v, lp);
        }
        this.setWeightSum(pageItems.size());
        this.setBackgroundResource(R.drawable.toolbar_bg);
    }

    /**
     * Call this after the stored message count changes; it applies the same hide-or-show rule as
     * initView to the MORE tab's badge.
     */
    public void refreshMorePoint() {
        View v = this.findViewWithTag(PageItem.MORE);
        // Null means no child carries the MORE tag, and then nothing is updated.
        if (v != null) {
            TextView imgPointView = (TextView) v.findViewById(R.id.img_point);
            int msgCount = UserPrefs.getMsgCountForMore(LorletecApplication.getInstance());
            if (msgCount < 1) {
                imgPointView.setVisibility(View.GONE);
                imgPointView.setText(String.valueOf(msgCount));
            } else {
                imgPointView.setVisibility(View.VISIBLE);
                imgPointView.setText(String.valueOf(msgCount));
            }
        }
    }

    /**
     * The order here sets the left-to-right tab order and matches each PageItem's index value from
     * 0 to 3.
     */
    private void initPageItems() {
        pageItems = new ArrayList<PageItem>();
        pageItems.add(PageItem.WIFI);
        pageItems.add(PageItem.MAINPAGE);
        pageItems.add(PageItem.LOCATION);
        pageItems.add(PageItem.MORE);
    }

    /*
     * 设置当前页面
     */
    public void setCurrentPage(PageItem item) {
        // Selecting the tab that is already current does nothing, so repeated clicks do not
        // redraw.
        if (this.currentPage != item) {
            int count = pageItems.size();
            for (int i = 0; i < count; i++) {
                PageItem p = pageItems.get(i);
                // This relies on child i being the view built for pageItems.get(i) in initView.
                ImageView v = (ImageView) this.getChildAt(i).findViewById(R.id.img);
                TextView txt = (TextView) this.getChildAt(i).findViewById(R.id.txt);
                // Only two tabs change: the old one returns to its gray normal look, and the new
                // one gets its pressed icon and bg_main text color. For example, going from WIFI
                // to MORE changes only children 0 and 3.
                if (p == currentPage) {
                    v.setImageResource(p.getIconResId());
                    txt.setTextColor(getResources().getColor(R.color.gray));
                } else if (p == item) {
                    v.setImageResource(p.getPressedIconResId());
                    txt.setTextColor(getResources().getColor(R.color.bg_main));
                }
            }
            this.currentPage = item;
        }
    }

    /**
     * 点击页面导航
     */
    @Override
    public void onClick(View view) {
        // The tag is always the PageItem set in initView, so this cast matches.
        PageItem p = (PageItem) view.getTag();
        // The highlight is updated before the listener runs, so getCurrentPage already returns the
        // clicked tab inside the callback.
        setCurrentPage(p);
        if (this.pageItemClickListener != null) {
            this.pageItemClickListener.onClick(p);
        }
    }

    public void setOnPageItemClickListener(OnPageItemClickListener pageItemClickListener) {
        this.pageItemClickListener = pageItemClickListener;
    }

    /** 页面对象定义枚举 */
    public static enum PageItem {
        /**
         * Each item pairs a position with its normal icon, its pressed icon and its title.
         */
        WIFI(0, R.drawable.toolbar_wifi, R.drawable.toolbar_wifi_press, "上网"), MAINPAGE(1,
                                                                                       R.drawable.toolbar_recommend,
                                                                                       R.drawable.toolbar_recommend_press,
                                                                                       "发现"), LOCATION(2,
                                                                                                       R.drawable.toolbar_location,
                                                                                                       R.drawable.toolbar_location_press,
                                                                                                       "附近"), MORE(
                                                                                                                   3,
                                                                                                                   R.drawable.toolbar_more,
                                                                                                                   R.drawable.toolbar_more_press,
                                                                                                                   "更多");

        private int index;

        private int iconResId;

        private int pressedIconResId;

        private String title;

        private PageItem(int index, int iconResId, int pressedIconResId, String title) {
            this.index = index;
            this.iconResId = iconResId;
            this.pressedIconResId = pressedIconResId;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getPressedIconResId() {
            return pressedIconResId;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Receives the tapped PageItem on every tab click, including a tap on the tab that is already
     * current.
     */
    public static interface OnPageItemClickListener {

        public void onClick(PageItem item);
    }

    public PageItem getCurrentPage() {
        return currentPage;
    }
}
