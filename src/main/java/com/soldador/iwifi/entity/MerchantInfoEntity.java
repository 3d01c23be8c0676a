package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MerchantInfoEntity implements Serializable
{
    /**
     * Merchant summary. Only the fields carrying an annotation are read from JSON.
     */
    private static final long serialVersionUID = 1L;

    @b(a = "id")
    public long id;

    @b(a = "name")
    public String name;

    @b(a = "thumb")
    public String thumbIcon;

    @b(a = "address")
    public String address;

    @b(a = "visit_time")
    public long visit_time;

    @b(a = "has_promotion")
    public boolean has_promotion = false;

    @b(a = "tag")
    public List<Map<String, String>> merchantTypeTags;

    /**
     * lastMsgId and unreadMsgCount have no JSON mapping and start at 0.
     */
    public long lastMsgId;

    public int unreadMsgCount = 0;
}
