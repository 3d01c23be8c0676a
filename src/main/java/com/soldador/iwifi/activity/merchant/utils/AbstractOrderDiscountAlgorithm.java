package com.soldador.iwifi.activity.merchant.utils;

import com.lorletec.android.lib.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses get the rule keys already sorted in ascending numeric order, along with the original
 * map for looking up values.
 */
public abstract class AbstractOrderDiscountAlgorithm {
	
	/**
	 * 优惠计算，具体算法由子类实现
	 * @param totalPrice 订单总价
	 * @param rules 优惠券规则
	 * @return 优惠金额
	 */
	public double computeOrderDiscount(double totalPrice, Map<String, String> rules) {
		double discount = 0.0;
		
		// A non-positive price, a null map or an empty map skips the subclass and gives a discount
		// of 0.
		if (totalPrice > 0 && rules != null && rules.size() != 0) {
			// 对优惠券规则进行排序
			List<String> sortedRules = sortDiscountBase(rules);
			
			// 根据不同子类具体优惠算法，计算优惠
			discount = computeDiscountAmount(totalPrice, sortedRules, rules);
		}
		
		return discount;
	}
	
	/**
	 * 具体算法由子类实现
	 * @param totalPrice 订单总价
	 * @param sortedRules 优惠判断依据
	 * @param rules 优惠券规则
	 * @return 优惠金额
	 */
	public abstract double computeDiscountAmount(double totalPrice, List<String> sortedRules, Map<String, String> rules);
	
	/**
	 * 对优惠券规则进行排序
	 * @param rules 优惠券规则
	 * @return 规则列表
	 */
	private List<String> sortDiscountBase(Map<String, String> rules) {
		
		Set<String> keys = rules.keySet();
		List<String> sortList = new ArrayList<String>();
		sortList.addAll(keys);
		
		// Rule keys are sorted by their integer value, so "100" comes before "20" where a string
		// sort would not. If either key fails to parse, both stay 0 and the pair compares equal,
		// which leaves non-numeric keys in no reliable place.
		Collections.sort(sortList, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				int lv = 0, rv = 0;
				try {
					lv = Integer.parseInt(lhs);
					rv = Integer.parseInt(rhs);
				} catch (NumberFormatException e) {
					// do nothing
				}
				return (lv > rv ? 1 : (lv < rv ? -1 : 0));
			}
			
		});
		
		Logger.log("sort", "sort result=" + sortList.toString());
		
		return sortList;
	}
}
