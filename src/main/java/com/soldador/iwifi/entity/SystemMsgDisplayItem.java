package com.soldador.iwifi.entity;

import java.io.Serializable;

/**
 * Flattened row joining a message with its store's name, logo and address, plus an unread count.
 */
public class SystemMsgDisplayItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;			// 消息ID
	public String title;	// 消息标题
	public String content;	// 消息内容
	public String asscLinkType;	// 关联类型
	public String assclinkValue;	// 关联值
	public String msgImage;	// 图片
	public String thumbIcon;	// 商户logo
	public String name;		// 商户名称
	public String address;	// 商户地址
	public int unreadMsgCount = 0;	// 未读消息数
	public long sendTime;	// 发送时间
	public int lastMsgId;	// 最后一条消息ID
	
}
