/*
 * Wraps an upgrade check reply: needUpdate stays false unless the JSON "need_update" sets it, and
 * updateContent holds the details.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UpgradeItemWrapperV2 implements Serializable {
	
	private static final long serialVersionUID = -622452164350934646L;
	
	@JSONField(name = "need_update")
	public boolean needUpdate = false;
	@JSONField(name = "update_info")
	public UpgradeItemV2 updateContent;
}
