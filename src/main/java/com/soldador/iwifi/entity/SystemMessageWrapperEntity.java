/*
 * Pairs a list of messages under "message" with the store info under "store_info", so each group
 * belongs to one store.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class SystemMessageWrapperEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "message")
	public List<SystemMessageEntity> messageList;
	
	@JSONField(name = "store_info")
	public MerchantInfoEntity merchantInfo;
	

}
