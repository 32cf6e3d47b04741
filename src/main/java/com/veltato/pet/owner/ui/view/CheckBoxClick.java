/*
 * A CheckBox whose click only runs the attached OnClickListener. performClick skips
 * CompoundButton's toggle, so a click leaves the checked state unchanged, and it returns false
 * when no listener is set.
 */
package com.veltato.pet.owner.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxClick extends CheckBox {
    public CheckBoxClick(Context context) {
        super(context);
    }

    public CheckBoxClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        return callOnClick();
    }
}
