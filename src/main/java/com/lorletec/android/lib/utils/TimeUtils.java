/*
 * Turns timestamps into display text: relative spans and labels such as 刚刚, 昨天, or minutes and
 * hours ago, fixed date patterns, and the current date or time. Most methods build a fresh
 * SimpleDateFormat per call in the default time zone. They find local midnight or the start of the
 * year by formatting now with a date-only or year-only pattern and parsing it back. isBeforeDate,
 * formatTimestamp and formatTimestampWithStyle share static formatters instead. A parse failure
 * yields null, 0, false or an empty string, depending on the method.
 */
package com.lorletec.android.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 时间相关设置工具
 */
public class TimeUtils {
    /**
     * KEY_TIME_UNIT = 时间单位
     */
    public static final String KEY_TIME_UNIT = "timeUnit";

    /**
     * KEY_TIME_SPAN = 时间跨度
     */
    public static final String KEY_TIME_SPAN = "timeSpan";

    /**
     * UNIT_YEAR = 一年
     */
    public static final int UNIT_YEAR = 1;
    /**
     * UNIT_MONTH = 一个月
     */
    public static final int UNIT_MONTH = 2;
    /**
     * UNIT_DAY = 一天
     */
    public static final int UNIT_DAY = 3;
    /**
     * UNIT_HOUR = 一小时
     */
    public static final int UNIT_HOUR = 4;
    /**
     * UNIT_MINUTE = 一分钟
     */
    public static final int UNIT_MINUTE = 5;
    /**
     * UNIT_SECOND = 一秒
     */
    public static final int UNIT_SECOND = 6;

