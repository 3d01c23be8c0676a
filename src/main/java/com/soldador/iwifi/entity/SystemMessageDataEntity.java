/*
 * Maps a JSON message batch: message groups under "msg", ids under "revoke" and the batch send
 * time under "send_time".
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class SystemMessageDataEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "msg")
	public List<SystemMessageWrapperEntity> msgWrapperEntities;
	@JSONField(name = "revoke")
	public List<String> revokeIDList;
	@JSONField(name = "send_time")
	public long sendTime;

}
