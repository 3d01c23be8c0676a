package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;

/**
 * Main-page recommendation. jumpType and jumpUrl come straight from the JSON keys of the same
 * names.
 */
public class MainPageRecommendationItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    @b(a = "id")
    public String id;
    
    @b(a = "jumpType")
    public int jumpType;
    
    @b(a = "jumpUrl")
    public String jumpUrl;

    @b(a = "title")
    public String title;

    @b(a = "thumb")
    public String thumbnailImgUrl;
}
