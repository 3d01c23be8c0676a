/*
 * Shows a screen titled 最新公告 with the activity_notice layout; apart from setting up the title bar,
 * it builds no components and loads no data.
 */
package com.soldador.iwifi.activity;

import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;

public class NoticeActivity extends LorletecBaseActivity {
	private static final String TAG = NoticeActivity.class.getSimpleName();

	@Override
	protected String getActivityTitle() {
		return "最新公告";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_notice;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();

	}

	@Override
	protected void loadData() {

	}

}
