/*
 * Opens app screens from one place: the login call hands off to ActivityNavigator.openRegister,
 * the red packet list is started by an explicit intent, and the payment entry shows a toast and
 * opens nothing.
 */
package com.soldador.iwifi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.soldador.iwifi.activity.merchant.MyAvailableRedPackageListActivity;
import com.soldador.iwifi.entity.MerchantOrderEntity;

/**
 * Navigation of the red packet and order screens; the login page is ActivityNavigator's.
 */
public class IntentNavigator {

	public static void startLoginActivity(Context context, boolean justGotoMainActivityPage) {
		// Passes the flag through unchanged, so what the register screen does with
		// justGotoMainActivityPage is decided there.
		ActivityNavigator.openRegister(context, justGotoMainActivityPage);
	}

	/** 我的红包（可用红包列表） */
	public static void startMyRedPackageList(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MyAvailableRedPackageListActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 支付页面: a stand-in for the payment service, which is not in the tree. It only answers
	 * unpaid; the submitted order stays unpaid.
	 */
	public static void startPaymentPage(Activity activity, double paidYuan, MerchantOrderEntity orderEntity) {
		// Neither paidYuan nor orderEntity is read here, so no order state changes.
		ToastUtil.showToastText(activity, "暂不支持在线支付，订单未支付");
	}
}
