/*
 * Holds a newly recommended merchant filled by fastjson and works out a display distance to it.
 * getDistance reads the current location from the application's stat service and measures the
 * straight line to Latitude/longitude with AMapUtils. It then formats the meters through
 * generateDistanceContent.
 */
package com.soldador.iwifi.entity;

import android.location.Location;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.soldador.iwifi.base.LorletecApplication;

import java.io.Serializable;
import java.text.DecimalFormat;

public class NewlyMerchantInfoEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 推荐商家id
    @JSONField(name = "id")
    public String id;
    
    // 商家跳转链接
    @JSONField(name = "jumpUrl")
    public String jumpUrl;

    // 商家名称name
    @JSONField(name = "name")
    public String name;

    // 商家logo地址thumb
    @JSONField(name = "thumb")
    public String merchantLogoUrl;
    
    // 纬度
    @JSONField(name = "latitude")
    public String Latitude;
    
    // 经度
    @JSONField(name = "longitude")
    public String longitude;
    
    
    /**
     * Returns the initial locating text while no location is known or either coordinate is empty.
     * It also returns it when the try block throws, for example on a non-numeric coordinate,
     * because exceptions are swallowed.
     */
    public String getDistance()
    {
        String strRet = "定位中...";

        try
        {
            Location location = LorletecApplication.getInstance().getStatService().getLocation();

            if (location != null)
            {
                if (!TextUtils.isEmpty(Latitude) && !TextUtils.isEmpty(longitude))
                {
                    LatLng curLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    LatLng destLatLng = new LatLng(Double.parseDouble(Latitude), Double.parseDouble(longitude));
                    double distance = AMapUtils.calculateLineDistance(curLatLng, destLatLng);

                    strRet = generateDistanceContent(distance);
                }
            }
        }
        catch (Exception e)
        {
        }

        return strRet;
    }

    /**
     * Below 0.1 meters returns the unknown label; otherwise truncates to an int, giving "1000m"
     * for 1000.9, while 1500.4 becomes 1500, divided by 1000.0 and formatted as "1.5km".
     */
    private String generateDistanceContent(double distance)
    {
        StringBuilder strBuilder = new StringBuilder();
        String distanceStr = "";

        if (distance < 0.1d)
        {
            distanceStr = "未知";
        }
        else
        {
            // intValue truncates toward zero, so 999.99 shows as "999m", not "1000m".
            Integer convertDistance = new Double(distance).intValue();

            // 小于1千米，则显示整数，且带上距离单位
            if (convertDistance <= 1000)
            {
                strBuilder.append(convertDistance + "m");
            }
            else
            {
                // 大于1千米后，显示小数点后一位
                String distanceTemp = new DecimalFormat("0.0").format(convertDistance / 1000.0);

                strBuilder.append(distanceTemp + "km");
            }

            distanceStr = strBuilder.toString();
        }

        return distanceStr;
    }
}
