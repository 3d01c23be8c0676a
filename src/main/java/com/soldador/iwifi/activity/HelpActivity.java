/*
 * Shows a static help screen with a fixed title and layout; setTitleControlsInfo is its only
 * setup, and no data is loaded.
 */
package com.soldador.iwifi.activity;

import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;

public class HelpActivity extends LorletecBaseActivity {
	private static final String TAG = HelpActivity.class.getSimpleName();

	@Override
	protected String getActivityTitle() {
		return "如何使用i.WiFi服务";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_help;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
	}

	@Override
	protected void loadData() {

	}
}
