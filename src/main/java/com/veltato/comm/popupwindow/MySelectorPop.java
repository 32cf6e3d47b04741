/*
 * Shows a bottom-anchored picker popup with one or two WheelView columns plus cancel and confirm
 * buttons, and reports the chosen indexes to a single-column or two-column listener. The mode
 * follows mLayoutId: a value of zero or below uses the built-in layout with one wheel, and a
 * positive id uses the caller's layout with two wheels. The button and wheel fields are filled
 * only inside the builder's onCreate callback, so setItems, setCancelText and setConfirmText need
 * that callback to have run first. Confirm reads the wheel positions into selectedIndex1/2, and
 * every dismiss notifies the listener and can reset the wheels.
 */
package com.veltato.comm.popupwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltato.comm.R;

import java.util.Arrays;
import java.util.List;

public class MySelectorPop {

    private View mActivityView;
    private Activity mActivity;
    private List<String> mItems1;
    private List<String> mItems2;

    private CommonPopupWindow.Builder mBuilder;
    private CommonPopupWindow mPopupWindow;
    private OnActionListener onActionListener;
    private OnDoubleActionListener onDoubleActionListener;
    private WheelView mWheelView1;
    private WheelView mWheelView2;
    private TextView txt_cancel;
    private TextView txt_confirm;
    /**
     * -1 means nothing chosen yet. The field holds either the default from setDefaultIndexN or the
     * last confirmed index, and onActionConfirm compares against it.
     */
    private int selectedIndex1 = -1;
    private int selectedIndex2 = -1;
    private boolean ifResetOn;
    private int mLayoutId = -1;
    private boolean ifRememberSelected = true;
    private boolean isShowBg = false;
    /**
     * Set by setDefaultIndex1/2 and used by only the next showSelector call, which then clears it.
     */
    private boolean ifShowDefIndex;
    private View mContentShadow;
    private boolean ifShowWhitShadow;

    public MySelectorPop(final Activity activity, View view) {
        this.mActivity = activity;
        this.mActivityView = view;
        initSelectorPopup();
    }

    public MySelectorPop(Activity activity, View view,
                         String[] items1, String[] items2,
                         int layoutId, OnDoubleActionListener onDoubleActionListener) {
        this(activity, view, Arrays.asList(items1), Arrays.asList(items2), layoutId, onDoubleActionListener);
    }

    public MySelectorPop(Activity activity, View view, String[] items, OnActionListener onActionListener) {
        this(activity, view, Arrays.asList(items), false, onActionListener);
    }

    public MySelectorPop(Activity activity, View view, String[] items, boolean isShowBg, OnActionListener onActionListener) {
        this(activity, view, Arrays.asList(items), isShowBg, onActionListener);
    }

    public MySelectorPop(final Activity activity, View view, List<String> items1, List<String> items2,
                         int layoutId, OnDoubleActionListener onDoubleActionListener) {
        this.mActivity = activity;
        this.mActivityView = view;
        this.mItems1 = items1;
        this.mItems2 = items2;
        this.mLayoutId = layoutId;
        this.onDoubleActionListener = onDoubleActionListener;
        initSelectorPopup();
    }

    public MySelectorPop(final Activity activity, View view, List<String> items, boolean isShowBg,
                         OnActionListener onActionListener) {
        this.mActivity = activity;
        this.mActivityView = view;
        this.mItems1 = items;
        this.isShowBg = isShowBg;
        this.onActionListener = onActionListener;
        initSelectorPopup();
    }

