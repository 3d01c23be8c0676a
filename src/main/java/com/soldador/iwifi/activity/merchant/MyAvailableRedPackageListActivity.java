/*
 * Lists the user's usable red packages one page at a time in a pull-to-refresh list. loadData
 * requests page currentPage with a status filter of 1. The inner callback either replaces the
 * adapter's items (page 1) or appends them, then decides whether pulling up for more is still
 * offered. Pull-down resets to the first page, pull-up advances one page, and a failed request
 * steps the page back. The two title-bar icons open the usage introduction and the expired-package
 * list.
 */
package com.soldador.iwifi.activity.merchant;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * 展示我的红包的列表
 * 
 * 
 */
public class MyAvailableRedPackageListActivity extends LorletecBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = MyAvailableRedPackageListActivity.class
			.getSimpleName();

	private PullToRefreshListView mLstRedPackages = null;

	private UserRedPackageAdapter redPackageListAdapter;

	private
	ListView lst;
	private List<UserRedPackageEntity> entities;
	private int mTotalCount;

	/**
	 * Page size sent with every request; a returned page shorter than this is treated as the last
	 * one, and the expired list compares against it too.
	 */
	public static final int PAGE_SIZE = 10;
	private final int FIRST_PAGE = 1;
	/**
	 * One-based page number of the request in flight; it is advanced before a pull-up load and
	 * rolled back on failure.
	 */
	private int currentPage = FIRST_PAGE;

	@Override
	protected String getActivityTitle() {
		return "我的红包";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_red_package_list;
	}

	@Override
	protected void setTitleControlsInfo() {
		super.setTitleControlsInfo();
		((FrameLayout) findViewById(R.id.title_bar_right_layout))
				.setVisibility(View.VISIBLE);
		ImageView imgRuleInfo = (ImageView) findViewById(R.id.title_bar_right_img2);
		imgRuleInfo.setVisibility(View.VISIBLE);
		imgRuleInfo.setImageResource(R.drawable.icon_help);
		imgRuleInfo.setOnClickListener(this);

		ImageView imgHistory = (ImageView) findViewById(R.id.title_bar_right_img);
		imgHistory.setVisibility(View.VISIBLE);
		imgHistory.setImageResource(R.drawable.icon_expired_item);
		imgHistory.setOnClickListener(this);
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();

		// The callback uses the adapter and pull-to-refresh view set up here, so they must exist
		// before any loadData response arrives.
		mLstRedPackages = (PullToRefreshListView) findViewById(R.id.lst_my_red_package);
		lst = mLstRedPackages.getRefreshableView();
		mLstRedPackages.setOnRefreshListener(this);
		entities = new ArrayList<UserRedPackageEntity>();
		redPackageListAdapter = new UserRedPackageAdapter(
				MyAvailableRedPackageListActivity.this, entities);
		lst.setAdapter(redPackageListAdapter);
		lst.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		// Both callback outcomes, success and failure, dismiss this dialog.
		super.showProgressDialog("", "数据加载中，请等待");
		// 状态 1：可用红包
		RedPackageApi.requestUserRedPackages(currentPage, PAGE_SIZE,
				1, UserRedPackageEntity.class,
				new GetRedPackageResultHandler(),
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
				// count is the raw number of returned items, including any that are not
				// UserRedPackageEntity and are skipped below. A null list leaves count at 0 and
				// the adapter untouched.
				count = dataList.size();
				for (Object object : dataList) {
					if (object instanceof UserRedPackageEntity) {
						redPackageEntities.add((UserRedPackageEntity) object);
					}
				}

				// Page 1 replaces the shown items, which covers both the first load and pull-down
				// refresh; later pages append.
				if (currentPage == 1) {
					redPackageListAdapter.setItems(redPackageEntities);
				} else {
					redPackageListAdapter.addItems(redPackageEntities);
				}
			}

			redPackageListAdapter.notifyDataSetChanged();

			// A short page means no more data: with 7 items of 10, only pull-down stays available,
			// while a full page of 10 re-enables pull-up for the next page.
			if (count < PAGE_SIZE) {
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
		// On failure the page steps back so the next pull-up asks for the same page again. For
		// example, if page 3 fails, currentPage returns to 2 and the next pull-up requests 3. The
		// check keeps the page from dropping below 0.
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
		switch (v.getId()) {
		// The help icon opens the usage introduction; the history icon opens the expired
		// red-package list.
		case R.id.title_bar_right_img2:
			Intent intentHelpInfo = new Intent();
			intentHelpInfo.setClass(MyAvailableRedPackageListActivity.this,
					RedPackageUsageInstroductionActivity.class);
			startActivity(intentHelpInfo);
			break;
		case R.id.title_bar_right_img:
			Intent intentHistory = new Intent();
			intentHistory.setClass(MyAvailableRedPackageListActivity.this,
					MyUnavailableRedPackageListActivity.class);
			startActivity(intentHistory);
			break;
		default:
			break;
		}
	}
}
