/*
 * A PopupWindow subclass that is built only through its Builder, which collects settings in
 * PopupController.PopupParams and applies them to the window's controller on create(). The
 * controller holds the popup content view and the root view that every show method anchors to.
 * create() also hands a layout-inflated view to the ViewInterface callback for binding. It then
 * measures that view so getWidth and getHeight report its natural size.
 */
package com.veltato.comm.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 通用弹窗
 */
public class CommonPopupWindow extends PopupWindow {
  /**
   * Private so that windows only come from Builder.create(); the controller exists before any
   * params are applied to it.
   */
  private CommonPopupWindow(Context context) {
    super();
    controller = new PopupController(context, this);
  }

  private PopupController controller;

  /**
   * 在中间显示
   */
  public void showAtCenter() {
    showAtLocation(controller.mAtRootView, Gravity.CENTER, 0, 0);
  }

  /**
   * 在底部显示
   */
  public void showAtBottom() {
    showAtLocation(controller.mAtRootView, Gravity.BOTTOM, 0, 0);
  }

  /**
   * 在底部显示,并且向上偏移yoff
   */
  public void showAtBottom(int yoff) {
    showAtLocation(controller.mAtRootView, Gravity.BOTTOM, 0, yoff);
  }

  /**
   * Reports the content's measured size from create(), not the width and height passed to the
   * builder.
   */
  @Override
  public int getWidth() {
    return controller.mPopupView.getMeasuredWidth();
  }

  @Override
  public int getHeight() {
    return controller.mPopupView.getMeasuredHeight();
  }

  @Override
  public void dismiss() {
    // After closing, the controller's background level is set back to 1.0f.
    super.dismiss();
    controller.setBackGroundLevel(1.0f);
  }

  /**
   * Builder for CommonPopupWindow
   */
  public static class Builder {
    private final PopupController.PopupParams params;
    private CommonPopupWindow popupWindow;
    //PopupWindow布局监听
    private ViewInterface listener;

    public Builder(Context context) {
      params = new PopupController.PopupParams(context);
    }

    /**
     * 设置指定View
     *
     * @param atRootView View
     */
    public Builder setAtRootView(View atRootView) {
      params.mAtRootView = atRootView;
      return this;
    }

    /**
     * 设置View
     *
     * @param layoutId layoutId
     */
    public Builder setView(int layoutId) {
      // The two setView overloads clear each other, so the last call decides whether a layout id
      // or a ready view is used.
      params.mPopupView2 = null;
      params.layoutResId = layoutId;
      return this;
    }

    /**
     * 设置View
     *
     * @param view view
     */
    public Builder setView(View view) {
      params.mPopupView2 = view;
      params.layoutResId = 0;
      return this;
    }

    /**
     * 设置View的监听
     *
     * @param listener listener
     */
    public Builder setViewOnclickListener(ViewInterface listener) {
      this.listener = listener;
      return this;
    }

    /**
     * 设置宽高
     *
     * @param width  width
     * @param height height
     */
    public Builder setWidthAndHeight(int width, int height) {
      params.mWidth = width;
      params.mHeight = height;
      return this;
    }

    /**
     * 设置背景透明度 0 ~ 1.0f
     */
    public Builder setBackGroundLevel(float level) {
      // Also switches the background on; a later isShowBg(false) turns it back off, so call order
      // matters.
      params.isShowBg = true;
      params.bg_level = level;
      return this;
    }

    /**
     * 设置窗口之外是否可触摸
     */
    public Builder setOutsideTouchable(boolean touchable) {
      params.isTouchable = touchable;
      return this;
    }

    /**
     * 是否显示背景
     *
     * @param isShowBg 是否
     */
    public Builder isShowBg(boolean isShowBg) {
      params.isShowBg = isShowBg;
      return this;
    }

    /**
     * 设置动画
     */
    public Builder setAnimationStyle(int aniStyle) {
      params.isShowAnim = true;
      params.animationStyle = aniStyle;
      return this;
    }

    public CommonPopupWindow create() {
      // create a PopupWindow
      popupWindow = new CommonPopupWindow(params.mContext);
      // apply the params to the controller
      params.apply(popupWindow.controller);
      // onCreate runs only on the layout-id path; a view given through setView(View) never reaches
      // the listener.
      if (null != this.listener && params.layoutResId != 0) {
        listener.onCreate(popupWindow.controller.mPopupView);
      }
      measureWidthAndHeight(popupWindow.controller.mPopupView);
      return popupWindow;
    }

    /**
     * Acts on the window from the last create(), so it must follow create(); before that,
     * popupWindow is still null.
     */
    public CommonPopupWindow changeBackLevel(float level) {
      setBackGroundLevel(level);
      params.changeBackLevel(popupWindow.controller);
      return popupWindow;
    }

    public CommonPopupWindow setMyOutsideTouchable(boolean canTouchable) {
      setOutsideTouchable(canTouchable);
      params.setOutsideTouchable(popupWindow.controller);
      return popupWindow;
    }


  }

  /**
   * 测量宽高
   */
  private static void measureWidthAndHeight(View view) {
    // UNSPECIFIED with size 0 lets the content take whatever size it asks for, with no parent
    // limit.
    view.measure(
        View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED));
  }


  public interface ViewInterface {
    void onCreate(View view);
  }
}
