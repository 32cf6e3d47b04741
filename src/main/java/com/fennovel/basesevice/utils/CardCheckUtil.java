package com.fennovel.basesevice.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland China resident ID number: 18 characters (17 digits and a check character
 * 0-9 or X, ISO 7064 MOD 11-2) or the old 15-digit form with a 19yy birth date. The birth date
 * must be a real date not in the future.
 */
public class CardCheckUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIDNumber(String idNumber) {
        if (idNumber == null) return false;
        String id = idNumber.trim().toUpperCase(Locale.ROOT);
        if (id.matches("\\d{15}")) {
            return isBirthday("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9X]") || !isBirthday(id.substring(6, 14))) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return id.charAt(17) == CHECK_CODES[sum % 11];
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date()) && yyyyMMdd.compareTo("1900") >= 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
