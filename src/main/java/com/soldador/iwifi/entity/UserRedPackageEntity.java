/*
 * Holds one red packet from the server plus client-side flags. isStatisfiedUsageCondition decides
 * whether the packet applies to an order; its checks run in a fixed order and the first one that
 * fails returns false.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 用户红包, as parsed by fastjson. Amounts are cents as numeric text; times are seconds.
 * redPackageUsable, bSelectedItem and newStatus are set by the client only.
 */
public class UserRedPackageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "id")
	public String redPackageId;
	@JSONField(name = "amount")
	public String redPackageAmount;
	@JSONField(name = "title")
	public String redPackageTitle;
	/** 最低消费金额（分），空或0表示不限 */
	@JSONField(name = "min_amount")
	public String minOrderAmount;
	/** 是否可以和优惠券同时使用 */
	@JSONField(name = "with_coupon")
	public boolean usableWithCoupon;
	/** 可使用的商家id，逗号分隔，空表示所有商家 */
	@JSONField(name = "bstore_ids")
	public String merchantIds;
	@JSONField(name = "start_at")
	public long startTime;
	@JSONField(name = "end_at")
	public long endTime;
	/** 1 可用, 2 失效 */
	@JSONField(name = "status")
	public int status;

	/**
	 * Ignored by fastjson in both directions, so a reply never fills these fields and they are
	 * never written out.
	 */
	@JSONField(serialize = false, deserialize = false)
	public boolean redPackageUsable;
	@JSONField(serialize = false, deserialize = false)
	public boolean bSelectedItem;
	/** 0 unusable, 1 usable */
	@JSONField(serialize = false, deserialize = false)
	public int newStatus;

	/**
	 * Whether the packet may pay part of an order of amountYuan (after the coupon) at the given
	 * merchant: still valid, the minimum amount reached, allowed with a coupon when one is used,
	 * and the merchant within its scope.
	 */
	public boolean isStatisfiedUsageCondition(double amountYuan, boolean couponUsed, String merchantId) {
		// Compares in seconds to match start_at and end_at. A zero bound means no limit on that
		// side, and any status other than 2 passes this check.
		long now = System.currentTimeMillis() / 1000;
		if (status == 2 || (endTime > 0 && now > endTime) || (startTime > 0 && now < startTime)) {
			return false;
		}
		if (couponUsed && !usableWithCoupon) {
			return false;
		}
		if (minOrderAmount != null && minOrderAmount.trim().length() > 0) {
			try {
				// Math.round rather than a cast converts yuan to whole cents, so a product just
				// under a whole cent count is not cut down by one. Example: 19.90 yuan is 1990
				// cents, which fails against min_amount "2000". A min_amount that cannot be parsed
				// rejects the packet.
				if (Math.round(amountYuan * 100) < Long.parseLong(minOrderAmount.trim())) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (merchantIds != null && merchantIds.trim().length() > 0) {
			if (merchantId == null) {
				return false;
			}
			boolean found = false;
			for (String id : merchantIds.split(",")) {
				// Each listed id is trimmed, so "12, 34" matches merchant "34". The merchantId
				// argument itself is not trimmed.
				if (id.trim().equals(merchantId)) {
					found = true;
					break;
				}
			}
			return found;
		}
		return true;
	}
}
