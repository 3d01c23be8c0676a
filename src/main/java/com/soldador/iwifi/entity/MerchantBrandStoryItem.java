/*
 * Holds a merchant's brand story text and its image URLs, taken from the content and image JSON
 * keys.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 品牌故事
 */
public class MerchantBrandStoryItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JSONField(name = "content")
    public String storyContent;

    /**
     * Starts as an empty list rather than null before any data is set.
     */
    @JSONField(name = "image")
    public List<String> storyImgList = new ArrayList<String>();
}
