package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;

public class CityInfoEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @b(a = "id")
    public String cityId;

    @b(a = "name")
    public String cityName;

    public String sortKey;

    @b(a = "attentionstatus")
    public int attentionStatus;

    public int carestatus;

    @b(a = "userheaderimgurl")
    public String avatar;

    /**
     * Defaults to "" so the value is never null unless the JSON sets it to null.
     */
    @b(a = "merchantid")
    public String roleId = "";

    public String protocolUserId = null;

    public String coverUrl = null;

    /**
     * Returns 0 when roleId is empty, null or not a number. For example "123" gives 123 and "abc"
     * gives 0.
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
