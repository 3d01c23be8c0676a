/*
 * Maps a merchant from a user's favorites list in JSON: id, name, logo under "thumb", a numeric
 * type with its display name, and address.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserFavoriteMerchantEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "id")
	public String id;
	@JSONField(name = "name")
	public String name;
	@JSONField(name = "thumb")
	public String merchantLogo;
	@JSONField(name = "type")
	public int merchantType;
	@JSONField(name = "type_name")
	public String merchantTypeName;
	@JSONField(name = "address")
	public String address;
	
}
