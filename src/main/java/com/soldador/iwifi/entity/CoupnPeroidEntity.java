/*
 * Turns a coupon's time-period data into one display line. getActivityTimePeroidInfo checks type
 * and, for type "2", joins the weekday text that getWeekInfo builds from
 * couponPeroidValue.couponWeekdays with the start and end times held in the same value object. Any
 * other type yields an empty string.
 */
package com.soldador.iwifi.entity;

import com.lorletec.android.lib.utils.StringUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CoupnPeroidEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JSONField(name = "type")
    public String type;

    /**
     * May be null; both methods check it before reading the weekdays or the times.
     */
    @JSONField(name = "value")
    public CouponPeroidValueEntity couponPeroidValue;

    /**
     * 根据获取的时间段信息得到不同格式的有效时间
     */
    public String getActivityTimePeroidInfo()
    {
        StringBuilder strBuilder = new StringBuilder();

        // Example: type "2", weekdays ["1","3"] and times "09:00" and "18:00" give the label, then
        // "每周一,三", then "09:00至18:00", then a newline. The times are added only when both pass
        // StringUtils.isValid, but the label and the newline are added even when there are no days
        // or times.
        if ("2".equals(type))
        {
            strBuilder.append("活动时段:" + getWeekInfo());

            if (couponPeroidValue != null)
            {
                if (StringUtils.isValid(couponPeroidValue.startTimeWeekday) && StringUtils.isValid(couponPeroidValue.endTimeWeekday))
                {
                    strBuilder.append(couponPeroidValue.startTimeWeekday + "至" + couponPeroidValue.endTimeWeekday);
                }
            }

            strBuilder.append("\n");
        }
        else if ("1".equals(type))
        {

        }

        return strBuilder.toString();
    }

    /**
     * Builds the weekday list in list order, with no sorting and no removal of duplicates. The
     * first recognized day gets the every-week prefix and later days get only their numeral, each
     * followed by a comma. Values outside "1" to "7" are skipped.
     */
    private String getWeekInfo()
    {
        StringBuilder strBuilder = new StringBuilder();

        if (couponPeroidValue != null && couponPeroidValue.couponWeekdays != null && couponPeroidValue.couponWeekdays.size() > 0)
        {
            for (String day : couponPeroidValue.couponWeekdays)
            {
                if ("1".equals(day))
                {
                    // A length of zero means no day has been written yet, so this is where the
                    // prefix goes.
                    if (strBuilder.length() == 0)
                    {
                        strBuilder.append("每周一,");
                    }
                    else
                    {
                        strBuilder.append("一,");
                    }
                }
                else if ("2".equals(day))
                {
                    if (strBuilder.length() == 0)
                    {
                        strBuilder.append("每周二,");
                    }
                    else
                    {
                        strBuilder.append("二,");
                    }
                }
                else if ("3".equals(day))
                {
                    if (strBuilder.length() == 0)
                    {
                        strBuilder.append("每周三,");
                    }
                    else
                    {
                        strBuilder.append("三,");
                    }
                }
                else if ("4".equals(day))
                {
                    if (strBuilder.length() == 0)
                    {
                        strBuilder.append("每周四,");
                    }
                    else
                    {
                        strBuilder.append("四,");
                    }
                }
                else if ("5".equals(day))
                {
                    if (strBuilder.length() == 0)
                    {
                        strBuilder.append("每周五,");
                    }
                    else
                    {
                        strBuilder.append("五,");
                    }
                }
                else if ("6".equals(day))
                {
                    if (strBuilder.length() == 0)
                    {
                        strBuilder.append("每周六,");
                    }
                    else
                    {
                        strBuilder.append("六,");
                    }
                }
                else if ("7".equals(day))
                {
                    if (strBuilder.length() == 0)
                    {
                        strBuilder.append("每周日,");
                    }
                    else
                    {
                        strBuilder.append("日,");
                    }
                }
            }

            // Drops the trailing comma, so ["1","3","5"] goes from "每周一,三,五," to "每周一,三,五"; a
            // null, empty or wholly unrecognized list returns "".
            if (strBuilder.toString().endsWith(","))
            {
                strBuilder.deleteCharAt(strBuilder.length() - 1);
            }
        }

        return strBuilder.toString();
    }

}
