/*
 * Holds one merchant order as fastjson fills it from the JSON keys in each @JSONField.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MerchantOrderEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    @JSONField(name = "order_key")
    public String orderId;
    
    @JSONField(name = "bstore_id")
    public String orderMerchantId;
    
    @JSONField(name = "bstore_name")
    public String orderMerchantName;
    
    /**
     * The price_org and price amounts are doubles, while the coupon and red-packet amounts below
     * are longs in fen, as their comments state.
     */
    @JSONField(name = "price_org")
    public double consumedAmount;
    
    @JSONField(name = "price")
    public double paymentAmount;
    
    @JSONField(name = "channel")
    public String channel;
    
    @JSONField(name = "status")
    public int orderStatus;
    
    @JSONField(name = "create_time")
    public long orderTime;

    @JSONField(name = "marketing_id")
    public String marketingId;

    /** 使用优惠券后的金额（分） */
    @JSONField(name = "price_coupon")
    public long discountedAmount;

    /** 使用红包后的金额（分） */
    @JSONField(name = "price_red_packet")
    public long redPacketedAmount;

    @JSONField(name = "order_bid")
    public String order_bid;

    /**
     * Kept as an int, not a boolean, as read from has_red_packet.
     */
    @JSONField(name = "has_red_packet")
    public int hasRedPacket;

    @JSONField(name = "token")
    public String token;
}
