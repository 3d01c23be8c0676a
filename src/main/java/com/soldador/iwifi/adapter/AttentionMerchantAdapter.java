/*
 * Renders the rows of a list of followed merchants, each showing the merchant logo, name and
 * relative publish time, plus one of two content blocks: a promotion with an optional thumbnail
 * when contentType is 1, or a horizontal strip of new products when it is 2. getView inflates a
 * row once, caches its child views in AttentionViewHolder and reuses them for recycled rows. Each
 * row keeps one AttentionClickListener in its holder and points it at the current position on
 * every bind. That listener is attached to the merchant header, the promotion block and the
 * product views built by MainjPageFragmentHelper. A click looks up the entity at that position and
 * opens the merchant, promotion or product-image screen through ActivityNavigator.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.utils.StringUtils;
import com.lorletec.android.lib.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.controls.view.CustomizedImageView;
import com.soldador.iwifi.entity.MerchantProductItem;
import com.soldador.iwifi.entity.MerchantPromotionItem;
import com.soldador.iwifi.entity.UserAttentionMerchantEntity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.fragment.MainjPageFragmentHelper;
import com.soldador.iwifi.fragment.UserAttentionFragment;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;

import java.util.List;

/**
 * 用户关注商家消息适配器
 * 
 */
public class AttentionMerchantAdapter extends ListBaseAdapter<UserAttentionMerchantEntity> {

	//商家Logo显示配置器
	private DisplayImageOptions logoOptions = null;
	//热门活动配置器
	private DisplayImageOptions activityOptions = null;
	//外部这个引用
	private UserAttentionFragment fragment = null;

