/*
 * Maps an app upgrade entry from JSON: version, download url, MD5, force flag, description, and
 * the pre and post script fields.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UpgradeItemEntity implements Serializable{
	private static final long serialVersionUID = -622452164350934646L;
	@JSONField(name = "version")
	public String apkVersion;
	@JSONField(name = "url")
	public String downloadurl;
	@JSONField(name = "md5")
	public String apkMd5;
	@JSONField(name = "is_force")
	public boolean isForce;
	@JSONField(name = "desc")
	public String upgradeDesc;
	@JSONField(name = "pre_script")
	public String preScript;
	@JSONField(name = "post_script")
	public String postScript;
	/**
	 * appId has no JSON mapping and starts at a fixed default instead.
	 */
	public String appId = "112233";
}
