/*
 * Lists a merchant's promotions from a serialized list passed in the intent, with the merchant
 * name as the page title. Nothing is fetched from the network, because loadData is empty.
 */
package com.soldador.iwifi.activity.merchant;

import android.widget.ListView;

import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.MerchantPromotionAdapter;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.entity.MerchantPromotionItem;

import java.util.ArrayList;
import java.util.List;

/************************************
 * @description: 商户促销/活动列表
 ***********************************/
public class MerchantActivityListActivity extends LorletecBaseActivity {

	private static final String TAG = MerchantActivityListActivity.class.getSimpleName();

	/**
	 * The name key is also read by the detail and brand-story screens to title their pages.
	 */
	public static final String EXTRA_MERCHANT_ACTIVITIES_ITEMS = "extra_merchant_activities_items";
	public static final String EXTRA_MERCHANT_NAME_INFO = "extra_merchant_name_info";

	private ListView mLstMerchantEvents = null;
	private MerchantPromotionAdapter mEventListAdapter = null;

	private List<MerchantPromotionItem> itemList = null;

	@Override
	protected String getActivityTitle() {
		return getIntent().getStringExtra(EXTRA_MERCHANT_NAME_INFO);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_merchant_events;
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();

		mLstMerchantEvents = (ListView) findViewById(R.id.lst_merchant_events);

		itemList = (List<MerchantPromotionItem>) getIntent().getSerializableExtra(EXTRA_MERCHANT_ACTIVITIES_ITEMS);

		// A missing list extra becomes an empty list, so the adapter never receives null and
		// simply shows no rows.
		if(null == itemList) {
			itemList = new ArrayList<MerchantPromotionItem>();
		}

		// The adapter also receives the merchant name from the intent.
		mEventListAdapter = new MerchantPromotionAdapter(MerchantActivityListActivity.this,
				itemList, getIntent().getStringExtra(EXTRA_MERCHANT_NAME_INFO), "0");
		mLstMerchantEvents.setAdapter(mEventListAdapter);
	}
}
