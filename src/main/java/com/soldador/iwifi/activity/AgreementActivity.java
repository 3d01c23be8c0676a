/*
 * Supplies the base activity's hooks with a fixed title and layout; initComponents only sets up
 * the title bar, and loadData does nothing.
 */
package com.soldador.iwifi.activity;

import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;

/**
 * Static screen with the user service agreement and privacy policy; the layout holds the text and
 * no data is loaded.
 */
public class AgreementActivity extends LorletecBaseActivity {
	private static final String TAG = AgreementActivity.class.getSimpleName();

	@Override
	protected String getActivityTitle() {
		return "用户服务协议和隐私政策";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_agreement;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
	}

	@Override
	protected void loadData() {

	}
}
