/*
 * Picks a discount algorithm from the coupon's type and applies it to the price. A null coupon, or
 * any type other than "1" (full reduction) or "2" (percentage), gives 0. One eagerly created
 * instance is shared through getInstance.
 */
package com.soldador.iwifi.activity.merchant.utils;

import com.soldador.iwifi.entity.StoreCouponPrivilegeEntity;

/**
 * 用于计算特定类型的优惠券的优惠金额
 *
 */
public final class OrderDiscountAmountHelper {
	
	private OrderDiscountAmountHelper() {
	}
	
	private static OrderDiscountAmountHelper _instance = new OrderDiscountAmountHelper();
	
	public static OrderDiscountAmountHelper getInstance() {
		return _instance;
	}
	
	public double computeDiscount(double price, StoreCouponPrivilegeEntity privilegeCoupon) {
		
		double discount = 0.0;
		if (privilegeCoupon != null) {
			AbstractOrderDiscountAlgorithm algorithm = null;
			if ("1".equals(privilegeCoupon.type)) {
				algorithm = new FullCutDiscountAlgorithm();
			} else if ("2".equals(privilegeCoupon.type)) {
				algorithm = new PercentDiscountAlgorithm();
			}
			
			if (algorithm != null) {
				// A new algorithm object is built on each call, so no state carries over between
				// calls.
				discount = algorithm.computeOrderDiscount(price, privilegeCoupon.discountRules);
			}
		}
		
		return discount;
	}
	
}
