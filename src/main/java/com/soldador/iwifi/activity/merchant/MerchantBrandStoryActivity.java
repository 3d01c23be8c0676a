/*
 * Shows a merchant's brand story: a swipeable row of story images with an icon indicator, the
 * story text, and the merchant name. All of the data comes from a serialized
 * MerchantBrandStoryItem and the name extra on the intent; loadData is empty, so nothing is
 * fetched. The indicator is bound to the pager after the adapter is set, and it takes its page
 * count and icons from that adapter.
 */
package com.soldador.iwifi.activity.merchant;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.android.lib.ui.controls.indicator.IconPageIndicator;
import com.lorletec.android.lib.ui.controls.indicator.IconPagerAdapter;
import com.lorletec.android.lib.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.controls.view.CustomizedViewPager;
import com.soldador.iwifi.entity.MerchantBrandStoryItem;

import java.util.List;

/**
 * @description: 商户品牌故事
 */
public class MerchantBrandStoryActivity extends LorletecBaseActivity {

	public static final String EXTRA_MERCHANT_BRAND_STORY_ITEM = "extra_merchant_brand_story_item";

	private MerchantBrandStoryItem mBrandStoryItem = null;

	private CustomizedViewPager mViewPager;
	private IconPageIndicator mIndicator;
	private MyPagerAdapter mPagerAdapter;
	private TextView mMerchantBrandStoryIntro = null;
	private TextView mTxtMerchantName = null;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_merchant_brand_story;
	}

	@Override
	protected String getActivityTitle() {
		return "品牌故事";
	}

	@Override
	protected void loadData() {}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();

		mBrandStoryItem = (MerchantBrandStoryItem) getIntent().getSerializableExtra(EXTRA_MERCHANT_BRAND_STORY_ITEM);
		mViewPager = (CustomizedViewPager) findViewById(R.id.brand_story_viewPager);
		mIndicator = (IconPageIndicator) findViewById(R.id.brand_story_indicator);
		// A missing item passes a null list, which getCount turns into zero pages rather than a
		// crash.
		mPagerAdapter = new MyPagerAdapter(mBrandStoryItem != null ? mBrandStoryItem.storyImgList : null);
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(mViewPager);

		mMerchantBrandStoryIntro = (TextView) findViewById(R.id.txt_merchant_brand_story_intro);
		String brandStoryDesc = "暂无";
		// A missing item or empty story text shows the fixed placeholder instead of a blank area.
		if (mBrandStoryItem != null && StringUtils.isNotEmpty(mBrandStoryItem.storyContent)) {
			brandStoryDesc = mBrandStoryItem.storyContent;
		} else {
			brandStoryDesc = "暂无";
		}
		mMerchantBrandStoryIntro.setText(brandStoryDesc);

		mTxtMerchantName = (TextView) findViewById(R.id.txt_merchant_name_info);
		mTxtMerchantName.setText(getIntent().getStringExtra(MerchantActivityListActivity.EXTRA_MERCHANT_NAME_INFO));
	}

	public class MyPagerAdapter extends PagerAdapter implements IconPagerAdapter {

		/**
		 * May be null; getCount is the guard that keeps instantiateItem from being called on a
		 * null list.
		 */
		public List<String> imgList;

		public MyPagerAdapter(List<String> pics) {
			this.imgList = pics;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imgList == null ? 0 : imgList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(MerchantBrandStoryActivity.this);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each page loads its image URL through the shared ImageLoader, and FIT_XY stretches
			// it to fill the page.
			ImageLoader.getInstance().displayImage(imgList.get(position), img);
			((ViewPager) container).addView(img, 0);
			// The returned ImageView is the page key; isViewFromObject compares by identity, and
			// destroyItem removes this same view.
			return img;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state of its own across a restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getIconResId(int position) {
			// Every page uses the same drawable in the indicator.
			return R.drawable.ic_circle_indicator;
		}
	}
}
