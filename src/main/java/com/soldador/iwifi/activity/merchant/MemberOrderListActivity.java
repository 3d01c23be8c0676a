/*
 * Lists the member's orders. loadData shows a progress dialog and requests page 1 from ApiClient.
 * GetMemberOrderHandler copies the returned entities into the list that backs the QuickAdapter,
 * and tapping a row opens the detail page for that entity. Each row shows amounts converted from
 * cents to yuan.
 */
package com.soldador.iwifi.activity.merchant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorletec.android.lib.utils.TimeUtils;
import com.lorletec.android.lib.utils.Logger;
import com.landatro.android.adapter.QuickAdapter;
import com.landatro.android.util.BaseUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.MerchantOrderEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MemberOrderListActivity extends LorletecBaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = MemberOrderListActivity.class
			.getSimpleName();

	private ListView lst;
	private QuickAdapter<MerchantOrderEntity> adapter;
	/**
	 * Backing list shared with the adapter. It is filled in place so that notifyDataSetChanged
	 * sees the new rows.
	 */
	private List<MerchantOrderEntity> data;

	@Override
	protected String getActivityTitle() {
		return "买单记录";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_order_history;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		lst = (ListView) this.findViewById(R.id.lst_member_order);
		data = new ArrayList<MerchantOrderEntity>();

		adapter = new QuickAdapter<MerchantOrderEntity>(this, R.layout.lv_item_order_history, data) {

			@Override
			public void fillView(ViewGroup parent, View view,final MerchantOrderEntity data, int position) {
				// 商家名称
				BaseUtil.setText(view, R.id.txt_merchant_name, data.orderMerchantName);
				//消费总金额默认是金额，改成元
				String consumedAmount;
				DecimalFormat decimalFormat = new DecimalFormat("######0.00");
				// Amounts arrive in cents: consumedAmount 5000 and paymentAmount 4500 show as
				// 50.00 and 45.00, and the saved line below shows 5.00.
				double dbConsumedAmount = data.consumedAmount / 100d;
				double dbPaymentAmount = data.paymentAmount / 100d;
				consumedAmount = decimalFormat.format(dbConsumedAmount);
				String paymentAmount = decimalFormat.format(dbPaymentAmount);
				// 消费总金额
				BaseUtil.setText(view, R.id.txt_consumed_amount, MemberOrderListActivity.this.getString(R.string.txt_merchant_order_consumed_amount, consumedAmount));
				//为您支付
				BaseUtil.setText(view, R.id.txt_payment_amount, MemberOrderListActivity.this.getString(R.string.txt_merchant_order_payment_amount, paymentAmount));
				//为您节省
				BaseUtil.setText(view, R.id.txt_saved_amount, MemberOrderListActivity.this.getString(R.string.txt_merchant_order_saved_amount, decimalFormat.format((data.consumedAmount - data.paymentAmount)/100d)));
				//支付时间
				BaseUtil.setText(view, R.id.txt_order_time, TimeUtils.formatTimestamp(data.orderTime, 2));
			}
		};

		lst.setAdapter(adapter);
		lst.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		super.showProgressDialog("", "数据加载中，请等待...");
		ApiClient.requestOrderList(1, MerchantOrderEntity.class, new GetMemberOrderHandler());
	}

	private class GetMemberOrderHandler extends BaseCallback {

		@Override
		public void onSuccess(List<Object> values, int pageNo, int totalSize) {
			MemberOrderListActivity.this.dismissProgressDialog();
			if (values != null && values.size() > 0) {
				MemberOrderListActivity.this.data.clear();
				for (Object item : values) {
					if (item instanceof MerchantOrderEntity) {
						MemberOrderListActivity.this.data.add((MerchantOrderEntity) item);
					}
				}
				MemberOrderListActivity.this.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed(String failedErrorMsg, int tag) {
			MemberOrderListActivity.this.dismissProgressDialog();
		}

        @Override
        public void onSuccess(Object obj, int tag) {
            MemberOrderListActivity.this.dismissProgressDialog();
            Logger.info(MemberOrderListActivity.TAG, "返回的数据室:"+obj.toString());
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter displays, so the tapped row's entity is
		// the one passed on.
		ActivityNavigator.openMemberOrderDetail(MemberOrderListActivity.this, data.get(position));
	}
}
