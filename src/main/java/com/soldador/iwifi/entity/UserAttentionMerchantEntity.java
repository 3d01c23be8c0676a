/*
 * Maps one item in a feed of followed merchants from JSON. It carries the merchant's id, logo,
 * name, location as strings and a publish time, plus lists of new products and of activities, with
 * contentType telling which kind of content the item is.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class UserAttentionMerchantEntity implements Serializable {
	
	public static final int TYPE_CONTENT_ACTIVITY = 1;//活动类型
	public static final int TYPE_CONTENT_NEW_ARRIVAL = 2;//新品类型
	private static final long serialVersionUID = 1L;
	@JSONField(name = "id")
	public String merchantId;
	@JSONField(name = "type")
	public int contentType = TYPE_CONTENT_ACTIVITY;//1表示活动，2表示新品
	@JSONField(name = "thumb")
	public String merchantLogoUrl;
	@JSONField(name = "name")
	public String merchantName;
	@JSONField(name = "latitude")
	public String latitude;
	@JSONField(name = "longitude")
	public String longitude;
	@JSONField(name = "publish_time")
	public long publishTimeWithMilliSecond;
	@JSONField(name = "newly_products")
	public List<MerchantProductItem> newlyProductItems;
	@JSONField(name = "activity_info")
	public List<MainPageActivityEntity> activityEntities;
	/**
	 * This single activity has no JSON mapping, unlike the activityEntities list.
	 */
	public MainPageActivityEntity activityEntity;
	
	public UserAttentionMerchantEntity() {
	}

}
