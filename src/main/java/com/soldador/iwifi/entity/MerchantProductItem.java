package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;

/**
 * 商品
 */
public class MerchantProductItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 商品id
    @b(a = "id")
    public String productId;

    // 商品标题
    @b(a = "title")
    public String productName;

    // 图片
    @b(a = "image")
    public String productImg;

    // 商品描述
    @b(a = "desc")
    public String productDesc;

    /**
     * The price is kept as a string, exactly as received, and is not parsed.
     */
    @b(a = "price")
    public String productPrice;

    // 上次更新时间
    @b(a = "update_time")
    public long updateTime;
}
