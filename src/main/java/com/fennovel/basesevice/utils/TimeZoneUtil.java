/*
 * Maps between a fixed table of named zones and GMT offset strings, and formats the device's
 * current offset. safe looks up a zone constant by its enum name and builds a TimeZone from its
 * offset string, falling back to GMT. cmp goes the other way, from an offset string to a 1-based
 * position in the table. getCurrentTimeZone passes the default zone's current offset to
 * createGmtOffsetString, which uses appendNumber for zero padding.
 */
package com.fennovel.basesevice.utils;

import java.util.Date;
import java.util.TimeZone;

public class TimeZoneUtil {


    /**
     * Any exception yields the GMT zone, including an unknown or null name rejected by
     * Zone.valueOf. For example, "TZ_101" finds "GMT+13:00", which TimeZone.getTimeZone reads as a
     * custom offset zone.
     */
    public static TimeZone safe(String timeZone) {
        try {
            Zone zone = Zone.valueOf(timeZone);
            return TimeZone.getTimeZone(zone.getTimezone());
        } catch (Exception e) {
            return TimeZone.getTimeZone("GMT");
        }
    }

    /**
     * Prints the zone built for TZ_101 as a manual check.
     */
    public static void main(String[] args) {
        System.out.println(safe("TZ_101").toString());
    }

    /**
     * Returns the matched constant's ordinal plus one, which equals the number in its name. For
     * example, "GMT+08:00" first matches TZ_077 (ordinal 76) and gives 77. Several constants share
     * an offset, and the first one in the table wins. With no match, the loop ends with temp at
     * the last ordinal, 101, so the result is 102.
     */
    public static int cmp(String t32) {
        int temp = -1;
        for (Zone single : Zone.values()) {
            temp = single.ordinal();
            // Logs the name of every constant visited, up to and including the match.
            LogUtil.log("single.getName()===" + single.getName());
            if (single.getTimezone().equals(t32)) {
                temp = single.ordinal();
                break;
            }
        }
        return temp + 1;
    }

    /***
     * 获取时区
     */
    public static String getCurrentTimeZone() {
        // getRawOffset leaves out daylight saving, so the DST savings are added when the current
        // moment falls in daylight time. A zone at +01:00 with one hour of DST gives "GMT+02:00"
        // in summer.
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();

        if (tz.inDaylightTime(new Date())) {
            offset += tz.getDSTSavings();
        }
        return createGmtOffsetString(true, true, offset);
    }

    /**
     * Builds "[GMT]±HH[:]MM" from milliseconds. For example, -16200000 ms is -270 minutes, so the
     * sign becomes '-', the hours are 270/60 = 4 and the minutes 270%60 = 30, giving "GMT-04:30",
     * or "-0430" with both flags false. Integer division drops any seconds.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        // The sign is taken off here, so the hour and minute parts below are computed from a
        // positive value.
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads value with zeros to count digits, so 5 becomes "05". A value with count or more
     * digits is appended as it is.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Each constant pairs a GMT offset string with a display name. safe passes that string to
     * TimeZone.getTimeZone and cmp compares against it. Declaration order follows the numbering
     * TZ_001 to TZ_102, so each ordinal is one less than the number in the name.
     */
    public enum Zone {

