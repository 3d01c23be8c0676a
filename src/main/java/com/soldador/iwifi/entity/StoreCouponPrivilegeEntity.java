/*
 * Holds a coupon's discount type and its map from spending threshold to value, and builds the
 * bullet-list description shown for the coupon.
 */
package com.soldador.iwifi.entity;

import com.lorletec.android.lib.utils.StringUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class StoreCouponPrivilegeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "value")
	public Map<String, String> discountRules;
	@JSONField(name = "type")
	public String type;

	/**
	 * 获取优惠券描述
	 * **/
	public String getPromotionDesc() {
		StringBuilder couponDesc = new StringBuilder();
		int count = 1;
		String maxOfferString = null;
		if (discountRules != null && discountRules.size() > 0) {
			Set<String> keys = discountRules.keySet();
			for (String key : keys) {

				// Type "1" writes one fixed-reduction line per entry; for example, key 100 with
				// value 20 means spend 100 and get 20 off. Type "2" writes discount lines instead.
				// Any other type leaves the result empty.
				if ("1".equals(type)) {
					// 直减
					couponDesc.append("• ");
					couponDesc.append("消费满" + key + "立减" + discountRules.get(key) + "元;\n");
					count++;
				} else if ("2".equals(type)) {
					// 打折
					if ("-1".equals(key)) {
						// Under type "2", the key "-1" holds the cap on the discount rather than a
						// threshold. It is set aside and appended after all other lines instead of
						// in map order.
						maxOfferString = "最高优惠："+discountRules.get(key)+"元;\n";
					} else {
						couponDesc.append("• ");
						couponDesc.append("消费满" + key + "元" + "打"
								+ discountRules.get(key) + "折;\n");
						count++;
					}
				}
			}
			if(StringUtils.isNotEmpty(maxOfferString))
				couponDesc.append("• "+maxOfferString);
		}
		return couponDesc.toString();
	}

}
