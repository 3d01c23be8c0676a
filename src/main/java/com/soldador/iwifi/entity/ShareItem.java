/*
 * Plain holder for share data (title, display text, content, jump URL and image URL) that is
 * passed to the QQ and WeChat share managers.
 */
package com.soldador.iwifi.entity;

import java.io.Serializable;

public class ShareItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 标识id
    public String shareId;

    // 标题
    public String shareTitle;

    // 展示文案
    public String promptContent;

    // 分享内容
    public String shareContent;

    // 分享的跳转地址
    public String shareJumpUrl;

    // 分享的图片地址
    public String shareImgUrl;

}
