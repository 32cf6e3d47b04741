/*
 * Wraps a PopupWindow and sets its content, size, touch behavior, animation and background
 * dimming. PopupParams collects the settings, and apply() pushes them into a controller in a fixed
 * order: content view first, then root view, size, outside touch, background flag and level, and
 * animation. A missing content view stops apply with an IllegalArgumentException. Dimming changes
 * the host Activity window, not the popup, and happens only when isShowBg is set.
 */
package com.veltato.comm.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupController {

    private PopupWindow popupWindow;
    private Context context;
    public boolean isShowBg;
    public View mPopupView;
    public View mAtRootView;
    private int layoutResId;//PopupWindow对应的布局id
    private View mPopupView2;


    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    public void setAtRootView(View atRootView) {
        this.mAtRootView = atRootView;
    }

    /**
     * The view reference is cleared and the layout id stored, so installContent inflates the
     * layout.
     */
    public void setView(int layoutResId) {
        this.mPopupView2 = null;
        this.layoutResId = layoutResId;
        installContent();
    }

    public void setView(View mPopupView2) {
        this.mPopupView2 = mPopupView2;
        // A zero id makes installContent use this view rather than inflate a layout.
        this.layoutResId = 0;
        installContent();
    }


    private void installContent() {
        // A nonzero layout id wins over a stored view. If both are empty, the previous mPopupView
        // (possibly null) is set again.
        if (layoutResId != 0) {
            //根据布局id加载布局
            mPopupView = LayoutInflater.from(context).inflate(layoutResId, null);
        } else if (mPopupView2 != null) {
            mPopupView = mPopupView2;
        }
        popupWindow.setContentView(mPopupView);
    }

    private void setWidthAndHeight(int width, int height) {
        // A zero in either dimension makes both WRAP_CONTENT. For example, (MATCH_PARENT, 0)
        // becomes wrap in both directions. MATCH_PARENT and WRAP_CONTENT are nonzero, so they pass
        // through unchanged.
        if (0 == width || 0 == height) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }
    }


    private void setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    private void setOutsideTouchable(boolean touchable) {
        // A transparent background drawable is set together with outside touch, so the popup has a
        // background for PopupWindow to handle outside touches. Focusability follows the same
        // flag.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(touchable);
        popupWindow.setFocusable(touchable);
    }

    /**
     * context must be an Activity, because of the cast. A level of 1.0 removes the dim flag. Any
     * other level, such as 0.5, sets the window alpha to that value and adds FLAG_DIM_BEHIND.
     */
    void setBackGroundLevel(float level) {
        if (!isShowBg) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = level;
        if (level == 1.0f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }


    public static class PopupParams {

        public Context mContext;
        public int layoutResId;//PopupWindow布局ID
        public int mWidth, mHeight;//宽高
        public int animationStyle; //动画
        public float bg_level;//背景透明度
        public boolean isTouchable = true;//是否点击外围关闭PopupWindow
        public View mPopupView2;//PopupWindow布局View
        public View mAtRootView;//PopupWindow依附的布局
        public boolean isShowBg;
        public boolean isShowAnim;//显示动画
        public PopupParams(Context context) {
            // The default level of 1.0 means no dimming even when isShowBg is true.
            this.bg_level = 1.0f;
            this.mContext = context;
        }

        public void apply(PopupController controller) {
            // 设置popupWindow弹出窗体的布局view
            if (mPopupView2 != null) {
                controller.setView(mPopupView2);
            } else if (layoutResId != 0) {
                controller.setView(layoutResId);
            } else {
                throw new IllegalArgumentException("PopupView's contentView is null");
            }
            //设置PopupWindow依附的布局
            controller.setAtRootView(mAtRootView);
            //设置宽高
            controller.setWidthAndHeight(mWidth, mHeight);
            //设置是否点击外围关闭
            controller.setOutsideTouchable(isTouchable);
            // The flag is copied before changeBackLevel, which only ever sets it to true.
            controller.isShowBg = isShowBg;
            //设置背景透明度
            changeBackLevel(controller);
            //设置动画
            if (isShowAnim)
                controller.setAnimationStyle(animationStyle);
        }

        /**
         * Does nothing when isShowBg is false, so it never undoes an earlier dim.
         */
        public void changeBackLevel(PopupController controller){
            if (isShowBg) {
                controller.isShowBg = true;
                controller.setBackGroundLevel(bg_level);
            }
        }

        public void setOutsideTouchable(PopupController controller){
            controller.setOutsideTouchable(isTouchable);
        }
    }


}
