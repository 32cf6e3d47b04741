package com.fennovel.basesevice.utils;

import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fennovel.basesevice.view.ClearEditText;

/**
 * Input behaviours shared by the forms: password show/hide, focus with keyboard, and a one-line
 * search box.
 */
public class EditTextHelper {

    /**
     * Checked shows the password as plain text, unchecked hides it; the cursor stays at the end.
     */
    public static void listenPwdInput(CheckBox checkBox, final ClearEditText editText) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editText.setTransformationMethod(isChecked
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                editText.setSelection(editText.length());
            }
        });
    }

    /**
     * Focuses editText as a tap would and opens the soft keyboard for it once it is on screen.
     */
    public static void requestOnClick(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Makes editText one line with a search key, and closes the activity's soft keyboard when the
     * box loses focus.
     */
    public static void listenSingleEdit(ClearEditText editText, final Activity activity) {
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnFocusChange(new ClearEditText.OnFocusChange() {
            @Override
            public void onFocusChanged(View view, boolean hasFocus) {
                if (hasFocus) return;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }
}
