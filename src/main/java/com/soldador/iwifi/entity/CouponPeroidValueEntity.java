package com.soldador.iwifi.entity;

import com.alibaba.fastjson.a.b;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the weekdays and start and end times that describe when a coupon period is active.
 */
public class CouponPeroidValueEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 星期一到星期日的值为1~7
     */
    @b(a = "period_day")
    public List<String> couponWeekdays;

    @b(a = "period_time_start")
    public String startTimeWeekday;

    @b(a = "period_time_end")
    public String endTimeWeekday;
}
