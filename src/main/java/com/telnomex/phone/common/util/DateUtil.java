/*
 * Formats a date with the yyyy-MM-dd HH:mm:ss pattern, creating a new SimpleDateFormat on each
 * call so concurrent callers never share one.
 */
package com.telnomex.phone.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String convertDateToString(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }
}
