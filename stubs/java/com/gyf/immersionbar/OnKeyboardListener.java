// Stand-in for ImmersionBar's OnKeyboardListener: told when the soft keyboard shows or hides.
package com.gyf.immersionbar;

public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
