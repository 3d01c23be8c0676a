/*
 * Holds one city record filled by fastjson, where each @JSONField names the JSON key that fills
 * the field; getMerchantIdNumber turns the string roleId into a number.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CityInfoEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JSONField(name = "id")
    public String cityId;

    @JSONField(name = "name")
    public String cityName;

    public String sortKey;

    @JSONField(name = "attentionstatus")
    public int attentionStatus;

    public int carestatus;

    @JSONField(name = "userheaderimgurl")
    public String avatar;

    @JSONField(name = "merchantid")
    public String roleId = "";

    public String protocolUserId = null;

    public String coverUrl = null;

    /**
     * Returns roleId as a long, or 0 when roleId is empty, null or not a valid long, after
     * printing the stack trace; the default "" therefore yields 0.
     */
    public long getMerchantIdNumber()
    {
        long lRet = 0;

        try
        {
            lRet = Long.parseLong(roleId);
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }

        return lRet;
    }

    @Override
    public String toString()
    {
        return "CityInfoEntity [cityId=" + cityId + ", cityName=" + cityName + "]";
    }
}
