/*
 * Converts between epoch timestamps, Date objects and pattern strings, compares times at minute or
 * day granularity, and spells dash-separated dates in Chinese numerals. Most string conversions
 * pass through dateStr2Date and date2Str: a failed parse becomes null, and the caller then returns
 * an empty string or the current time. formatStr uses getMidLen and getLastLen to tell one-digit
 * from two-digit month and day parts, and formatDigit to spell each digit. The class has no
 * fields, and every method builds its own formatter or Calendar.
 */
package com.fennovel.basesevice.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateToStringUtils {
    /**
     * 将时间戳转为想要的格式时间
     * @param timeStamp
     * @param format
     * @return
     */
    public static String timeStamp2Date(long timeStamp,String format)
    {
        // A null or empty pattern falls back to the full year-to-second pattern. timeStamp is read
        // as milliseconds, so 0 formats as the epoch instant in the default time zone.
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
        // Any exception, including a parse failure or a null pattern, is printed and turns into an
        // empty string instead of a number. The result is whole seconds: getTime() milliseconds
        // divided by 1000, with the remainder dropped.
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
     * 获取当前的时间戳
     * @return
     */
    public static String timeStamp(){
        // Gives seconds since the epoch, truncated, so 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    /**
     * 时间变换(long秒---》h:m:s时间字符串01:10:03)
     * @param longTime
     * @return
     */
    public static String longToHourMinAndSecondStr(long longTime) {
        // longTime is seconds, and formatting in GMT+0 keeps the default zone's offset out, so
        // 4203 gives 01:10:03. Only the time of day is shown, so values of 86400 or more wrap:
        // 90000 gives 01:00:00.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return df.format(new Date(longTime*1000));
    }


    /**
     * 日期变换(yyyy-MM-dd HH:mm:ss---->yyyy-MM-dd HH:mm)
     * @param dateStr yyyy-MM-dd HH:mm:ss
     * @return time
     */
    public static String strToHourAndMinStr1(String dateStr) {
        // Parses with the seconds pattern and reformats without seconds, so a time part 12:34:56
        // comes back as 12:34. Input not matching the first pattern yields an empty string.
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
        // When dateStr does not match format1, dateStr2Date returns null and "" is returned.
        Date date = dateStr2Date(dateStr,format1);
        if (date==null){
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
    public static Date dateStr2Date(String dateStr, String format){
        // Only ParseException is caught and turned into null, so a null pattern or an invalid
        // pattern letter throws to the caller. parse reads from the start of dateStr and ignores
        // any unparsed trailing text.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(dateStr);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 日期格式转化
     * @param timeStamp 时间戳
     * @param format 时间格式
     * @return
     */
    public static String longToDateFormat(long timeStamp,String format){
        // timeStamp here is milliseconds, while date2TimeStamp returns seconds. There is no
        // fallback pattern, so format must be non-null.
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
    public static String date2Str(Date date, String format){
        // date must be non-null. The only caller in this class, dateStr1ToDateStr2, checks the
        // result of dateStr2Date before reaching here.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);

    }

    /**
     * 日期变换(yyyy-MM-dd HH:mm:ss---->毫秒（Long)
     * @param dateStr yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static long dateStr2Long(String dateStr) {
        // A parse failure returns System.currentTimeMillis() instead of signalling an error.
        Date date = dateStr2Date(dateStr,"yyyy-MM-dd HH:mm:ss");
        if (date==null){
            return System.currentTimeMillis();
        }
        return date.getTime();
    }

    /**
     * 日期变换yyyy-MM-dd HH:mm---->毫秒（Long)
     * @param dateStr yyyy-MM-dd HH:mm
     * @return
     */
    public static long dateStr2LongNos(String dateStr) {
        // Works like dateStr2Long, but the pattern stops at minutes. A string with seconds still
        // parses because trailing text is ignored, and its seconds are dropped.
        Date date = dateStr2Date(dateStr,"yyyy-MM-dd HH:mm");
        if (date==null){
            return System.currentTimeMillis();
        }
        return date.getTime();
    }


    /**
     * 日期变换(yyyy-MM-dd HH:mm:ss---->yyyy-MM-dd)
     * @param dateStr yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String dateStr2StrYMD(String dateStr) {
        // Parsing with the date-only pattern reads the leading yyyy-MM-dd and ignores the time
        // that follows. A full yyyy-MM-dd HH:mm:ss string therefore comes back as its date part,
        // written with the same pattern.
        return dateStr1ToDateStr2(dateStr, "yyyy-MM-dd", "yyyy-MM-dd");
    }


    /**
     * 时间比较，出现的时间字段不能超过分钟
     * @param DATE1
     * @param DATE2
     * @return
     */
    public static  boolean compareDate(String DATE1, String DATE2) {
        // Returns true only when DATE1 is strictly later than DATE2 at minute precision. Equal
        // times, earlier times and any parse failure all give false, and seconds in the input are
        // not read.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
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
    public static  boolean compare_date(long DATE1, long DATE2) {
        // Both millisecond timestamps are formatted to their day and parsed back, which drops the
        // time of day in the default zone. The result is true only when DATE1 falls on an earlier
        // calendar day than DATE2, so two instants hours apart on the same day give false.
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
        // WEEK_OF_YEAR must match and the two dates must lie less than eight days apart, so the
        // same week number in another year does not count. Where a week starts follows the
        // default locale.
        Calendar todayCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        dateCal.setTime(date);
        // The distance bound works out to 691,200,000 ms.
        return (todayCal.get(Calendar.WEEK_OF_YEAR) == dateCal.get(Calendar.WEEK_OF_YEAR))
                && Math.abs(todayCal.getTimeInMillis() - dateCal.getTimeInMillis()) < 8L * 24 * 60 * 60 * 1000;
    }

    /**
     * Assumes the year occupies the first four characters; shorter input throws
     * StringIndexOutOfBoundsException.
     */
    public static String getYearStr(String now) {
        return now.substring(0,4);
    }
    public static String getMonthStr(String now) {
        // Takes the text between 年 and 月. If 年 is missing, indexOf gives -1, so the text starts at
        // index 0. If 月 is missing, substring throws.
        return now.substring(now.indexOf("年")+1,now.indexOf("月"));
    }
    /**
     * Counts the characters strictly between indexes first and last. formatStr passes the two dash
     * positions to get the month's digit count, so 4 and 6 give 1.
     */
    public static int getMidLen(String now,int first,int last){
        return now.substring(first+1,last).length();
    }
    /**
     * Counts everything after index last; with the final dash this is the day's digit count.
     */
    public static int getLastLen(String now,int last){
        return now.substring(last+1).length();
    }
    /**
     * Takes the text between 月 and 日, with the same -1 behavior on a missing marker as
     * getMonthStr.
     */
    public static String getDayStr(String now) {
        return now.substring(now.indexOf("月")+1,now.indexOf("日"));
    }
    //用数字字符前换于"十“
    public static String formatStr(String now){
        StringBuffer buffer = new StringBuffer();
        int first = now.indexOf("-");
        int last = now.lastIndexOf("-");
        for (int i = 0; i < 4; i++) {
            buffer.append(formatDigit(now.charAt(i)));
        }
        buffer.append('年');
        // One-digit month at index 5, so the day starts at index 7. A day written 0X reads its
        // digit at index 8, so 3-05 gives 三月五日.
        if (getMidLen(now,first,last)==1){
            buffer.append(formatDigit(now.charAt(5))+"月");
            if (now.charAt(7)!='0'){
                if (getLastLen(now,last)==1){
                    buffer.append(formatDigit(now.charAt(7))+"日");
                }
                if (getLastLen(now,last)==2){
                    // For a two-digit day, 1X becomes 十X, X0 becomes X十, 10 becomes 十, and any
                    // other becomes X十Y. For example, 15 gives 十五, 20 gives 二十, 10 gives 十 and 25
                    // gives 二十五.
                    if (now.charAt(7)==('1') || now.charAt(8)=='0'){
                        if (now.charAt(7)!=('1') && now.charAt(8)=='0'){
                            buffer.append(formatDigit(now.charAt(7))+"十日");
                        }else if(now.charAt(7)==('1') && now.charAt(8)!='0'){
                            buffer.append("十"+formatDigit(now.charAt(8))+"日");
                        }else{
                            buffer.append("十日");
                        }
                    }else{
                        buffer.append(formatDigit(now.charAt(7))+"十"+formatDigit(now.charAt(8))+"日");
                    }

                }
            }else{
                buffer.append(formatDigit(now.charAt(8))+"日");
            }
        }
        // Two-digit month, so the day starts at index 8. The same tens rules as the one-digit
        // branch apply to characters 8 and 9.
        if (getMidLen(now,first,last)==2){
            if (now.charAt(5)=='0' || now.charAt(6)=='0'){
                // Only a month whose first digit is nonzero and second is zero reaches here,
                // written 十月.
                if (now.charAt(5)!='0' && now.charAt(6)=='0'){
                    buffer.append("十月");
                    if (getLastLen(now,last)==1){
                        buffer.append(formatDigit(now.charAt(8))+"日");
                    }
                    if (getLastLen(now,last)==2){
                        if (now.charAt(8)!='0'){
                            if ((now.charAt(8)==('1') || now.charAt(9)=='0')){
                                if (now.charAt(8)!=('1') && now.charAt(9)=='0'){
                                    buffer.append(formatDigit(now.charAt(8))+"十日");
                                }else if(now.charAt(8)==('1') && now.charAt(9)!='0'){
                                    buffer.append("十"+formatDigit(now.charAt(9))+"日");
                                }else{
                                    buffer.append("十日");
                                }
                            }else{
                                buffer.append(formatDigit(now.charAt(8))+"十"+formatDigit(now.charAt(9))+"日");
                            }
                        }else{
                            buffer.append(formatDigit(now.charAt(9))+"日");
                        }
                    }
                }else{
                    // A leading-zero month such as 03 keeps only its second digit, giving 三月.
                    buffer.append(formatDigit(now.charAt(6))+"月");
                    if (getLastLen(now,last)==1){
                        buffer.append(formatDigit(now.charAt(8))+"日");
                    }
                    if (getLastLen(now,last)==2){
                        if (now.charAt(8)!='0'){
                            if ((now.charAt(8)==('1') || now.charAt(9)=='0')){
                                if (now.charAt(8)!=('1') && now.charAt(9)=='0'){
                                    buffer.append(formatDigit(now.charAt(8))+"十日");
                                }else if(now.charAt(8)==('1') && now.charAt(9)!='0'){
                                    buffer.append("十"+formatDigit(now.charAt(9))+"日");
                                }else{
                                    buffer.append("十日");
                                }
                            }else{
                                buffer.append(formatDigit(now.charAt(8))+"十"+formatDigit(now.charAt(9))+"日");
                            }
                        }else{
                            buffer.append(formatDigit(now.charAt(9))+"日");
                        }
                    }
                }

            }else{
                // Months 11 and 12 become 十一月 and 十二月.
                buffer.append("十"+formatDigit(now.charAt(6))+"月");
                if (getLastLen(now,last)==1){
                    buffer.append(formatDigit(now.charAt(8))+"日");
                }
                if (getLastLen(now,last)==2){
                    if (now.charAt(8)!='0'){
                        if (now.charAt(8)==('1') || now.charAt(9)=='0'){
                            if (now.charAt(8)!=('1') && now.charAt(9)=='0'){
                                buffer.append(formatDigit(now.charAt(8))+"十日");
                            }else if(now.charAt(8)==('1') && now.charAt(9)!='0'){
                                buffer.append("十"+formatDigit(now.charAt(9))+"日");
                            }else{
                                buffer.append("十日");
                            }
                        }else{
                            buffer.append(formatDigit(now.charAt(8))+"十"+formatDigit(now.charAt(9))+"日");
                        }
                    }else{
                        buffer.append(formatDigit(now.charAt(9))+"日");
                    }
                }

            }
        }

        // If the month part has a length other than 1 or 2, neither branch runs and the result
        // ends at 年.
        return buffer.toString();
    }

    /**
     * Maps ASCII digits to Chinese numerals, with 0 becoming the letter O. Any other character is
     * returned unchanged.
     */
    public static char formatDigit(char num){
        if (num=='0'){
            num='O';
        }
        if (num=='1'){
            num='一';
        }
        if (num=='2'){
            num='二';
        }
        if (num=='3'){
            num='三';
        }
        if (num=='4'){
            num='四';
        }
        if (num=='5'){
            num='五';
        }
        if (num=='6'){
            num='六';
        }
        if (num=='7'){
            num='七';
        }
        if (num=='8'){
            num='八';
        }
        if (num=='9'){
            num='九';
        }
        return num;
    }
}
