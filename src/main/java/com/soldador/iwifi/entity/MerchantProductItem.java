/*
 * Holds one merchant product as fastjson fills it; productPrice stays a string exactly as sent,
 * and updateTime is a long read from update_time.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 商品
 */
public class MerchantProductItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 商品id
    @JSONField(name = "id")
    public String productId;

    // 商品标题
    @JSONField(name = "title")
    public String productName;

    // 图片
    @JSONField(name = "image")
    public String productImg;

    // 商品描述
    @JSONField(name = "desc")
    public String productDesc;

    @JSONField(name = "price")
    public String productPrice;

    // 上次更新时间
    @JSONField(name = "update_time")
    public long updateTime;
}
