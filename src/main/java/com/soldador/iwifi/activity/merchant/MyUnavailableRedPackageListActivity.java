/*
 * Lists the user's expired red packages page by page in a pull-to-refresh list. The flow matches
 * the usable list, but uses a status filter of 2 and adds no title-bar actions. loadData requests
 * currentPage, and the callback replaces or appends the adapter's items and toggles pull-up.
 * Pull-down restarts from page 1, pull-up advances one page, and a failure rolls the page back.
 */
package com.soldador.iwifi.activity.merchant;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorletec.android.lib.ui.widget.pulltorefresh.PullToRefreshBase;
import com.lorletec.android.lib.ui.widget.pulltorefresh.PullToRefreshListView;
import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.UserRedPackageAdapter;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.api.RedPackageApi;
import com.soldador.iwifi.entity.UserRedPackageEntity;
import com.soldador.iwifi.network.callback.BaseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示失效红包的列表
 * 
 * 
 */
public class MyUnavailableRedPackageListActivity extends LorletecBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = MyUnavailableRedPackageListActivity.class
			.getSimpleName();

	private PullToRefreshListView mLstRedPackages = null;

	private UserRedPackageAdapter redPackageListAdapter;

	private
	ListView lst;
	private List<UserRedPackageEntity> entities;
	private int mTotalCount;

	private final int FIRST_PAGE = 1;
	private int currentPage = FIRST_PAGE;

	@Override
	protected String getActivityTitle() {
		return "失效红包";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_red_package_list;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();

		mLstRedPackages = (PullToRefreshListView) findViewById(R.id.lst_my_red_package);
		lst = mLstRedPackages.getRefreshableView();
		mLstRedPackages.setOnRefreshListener(this);
		entities = new ArrayList<UserRedPackageEntity>();
		redPackageListAdapter = new UserRedPackageAdapter(
				MyUnavailableRedPackageListActivity.this, entities);
		lst.setAdapter(redPackageListAdapter);
		lst.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		super.showProgressDialog("", "数据加载中，请等待");
		// 状态 2：失效红包
		RedPackageApi.requestUserRedPackages(currentPage, 10,
				2,
				UserRedPackageEntity.class, new GetRedPackageResultHandler(),
				false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private class GetRedPackageResultHandler extends BaseCallback {
		@Override
		public void onSuccess(Object data, int status) {
			// A single-object result only closes the dialog and logs; the list is left unchanged.
			dismissProgressDialog();
			Logger.log(TAG, "返回的数据室:" + data.toString());
		}

		@Override
		public void onSuccess(List<Object> dataList, int status, int totalCount) {
			dismissProgressDialog();
			onRequestComple(true);
			int count = 0;
			List<UserRedPackageEntity> redPackageEntities = new ArrayList<UserRedPackageEntity>();
			if (dataList != null) {
				// A null list leaves count at 0, which disables pull-up, and keeps the current
				// items.
				count = dataList.size();
				for (Object object : dataList) {
					if (object instanceof UserRedPackageEntity) {
						redPackageEntities.add((UserRedPackageEntity) object);
					}
				}

				// Page 1 replaces the items, whether it comes from the first load or from
				// pull-down; later pages are appended.
				if (currentPage == 1) {
					redPackageListAdapter.setItems(redPackageEntities);
				} else {
					redPackageListAdapter.addItems(redPackageEntities);
				}
			}

			redPackageListAdapter.notifyDataSetChanged();

			// Fewer items than a full page, say 4 of 10, marks the end and leaves only pull-down;
			// a full page keeps pull-up available.
			if (count < MyAvailableRedPackageListActivity.PAGE_SIZE) {
				mLstRedPackages.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mLstRedPackages.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onFailed(String error, int status) {
			dismissProgressDialog();
			onRequestComple(false);
			Logger.log(TAG, "返回的错误数据室:" + error);
		}
	}

	private void onRequestComple(boolean isSuc) {
		// A failed load undoes the page advance so the next pull-up retries the same page, and the
		// bound stops the page from going below 0.
		if (isSuc == false && currentPage > 0) {
			currentPage--;
		}
		mLstRedPackages.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = FIRST_PAGE;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = currentPage + 1;
		loadData();
	}

	@Override
	public void onClick(View v) {
	}
}
