/*
 * Maps one message from JSON, with its title, content, image path, link type and value, and send
 * time. Unlike the other fields, merchantId carries no JSONField annotation.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SystemMessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "id")
	public int id;
	@JSONField(name = "title")
	public String title;
	@JSONField(name = "content")
	public String content;
	@JSONField(name = "assc_link_type")
	public String asscLinkType;
	@JSONField(name = "assc_link_value")
	public String assclinkValue;
	@JSONField(name = "image_path")
	public String msgImage;
	@JSONField(name = "send_time")
	public long sendTime;
	public long merchantId;
}
