/*
 * Holds one store the member has joined, filled by fastjson from the JSON keys in each @JSONField;
 * merchantTypeTags keeps each tag as a raw string-to-string map.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MemberJoinedStoreEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    // 商家id
    @JSONField(name = "id")
    public String merchantId;
    
    // 商家logo
    @JSONField(name = "thumb")
    public String merchantThumb;
    
    // 商家名称
    @JSONField(name = "name")
    public String merchantName;
    
    // 商家地址
    @JSONField(name = "address")
    public String merchantAddress;
    
    // 商家标签
    @JSONField(name = "tag")
    public List<Map<String, String>> merchantTypeTags;
    
    // 加入的时间
    @JSONField(name = "visit_time")
    public long joinedTime;
    
    /**
     * Stays false when the JSON omits use_member.
     */
    @JSONField(name = "use_member")
    public boolean useMember = false;

    // 是否成为此店铺的成员(是否成为此商家的粉丝)
    public boolean isStoreMember = true;


    public int status;
    
}
