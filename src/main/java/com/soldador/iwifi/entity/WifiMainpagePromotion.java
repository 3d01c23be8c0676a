/*
 * Maps a merchant promotion from JSON: ids, store name, title, content, gift share text, image
 * url, and start and end times as longs. WifiItem holds one under "promotion" and passes it
 * through parcels by Java serialization.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class WifiMainpagePromotion implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "id")
	public String id;
	@JSONField(name = "bstore_id")
	public String merchantId;
	@JSONField(name = "bstore_name")
	public String merchantName;
	@JSONField(name = "title")
	public String title;
	@JSONField(name = "content")
	public String content;
	@JSONField(name = "gift_share")
	public String giftShare;
	@JSONField(name = "image")
	public String imageUrl;
	@JSONField(name = "start_at")
	public long startTime;
	@JSONField(name = "end_at")
	public long endTime;

}