	/**
	 * 构造器
	 * @param activity 活动实例
	 * @param attentionMerchants 用户关注商家
	 */
	public AttentionMerchantAdapter(Activity activity, UserAttentionFragment fragment, List<UserAttentionMerchantEntity> attentionMerchants) {
		super(activity, attentionMerchants);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AttentionViewHolder holder = null;
		// Only a freshly inflated row creates its listener and wires clicks; a recycled row
		// already carries both in its tag, so its listener only needs a new position.
		if(view == null) {
			view = getInflater().inflate(R.layout.lv_item_mainpage_attention, null);
			holder = new AttentionViewHolder();
			// The header and the promotion block share this listener, and the same instance is
			// later passed to the product strip, so one position update covers every clickable
			// part of the row.
			holder.clickListener = new AttentionClickListener(position);
			//关注消息-商家容器
			holder.merchantContainer = (RelativeLayout)view.findViewById(R.id.merchant_activity_container);
			holder.merchantContainer.setOnClickListener(holder.clickListener);
			holder.logoView = (ImageView) view.findViewById(R.id.img_merchant_logo);
			holder.nameView = (TextView) view.findViewById(R.id.txt_merchant_name);
			holder.publishTimeView = (TextView) view.findViewById(R.id.txt_publish_time);
			//商家所属类型名称
			holder.typeNameView = (TextView) view.findViewById(R.id.txt_type_name);
			//活动容器
			holder.activityContainer = (LinearLayout)view.findViewById(R.id.ll_merchant_activity_container);
			holder.activityContainer.setOnClickListener(holder.clickListener);
			holder.activityLogo = (CustomizedImageView) view.findViewById(R.id.img_activity_logo);
			holder.activityContentView = (TextView) view.findViewById(R.id.txt_activity_content);
			holder.activityTimespanView = (TextView) view.findViewById(R.id.txt_activity_timespan);
			//新品所在的滚动视图
			holder.newlyProductsScroll = (HorizontalScrollView)view.findViewById(R.id.merchant_newly_products_container);
			//新商品容器
			holder.newlyProductContainer = (LinearLayout)view.findViewById(R.id.ll_newly_product_container);
			//绑定视图持有者
			view.setTag(holder);
		}else {
			holder = (AttentionViewHolder) view.getTag();
			//初始化监听器
			if(holder.clickListener == null) {
				holder.clickListener = new AttentionClickListener(position);
			}
			// Without this, the recycled listener would still point at the item this view showed
			// before, and clicks would open the wrong merchant.
			holder.clickListener.setPosition(position);
		}
		UserAttentionMerchantEntity model = (UserAttentionMerchantEntity) getItem(position);
		//显示默认参数开启
		if (logoOptions == null) {
			// Built lazily on the first bind and shared by every row afterwards.
			logoOptions = DisplayOptions.getDefaultOptions();
		}
		ImageLoader.getInstance().displayImage(
				model.merchantLogoUrl, 
				holder.logoView, 
				logoOptions);
		//加载商家信息
		holder.nameView.setText(model.merchantName);
		// The stored value is multiplied by 1000 with a long literal, so the product is computed
		// in long arithmetic; for example 1500000000 becomes 1500000000000, which would not fit in
		// an int.
		holder.publishTimeView.setText(TimeUtils.getRelativeDateLabel(model.publishTimeWithMilliSecond * 1000l));
		//如果是活动类型
		if(model.contentType == 1) {
			//活动配置器
			if(activityOptions == null) {
				// RGB_565 asks for a 16-bit bitmap configuration for promotion thumbnails, half
				// the memory of ARGB_8888.
				activityOptions = DisplayOptions.getRecommendOptions(Bitmap.Config.RGB_565);
			}
			holder.typeNameView.setText("热门活动");
			holder.typeNameView.setBackgroundResource(R.drawable.txt_bg_customized_red);
			//显示活动容器
			holder.activityContainer.setVisibility(View.VISIBLE);
			//隐藏新品上市容器
			holder.newlyProductsScroll.setVisibility(View.GONE);
			//判断是否获取到了商家活动缩略图
			if(StringUtils.isNotEmpty(model.activityEntity.thumbnailUrl)) {
				// Visibility is set in both branches because a recycled row may have hidden the
				// thumbnail for an earlier item.
				holder.activityLogo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						model.activityEntity.thumbnailUrl, 
						holder.activityLogo, 
						activityOptions);
			}else {
				holder.activityLogo.setVisibility(View.GONE);
			}
			holder.activityContentView.setText(model.activityEntity.content);
		//如果是新品上市类型
		}else if(model.contentType == 2) {
			//new product type tag
			holder.typeNameView.setText("新品上市");
			// For new products the promotion block is hidden and the scroll strip shown. The
			// product container is cleared of views left from a previous item, then refilled by
			// MainjPageFragmentHelper with this row's listener so product taps reach onClick.
			holder.typeNameView.setBackgroundResource(R.drawable.txt_bg_customized_green);
			//hide activity container
			holder.activityContainer.setVisibility(View.GONE);
			//show newly products container
			holder.newlyProductsScroll.setVisibility(View.VISIBLE);
			//remove all view
			holder.newlyProductContainer.removeAllViews();
			//add new products
			MainjPageFragmentHelper.getInstance().addNewlyProductsToContainer(
					activity, 
					holder.newlyProductContainer, 
					model.newlyProductItems, 
					holder.clickListener);
		}
		return view;
	}

	//点击列表项回调
	private class AttentionClickListener implements OnClickListener {
		
		/**
		 * Index into the adapter's data, reassigned by setPosition whenever the owning row is
		 * rebound.
		 */
		private int position = 0;
		
		/**
		 * 构造器
		 * @param pos 点击列表项
		 */
		public AttentionClickListener(int pos) {
			this.position = pos;
		}
		
		//设置点击列表项索引
		public void setPosition(int pos) {
			this.position = pos;
		}

		/**
		 * Handles three kinds of taps: the merchant header opens merchant detail, the promotion
		 * block opens promotion detail, and any view tagged with a MerchantProductItem opens the
		 * product image gallery at that product.
		 */
		@Override
		public void onClick(View v) {
			//获取当前商家
			UserAttentionMerchantEntity entity = (UserAttentionMerchantEntity)getItem(position);
			//处理商家事件导航
			switch (v.getId()) {
			case R.id.merchant_activity_container:
				//启动商家详情页
				WifiItem model = new WifiItem();
				// Only the id and name are copied into a fresh WifiItem for the merchant detail
				// screen.
				model.merchantId = entity.merchantId;
				model.merchantName = entity.merchantName;
				ActivityNavigator.openMerchantDetail(activity, model);
				break;
			case R.id.ll_merchant_activity_container:
				// The promotion item is rebuilt from the entity's activity fields, with
				// isRecommended false and status -1, and the last two navigator arguments are
				// passed as null.
				MerchantPromotionItem promotionEntity = new MerchantPromotionItem();
				promotionEntity.promotionId = entity.activityEntity.id;
				promotionEntity.promotionTitle = entity.activityEntity.title;
				promotionEntity.promotionContent = entity.activityEntity.content;
				promotionEntity.promotionImg = entity.activityEntity.thumbnailUrl;
				promotionEntity.isRecommended = false;
				promotionEntity.promotionStartTime = entity.activityEntity.startTime;
				promotionEntity.promotionEndTime = entity.activityEntity.endTime;
				promotionEntity.status = -1;
				//导航至商家活动页面
				ActivityNavigator.openMerchantActivityDetail(
						activity, 
						promotionEntity,
						entity.merchantName,
						null, 
						null);
				break;
			}
			
			// Product views are recognized by their tag rather than their id, so this check runs
			// after the switch for every click.
			Object tagResource = v.getTag();
			if(tagResource != null && tagResource instanceof MerchantProductItem) {
				//获取点击的商品
				MerchantProductItem product = (MerchantProductItem) tagResource;
				if(entity.newlyProductItems != null && entity.newlyProductItems.size() > 0) {
					final int count = entity.newlyProductItems.size();
					int uiPosition = 0;
					// Linear search by productId. With products A, B, C and a tap on B, uiPosition
					// ends at 1; if nothing matches it ends equal to count, and the range check
					// below skips navigation.
					for(MerchantProductItem item : entity.newlyProductItems) {
						if(product.productId.equals(item.productId)) {
							break;
						}else {
							uiPosition++;
						}
					}
					if(uiPosition >= 0 && uiPosition < count) {
						//跳转到商品浏览详情
						ActivityNavigator.openGoodImages(activity, entity.newlyProductItems, uiPosition);
					}
				}
			}
		}

	}

	/**
	 * Caches the row's child views and its listener so recycled rows skip findViewById.
	 */
	private static class AttentionViewHolder {
		//商家Logo
		public ImageView logoView;
		//商家名称
		public TextView nameView;
		//发布时间
		public TextView publishTimeView;
		//商家所属类型
		public TextView typeNameView;
		//关注消息-商家
		public RelativeLayout merchantContainer;
		//活动容器
		public LinearLayout activityContainer;
		//活动Logo
		public CustomizedImageView activityLogo;
		//活动内容
		public TextView activityContentView;
		//新品滚动列表容器
		public HorizontalScrollView newlyProductsScroll;
		//活动起止时间
		public TextView activityTimespanView;
		//新商品容器
		LinearLayout newlyProductContainer;
		//点击监听器
		public AttentionClickListener clickListener;
	}
	
}
