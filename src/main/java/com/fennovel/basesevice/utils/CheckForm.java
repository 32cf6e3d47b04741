package com.fennovel.basesevice.utils;

import android.widget.EditText;

/**
 * Form field checks.
 */
public class CheckForm {

    private static final CheckForm INSTANCE = new CheckForm();

    private CheckForm() {
    }

    public static CheckForm getINSTANCE() {
        return INSTANCE;
    }

    /**
     * True when the field holds a China mainland mobile number (surrounding spaces ignored).
     */
    public boolean isMobileNo(EditText editText) {
        return CommonUtils.isMobileNumber(editText.getText().toString().trim());
    }
}
