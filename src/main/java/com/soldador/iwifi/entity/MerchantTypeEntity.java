package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;

public class MerchantTypeEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
    // 标识ID
    @b(a = "id")
    public String typeID;

    /**
     * parentId links this type to another type's typeID.
     */
    @b(a = "name")
    public String typeName;
    
    @b(a = "pid")
    public String parentId;
    
    /**
     * Local selection state with no JSON mapping.
     */
    public boolean isSelected = false;
}
