/*
 * Holds a merchant's full detail record as fastjson fills it, including nested promotions,
 * products, brand story and coupons. getDisplayPromotionInfo and getLatestCouponEntity each pick
 * one entry from those lists for display. Each returns null when its list is null or empty.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantDetailedInfoItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 标识id
    @JSONField(name = "id")
    public String id;

    // thumb
    @JSONField(name = "thumb")
    public String merchantThumb;

    // 名称
    @JSONField(name = "name")
    public String merchantName;

    // 地址 address
    @JSONField(name = "address")
    public String merchantAddress;

    // 电话 phone
    @JSONField(name = "phone")
    public String phoneNum;

    // 纬度y
    @JSONField(name = "y")
    public String latitude;

    // 经度x
    @JSONField(name = "x")
    public String longitude;

    // 简介intro
    @JSONField(name = "intro")
    public String merchantIntro;

    // 点赞状态
    @JSONField(name = "is_thumb_up")
    public boolean isThumbup;

    // 点赞量
    @JSONField(name = "thumb_up_count")
    public int thumbUpCount;

    // 标签
    @JSONField(name = "tag")
    public ArrayList<HashMap<String, String>> storeTags;

    // 宣传语
    @JSONField(name = "promotions")
    public List<MerchantPromotionItem> promotionList;

    // 产品 products
    @JSONField(name = "products")
    public List<MerchantProductItem> productList;

    // 品牌故事 story
    @JSONField(name = "story")
    public MerchantBrandStoryItem brandStory;

    // 是否已收藏
    @JSONField(name = "is_collection")
    public boolean isCollection;

    // 是否已经成为会员
    @JSONField(name = "is_member")
    public boolean isMember;

    // 优惠券数量
    @JSONField(name = "marketing_count")
    public String storeCouponCount = "0";

    // 所有优惠券
    @JSONField(name = "marketing")
    public List<StoreCouponEntity> counponEntity;

    // 公众号 wechat_public_id
    @JSONField(name = "wechat_public_id")
    public String merchantWebchatPublicNumId = null;

    // 公众号 wechat_public
    @JSONField(name = "wechat_public")
    public String merchantWebchatPublicNum = null;

    // 首页 web_site
    @JSONField(name = "web_site")
    public String merchantHomePageUrl = null;

    // 首页 web_title
    @JSONField(name = "web_title")
    public String merchantHomePageTitle = null;

    /**
     * Returns the first promotion whose isRecommended is true, or else the first element; for [a,
     * b(recommended), c(recommended)] it returns b.
     */
    public MerchantPromotionItem getDisplayPromotionInfo()
    {
        MerchantPromotionItem promotionItem = null;

        if (promotionList != null && promotionList.size() > 0)
        {
            for (MerchantPromotionItem item : promotionList)
            {
                if (item.isRecommended)
                {
                    promotionItem = item;
                    break;
                }
            }

            if (promotionItem == null)
            {
                promotionItem = promotionList.get(0);
            }
        }

        return promotionItem;
    }

    /**
     * Returns the coupon with the largest numeric couponId. Starting from element 0, an entry
     * replaces the current pick only when its id is strictly greater, so ids "12", "40", "40", "7"
     * give the first "40".
     */
    public StoreCouponEntity getLatestCouponEntity()
    {
        StoreCouponEntity entity = null;

        if (counponEntity != null && counponEntity.size() > 0)
        {
            entity = counponEntity.get(0);

            for (StoreCouponEntity entityTemp : counponEntity)
            {
                // Both ids are parsed with Long.parseLong on every pass, so a missing or
                // non-numeric couponId throws NumberFormatException out of this method.
                long sourceInfoId = Long.parseLong(entity.couponId);
                long destInfoId = Long.parseLong(entityTemp.couponId);

                entity = destInfoId > sourceInfoId ? entityTemp : entity;
            }
        }

        return entity;
    }

}
