/*
 * Shows a fixed page explaining red package usage: it sets up the title controls, uses the
 * introduction layout with the title "使用红包说明", and loads no data.
 */
package com.soldador.iwifi.activity.merchant;

import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;

/**
 * 红包使用说明文档介绍页面
 */
public class RedPackageUsageInstroductionActivity extends LorletecBaseActivity {

	private static final String TAG = RedPackageUsageInstroductionActivity.class
			.getSimpleName();

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
	}
	
	@Override
	protected void loadData() {
		
	}

	@Override
	protected String getActivityTitle() {
		return "使用红包说明";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_red_package_introduction;
	}
}
