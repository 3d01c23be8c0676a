/*
 * Holds one store coupon as fastjson maps it from JSON keys such as id, title, start_at and
 * privilege. It also carries two local flags that are not in the JSON, and turns its total and
 * daily use limits into one bullet line of text.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class StoreCouponEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@JSONField(name="id")
	public String couponId;
	@JSONField(name="title")
	public String couponTitle;
	@JSONField(name="intro")
	public String couponDesc;
	@JSONField(name="end_at")
	public long couponEndTime;
	@JSONField(name="thumb")
	public String couponThumbPath;
	@JSONField(name="period")
	public CoupnPeroidEntity couponPeroid;
	@JSONField(name="start_at")
	public long couponStartTime;
	@JSONField(name="privilege")
	public StoreCouponPrivilegeEntity couponPrivilegeEntity;
	@JSONField(name = "create_time")
	public String createTime;
	@JSONField(name = "update_time")
	public String updateTime;
	@JSONField(name="total_limit")
	public String totalLimit;
	@JSONField(name="day_limit")
	public String dayLimit;
	@JSONField(name = "event_day")
	public String eventDay;
	
	public boolean isEmptyCoupon = false;
	public boolean isChecked = false;
	
	
	
	/**
	 * 获取活动的使用限制
	 * 
	 * **/
	public String getActivityLimitString(){
		boolean addedSubTitle = false;
		StringBuilder activityLimitDesc = new StringBuilder();
		int totalLimit = 0;// 限总次数
		int dayLimit = 0;// 限日次数
		// Both limits are parsed in one try. If totalLimit parses but dayLimit is null or not a
		// number, totalLimit keeps its value and dayLimit falls to 0. If totalLimit fails,
		// dayLimit is never parsed, so both stay 0.
		try {
			totalLimit = Integer.parseInt(this.totalLimit);
			dayLimit = Integer.parseInt(this.dayLimit);
		} catch (NumberFormatException e) {
			dayLimit = 0;
		}
		if(totalLimit > 0){
			addedSubTitle = true;
			activityLimitDesc.append("• ");
			activityLimitDesc.append("每个用户可参与"+totalLimit+"次数"+",");
		}
		// The bullet is added here only when no total line was written. So totalLimit 3 and
		// dayLimit 1 give one bullet with both parts. With both limits at 0, the result is just a
		// newline.
		if(dayLimit > 0){
			if(!addedSubTitle)
				activityLimitDesc.append("• ");
			activityLimitDesc.append("每日参与"+dayLimit+"次数");
		}
		activityLimitDesc.append("\n");
		return activityLimitDesc.toString();
		
	}
}
