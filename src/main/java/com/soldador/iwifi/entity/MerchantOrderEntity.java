package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;

/**
 * Merchant order. The original price comes from "price_org" and the amount paid from "price", both
 * as doubles.
 */
public class MerchantOrderEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    @b(a = "order_key")
    public String orderId;
    
    @b(a = "bstore_id")
    public String orderMerchantId;
    
    @b(a = "bstore_name")
    public String orderMerchantName;
    
    @b(a = "price_org")
    public double consumedAmount;
    
    @b(a = "price")
    public double paymentAmount;
    
    @b(a = "channel")
    public String channel;
    
    @b(a = "status")
    public int orderStatus;
    
    @b(a = "create_time")
    public long orderTime;
}
