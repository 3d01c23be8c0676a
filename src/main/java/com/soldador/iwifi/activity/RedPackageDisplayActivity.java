/*
 * Shows a one-off red-package screen from two intent extras, a title and an amount in hundredths
 * of a yuan. initComponents reads the extras, fills the title, the welcome text and an amount
 * split into integer and fraction views, then wires two click targets. The underlined detail link
 * closes the screen and opens either the login screen or the user's red-package list, depending on
 * the stored login state. The close icon only finishes the screen.
 */
package com.soldador.iwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.util.IntentNavigator;

import java.text.DecimalFormat;

/**
 * 红包展示页
 * 
 */
public class RedPackageDisplayActivity extends LorletecBaseActivity implements
		View.OnClickListener {
	/** 红包额度（单位：分） **/
	public static final String EXTRA_RED_PACKAGE_AMOUNT = "extra_red_package_amount";
	/** 红包标题 **/
	public static final String EXTRA_RED_PACKAGE_TITLE = "extra_red_package_title";

	private TextView mTxtRedPackageTitle = null;
	private TextView mTxtRedPackageAmount = null;
	private TextView mTxtRedPackageFractionAmount = null;
	private TextView mTxtRedPackageWelcomeInfo = null;
	private TextView mTxtViewRedPackageDetail = null;
	private ImageView mImgCloseRedPackagePage = null;
	private String mRedPackageTitle = null;
	private int mRedPackageAmount = 0;

	@Override
	protected String getActivityTitle() {
		return "";
	}

	@Override
	protected int getTitleBarId() {
		return -1;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_red_package_dialog;
	}

	private void initIntent() {
		Intent intent = getIntent();
		mRedPackageTitle = intent.getStringExtra(EXTRA_RED_PACKAGE_TITLE);
		// A missing amount extra gives -1, which fails the positive check below, so the amount
		// views and welcome text keep their layout defaults.
		mRedPackageAmount = intent.getIntExtra(EXTRA_RED_PACKAGE_AMOUNT, -1);
	}

	@Override
	protected void initComponents() {
		initIntent();
		// 初始化页面控件
		mTxtRedPackageTitle = (TextView) findViewById(R.id.txt_red_package_title);
		// An empty or missing title leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(mRedPackageTitle)) {
			mTxtRedPackageTitle.setText(mRedPackageTitle);
		}
		mTxtRedPackageAmount = (TextView) findViewById(R.id.txt_red_package_amount);
		mTxtRedPackageFractionAmount = (TextView) findViewById(R.id.txt_red_package_fraction_amunt);
		mTxtRedPackageWelcomeInfo = (TextView) findViewById(R.id.txt_welcome_info);

		if (mRedPackageAmount > 0) {
			double amount = 0.00;
			String amountString = "0.00";
			try {
				// Converts hundredths to yuan and formats with at most two decimals and no
				// trailing zeros: 1250 gives 12.5 and "12.5", 1205 gives "12.05", and 300 gives
				// 3.0 and just "3".
				amount = (mRedPackageAmount * 1.0) / 100;
				amountString = new DecimalFormat("0.##").format(amount);
			} catch (NumberFormatException e) {

			}
			mTxtRedPackageWelcomeInfo.setText("欢迎来到爱同城!\n" + amountString
					+ "元红包已经放入您的账户。");
			// The integer part and the fraction go to separate views: "12.5" splits into "12" and
			// ".5", while "3" yields one element, so the fraction view is cleared.
			String[] amountArr = amountString.split("\\.");
			if (amountArr != null && amountArr.length > 0) {
				// 小数点后没有值
				if (amountArr.length == 1) {
					mTxtRedPackageAmount.setText(amountArr[0]);
					mTxtRedPackageFractionAmount.setText("");
				} else {
					// 正常小数
					mTxtRedPackageAmount.setText(amountArr[0]);
					mTxtRedPackageFractionAmount.setText("." + amountArr[1]);
				}
			}
		}

		mTxtViewRedPackageDetail = (TextView) findViewById(R.id.txt_view_red_package_detail);
		// setFlags replaces every paint flag and drops anti-aliasing along with the rest, so the
		// next step switches it back on.
		mTxtViewRedPackageDetail.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		mTxtViewRedPackageDetail.getPaint().setAntiAlias(true);
		mTxtViewRedPackageDetail.setOnClickListener(this);
		mImgCloseRedPackagePage = (ImageView) findViewById(R.id.img_red_package_close);
		mImgCloseRedPackagePage.setOnClickListener(this);
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的红包详情
		case R.id.txt_view_red_package_detail:
			// The screen finishes before navigating, so going back from the next screen does not
			// return here.
			finish();
			if (!UserPrefs.isLoggedIn(this)) {
				IntentNavigator.startLoginActivity((Context) this, false);
			} else {
				IntentNavigator.startMyRedPackageList(this);
			}
			break;
		// 关闭红包打开页
		case R.id.img_red_package_close:
			finish();
			break;
		default:
			break;
		}
	}
}
