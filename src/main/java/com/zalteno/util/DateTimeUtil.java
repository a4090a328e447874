/*
 * Parses and formats "yyyy-MM-dd HH:mm:ss" text in the device's default time zone, with an
 * optional numeric offset on output. Each call builds its own SimpleDateFormat, so no formatter
 * state is shared between calls.
 */
package com.zalteno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
    /**
     * SimpleDateFormat.parse(String) reads from the start and ignores trailing text, so a string
     * with a zone suffix still parses, in the default zone.
     */
    public static final Date parseDateTimeString(String aDateTimeString ) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ) ;
        return sdf.parse(aDateTimeString) ;
    }
    public static final Date parseDateString(String aDateTimeString ) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" ) ;
        return sdf.parse(aDateTimeString) ;
    }
    /**
     * 把时区部分去掉
     * **/
    public static final String trimDateTimeZoneString(String aDateTimeString ) {
        // 19 is the length of the "yyyy-MM-dd HH:mm:ss" form, so a string with a trailing " +0800"
        // offset is cut back to its date-time part. Shorter strings come back unchanged.
        if ( aDateTimeString.length() > 19 )
            return aDateTimeString.substring(0, 19) ;
        else
            return aDateTimeString ;
    }
    public static final String formatDateWithoutZone(Date aDate) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ) ;
        return sdf.format(aDate);
    }
    public static final String formatDateWithoutZone(long aTimestamp) {
        return formatDateWithoutZone(new Date(aTimestamp));
    }
    public static final String formatDateWithZone(Date aDate) {
        // Z prints the default zone's offset as a sign and four digits, such as +0800.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" ) ;
        return sdf.format(aDate);
    }
    public static final String formatDateWithZone(long aTimestamp) {
        return formatDateWithZone(new Date(aTimestamp));
    }
}
