/*
 * Wraps CommonPopupWindow, building one window in the constructor and forwarding show, dismiss and
 * listener calls to it. The builder is kept so that later calls can change the outside-touch and
 * background settings of that same window.
 */
package com.veltato.comm.popupwindow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class MyCommonPop {
  private CommonPopupWindow mPopupWindow = null;
  private CommonPopupWindow.Builder mBuilder;

  public MyCommonPop(Activity context, View view, int layoutId, Boolean showTopHeight, CommonPopupWindow.ViewInterface viewInterface) {
    // A null showTopHeight gives wrap-content in both directions. A non-null value gives full
    // width, with full height only when true, so false gives (-1, -2).
    initMyPopup(context, view, layoutId, showTopHeight != null, showTopHeight == null ? false : showTopHeight, viewInterface);
  }

  private void initMyPopup(Activity context, View view, int layoutId, boolean showTopWidth, boolean showTopHeight, CommonPopupWindow.ViewInterface viewInterface) {
    int width = showTopWidth ? -1 : -2;
    int height = showTopHeight ? -1 : -2;
    mBuilder = new CommonPopupWindow.Builder(context);
    mPopupWindow = mBuilder
        .setView(layoutId)
        .setAtRootView(view)
        .setWidthAndHeight(width, height)
        .setViewOnclickListener(viewInterface)
        .create();
  }

  public MyCommonPop setOutsideTouchable(boolean canTouchable) {
    mPopupWindow = mBuilder.setMyOutsideTouchable(canTouchable);
    return this;
  }

  public void showAtCenter() {
    mPopupWindow.showAtCenter();
  }

  public void showAtBottom() {
    // Only this overload applies a 0.5 background level before showing; showAtBottom(int) shows
    // without it.
    mPopupWindow = mBuilder.changeBackLevel(0.5f);
    mPopupWindow.showAtBottom();
  }

  public void showAtBottom(int distanceToNavigation) {
    mPopupWindow.showAtBottom(distanceToNavigation);
  }

  @TargetApi(19)
  public void showAtRight(View anchor, int yoff) {
    // showAsDropDown with a gravity argument needs API 19, which is why the method carries that
    // annotation.
    mPopupWindow.showAsDropDown(anchor, 0, yoff, Gravity.RIGHT);
  }

  public void dismiss() {
    mPopupWindow.dismiss();
  }

  public boolean isShowing() {
    return mPopupWindow.isShowing();
  }

  public void setDismissListener(PopupWindow.OnDismissListener listener) {
    if (mPopupWindow == null) return;
    mPopupWindow.setOnDismissListener(listener);
  }


}
