/*
 * Holds one merchant promotion as fastjson fills it;
 * MerchantDetailedInfoItem.getDisplayPromotionInfo reads isRecommended to choose which promotion
 * to show.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 宣传语
 */
public class MerchantPromotionItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JSONField(name = "id")
    public String promotionId;

    // 宣传语标题
    @JSONField(name = "title")
    public String promotionTitle;

    // 宣传语内容
    @JSONField(name = "content")
    public String promotionContent;

    // 宣传语图片
    @JSONField(name = "image")
    public String promotionImg;

    // 是否推荐
    @JSONField(name = "recommend")
    public boolean isRecommended;

    /**
     * The start and end times are longs read from start_at and end_at.
     */
    @JSONField(name = "start_at")
    public long promotionStartTime;

    // 宣传语结束时间
    @JSONField(name = "end_at")
    public long promotionEndTime;

    public int status = -1;

    /**
     * Lists every field in declaration order inside square brackets; null strings appear as "null"
     * because StringBuilder.append writes them that way.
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
