/*
 * Lists the stores where the user holds a membership. initComponents builds a two-line list bound
 * to an anonymous adapter. loadData then fetches the stores under a progress dialog and replaces
 * the adapter's items. onItemClick hands the tapped row's store entity on. The adapter field is
 * the only shared state: it is assigned in initComponents and read by the request callback and the
 * click handler, so it must exist before either of them runs.
 */
package com.soldador.iwifi.activity.merchant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.ListBaseAdapter;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.MemberJoinedStoreEntity;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores where the user is a member (/v1/user_member.json); a row opens the store's member
 * privileges.
 */
public class MemberJoinedMerchantActivity extends LorletecBaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = MemberJoinedMerchantActivity.class.getSimpleName();

	private ListBaseAdapter<MemberJoinedStoreEntity> adapter;

	@Override
	protected String getActivityTitle() {
		return "我的会员店";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_member_joined_merchant;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		ListView lst = (ListView) findViewById(R.id.lst_member_joined_merchant);
		// While the adapter holds no items, including after a failed or empty request, the list
		// shows this text view instead of rows.
		lst.setEmptyView(findViewById(R.id.txt_member_joined_merchant_empty));
		adapter = new ListBaseAdapter<MemberJoinedStoreEntity>(this, null) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					// Rows are reused, so a new one is inflated only when the list passes none.
					// Both texts are overwritten on every call, so a reused row never keeps the
					// previous store's name or address.
					view = getInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				MemberJoinedStoreEntity item = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(item.merchantName);
				((TextView) view.findViewById(android.R.id.text2)).setText(item.merchantAddress);
				return view;
			}
		};
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		showProgressDialog("", "数据加载中，请等待...");
		ApiClient.requestUserMember(MemberJoinedStoreEntity.class, new BaseCallback() {
			@Override
			public void onSuccess(List<Object> values, int pageNo, int totalSize) {
				dismissProgressDialog();
				List<MemberJoinedStoreEntity> items = new ArrayList<MemberJoinedStoreEntity>();
				// A null list is treated as empty, and any element that is not a
				// MemberJoinedStoreEntity is dropped, so the adapter only ever holds that type.
				for (Object item : values == null ? new ArrayList<Object>() : values) {
					if (item instanceof MemberJoinedStoreEntity) {
						items.add((MemberJoinedStoreEntity) item);
					}
				}
				// The whole list is replaced rather than appended to. notifyDataSetChanged makes
				// the ListView redraw with the new rows, or show the empty view.
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(Object obj, int tag) {
				dismissProgressDialog();
			}

			@Override
			public void onFailed(String failedErrorMsg, int tag) {
				// A failure only closes the dialog. No message is shown and whatever items were
				// already in the adapter stay on screen.
				dismissProgressDialog();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActivityNavigator.openStorePrivilege(this, adapter.getItem(position));
	}
}
