/*
 * Formats dates and weekday offsets in the current time zone. getTodayData reads a fresh Calendar
 * on each call. getYesDate and the week methods read the Calendar captured in the constructor, so
 * an instance kept past midnight still reports the day it was created. addZero pads numeric parts
 * to two digits, and getMDays supplies month lengths.
 */
package com.veltato.pet.owner.entitys.bean;

import android.content.Context;

import com.fennovel.basesevice.utils.CalendarHelper;
import com.fennovel.basesevice.utils.TimeZoneUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class DataString {
    private Calendar mCalendar;
    private Context mContext;
    private static String mYear;
    private static String mMonth;
    private static String mDay;
    private static String mWay;
    private static String mHour;
    private static String mMin;

    public DataString(Context context) {
        mContext = context;
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone(TimeZoneUtil.getCurrentTimeZone()));// 获取当前时区

    }

    public String getTodayData() {

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(TimeZoneUtil.getCurrentTimeZone()));// 获取当前时区

        // Year through minute all come from cal, read now.
        mYear = String.valueOf(cal.get(Calendar.YEAR)); // 获取年份
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        mMonth = String.valueOf(cal.get(Calendar.MONTH) + 1); // 获取月份
        mDay = String.valueOf(cal.get(Calendar.DATE)); // 获取日
        mHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));//获取时

        mMin = String.valueOf(cal.get(Calendar.MINUTE));//获取分
        return String.format("%s-%s-%s %s:%s", mYear, addZero(mMonth), addZero(mDay), addZero(mHour), addZero(mMin));
    }

    /**
     * Returns the date countpk days before the constructor's calendar date as year-month-day. For
     * example, on March 10, countpk 3 gives day 7 of March. countpk 12 moves to February and gives
     * 28 + 10 - 12 = 26 in a non-leap year.
     */
    public String getYesDate(int countpk) {
        int dayYear;
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DATE);

        dayYear = mCalendar.get(Calendar.DATE);//今天的日期
        if (countpk >= mCalendar.get(Calendar.DAY_OF_YEAR)) {//如果今天为年初一，则会向上一年日数
            year = year - 1;
        }

        if (countpk >= dayYear) {
            if (countpk <= getMDays(month == 1 ? 12 : month - 1, year) + dayYear) {
                if (month == 1) {
                    month = 12;
                } else {
                    month = month - 1;
                }
                day = getMDays(month, year) + dayYear - countpk;
            }

        }
        if (countpk < dayYear) {
            day = dayYear - countpk;
        }
        return String.format("%s-%s-%s", year, addZero(month + ""), addZero(day + ""));
    }

    //    获取每个月的天数
    public int getMDays(int month, int year) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:// 闰年二月为29天
                // Gregorian rule: a year divisible by 4 is a leap year, except century years not
                // divisible by 400, such as 1900.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
        }
        return days;
    }

    /**
     * Counts days since the previous week's Monday, with weeks starting on Monday. DAY_OF_WEEK has
     * Sunday as 1, so Monday (2) gives 2 - 2 + 7 = 7 and Sunday gives 13.
     */
    public int getLastWeek1() {

        int week = mCalendar.get(Calendar.DAY_OF_WEEK);
        CalendarHelper.getCurrentDate();
        int week1 = week;
        if (week1 == 1) {
            week1 = 13;
        } else {
            week1 = week - 2 + 7;
        }
        return week1;
    }

    /**
     * Days back to the previous Sunday: Monday (2) gives 1, and Sunday itself gives 7.
     */
    public int getLastWeek7() {
        int week = mCalendar.get(Calendar.DAY_OF_WEEK);
        int week7 = week;
        if (week7 == 1) {
            week7 = 7;
        } else {
            week7 -= 1;
        }
        return week7;
    }

    /**
     * 目的得到本周星期一日期
     */
    public int getThisWeek1() {
        // Monday (2) gives 0 and Sunday gives 6, which is the number of days since this week's
        // Monday.
        int week = mCalendar.get(Calendar.DAY_OF_WEEK);
        int week1 = week;
        if (week1 == 1) {
            week1 = 6;
        } else {
            week1 = week - 2;
        }
        return week1;
    }

    /**
     * Pads values 0 to 9 to two characters, so "7" becomes "07" and "0" becomes "00", while "07"
     * and "12" stay unchanged. Text that is not numeric throws NumberFormatException.
     */
    public   String addZero(String src) {

        int value = Integer.parseInt(src);

        if (value == 0) {
            src = "0" + src;
        } else if (value < 10) {
            if (!(src.startsWith("0"))) {
                src = "0" + src;
            }
        }

        return src;
    }
}