    private void initSelectorPopup() {
        // 创建一个PopupWindow
        mBuilder = new CommonPopupWindow.Builder(mActivity);
        // Both the default -1 and 0 select the built-in single-wheel layout. Any positive id
        // switches every wheel-related method to two-wheel handling.
        int layoutId = mLayoutId<=0?R.layout.view_selector_comm_dialog:mLayoutId;
        mPopupWindow = mBuilder.setView(layoutId)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .isShowBg(isShowBg)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void onCreate(View view) {
                        // The wheels are looked up before the buttons get their listeners, so
                        // confirm always has a wheel to read.
                        initWheelView(view);
                        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
                        txt_confirm = (TextView) view.findViewById(R.id.txt_confirm);
                        // setConfirmBtnColor can change this later, but only after this callback
                        // has assigned txt_confirm.
                        txt_confirm.setTextColor(mActivity.getResources().getColor(R.color.comm_green));
                        txt_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                            }
                        });
                        txt_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onActionConfirm();
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                }).create();
        // Cancel, confirm and outside touches all close through dismiss, so the listener's
        // dismiss() fires after confirm() too.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onActionDismiss();
                // 执行dismiss后重置滑轮
                if (ifResetOn){
                    resetSelector();
                }
            }
        });
    }

    protected void setConfirmBtnColor(int resColorId) {
        if (txt_confirm != null){
            txt_confirm.setTextColor(mActivity.getResources().getColor(resColorId));
        }
    }

    private void onActionConfirm() {
        if (onActionListener != null) {
            // With remembering on, a repeated choice is not reported. For example, if
            // selectedIndex1 is 2 and the wheel is at 2, nothing is reported; if the wheel is at
            // 3, the field becomes 3 and confirm(3) is called. With remembering off, every confirm
            // is reported.
            if (!ifRememberSelected || selectedIndex1 != mWheelView1.getSeletedIndex()) {
                selectedIndex1 = mWheelView1.getSeletedIndex();
                onActionListener.confirm(selectedIndex1);
            }
        } else if (onDoubleActionListener != null) {
            if (!ifRememberSelected ||
                    (selectedIndex1 != mWheelView1.getSeletedIndex()
                            || selectedIndex2 != mWheelView2.getSeletedIndex())) {
                selectedIndex1 = mWheelView1.getSeletedIndex();
                selectedIndex2 = mWheelView2.getSeletedIndex();
                onDoubleActionListener.confirm(selectedIndex1, selectedIndex2);
            }
        }
    }

    private void onActionDismiss() {
        if (onActionListener != null) {
            onActionListener.dismiss();
        } else if (onDoubleActionListener != null) {
            onDoubleActionListener.dismiss();
        }
        if (mContentShadow!=null){
            mContentShadow.setVisibility(View.GONE);
        }
        ifShowWhitShadow = false;
    }

    private void initWheelView(View view) {
        // The built-in layout needs the id whv_selector, and a custom layout needs whv_selector1
        // and whv_selector2.
        if (mLayoutId <= 0) {
            mWheelView1 = (WheelView) view.findViewById(R.id.whv_selector);
            if (mItems1 != null) {
                mWheelView1.setItems(mItems1);
            }
        } else {
            mWheelView1 = (WheelView) view.findViewById(R.id.whv_selector1);
            mWheelView2 = (WheelView) view.findViewById(R.id.whv_selector2);
            // Items are loaded only when both lists are present. Otherwise neither wheel gets
            // items here.
            if (mItems1 != null && mItems2 != null) {
                mWheelView1.setItems(mItems1);
                mWheelView2.setItems(mItems2);
            }
        }
    }

    /** 显示滑轮（附加阴影效果）*/
    public void showSelectorWithShadow() {
        // The flag clears on dismiss, so a later showSelector gets the 0.5 background level again.
        ifShowWhitShadow = true;
        if (mContentShadow!=null)
            mContentShadow.setVisibility(View.VISIBLE);
        showSelector();
    }

    /** 显示滑轮 */
    public void showSelector() {
        // A default set before showing is applied once. In two-wheel mode both wheels are
        // positioned, so an index never set stays at -1 or its last value.
        if (ifShowDefIndex){
            if (mLayoutId <= 0) {
                mWheelView1.setSeletion(selectedIndex1);
            } else {
                mWheelView1.setSeletion(selectedIndex1);
                mWheelView2.setSeletion(selectedIndex2);
            }
            ifShowDefIndex = false;
        }
        // Without the shadow flag, the builder applies a 0.5 background level and the window it
        // returns becomes the one shown.
        if (!ifShowWhitShadow){
            mPopupWindow = mBuilder.changeBackLevel(0.5f);
        }
        // 设置layout在PopupWindow中显示的位置
        mPopupWindow.showAtLocation(mActivityView, Gravity.BOTTOM, 0, 0);
    }

    /** 是否记住之前已选项(default true) */
    public MySelectorPop enableRememberSelected(boolean ifEnable) {
        ifRememberSelected = ifEnable;
        return this;
    }

    /** 设置数据 */
    public MySelectorPop setItems(String[] items1) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later writes to
        // that array show up in mItems1.
        this.mItems1 = Arrays.asList(items1);
        mWheelView1.setItems(this.mItems1);
        return this;
    }

    /** 设置数据 */
    public MySelectorPop setItems(String[] items1, String[] items2) {
        // Uses mWheelView2, so this overload needs the two-wheel mode from a positive layout id.
        this.mItems1 = Arrays.asList(items1);
        this.mItems2 = Arrays.asList(items2);
        mWheelView1.setItems(this.mItems1);
        mWheelView2.setItems(this.mItems2);
        return this;
    }


    /** 设置数据 */
    public MySelectorPop setItems(List<String> items1) {
        this.mItems1 = items1;
        mWheelView1.setItems(this.mItems1);
        return this;
    }

    /** 设置数据 */
    public MySelectorPop setItems(List<String> items1, List<String> items2) {
        this.mItems1 = items1;
        this.mItems2 = items2;
        mWheelView1.setItems(this.mItems1);
        mWheelView2.setItems(this.mItems2);
        return this;
    }

    /** 设置首行滑轮默认选择的index */
    public MySelectorPop setDefaultIndex1(int index) {
        // Setting index 2 also counts as already chosen. With remembering on, confirming while the
        // wheel still sits at 2 calls no listener.
        this.selectedIndex1 = index;
        ifShowDefIndex = true;
        return this;
    }

    /** 设置次行滑轮默认选择的index */
    public MySelectorPop setDefaultIndex2(int index) {
        this.selectedIndex2 = index;
        ifShowDefIndex = true;
        return this;
    }

    /**
     * Returns the last confirmed or default index, or -1 if there is neither.
     */
    public int getSelectedIndex1() {
        return selectedIndex1;
    }

    public int getSelectedIndex2() {
        return selectedIndex2;
    }

    /** 为取消控件设置文字显示 */
    public MySelectorPop setCancelText(String text) {
        // txt_cancel is null until the popup's onCreate callback has run.
        txt_cancel.setText(text);
        return this;
    }

    /** 为确定控件设置文字显示 */
    public MySelectorPop setConfirmText(String text) {
        txt_confirm.setText(text);
        return this;
    }

    /** 在dismiss的时候滑轮自动重置 */
    public MySelectorPop resetOnDismiss() {
        this.ifResetOn = true;
        return this;
    }

    private void resetSelector() {
        // Mirrors initWheelView's mode check, so only wheels that exist are reset.
        if (mLayoutId <= 0) {
            mWheelView1.resetSeletion();
        } else {
            mWheelView1.resetSeletion();
            mWheelView2.resetSeletion();
        }
    }


    public MySelectorPop setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public MySelectorPop setOnDoubleActionListener(OnDoubleActionListener onDoubleActionListener) {
        this.onDoubleActionListener = onDoubleActionListener;
        return this;
    }

    /**
     * 单列滑轮的回调
     */
    public interface OnActionListener {
        /**
         * 执行取消
         */
        void dismiss();

        /**
         * 执行确定
         *
         * @param selectedIndex_1 第一列被选中下标
         */
        void confirm(int selectedIndex_1);
    }

    /**
     * 双列滑轮的回调
     */
    public interface OnDoubleActionListener {
        /**
         * 执行取消
         */
        void dismiss();

        /**
         * 执行确定
         *
         * @param selectedIndex_1 第一列被选中下标
         * @param selectedIndex_2 第二列被选中下标
         */
        void confirm(int selectedIndex_1, int selectedIndex_2);
    }
}
