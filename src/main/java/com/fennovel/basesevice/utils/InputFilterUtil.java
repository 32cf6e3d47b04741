/*
 * Android InputFilters for EditText fields: a numeric filter bounded by a min and max with at most
 * one decimal digit, and two character filters. Each filter returns null to accept the typed text
 * and "" to drop it.
 */
package com.fennovel.basesevice.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFilterUtil {

    public static boolean isNum(String str) {
        boolean flag = false;
        try {
            if (str != null) {
                // The unescaped dot matches any character, so this accepts text that starts with
                // an optional "-" and a digit, such as "3x" or "12.5".
                Pattern pattern = Pattern.compile("-?[0-9]+.*[0-9]*");
                flag = pattern.matcher(str).matches();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    private static boolean isCurrentString(String num) {
        return isNum(num) || num.equals(".");
    }

    private static boolean isInRange(float min, float max, float value) {
        return value >= min && value <= max;
    }

    public static class InputFilterWeight implements InputFilter{
        private float min;
        private float max;

        public InputFilterWeight(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Typing "." into an empty field inserts "1." instead.
            if (dest.length() == 0 && source.equals(".")) {
                return "1.";
            }
            if (dest.length() == 0 && source.equals("0") && min>=1) {
                return "";
            }
            if (!isCurrentString(source.toString())) {
                return "";
            }

            String dValue = dest.toString();

            // No decimal point once the integer already reaches max, e.g. "200" with max 200.
            if (source.equals(".") && Float.valueOf(dest.toString()) >= max) {
                return "";
            }

            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // Keeps one decimal digit: with "12.5" the integer part has length 2, so inserting
                // at index 3 or 4 is dropped while inserting at index 1 or 2 is allowed.
                if (dotValue.length() == 1 && dstart>splitArray[0].length()) {
                    return "";
                }
            }

            // The first character typed into an empty field is accepted without the range check.
            if(TextUtils.isEmpty(dest.toString()) || TextUtils.isEmpty(source.toString())){
                return  null;
            }

            // Rebuilds the text as it would read after inserting source at dstart.
            String valueString = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dstart);
            float value;
            try {
                value = Float.valueOf(valueString);
                // valueString has at least two characters here because dest and source are both
                // non-empty, so substring(1,2) stays in range; "05" is dropped while "0.5" goes
                // on.
                if (valueString.length()>=1&&valueString.charAt(0)=='0'){
                    if (!valueString.substring(1,2).equals(".")){
                        return "";
                    }
                }

                // Example with min 1 and max 200: "20" plus "5" gives 205, which is out of range
                // and dropped.
                if (InputFilterUtil.isInRange(min, max, value)) {
                    return null;
                }
            } catch (NumberFormatException nfe) { }
            return "";
        }
    }
    public static InputFilter inputFilter = new InputFilter() {
        //定义规则
        Pattern emoji = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]",Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher =emoji.matcher(source);
            if ( emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    public static InputFilter inputNoCH = new InputFilter() {
        //定义规则
        Pattern emoji = Pattern.compile("^[\\u4E00-\\u9FA5]",Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher =emoji.matcher(source);
            if ( emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

}
