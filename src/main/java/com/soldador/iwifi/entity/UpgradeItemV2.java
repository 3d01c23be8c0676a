/*
 * Maps a newer form of the upgrade entry from JSON. Beyond the first form's fields, it adds a
 * manual flag read from "is_manual_2" and an MD5 for each of the pre and post scripts. It has no
 * appId.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UpgradeItemV2 implements Serializable{
	private static final long serialVersionUID = -622452164350934646L;
	@JSONField(name = "version")
	public String apkVersion;
	@JSONField(name = "url")
	public String downloadurl;
	@JSONField(name = "md5")
	public String apkMd5;
	@JSONField(name = "is_force")
	public boolean isForce;
	@JSONField(name = "is_manual_2")
	public boolean isManual;
	@JSONField(name = "desc")
	public String upgradeDesc;
	@JSONField(name = "pre_script")
	public String preScript;
	@JSONField(name = "pre_script_md5")
	public String preScriptMD5;
	@JSONField(name = "post_script")
	public String postScript;
	@JSONField(name = "post_script_md5")
	public String postScriptMD5;
}
