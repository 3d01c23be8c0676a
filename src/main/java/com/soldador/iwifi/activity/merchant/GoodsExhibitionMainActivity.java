/*
 * Shows the merchant products passed in through the intent as an image-and-text grid. Tapping a
 * product opens the multi-image page and passes it the whole list with the tapped position.
 */
package com.soldador.iwifi.activity.merchant;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.MerchantProductAdapter;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.entity.MerchantProductItem;
import com.soldador.iwifi.util.ActivityNavigator;

import java.util.List;

/**
 * 要展示全部店铺陈列系列图片的主页面
 */
public class GoodsExhibitionMainActivity extends LorletecBaseActivity{

	/**
	 * Intent extra key. Its value must be a Serializable List of MerchantProductItem, because
	 * initComponents casts it straight to that type.
	 */
	public static final String EXTRA_MERCHANT_GOODS_ITEMS = "extra_merchant_goods_items";
	
	private DisplayImageOptions options = null;
	private GridView mImgGridView = null;
	
	/**
	 * Screen width in pixels, read from the default display's metrics in initComponents.
	 */
	private int screenWidth = 0;
	
	//用于接受上个界面传过来的多张图片实体的数据源
	List<MerchantProductItem> merchantProductList = null;
	
	@Override
	protected String getActivityTitle() {
		return "店铺陈列";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_goods_exhibition_main;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// The element type is not checked by this cast. A missing extra yields null, which is
		// passed as is to the adapter and to the click handler.
		merchantProductList = (List<MerchantProductItem>) getIntent().getSerializableExtra(EXTRA_MERCHANT_GOODS_ITEMS);
		
		mImgGridView = (GridView) findViewById(R.id.gridview);
		mImgGridView.setAdapter(new MerchantProductAdapter(this, merchantProductList, R.layout.grdview_item_img_and_text_new, true));
		//点击商品图片跳转到多张图片主页面
		mImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		    @Override  
		    public void onItemClick(AdapterView<?> parent, View v,  
		            int position, long id) {
		    	ActivityNavigator.openGoodImages(GoodsExhibitionMainActivity.this, merchantProductList, position);
		    }  
		});
	}

	@Override
	protected void loadData() {
		
	}

}
