package com.fennovel.basesevice.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar dates as "yyyy-MM-dd", with weeks running Monday to Sunday.
 */
public class CalendarHelper {

    /**
     * The date of a weekday in last week: 1 to 6 are Monday to Saturday, 0 is Sunday (the week's
     * last day). On Wednesday 2024-05-15, 1 gives "2024-05-06" and 0 gives "2024-05-12".
     */
    public static String getLastweekDay(int day) {
        Calendar cal = Calendar.getInstance();
        int fromMonday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        cal.add(Calendar.DATE, -fromMonday - 7 + (day + 6) % 7);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
    }

    public static String getCurrentDate() {
        return DateUtils.getCurrentDate();
    }
}
