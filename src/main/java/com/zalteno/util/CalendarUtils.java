/*
 * Supplies a Calendar at the current time in the fixed GMT+8 zone, whatever the device's default
 * zone is.
 */
package com.zalteno.util;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtils {
    /**
     * 返回GMT+8时区的日历
     *
     * **/
    public static Calendar getCalendar(){
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    }
}
