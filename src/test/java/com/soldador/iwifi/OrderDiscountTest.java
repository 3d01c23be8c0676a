/*
 * Checks the full-cut and percent order discount algorithms and the helper that picks one of them
 * by a coupon's type, using rule maps built from string pairs. Each rule map maps a threshold
 * amount to a value: a cut amount for full cut, a rate in tenths for percent. Percent also reads a
 * -1 key as a cap. Bad, missing or unmatched input is expected to give a discount of 0 rather than
 * an error.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;

import com.soldador.iwifi.activity.merchant.utils.FullCutDiscountAlgorithm;
import com.soldador.iwifi.activity.merchant.utils.OrderDiscountAmountHelper;
import com.soldador.iwifi.activity.merchant.utils.PercentDiscountAlgorithm;
import com.soldador.iwifi.entity.StoreCouponPrivilegeEntity;
import com.soldador.iwifi.host.AppTestRunner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OrderDiscountTest {
    /**
     * Takes the arguments as key, value pairs, so an odd count throws on the last key. A repeated
     * key keeps its later value, and the HashMap does not keep the order the pairs were given in.
     */
    private static Map<String, String> rules(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static StoreCouponPrivilegeEntity coupon(String type, Map<String, String> rules) {
        StoreCouponPrivilegeEntity p = new StoreCouponPrivilegeEntity();
        p.type = type;
        p.discountRules = rules;
        return p;
    }

    @Test
    public void fullCutTakesTheHighestThresholdReached() {
        FullCutDiscountAlgorithm a = new FullCutDiscountAlgorithm();
        // The thresholds are given out of order (200, 20, 100) to show the result does not depend
        // on insertion order.
        Map<String, String> r = rules("200", "35", "20", "2", "100", "15");
        assertEquals(0.0, a.computeOrderDiscount(19.5, r), 0);   // below every threshold: not eligible
        assertEquals(2.0, a.computeOrderDiscount(20, r), 0);     // a threshold is reached at its value
        // 99.995 is expected to reach the 100 tier and give 15, not the 20 tier's 2.
        assertEquals(15.0, a.computeOrderDiscount(99.995, r), 0);
        // As text "199" sorts above "100" and "20" but below "200". Numerically the highest
        // threshold reached is 100, so the cut is 15.
        assertEquals(15.0, a.computeOrderDiscount(199, r), 0);   // keys compare as numbers, not text
        assertEquals(35.0, a.computeOrderDiscount(500, r), 0);
        assertEquals(0.0, a.computeOrderDiscount(0, r), 0);
        assertEquals(0.0, a.computeOrderDiscount(50, rules("x", "5")), 0);
        assertEquals(0.0, a.computeOrderDiscount(50, rules("20", "abc")), 0); // a bad cut value gives no discount
    }

    @Test
    public void percentDiscountIsCappedByTheMinusOneRule() {
        PercentDiscountAlgorithm a = new PercentDiscountAlgorithm();
        // Threshold 50 maps to rate 8.8, meaning the customer pays 88%. Key -1 caps the discount
        // at 30.
        Map<String, String> r = rules("50", "8.8", "-1", "30");
        assertEquals(0.0, a.computeOrderDiscount(49, r), 0);
        assertEquals(12.0, a.computeOrderDiscount(100, r), 1e-4); // 8.8折 on 100
        assertEquals(30.0, a.computeOrderDiscount(400, r), 0);    // 48 capped to 30
        // 200 reaches both 100 and 150, and the higher threshold's rate 8 applies: 200 × (1 − 0.8)
        // = 40.
        assertEquals(40.0, a.computeOrderDiscount(200, rules("100", "9", "150", "8")), 1e-4);
        // A cap of 0 is not positive, so it is ignored and 300 × 0.2 = 60 stands.
        assertEquals(60.0, a.computeOrderDiscount(300, rules("1", "8", "-1", "0")), 1e-4); // no cap when not positive
        assertEquals(0.0, a.computeOrderDiscount(100, rules("50", "abc")), 0); // a bad or missing rate gives no discount
        // A bad rate gives 0 even when a valid cap is present.
        assertEquals(0.0, a.computeOrderDiscount(100, rules("50", "abc", "-1", "30")), 0);
        assertEquals(0.0, a.computeOrderDiscount(100, rules("50", null)), 0);
    }

    @Test
    public void helperPicksTheAlgorithmByCouponType() {
        // getInstance hands out a shared helper. Type "1" selects full cut, "2" selects percent,
        // and any other type, null rules or a null coupon gives 0.
        OrderDiscountAmountHelper h = OrderDiscountAmountHelper.getInstance();
        Map<String, String> r = rules("100", "15", "200", "35");
        // 120 reaches the 100 tier but not the 200 tier, so the full cut is 15.
        assertEquals(15.0, h.computeDiscount(120, coupon("1", r)), 0);
        assertEquals(12.0, h.computeDiscount(120, coupon("2", rules("1", "9"))), 1e-4);
        assertEquals(0.0, h.computeDiscount(120, coupon("3", r)), 0);
        assertEquals(0.0, h.computeDiscount(120, coupon("1", null)), 0);
        assertEquals(0.0, h.computeDiscount(120, null), 0);
    }
}
