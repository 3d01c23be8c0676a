/*
 * Holds one home-page activity filled by fastjson and works out a display distance to it.
 * getDistance reads the current location from the application's stat service and measures the
 * straight line to latitude/longitude with AMapUtils. It then passes the meters to
 * generateDistanceContent for formatting.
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

public class MainPageActivityEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "thumb")
    public String thumbnailUrl;

    @JSONField(name = "jumpUrl")
    public String jumpUrl;

    @JSONField(name = "start_time")
    public long startTime;

    @JSONField(name = "end_time")
    public long endTime;

    @JSONField(name = "update_time")
    public long updateTime;

    /**
     * The coordinates arrive as strings and are parsed with Double.parseDouble only inside
     * getDistance.
     */
    @JSONField(name = "latitude")
    public String latitude;

    @JSONField(name = "longitude")
    public String longitude;

    @JSONField(name = "bstore_id")
    public String merchantID;

    @JSONField(name = "bstore_name")
    public String merchantName;

    /**
     * Keeps the initial string when there is no location or either coordinate is empty. It also
     * keeps it when anything in the try block throws, such as a non-numeric coordinate, because
     * the exception is swallowed.
     */
    public String getDistance()
    {
        String strRet = "1.2km";

        try
        {
            Location location = LorletecApplication.getInstance().getStatService().getLocation();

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

    /**
     * Formats meters. Under 0.1 it gives the unknown label; otherwise the value is truncated to an
     * int. So 850.7 shows "850m" and 1000.9 shows "1000m", while 2345.6 becomes 2345, then 2.345,
     * formatted with one decimal as "2.3km".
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
