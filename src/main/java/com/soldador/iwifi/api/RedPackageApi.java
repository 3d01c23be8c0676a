/*
 * Static entry points for coupon, order and red packet requests. Every method forwards its
 * arguments to ApiClient unchanged, and clazz and callback are handed on as given.
 */
package com.soldador.iwifi.api;

import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.network.callback.ResultCallback;

import java.util.Map;

/**
 * 红包与下单相关的请求; each delegates to ApiClient.
 */
public class RedPackageApi {

	/** 商家的优惠券列表 (/v1/marketing.json) */
	public static void getStoreCouponList(String merchantId, Class<?> clazz, ResultCallback callback) {
		ApiClient.requestMarketing(merchantId, clazz, callback);
	}

	/** 提交订单 (/v1/order.json, act=gent_order) */
	public static void submitOrder(Map<String, String> params, Class<?> clazz, ResultCallback callback) {
		// params reaches ApiClient as given; this method adds no fields of its own.
		ApiClient.requestOrder(params, clazz, callback);
	}

	/**
	 * 用户的红包列表; status 1 usable, 2 no longer usable. The last flag is true from the order
	 * page and false from the list pages; the request is the same for both.
	 */
	public static void requestUserRedPackages(int page, int pageSize, int status, Class<?> clazz,
			ResultCallback callback, boolean fromOrder) {
		ApiClient.requestUserRedPackets(page, pageSize, status, clazz, callback);
	}

	public static void getRedPackageList(int page, int pageSize, int status, Class<?> clazz,
			ResultCallback callback, boolean fromOrder) {
		// Forwards every argument unchanged to requestUserRedPackages, so both names issue one and
		// the same request.
		requestUserRedPackages(page, pageSize, status, clazz, callback, fromOrder);
	}
}
