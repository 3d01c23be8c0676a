/*
 * Carries the weekday list and the start and end time strings that CoupnPeroidEntity formats into
 * an activity period line, filled from the JSON keys named in each @JSONField.
 */
package com.soldador.iwifi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CouponPeroidValueEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 星期一到星期日的值为1~7
     */
    @JSONField(name = "period_day")
    public List<String> couponWeekdays;

    @JSONField(name = "period_time_start")
    public String startTimeWeekday;

    @JSONField(name = "period_time_end")
    public String endTimeWeekday;
}
