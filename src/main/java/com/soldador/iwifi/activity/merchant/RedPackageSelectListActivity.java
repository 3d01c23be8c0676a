/*
 * Lets the user pick one red package for the current order, or choose to use none, and returns the
 * choice to the caller as an activity result. initComponents reads the package list, order amount,
 * earlier selection, coupon flag and merchant id from the launching intent, marks each entity's
 * usability and selection flags, and binds the list to the adapter. List taps and the two click
 * targets then update the shared currentSelectedItem field and the entities' bSelectedItem flags,
 * refreshing the adapter after each change. Confirming sends "isChanged" true with the chosen
 * item, while finalizeBeforeDestroy sets a result with "isChanged" false.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.iwifi.util.ToastUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.RedPackageAdapter;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.entity.UserRedPackageEntity;

import java.util.ArrayList;

/**
 * 红包选择列表页面
 */
public class RedPackageSelectListActivity extends LorletecBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = RedPackageSelectListActivity.class
			.getSimpleName();

	private ListView lst;
	
	//当前订单的金额
	private double currentOrderAmount = 0;
	
	/**
	 * The result code is passed to both setResult calls below, whether or not the selection
	 * changed, so callers must tell the cases apart by the "isChanged" extra.
	 */
	public static final int RED_PACKAGE_SELECT_REQUEST_CODE = 701;
	public static final int RED_PACKAGE_SELECT_RESULT_CODE = 702;
	private RedPackageAdapter redPackageListAdapter;
	
	private LinearLayout mLLNotUseRedPackageContainer = null;
	
	//当前订单的金额
	public static final String EXTRA_CURRENT_ORDER_AMOUNT = "extra_current_order_amount";
	
	private TextView mTxtUseSeletectedRedPackage = null;
	
	private ImageView mImgUseRedPackageChecked = null;
	
	/**
	 * True while the user has ticked "use no red package"; the container click toggles it, and it
	 * lets confirm succeed with no selected item.
	 */
	private boolean bNotUseRedPackage = false;
	
	//当前选择的可用的红包
	public static final String EXTRA_CURRENT_SELECTED_ITEM = "extra_current_selected_item";
	
	//红包列表
	public static final String EXTRA_RED_PACKAGE_ITEMS = "extra_red_package_items";
	//用户是否已经选择了抵用券
	public static final String EXTRA_USER_SELECT_COUPON_ITEM = "extra_user_select_coupon_item";
	private boolean useCouponItem = false;
	public static final String EXTRA_CURRENT_MERCHANT_ID = "extra_current_merchant_id";
	private String merchantId = null;
	private UserRedPackageEntity currentSelectedItem = null;
	
	//所有的红包列表
	private ArrayList<UserRedPackageEntity> entities;
	
	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		lst = (ListView)findViewById(R.id.lst_my_red_package);
		
		//传递进来的红包列表信息
		entities = (ArrayList<UserRedPackageEntity>)getIntent().getSerializableExtra(EXTRA_RED_PACKAGE_ITEMS);
		
		//传递进来的金额
		currentOrderAmount = getIntent().getDoubleExtra(EXTRA_CURRENT_ORDER_AMOUNT, 0);
		
		//传递进来的当前选择的红包项目
		currentSelectedItem = (UserRedPackageEntity) getIntent().getSerializableExtra(EXTRA_CURRENT_SELECTED_ITEM);
		
		//用户是否已经选择了抵用券
		useCouponItem = getIntent().getBooleanExtra(EXTRA_USER_SELECT_COUPON_ITEM, false);
		//传递的商家Id
		merchantId = getIntent().getStringExtra(EXTRA_CURRENT_MERCHANT_ID);
		
		// Every entity's flags are rewritten here, so any usable or selected state carried in the
		// incoming list is replaced: usability comes from the entity's own check against amount,
		// coupon use and merchant, and selection is true only when its redPackageId matches the
		// incoming item's.
		if(entities != null && entities.size() > 0){
			for(UserRedPackageEntity entity : entities){
				//根据金额进行判断当前的红包是否满足使用的条件
				boolean canUseIt = entity.isStatisfiedUsageCondition(currentOrderAmount, useCouponItem, merchantId);
				entity.redPackageUsable = canUseIt;
				//根据currentSelectedItem中的值判断哪个红包被选中
				if(currentSelectedItem != null && currentSelectedItem.redPackageId.equals(entity.redPackageId)){
					entity.bSelectedItem = true;
				}
				else{
					entity.bSelectedItem = false;
				}
			}
		}
		
		redPackageListAdapter = new RedPackageAdapter(this, entities, currentOrderAmount);
		lst.setAdapter(redPackageListAdapter);
		lst.setOnItemClickListener(this);
		
		//不使用红包的容器
		mLLNotUseRedPackageContainer = (LinearLayout)findViewById(R.id.ll_not_use_red_package_container);
		mLLNotUseRedPackageContainer.setOnClickListener(this);
		
		//确定当前选择的红包项目
		mTxtUseSeletectedRedPackage = (TextView)findViewById(R.id.txt_confirm_selected_red_package);
		mTxtUseSeletectedRedPackage.setOnClickListener(this);
		
		//选中使用红包的勾的标志
		mImgUseRedPackageChecked = (ImageView)findViewById(R.id.img_use_red_package_check);
		// bNotUseRedPackage is still false here, so this only shows the unchecked icon; passing
		// false means nothing is cleared.
		setUseRedPackageStatus(false);
	}
	
	//设置不使用红包的状态
	private void setUseRedPackageStatus(boolean bNeedClearSelection){
		// When the flag is on, the tick is shown and, if asked, the current selection and every
		// entity's flag are cleared before the list is redrawn; when off, only the icon changes
		// and no earlier selection comes back.
		if(bNotUseRedPackage){
			mImgUseRedPackageChecked.setImageResource(R.drawable.ic_multi_choice_checked);
			if(bNeedClearSelection){
				//清除其他的选择的项
				currentSelectedItem = null;
				for(UserRedPackageEntity entity : entities){
					entity.bSelectedItem = false;
				}
				redPackageListAdapter.notifyDataSetChanged();
			}
		}
		else{
			mImgUseRedPackageChecked.setImageResource(R.drawable.ic_multi_choice_unchcecked);
		}
	}

	@Override
	protected void loadData() {}

	@Override
	protected String getActivityTitle() {
		return "选择红包";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_red_package_select_list;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		//传入进来的position值包含Header部分，所以需要减去getHeaderViewsCount()的偏移
		boolean bChanged = false;
		// The local currentSelectedItem is the tapped entry and shadows the field, which is
		// reached through this.currentSelectedItem; subtracting the header count turns the list
		// position into an adapter index.
		UserRedPackageEntity currentSelectedItem = redPackageListAdapter.getItem(position - lst.getHeaderViewsCount());
		// The choice rests on the entity's newStatus, not on redPackageUsable set in
		// initComponents; any value other than 0 or 1 changes nothing and skips the redraw.
		switch(currentSelectedItem.newStatus){
		case 0:{
			//当前红包不可用，取消选中
			currentSelectedItem.bSelectedItem = false;
			// The field is cleared only when the tapped unusable package is the one currently
			// held, matched by id.
			if(this.currentSelectedItem != null && this.currentSelectedItem.redPackageId.equals(currentSelectedItem.redPackageId)){
				this.currentSelectedItem = null;
			}
			bChanged = true;
			break;
		}
		case 1:{
			//当前红包可用，把其他的全部都弄成没有选中的
			for(UserRedPackageEntity entity : entities){
				if(currentSelectedItem.redPackageId.equals(entity.redPackageId)){
					currentSelectedItem.bSelectedItem = true;
					//保存当前选中的项目
					this.currentSelectedItem = currentSelectedItem;
				}
				else{
					entity.bSelectedItem = false;
				}
			}
			bChanged = true;
			break;
		}
		default:{
			bChanged = false;
			break;
		}
		}
		
		if(bChanged){
			//通知控件进行重新显示
			redPackageListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void finalizeBeforeDestroy() {
		super.finalizeBeforeDestroy();
		Intent intent = new Intent();
		intent.putExtra("isChanged", false);
		setResult(RED_PACKAGE_SELECT_RESULT_CODE, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_not_use_red_package_container:
			//点击切换不使用红包的状态
			bNotUseRedPackage = !bNotUseRedPackage;
			setUseRedPackageStatus(true);
			break;
		case R.id.txt_confirm_selected_red_package:
			// Confirm needs either the no-package flag or a selection. With the flag on, the
			// toggle has cleared currentSelectedItem, so the caller receives a null item with
			// "isChanged" true.
			if(!bNotUseRedPackage && (currentSelectedItem == null)){
				//当前没有选择任何可用的红包
				ToastUtil.showToastText(this, "请选择一个可以使用的红包");
			}
			else{
				Intent intent = new Intent();
				intent.putExtra("isChanged", true);
				intent.putExtra("result_red_package_item", currentSelectedItem);
				setResult(RED_PACKAGE_SELECT_RESULT_CODE, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
