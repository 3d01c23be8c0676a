/*
 * Holds one home-page recommendation entry, with each field filled by fastjson from the JSON key
 * named in its @JSONField; jumpType is kept as an int and jumpUrl as a string.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MainPageRecommendationItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JSONField(name = "id")
    public String id;
    
    @JSONField(name = "jumpType")
    public int jumpType;
    
    @JSONField(name = "jumpUrl")
    public String jumpUrl;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "thumb")
    public String thumbnailImgUrl;
}
