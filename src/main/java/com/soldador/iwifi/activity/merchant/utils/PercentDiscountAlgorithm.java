/*
 * Computes a percentage discount: keys are ascending spending thresholds, the value for the
 * highest threshold reached is the share paid in tenths, and an optional "-1" key caps the amount.
 */
package com.soldador.iwifi.activity.merchant.utils;

import com.lorletec.android.lib.utils.Logger;

import java.util.List;
import java.util.Map;

public class PercentDiscountAlgorithm extends AbstractOrderDiscountAlgorithm {

	@Override
	public double computeDiscountAmount(double totalPrice, List<String> sortedRules, Map<String, String> rules) {
		double amount = 0.0;// 优惠金额
		double maxDiscount = -1.0;// 最优(最大)优惠金额
		
		int markAmount = -1;
		int size = sortedRules.size();
		
		int cutBase;
		for (int i=0; i<size; i++) {
			// The "-1" key sorts before every positive threshold, so the cap is read before the
			// loop can break.
			if ("-1".equals(sortedRules.get(i))) {
				try {
					maxDiscount = Double.parseDouble(rules.get(sortedRules.get(i)));
				} catch (NumberFormatException e) {
					// do nothing
				}
				
				continue;
			}
			
			try {
				cutBase = Integer.parseInt(sortedRules.get(i));
			} catch (NumberFormatException e) {
				Logger.log("discount", "数据错误，直接返回0");
				return 0;
			}
			
			if (totalPrice > (float)cutBase - 0.01) {
				markAmount = i;
			} else {
				break;
			}
		}
		
		// 计算优惠金额
		if (markAmount > -1) {
			
			float rate = 0.0f;
			try {
				// A missing or unparsable rate gives no discount.
				rate = Float.parseFloat(rules.get(sortedRules.get(markAmount)));
			} catch (RuntimeException e) {
				Logger.log("discount", "数据错误，直接返回0");
				return 0;
			}
			
			// A rate of 8.5 on a total of 200 gives (100 - 85) × 200 / 100 = 30 off, and a cap of
			// 20 then lowers it to 20. A cap that is not positive or fails to parse leaves the
			// amount uncapped.
			amount = (100f - rate * 10.0f) * totalPrice / 100.0;
			if (maxDiscount > 0) {
				amount = (amount > maxDiscount ? maxDiscount : amount);
			}
			
		} else {
			return 0;
		}
		
		return amount;
	}

}
