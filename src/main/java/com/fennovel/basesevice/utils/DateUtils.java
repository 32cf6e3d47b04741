/*
 * Provides date helpers built on SimpleDateFormat and Calendar. They convert between millisecond
 * or second timestamps, Date objects and pattern strings, test for yesterday and the same week,
 * compare times, derive ages from an ID-card number or birth timestamp, and count days between
 * times. String conversions pass through dateStr2Date and date2Str, where a failed parse becomes
 * null and callers return an empty string or the current time. getAgeToIdcard depends on
 * getBirthdayByIdcard producing a year-month-day string, and isYesterday on getDayNumForYear. The
 * class keeps no state.
 */
package com.fennovel.basesevice.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * 将时间戳转为想要的格式时间
     * @param timeStamp
     * @param format
     * @return
     */
    public static String timeStamp2Date(long timeStamp,String format)
    {
        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss, and the timestamp is
        // milliseconds.
        if(format==null || format.isEmpty())
            format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date((long)timeStamp));
    }

    /**
     * 将普通时间转成时间戳
     * @param date
     * @param format
     * @return
     */
    public static String date2TimeStamp(String date,String format)
    {
        // Returns whole seconds as text, or an empty string when anything throws, including a null
        // pattern.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf(sdf.parse(date).getTime()/1000);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 将普通时间转成时间戳
     * @param date
     * @param format
     * @return
     */
    public static long date2TimeStamp2(String date,String format)
    {
        // Works like date2TimeStamp but returns a long, with 0 on any failure.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return  sdf.parse(date).getTime()/1000;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前的时间戳
     * @return
     */
    public static String timeStamp(){
        // Gives the current time in whole seconds, with the millisecond remainder dropped.
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    /**
     * 时间变换(long秒---》h:m:s时间字符串01:10:03)
     * @param longTime
     * @return
     */
    public static String longToHourMinAndSecondStr(long longTime) {
        // Seconds are scaled to milliseconds and formatted in GMT+0, so no zone offset is added:
        // 3725 gives 01:02:05. Values of a day or more wrap past 24 hours.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return df.format(new Date(longTime*1000));
    }

    /**
     * 时间变换(yyyy-MM-dd HH:mm:ss---->yyyy-MM-dd HH:mm)
     * @param dateStr
     * @return
     */
    public static String strToHourAndMinStr1(String dateStr) {
        // A string that does not match the seconds pattern gives an empty string.
        return dateStr1ToDateStr2(dateStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }

    /**
     * 日期格式变换
     * @param dateStr
     * @param format1
     * @param format2
     * @return
     */
    public static String dateStr1ToDateStr2(String dateStr,String format1,String format2){
        // When parsing fails, an empty string is returned.
        Date date = dateStr2Date(dateStr,format1);
        if (date == null) {
            return "";
        }
        return date2Str(date,format2);
    }

    /**
     * 字符串变为时间
     * @param dateStr
     * @param format
     * @return
     */
    public static Date dateStr2Date(String dateStr,String format){
        // Only ParseException is caught, so a null pattern throws to the caller. parse ignores
        // trailing text after the pattern.
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            date = sdf.parse(dateStr);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 日期格式转化，转化后的格式为yyy-MM-dd HH:mm:ss
     * @param timeStamp 时间戳
     * @return
     */
    public static String longToDateFormat(long timeStamp){
        // Three y letters print the year unabridged, since only exactly two letters truncate, so
        // four-digit years appear in full.
        return longToDateFormat(timeStamp,"yyy-MM-dd HH:mm:ss");
    }

    /**
     * 日期格式转化
     * @param timeStamp 时间戳
     * @param format 时间格式
     * @return
     */
    public static String longToDateFormat(long timeStamp,String format){
        // timeStamp is in milliseconds.
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);

    }

    /**
     * 时间变字符串
     * @param date
     * @param format
     * @return
     */
    public static String date2Str(Date date,String format){
        String dateStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        dateStr = sdf.format(date);
        return dateStr;
    }
    /**
     * 日期变换
     * @param dateStr yyyy-MM-dd HH:mm:ss
     * @return time
     */
    public static long dateStr2Long(String dateStr) {
        // A parse failure returns the current time in milliseconds instead of an error.
        Date date = dateStr2Date(dateStr,"yyyy-MM-dd HH:mm:ss");
        if (date==null){
            return System.currentTimeMillis();
        }
        return date.getTime();
    }

    /**
     * 日期变换
     * @param dateStr yyyy-MM-dd HH:mm
     * @return
     */
    public static long dateStr2LongNos(String dateStr) {
        // Uses the same fallback as dateStr2Long, but the pattern stops at minutes, so seconds in
        // the input are ignored.
        Date date = dateStr2Date(dateStr,"yyyy-MM-dd HH:mm");
        if (date==null){
            return System.currentTimeMillis();
        }
        return date.getTime();
    }



    /**
     * 判断一个日期是否为昨天的日期
     *
     * @param inDate   需要判断的日期
     * @return 如果是返回true，反之false
     */
    public static boolean isYesterday(Date inDate) {
        // Compares year and day-of-year instead of subtracting 24 hours, so any time on the
        // previous calendar day counts. Across a year boundary, today must be day 1 and inDate the
        // last day of the previous year. That day is 366 if the year is divisible by 400, or by 4
        // but not by 100, and 365 otherwise.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        int inYear = Integer.valueOf(sdf.format(inDate));
        int inDayS = getDayNumForYear(inDate);
        sdf = new SimpleDateFormat("yyyy");
        int nowYear = Integer.valueOf(sdf.format(new Date()));
        Integer nowDays = getDayNumForYear(new Date());
        if(nowYear - inYear == 1){
            if(nowDays==1){
                int mDays = (inYear % 400 == 0 || (inYear % 4 == 0 && inYear % 100 != 0)) ? 366 : 365;
                if(inDayS == mDays){
                    return true;
                }
            }
        }else if(nowYear == inYear){
            if(nowDays - inDayS == 1){
                return true;
            }
        }
        return false;
    }
    //返回整年份中的第几天
    public static Integer getDayNumForYear(Date date){
        // Uses the default time zone, so one instant can get a different day number in another
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 日期变换(yyyy-MM-dd HH:mm:ss---->yyyy-MM-dd)
     * @param dateStr yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String dateStr2StrYMD(String dateStr) {
        // Parsing with yyyy-MM-dd reads only the leading date and ignores any time after it; the
        // same pattern then writes the date back.
        return dateStr1ToDateStr2(dateStr, "yyyy-MM-dd", "yyyy-MM-dd");
    }

    /**
     * 返回当前日期字符串
     * @return
     */
    public static String getCurrentDate() {
        // Returns today's date in the default zone as yyyy-MM-dd.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(cal.getTime());
    }


    /**
     * 时间比较
     * @param DATE1
     * @param DATE2
     * @return
     */
    public static boolean compareDate(String DATE1, String DATE2) {
        // Compares at minute precision and returns true only when DATE1 is strictly later.
        return compareDate(DATE1, DATE2, "yyyy-MM-dd HH:mm");
    }
    /**
     * 时间比较
     * @param DATE1
     * @param DATE2
     * @return
     */
    public static boolean compareDate(String DATE1, String DATE2, String format) {
        // Equal times, DATE1 earlier than DATE2, and parse failures all return false.
        DateFormat df = new SimpleDateFormat(format);
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1在dt2以后");
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2以前");
                return false;
            } else {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }
    /**
     * 时间比较，出现的时间字段不能超过天
     * @param DATE1
     * @param DATE2
     * @return
     */
    public static  boolean compareDate(long DATE1, long DATE2) {
        // Formatting to yyyy-MM-dd and parsing back truncates both millisecond timestamps to their
        // day. The result is true only when DATE1 falls on an earlier day, whereas the String
        // overloads return true when DATE1 is later.
        String str1 = timeStamp2Date(DATE1, "yyyy-MM-dd");
        String str2 = timeStamp2Date(DATE2, "yyyy-MM-dd");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(str1);
            Date dt2 = df.parse(str2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return false;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否为 本星期内的数据
     *
     * @param date
     * @return
     */
    public static boolean isSameWeekWithToday(Date date) {
        if (date == null) {
            return false;
        }
        // The week numbers must match and the dates must lie within eight days of each other.
        Calendar todayCal = Calendar.getInstance();
        // Calendar.getInstance takes the default zone and locale, which set the week number and
        // the first day of the week.
        Calendar dateCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        dateCal.setTime(date);
        return (todayCal.get(Calendar.WEEK_OF_YEAR) == dateCal.get(Calendar.WEEK_OF_YEAR))
                && Math.abs(todayCal.getTimeInMillis() - dateCal.getTimeInMillis()) < 8L * 24 * 3600 * 1000;
    }

    /**
     * 获取年龄，根据身份证号码
     *
     * @param card 证件号码
     * @return
     */
    public static int getAgeToIdcard(String card) {
        // Empty input, or an empty birth string, gives 0 instead of an error.
        if (TextUtils.isEmpty(card)) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        String birth = getBirthdayByIdcard(card);
        if (TextUtils.isEmpty(birth)) {
            return 0;
        }
        String[] split = birth.split("-");
        // Calendar months are zero-based, hence the minus one.
        cal.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
        // age starts as the plain difference of calendar years.
        int age = current.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        // Subtracts one while today's month and day have not reached the birthday's month and day.
        int nowMonth = current.get(Calendar.MONTH);
        int birthMonth = cal.get(Calendar.MONTH);
        return age - (nowMonth < birthMonth || (nowMonth == birthMonth && current.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)) ? 1 : 0);
    }


    /**
     * 根据身份证号码获取出生日期
     *
     * @param card
     * @return
     */
    private static String getBirthdayByIdcard(String card) {
        // Reads the birth date from fixed positions starting at index 6. A 15-character number has
        // a two-digit year at 6 to 7, prefixed with 19, then month at 8 to 9 and day at 10 to 11.
        // Any other length is read as a four-digit year at 6 to 9, month at 10 to 11 and day at 12
        // to 13, so input shorter than 14 characters throws.
        if (TextUtils.isEmpty(card)) {
            return null;
        }
        int len = 4;
        if (card.length() == 15) {
            len = 2;
        }
        return (len == 2 ? "19" : "") + card.substring(6, 6 + len) + "-" + card.substring(6 + len, 6 + len + 2) + "-" + card.substring(8 + len, 8 + len + 2);
    }

    /**
     * 根据生日返回年龄
     * @param brithDay
     * @return
     */

    public static int[] getAgeByBirthday(Long brithDay) {
        // Returns {years, months}, comparing only the year and month fields and ignoring the day
        // of the month. A birth time after now throws IllegalArgumentException.
        Calendar now = Calendar.getInstance();
        int age = 0;
        int month = 0;
        if (now.getTimeInMillis() < brithDay) {           //出生日期晚于当前时间，无法计算
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;

        now.setTime(new Date(brithDay));                // 将截止时间设置为生日，再一步步往前推
        int yearBirth = now.get(Calendar.YEAR);
        int monthBirth = now.get(Calendar.MONTH) + 1;

        age = nowYear - yearBirth;   //  计算整岁数

        if (nowMonth > monthBirth) {          //今天的月份大于生日月份，不减１
            month = nowMonth -  monthBirth;
        } else if (nowMonth == monthBirth) {  //今天的月份等于生日月份
            // In the same month, age 0 reports one month; otherwise the result is whole years with
            // zero months.
            month = age== 0?1:0;
        } else if (nowMonth < monthBirth) {  //今天比生日的月份小，减１
                // For example, now month 3, birth month 8 and a year difference of 5 give {4, 7}.
                age--;
                month = 12 + nowMonth - monthBirth ;

        }

        return new int[]{age,month};
    }

    /**
     * 计算日期相差多少天
     * @param start
     * @param end
     * @return
     * @throws ParseException
     */

    public static int daysBetween(String start,String end) throws ParseException {
        // Both strings must match yyyy-MM-dd HH:mm:ss, or ParseException propagates. The
        // millisecond difference is divided by one day and rounded up with ceil, so 36 hours gives
        // 1.5 and then 2, while -36 hours gives -1.5 and then -1.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(start));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(end));
        long time2 = cal.getTimeInMillis();
        float betweenDays=(time2-time1)/(1000*3600*24f);
        return (int)Math.ceil(betweenDays);
    }
}
