/*
 * Holds a merchant summary filled by fastjson, with a numeric id; lastMsgId and unreadMsgCount
 * carry no @JSONField and start at 0.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MerchantInfoEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "thumb")
    public String thumbIcon;

    @JSONField(name = "address")
    public String address;

    @JSONField(name = "visit_time")
    public long visit_time;

    /**
     * Stays false when has_promotion is absent.
     */
    @JSONField(name = "has_promotion")
    public boolean has_promotion = false;

    @JSONField(name = "tag")
    public List<Map<String, String>> merchantTypeTags;

    public long lastMsgId;

    public int unreadMsgCount = 0;
}
