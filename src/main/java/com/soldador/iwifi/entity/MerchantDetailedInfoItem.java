package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantDetailedInfoItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 标识id
    @b(a = "id")
    public String id;

    // thumb
    @b(a = "thumb")
    public String merchantThumb;

    // 名称
    @b(a = "name")
    public String merchantName;

    // 地址 address
    @b(a = "address")
    public String merchantAddress;

    // 电话 phone
    @b(a = "phone")
    public String phoneNum;

    // 纬度y
    @b(a = "y")
    public String latitude;

    // 经度x
    @b(a = "x")
    public String longitude;

    // 简介intro
    @b(a = "intro")
    public String merchantIntro;

    // 点赞状态
    @b(a = "is_thumb_up")
    public boolean isThumbup;

    // 点赞量
    @b(a = "thumb_up_count")
    public int thumbUpCount;

    // 标签
    @b(a = "tag")
    public ArrayList<HashMap<String, String>> storeTags;

    // 宣传语
    @b(a = "promotions")
    public List<MerchantPromotionItem> promotionList;

    // 产品 products
    @b(a = "products")
    public List<MerchantProductItem> productList;

    // 品牌故事 story
    @b(a = "story")
    public MerchantBrandStoryItem brandStory;

    // 是否已收藏
    @b(a = "is_collection")
    public boolean isCollection;

    // 是否已经成为会员
    @b(a = "is_member")
    public boolean isMember;

    // 优惠券数量
    @b(a = "marketing_count")
    public String storeCouponCount = "0";

    // 所有优惠券
    @b(a = "marketing")
    public List<StoreCouponEntity> counponEntity;

    // 公众号 wechat_public_id
    @b(a = "wechat_public_id")
    public String merchantWebchatPublicNumId = null;

    // 公众号 wechat_public
    @b(a = "wechat_public")
    public String merchantWebchatPublicNum = null;

    // 首页 web_site
    @b(a = "web_site")
    public String merchantHomePageUrl = null;

    // 首页 web_title
    @b(a = "web_title")
    public String merchantHomePageTitle = null;

    /**
     * Returns the first recommended promotion. If none is recommended it returns the first in the
     * list, and null when the list is null or empty.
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
     * Returns the coupon with the largest numeric couponId. On equal ids the earlier coupon wins,
     * and the result is null when the list is empty.
     */
    public StoreCouponEntity getLatestCouponEntity()
    {
        StoreCouponEntity entity = null;

        if (counponEntity != null && counponEntity.size() > 0)
        {
            entity = counponEntity.get(0);

            for (StoreCouponEntity entityTemp : counponEntity)
            {
                // Every couponId must parse as a long, or this throws NumberFormatException. A
                // null id also throws.
                long sourceInfoId = Long.parseLong(entity.couponId);
                long destInfoId = Long.parseLong(entityTemp.couponId);

                entity = destInfoId > sourceInfoId ? entityTemp : entity;
            }
        }

        return entity;
    }

}
