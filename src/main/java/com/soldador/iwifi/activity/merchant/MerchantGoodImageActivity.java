/*
 * A full-screen pager of merchant product images, one zoomable PhotoView per product, starting at
 * a chosen index. Below the pager it shows a "current/total" counter and the current product's
 * name, optional price and description. These are filled once in initComponents and then refreshed
 * by PicturePageChangeListener whenever the selected page changes. A single tap on an image closes
 * the activity.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.controls.view.photoview.HackyViewPager;
import com.soldador.iwifi.controls.view.photoview.PhotoView;
import com.soldador.iwifi.controls.view.photoview.PhotoViewController;
import com.soldador.iwifi.entity.MerchantProductItem;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

/************************************
 * @description: 查看商户商品详情图片
 ***********************************/
public class MerchantGoodImageActivity extends LorletecBaseActivity {

	public static final String EXTRA_SELECTED_PRODUCT_IMAGE_INDEX = "extra_selected_product_image_index";

	private ViewPager picGr;
	private TextView pictureIndexTv;

	private int picIndex;

	private int picCount;

	protected List<String> picUrlList;

	private List<MerchantProductItem> merchantProductList = null;

	private DisplayImageOptions options = null; // 展示图片

	private TextView mTxtMerchantGoodName;
	private TextView mTxtMerchantGoodPrice;
	private TextView mTxtMerchantGoodDesc;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_merchant_good_picture_detail;
	}

	@Override
	protected void loadData() {}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	protected void initComponents() {
		picGr = (HackyViewPager) findViewById(R.id.pic_vp);
		pictureIndexTv = (TextView) findViewById(R.id.picture_index_tv);

		// The list key is a literal here, not a constant. The list must be non-null, because
		// size() is called on it right away.
		merchantProductList = (List<MerchantProductItem>)getIntent().getSerializableExtra("extra_merchant_goods_items");
		// Defaults to 0, and must be a valid index into the list, because get(picIndex) below
		// throws otherwise.
		picIndex = getIntent().getIntExtra(EXTRA_SELECTED_PRODUCT_IMAGE_INDEX, 0);

		// Fixed for the life of the screen; it is the denominator of the counter.
		picCount = merchantProductList.size();

		PictureDetailAdapter adapter = new PictureDetailAdapter(merchantProductList, this);
		picGr.setAdapter(adapter);
		picGr.setOnPageChangeListener(new PicturePageChangeListener());
		// The counter is 1-based: for example index 2 in a list of 5 shows "3/5".
		pictureIndexTv.setText((picIndex + 1) + "/" + picCount);

		mTxtMerchantGoodName = (TextView)findViewById(R.id.txt_merchant_product_name);
		mTxtMerchantGoodPrice = (TextView)findViewById(R.id.txt_merchant_price_name);
		mTxtMerchantGoodDesc = (TextView)findViewById(R.id.txt_merchant_product_desc);
		mTxtMerchantGoodName.setText(merchantProductList.get(picIndex).productName);
		// A null or empty price hides the price line; otherwise it is shown with the price label
		// and a yuan sign in front.
		if(TextUtils.isEmpty(merchantProductList.get(picIndex).productPrice)) {
			mTxtMerchantGoodPrice.setVisibility(View.GONE);
		} else {
			mTxtMerchantGoodPrice.setVisibility(View.VISIBLE);
			mTxtMerchantGoodPrice.setText("价格："+"￥"+merchantProductList.get(picIndex).productPrice);
		}
		mTxtMerchantGoodDesc.setText(merchantProductList.get(picIndex).productDesc);

		// The text fields above are filled directly, so the starting product's details are correct
		// even if no page-selected callback fires for the first page.
		picGr.setCurrentItem(picIndex);
	}

	class PictureDetailAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private Context mContext;

		private List<MerchantProductItem> productList;

		public PictureDetailAdapter(List<MerchantProductItem> productList, Context mContext) {
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(this.mContext);
			this.productList = productList;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Each page inflates its own layout holding a PhotoView.
			View imageLayout = inflater.inflate(R.layout.picture_detail_item, null);
			PhotoView image = (PhotoView) imageLayout.findViewById(R.id.picture_iv);

			// The options field belongs to the activity, so it is created on the first page built
			// and shared by all later pages.
			if(options == null) {
				options = DisplayOptions.getDefaultOptions();
			}

			String picUrl = productList.get(position).productImg;

			// A product with no image URL produces no page view, and nothing is added to the
			// container.
			if (picUrl == null) {
				return null;
			}
			ImageLoader.getInstance().displayImage(picUrl, image, options);

			image.setPictureClickListener(new PhotoViewController.OnPhotoClickListener() {

				@Override
				public void click(View view) {
					// A tap on the photo closes the whole activity, not just the page.
					finish();
				}
			});

			image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long presses are consumed and do nothing.
					return true;
				}
			});

			// The inflated layout is added at full size and returned as the page key matched by
			// isViewFromObject.
			container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public class PicturePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageSelected(int position) {
			// The new position becomes the index used to read the product list and to build the
			// counter text.
			picIndex = position;
			pictureIndexTv.setText((picIndex + 1) + "/" + picCount);

			mTxtMerchantGoodName.setText(merchantProductList.get(picIndex).productName);
			if(TextUtils.isEmpty(merchantProductList.get(picIndex).productPrice)) {
				mTxtMerchantGoodPrice.setVisibility(View.GONE);
			} else {
				mTxtMerchantGoodPrice.setVisibility(View.VISIBLE);
				mTxtMerchantGoodPrice.setText("价格："+"￥"+merchantProductList.get(picIndex).productPrice);
			}
			mTxtMerchantGoodDesc.setText(merchantProductList.get(picIndex).productDesc);
		}

		@Override
		public void onPageScrollStateChanged(int state) { }
	}

}