    /**
     * 计算给定时间与当前时间的差距，返回时间单位和跨度
     */
    public static Map<String, String> getTimeSpanMap(String time) {
        // The keys put below are literals equal to KEY_TIME_UNIT and KEY_TIME_SPAN, and both
        // values are stored as strings.
        Map<String, String> rst = new HashMap<String, String>();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Now is cut to whole seconds by a format/parse round trip, the same precision as the
        // input pattern. A future input gives a negative difference, which lands in the seconds
        // branch with a negative span.
        try {
            // 与现在时间的差距（按当前单位）
            long seconds;
            // date格式的begintime
            Date beginTime = sdFormat.parse(time);
            // 现在时间
            java.util.Calendar nowTime = java.util.Calendar.getInstance();

            // 当前时间（精确到秒）
            nowTime.setTime(sdFormat.parse(sdFormat.format(new Date())));
            // 现在时间的毫秒数
            long nowTimeMillis = nowTime.getTimeInMillis();
            // 根据传进来的时间得到时间的毫秒数
            nowTime.setTime(beginTime);
            // begintime的毫秒数
            long beginTimeMillis = nowTime.getTimeInMillis();
            // 现在时间与时间参数的时间差距
            if ((seconds = (nowTimeMillis - beginTimeMillis) / 1000) < 60) {
                System.out.println(seconds);
                rst.put("timeUnit", String.valueOf(TimeUtils.UNIT_SECOND));
                rst.put("timeSpan", String.valueOf(seconds));
                return rst;
            } else if ((seconds = (nowTimeMillis - beginTimeMillis) / 60000) < 60) {
                rst.put("timeUnit", String.valueOf(TimeUtils.UNIT_MINUTE));
                rst.put("timeSpan", String.valueOf(seconds));
                return rst;
            } else if ((seconds = (nowTimeMillis - beginTimeMillis) / 3600000) < 24) {
                rst.put("timeUnit", String.valueOf(TimeUtils.UNIT_HOUR));
                rst.put("timeSpan", String.valueOf(seconds));
                return rst;
            } else if ((seconds = (nowTimeMillis - beginTimeMillis) / 86400000) < 30) {
                rst.put("timeUnit", String.valueOf(TimeUtils.UNIT_DAY));
                rst.put("timeSpan", String.valueOf(seconds));
                return rst;
            } else if ((seconds = (nowTimeMillis - beginTimeMillis) / 86400000 / 30) < 24) {
                rst.put("timeUnit", String.valueOf(TimeUtils.UNIT_MONTH));
                rst.put("timeSpan", String.valueOf(seconds));
                return rst;
            } else {
                seconds = (nowTimeMillis - beginTimeMillis) / 86400000 / 30 / 12;
                rst.put("timeUnit", String.valueOf(TimeUtils.UNIT_YEAR));
                rst.put("timeSpan", String.valueOf(seconds));
                return rst;
            }
        } catch (ParseException e) {
            // When the input cannot be parsed, null is returned instead of a map.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前日期
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR));
        sb.append("-");
        // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so the
        // fifth of March prints as 3-5.
        sb.append(calendar.get(Calendar.MONTH) + 1);
        sb.append("-");
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));

        return sb.toString();
    }

    /**
     * 获取时间
     */
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        int minute = calendar.get(Calendar.MINUTE);
        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        // Minutes are not padded, so five past nine prints as 9:5.
        sb.append(minute);

        return sb.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = sdf.format(calendar.getTime());

        // Hour 10 still counts, so night runs from 22:00 through 10:59.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 22 || hour <= 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前时间
     */
    public static String getNowDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = sdf.format(calendar.getTime());
        return startTime;
    }

    /**
     * 格式化时间
     */
    public static String formatNow(final String format) {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException; the method does not catch it.
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * 按系统格式显示日期和时间
     */
    public static String formatDateTime(final Context context,
                                        final long millis) {
        // The flags show date and time together, with abbreviated names and capitalised AM/PM.
        // With FORMAT_NO_NOON and FORMAT_NO_MIDNIGHT, 12:00 and 00:00 print as times rather than
        // words. DateUtils takes the 12- or 24-hour choice from the system setting.
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON
                        | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * 一个时间转换为毫秒
     */
    public static long parseToMillis(final String dateTime, final String format) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        long result = 0;
        try {
            result = simpleDateFormat.parse(dateTime).getTime();
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        // On a parse failure this stays 0, the epoch value.
        return result;
    }

    public static String formatRecentTime(final String source, final String format) {
        final Date nowTime = new Date();
        Date sourceTime = null;
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
        try {
            sourceTime = new SimpleDateFormat(format).parse(source);
            // This is local midnight today: formatting as yyyy-MM-dd and parsing back drops the
            // time of day.
            final Date todayStart = new Date(simpleDateFormat.parse(simpleDateFormat.format(nowTime)).getTime());
            // A time that is both under a day old and after today's midnight shows as HH:mm:ss.
            // Everything else, including a future time on a later day, shows as yyyy-MM-dd.
            if (nowTime.getTime() - sourceTime.getTime() < 86400000 && sourceTime.after(todayStart)) {
                return simpleDateFormat2.format(sourceTime);
            } else {
                return simpleDateFormat.format(sourceTime);
            }
        } catch (final ParseException e) {
        }
        return null;
    }

    // 格式化时间
    public static String formatSmartDate(final Date sourceDate) {
        final Date nowTime = new Date();
        String result = null;
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy");
        final SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");
        try {
            // Reparsing the yyyy text gives January 1, 00:00 local time of the current year.
            final Date yearStart = new Date(simpleDateFormat2.parse(simpleDateFormat2.format(nowTime)).getTime());
            final Date todayStart = new Date(simpleDateFormat.parse(simpleDateFormat.format(nowTime)).getTime());

            // Earlier years give yyyy-MM-dd and times from today give HH:mm. Any other date in
            // this year, future ones included, gives MM-dd.
            if (sourceDate.before(yearStart)) {
                return simpleDateFormat.format(sourceDate);
            } else if (nowTime.getTime() - sourceDate.getTime() < 86400000 && sourceDate.after(todayStart)) {
                return simpleDateFormat3.format(sourceDate);
            } else {
                return new SimpleDateFormat("MM-dd").format(sourceDate);
            }
        } catch (final ParseException e) {
        }
        return result;
    }

    /**
     * This shared formatter is read only by isBeforeDate.
     */
    private static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static boolean isBeforeDate(String date, Date source) {
        // The result stays true when StringUtils.isNotEmpty rejects date; unparsable text gives
        // false.
        boolean result = true;
        if (StringUtils.isNotEmpty(date)) {
            try {
                Date target = DATE_ONLY_FORMAT.parse(date);
                // source is cut to its own day before comparing. So the result is true only when
                // source's day is strictly earlier than date, and the same day gives false.
                result = new Date(DATE_ONLY_FORMAT.parse(DATE_ONLY_FORMAT.format(source)).getTime()).before(target);

            } catch (ParseException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    // 格式化时间,返回相对时间
    public static String formatRelativeTime(String sourceStr, String srcFormat) {
        String result = "";
        if (sourceStr != null) {
            try {
                Date source = new SimpleDateFormat(srcFormat).parse(sourceStr);

                Date date = new Date();
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
                Date today = new Date(sdfYear.parse(sdfYear.format(date)).getTime());// 年初
                Date day = new Date(sdfDay.parse(sdfDay.format(date)).getTime());// 今天
                // Midnight starting yesterday, taken as a fixed 24 hours before today's midnight.
                Date yesterday = new Date(day.getTime() - 24 * 60 * 60L * 1000);// 昨天
                if (source != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                    long ts = date.getTime() - source.getTime();
                    // Branches are checked in order. Before this year gives yyyy年MM月dd日; under a
                    // minute, or any future time, gives 刚刚; under an hour gives minutes ago. Under
                    // 24 h and after today's midnight gives hours ago; between yesterday's and
                    // today's midnight gives 昨天 with HH:mm; anything else gives MM月dd日. The long
                    // division truncates before Math.ceil, so 90 minutes ago today reads 1小时前.
                    result = source.before(today) ?
                            new SimpleDateFormat("yyyy年MM月dd日").format(source) : ts < 60 * 1000 ?
                            "刚刚" : ts < 60 * 60 * 1000 ?
                            (int) Math.ceil(ts / (60 * 1000)) + "分钟前" : ts < 24 * 60 * 60 * 1000 && source.after(day) ?
                            (int) Math.ceil(ts / (60 * 60 * 1000)) + "小时前" : source.after(yesterday) && source.before(day) ?
                            "昨天" + new SimpleDateFormat("HH:mm").format(source) : sdf.format(source);
                }

            } catch (Exception e) {
                // Any failure, including a bad srcFormat pattern, leaves the empty string as the
                // result.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Pattern flags for formatTimestamp and formatTimestampWithStyle; an unknown flag falls back
     * to yyyy-MM-dd.
     */
    public static final int FORMAT_DATE = 1;
    public static final int FORMAT_DATE_TIME = 2;
    public static final int FORMAT_HOUR_MINUTE = 3;

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat HOUR_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String formatTimestamp(long currentTimeInMilli, int patternFlag) {
        // 0 stands for an unknown time and returns 未知 without formatting.
        if (currentTimeInMilli == 0) {
            return "未知";
        }
        String formattedTime = null;
        // The argument is multiplied by 1000, so it is read as seconds since the epoch;
        // 1,700,000,000 becomes 1,700,000,000,000 ms.
        Date date = new Date(currentTimeInMilli * 1000);
        switch (patternFlag) {
            case FORMAT_DATE:
                formattedTime = DATE_FORMAT.format(date);
                break;
            case FORMAT_DATE_TIME:
                formattedTime = DATE_TIME_FORMAT.format(date);
                break;
            case FORMAT_HOUR_MINUTE:
                formattedTime = HOUR_MINUTE_FORMAT.format(date);
                break;
            default:
                formattedTime = DATE_FORMAT.format(date);
        }
        return formattedTime;
    }

    public static String formatTimestampWithStyle(long currentTimeInMilli, int patternFlag, int style) {
        if (currentTimeInMilli == 0) {
            return "未知";
        }
        String formattedTime = null;
        // The value is used as milliseconds directly here. FORMAT_HOUR_MINUTE has no case, so it
        // falls to the date-only default.
        Date date = new Date(currentTimeInMilli);
        switch (patternFlag) {
            case FORMAT_DATE:
                formattedTime = DATE_FORMAT.format(date);
                break;
            case FORMAT_DATE_TIME:
                formattedTime = DATE_TIME_FORMAT.format(date);
                break;
            default:
                formattedTime = DATE_FORMAT.format(date);
        }
        return formattedTime;
    }

    /**
     * 返回时间相对今天的标签
     */
    public static String getRelativeTimeLabel(long expireDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
        long current = System.currentTimeMillis();
        // Truncates to local midnight using the device time zone offset.
        long offset = TimeZone.getDefault().getOffset(current);
        // With an offset of +8 h (28,800,000 ms), adding it and flooring to whole days gives UTC
        // midnight of the local day. Subtracting it again gives the UTC millis of local 00:00.
        long zero = (current + offset) / (1000 * 3600 * 24) * (1000 * 3600 * 24) - offset;
        long interval = (zero - expireDate) / 1000;
        // interval is the number of seconds from expireDate back to today's midnight. Zero or
        // negative means today or later, shown as HH:mm.
        if (interval <= 0) {
            return formatter2.format(expireDate);
        }
        // 23:00 the previous day gives 3600, and exactly 24 h before midnight gives 86400; both
        // yield 昨天. Up to 48 h gives 前天, and anything older gives 更早.
        if (interval > 0 && interval <= 86400) {
            return "昨天";
        } else if (interval > 86400 && interval <= 2 * 86400) {
            return "前天";
        } else {
            return "更早";
        }
    }

    public static String getRelativeDateLabel(long expireDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatter3 = new SimpleDateFormat("MM-dd");
        long current = System.currentTimeMillis();
        // The offset includes any daylight saving in effect now in the default zone, and it is
        // applied to expireDate as well.
        long offset = TimeZone.getDefault().getOffset(current);
        long zero = (current + offset) / (1000 * 3600 * 24) * (1000 * 3600 * 24) - offset;
        // Same local-midnight boundaries as getRelativeTimeLabel, but older dates show as MM-dd.
        long interval = (zero - expireDate) / 1000;
        if (interval <= 0) {
            return formatter2.format(expireDate);
        }
        // Up to 86400 s before today's midnight is 昨天, and up to twice that is 前天.
        if (interval > 0 && interval <= 86400) {
            return "昨天";
        } else if (interval > 86400 && interval <= 2 * 86400) {
            return "前天";
        } else {
            return formatter3.format(expireDate);
        }
    }
}