        TZ_001("GMT-12:00", "Dateline Standard Time"),
        TZ_002("GMT-11:00", "UTC-11"),
        TZ_003("GMT-10:00", "Hawaiian Standard Time"),
        TZ_004("GMT-09:00", "Alaskan Standard Time"),
        TZ_005("GMT-08:00", "Pacific Standard Time (Mexico)"),
        TZ_006("GMT-08:00", "Pacific Standard Time"),
        TZ_007("GMT-07:00", "US Mountain Standard Time"),
        TZ_008("GMT-07:00", "Mountain Standard Time (Mexico)"),
        TZ_009("GMT-07:00", "Mountain Standard Time"),
        TZ_010("GMT-06:00", "Central America Standard Time"),
        TZ_011("GMT-06:00", "Central Standard Time"),
        TZ_012("GMT-06:00", "Central Standard Time (Mexico)"),
        TZ_013("GMT-06:00", "Canada Central Standard Time"),
        TZ_014("GMT-05:00", "SA Pacific Standard Time"),
        TZ_015("GMT-05:00", "Eastern Standard Time"),
        TZ_016("GMT-05:00", "US Eastern Standard Time"),
        TZ_017("GMT-04:30", "Venezuela Standard Time"),
        TZ_018("GMT-04:00", "Paraguay Standard Time"),
        TZ_019("GMT-04:00", "Atlantic Standard Time"),
        TZ_020("GMT-04:00", "Central Brazilian Standard Time"),
        TZ_021("GMT-04:00", "SA Western Standard Time"),
        TZ_022("GMT-04:00", "Pacific SA Standard Time"),
        TZ_023("GMT-03:30", "Newfoundland Standard Time"),
        TZ_024("GMT-03:00", "E. South America Standard Time"),
        TZ_025("GMT-03:00", "Argentina Standard Time"),
        TZ_026("GMT-03:00", "SA Eastern Standard Time"),
        TZ_027("GMT-03:00", "Greenland Standard Time"),
        TZ_028("GMT-03:00", "Montevideo Standard Time"),
        TZ_029("GMT-03:00", "Bahia Standard Time"),
        TZ_030("GMT-02:00", "UTC-02"),
        TZ_031("GMT-02:00", "Mid-Atlantic Standard Time"),
        TZ_032("GMT-01:00", "Azores Standard Time"),
        TZ_033("GMT-01:00", "Cape Verde Standard Time"),
        TZ_034("GMT-00:00", "Morocco Standard Time"),
        TZ_035("GMT-00:00", "UTC"),
        TZ_036("GMT+00:00", "GMT Standard Time"),
        TZ_037("GMT+00:00", "Greenwich Standard Time"),
        TZ_038("GMT+01:00", "W. Europe Standard Time"),
        TZ_039("GMT+01:00", "Central Europe Standard Time"),
        TZ_040("GMT+01:00", "Romance Standard Time"),
        TZ_041("GMT+01:00", "Central European Standard Time"),
        TZ_042("GMT+01:00", "W. Central Africa Standard Time"),
        TZ_043("GMT+01:00", "Namibia Standard Time"),
        TZ_044("GMT+02:00", "Jordan Standard Time"),
        TZ_045("GMT+02:00", "GTB Standard Time"),
        TZ_046("GMT+02:00", "Middle East Standard Time"),
        TZ_047("GMT+02:00", "Egypt Standard Time"),
        TZ_048("GMT+02:00", "Syria Standard Time"),
        TZ_049("GMT+02:00", "South Africa Standard Time"),
        TZ_050("GMT+02:00", "FLE Standard Time"),
        TZ_051("GMT+02:00", "Turkey Standard Time"),
        TZ_052("GMT+02:00", "Israel Standard Time"),
        TZ_053("GMT+02:00", "E. Europe Standard Time"),
        TZ_054("GMT+03:00", "Arabic Standard Time"),
        TZ_055("GMT+03:00", "Kaliningrad Standard Time"),
        TZ_056("GMT+03:00", "Arab Standard Time"),
        TZ_057("GMT+03:00", "E. Africa Standard Time"),
        TZ_058("GMT+03:30", "Iran Standard Time"),
        TZ_059("GMT+04:00", "Arabian Standard Time"),
        TZ_060("GMT+04:00", "Azerbaijan Standard Time"),
        TZ_061("GMT+04:00", "Russian Standard Time"),
        TZ_062("GMT+04:00", "Mauritius Standard Time"),
        TZ_063("GMT+04:00", "Georgian Standard Time"),
        TZ_064("GMT+04:00", "Caucasus Standard Time"),
        TZ_065("GMT+04:30", "Afghanistan Standard Time"),
        TZ_066("GMT+05:00", "Pakistan Standard Time"),
        TZ_067("GMT+05:00", "West Asia Standard Time"),
        TZ_068("GMT+05:30", "India Standard Time"),
        TZ_069("GMT+05:30", "Sri Lanka Standard Time"),
        TZ_070("GMT+05:45", "Nepal Standard Time"),
        TZ_071("GMT+06:00", "Central Asia Standard Time"),
        TZ_072("GMT+06:00", "Bangladesh Standard Time"),
        TZ_073("GMT+06:00", "Ekaterinburg Standard Time"),
        TZ_074("GMT+06:30", "Myanmar Standard Time"),
        TZ_075("GMT+07:00", "SE Asia Standard Time"),
        TZ_076("GMT+07:00", "N. Central Asia Standard Time"),
        TZ_077("GMT+08:00", "China Standard Time"),
        TZ_078("GMT+08:00", "North Asia Standard Time"),
        TZ_079("GMT+08:00", "Singapore Standard Time"),
        TZ_080("GMT+08:00", "W. Australia Standard Time"),
        TZ_081("GMT+08:00", "Taipei Standard Time"),
        TZ_082("GMT+08:00", "Ulaanbaatar Standard Time"),
        TZ_083("GMT+09:00", "North Asia East Standard Time"),
        TZ_084("GMT+09:00", "Tokyo Standard Time"),
        TZ_085("GMT+09:00", "Korea Standard Time"),
        TZ_086("GMT+09:30", "Cen. Australia Standard Time"),
        TZ_087("GMT+09:30", "AUS Central Standard Time"),
        TZ_088("GMT+10:00", "E. Australia Standard Time"),
        TZ_089("GMT+10:00", "AUS Eastern Standard Time"),
        TZ_090("GMT+10:00", "West Pacific Standard Time"),
        TZ_091("GMT+10:00", "Tasmania Standard Time"),
        TZ_092("GMT+10:00", "Yakutsk Standard Time"),
        TZ_093("GMT+11:00", "Central Pacific Standard Time"),
        TZ_094("GMT+11:00", "Vladivostok Standard Time"),
        TZ_095("GMT+12:00", "New Zealand Standard Time"),
        TZ_096("GMT+12:00", "UTC+12"),
        TZ_097("GMT+12:00", "Fiji Standard Time"),
        TZ_098("GMT+12:00", "Magadan Standard Time"),
        TZ_099("GMT+12:00", "Kamchatka Standard Time"),
        TZ_100("GMT+13:00", "Tonga Standard Time"),
        TZ_101("GMT+13:00", "Samoa Standard Time"),
        TZ_102("GMT-03:30", "Newfoundland and Labrador");

        private String timezone;
        private String name;

        private Zone(String timezone, String name) {
            this.timezone = timezone;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The setters change the shared enum constant itself, so a new value is seen by every
         * later caller of safe and cmp in the process.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getTimezone() {
            return timezone;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }
    }
}
