/*
 * Computes a full-reduction discount: the rule keys are spending thresholds, sorted ascending by
 * computeOrderDiscount, and the value stored under the highest threshold the total reaches is the
 * amount taken off.
 */
package com.soldador.iwifi.activity.merchant.utils;

import com.lorletec.android.lib.utils.Logger;

import java.util.List;
import java.util.Map;

public class FullCutDiscountAlgorithm extends AbstractOrderDiscountAlgorithm {

	@Override
	public double computeDiscountAmount(double totalPrice, List<String> sortedRules, Map<String, String> rules) {
		
		int maxCutBase = -1;
		int size = sortedRules.size();
		
		int cutBase;
		for (int i=0; i<size; i++) {
			
			if ("-1".equals(sortedRules.get(i))) {
				try {
					Integer.parseInt(rules.get(sortedRules.get(i)));
				} catch (NumberFormatException e) {
					// do nothing
				}
				
				continue;
			}
			
			// A non-numeric threshold key makes the whole discount 0, and so does a value below
			// that fails to parse or is missing.
			try {
				cutBase = Integer.parseInt(sortedRules.get(i));
			} catch (NumberFormatException e) {
				Logger.log("discount", "数据错误，直接返回0");
				return 0;
			}
			
			// A one-cent tolerance applies, so {"100":"10","200":"30"} with total 150 matches 100,
			// breaks at 200 and returns 10.
			if (totalPrice > cutBase - 0.01) {
				maxCutBase = i;
			} else {
				break;
			}
		}
		
		// 计算优惠金额
		try {
			return (maxCutBase > -1 ? Double.parseDouble(rules.get(sortedRules.get(maxCutBase))) : 0.0);
		} catch (RuntimeException e) {
			Logger.log("discount", "数据错误，直接返回0");
			return 0;
		}
	}

}
