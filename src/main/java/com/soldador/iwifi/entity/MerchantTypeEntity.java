/*
 * Holds one merchant type with its id, name and parent id from pid; isSelected has no @JSONField
 * and starts false.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MerchantTypeEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
    // 标识ID
    @JSONField(name = "id")
    public String typeID;

    @JSONField(name = "name")
    public String typeName;
    
    @JSONField(name = "pid")
    public String parentId;
    
    public boolean isSelected = false;
}
