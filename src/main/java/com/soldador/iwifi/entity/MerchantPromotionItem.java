package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;

/**
 * 宣传语
 */
public class MerchantPromotionItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    @b(a = "id")
    public String promotionId;

    // 宣传语标题
    @b(a = "title")
    public String promotionTitle;

    // 宣传语内容
    @b(a = "content")
    public String promotionContent;

    // 宣传语图片
    @b(a = "image")
    public String promotionImg;

    // 是否推荐
    @b(a = "recommend")
    public boolean isRecommended;

    /**
     * Start time of the promotion, from "start_at". Its unit is whatever the server sends.
     */
    @b(a = "start_at")
    public long promotionStartTime;

    // 宣传语结束时间
    @b(a = "end_at")
    public long promotionEndTime;

    /**
     * Not read from JSON, so it stays -1 until code sets it.
     */
    public int status = -1;

    /**
     * Lists every field, including status, so it is suited to logging.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("MerchantPromotionItem [promotionId=");
        builder.append(promotionId);
        builder.append(", promotionTitle=");
        builder.append(promotionTitle);
        builder.append(", promotionContent=");
        builder.append(promotionContent);
        builder.append(", promotionImg=");
        builder.append(promotionImg);
        builder.append(", isRecommended=");
        builder.append(isRecommended);
        builder.append(", promotionStartTime=");
        builder.append(promotionStartTime);
        builder.append(", promotionEndTime=");
        builder.append(promotionEndTime);
        builder.append(", status=");
        builder.append(status);
        builder.append("]");
        return builder.toString();
    }
}
