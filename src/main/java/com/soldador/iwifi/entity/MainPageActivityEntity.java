package com.soldador.iwifi.entity;

import android.location.Location;
import android.text.TextUtils;

import com.alibaba.fastjson.a.b;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.soldador.iwifi.base.LorletecApplication;

import java.io.Serializable;
import java.text.DecimalFormat;

public class MainPageActivityEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @b(a = "id")
    public String id;

    @b(a = "title")
    public String title;

    @b(a = "content")
    public String content;

    @b(a = "thumb")
    public String thumbnailUrl;

    @b(a = "jumpUrl")
    public String jumpUrl;

    @b(a = "start_time")
    public long startTime;

    @b(a = "end_time")
    public long endTime;

    @b(a = "update_time")
    public long updateTime;

    @b(a = "latitude")
    public String latitude;

    @b(a = "longitude")
    public String longitude;

    @b(a = "bstore_id")
    public String merchantID;

    @b(a = "bstore_name")
    public String merchantName;

    /**
     * Returns "1.2km" when there is no last location, when either coordinate is empty, or when any
     * exception such as a bad number occurs.
     */
    public String getDistance()
    {
        String strRet = "1.2km";

        try
        {
            Location location = LorletecApplication.getInstance().getStatService().getLastLocation();

            if (location != null)
            {
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
                {
                    LatLng curLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    LatLng destLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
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

    private String generateDistanceContent(double distance)
    {
        StringBuilder strBuilder = new StringBuilder();
        String distanceStr = "";

        // Distances under 0.1 m are shown as "未知".
        if (distance < 0.1d)
        {
            distanceStr = "未知";
        }
        else
        {
            // The distance is cut down to whole metres, not rounded. 999.9 gives "999m" and
            // exactly 1000 gives "1000m".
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
