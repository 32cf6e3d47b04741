/*
 * An AppCompatEditText that can limit which characters are typed and how many. setEditInputDigits
 * maps an INPUT_TYPE_* code to one of the editFilter* strings through a custom DigitsKeyListener.
 * setEditMaxLength installs a length filter.
 */
package com.fennovel.basesevice.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

public class BaseEditText extends AppCompatEditText {

    //禁止特殊字符 空格。，.：<>""''#$%'^&@*/\？！（）；{}[]
    public static final String editFilterNum = "0123456789";
    public static final String editFilterEng = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String editFilterUpEng = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * In Java the &quot; sequence is six literal characters, so those letters plus & and ; are
     * accepted; a double quote is not.
     */
    public static final String editFilterEngsymbol = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&quot;-/:;()$&@.,?!\' ";
    public static final String editFilterUpEngsymbol = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&quot;-/:;()$&@.,?!\' ";
    public static final String editFilterPhoneNum = "0123456789-()";
    /**
     * Codes for setEditInputDigits; any other value keeps DigitsKeyListener's default accepted
     * characters.
     */
    public static final int INPUT_TYPE_NUM = 0;
    public static final int INPUT_TYPE_NUM_ENG = 1;
    public static final int INPUT_TYPE_PHONE_NUM = 2;
    public static final int INPUT_TYPE_UP_ENG = 3;
    public static final int INPUT_TYPE_ENG_SYMBOL = 4;
    public static final int INPUT_TYPE_UP_ENG_SYMBOL = 5;

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 数字和26字母输入框
     */
    public void setEditInputDigits(final int type){
        // The listener reads type on every key, so the allowed set stays fixed to the value passed
        // in this call.
        setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                // Numeric and phone types request the number keyboard; every other type returns
                // the password variation constant on its own.
                if (type == INPUT_TYPE_NUM || type == INPUT_TYPE_PHONE_NUM) {
                    return InputType.TYPE_CLASS_NUMBER;
                } else {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            }

            @Override
            protected char[] getAcceptedChars() {

                char[] rst = super.getAcceptedChars();

                if (type == INPUT_TYPE_NUM) {
                    rst = editFilterNum.toCharArray();
                } else if (type == INPUT_TYPE_NUM_ENG) {
                    rst = (editFilterNum + editFilterEng).toCharArray();
                } else if (type == INPUT_TYPE_PHONE_NUM) {
                    // Phone input accepts digits, '-', '(' and ')'.
                    rst = editFilterPhoneNum.toCharArray();
                } else if (type == INPUT_TYPE_UP_ENG) {
                    rst = editFilterUpEng.toCharArray();
                } else if (type == INPUT_TYPE_ENG_SYMBOL) {
                    rst = editFilterEngsymbol.toCharArray();
                } else if (type == INPUT_TYPE_UP_ENG_SYMBOL) {
                    rst = editFilterUpEngsymbol.toCharArray();
                }
                return rst;
            }
        });
    }

    /**
     *	edit最大长度
     */
    public void setEditMaxLength(int length){
        // setFilters replaces every existing InputFilter, so only the latest length limit stays in
        // effect.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });

    }


}
