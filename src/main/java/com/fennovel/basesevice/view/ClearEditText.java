/*
 * An AppCompatEditText that shows a clear icon on the right while it is focused and not empty.
 * Tapping the icon empties the field and notifies OnClearListener. The view listens to its own
 * focus and text changes to toggle the icon, and it strips spaces from any text as it changes. It
 * also reports back-key releases seen before the IME through OnKeyBoardHideListener. The icon is
 * kept in mClearDrawable and swapped in and out of the right compound-drawable slot.
 */
package com.fennovel.basesevice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.fennovel.basesevice.R;

/**
 *  带清除功能
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    public static final String editFilterNum = "0123456789";
    public static final String editFilterEng = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final int INPUT_TYPE_NUM = 0;
    public static final int INPUT_TYPE_NUM_ENG =1 ;

    /**
     * 清空按钮的点击事件监听。
     * 在最后会回调这个接口
     */
    public interface OnClearListener {
        void onClear();
    }
    public interface  OnFocusChange{
        void onFocusChanged(View view, boolean hasFocus);
    }

//    点击键盘的回退键
    public interface  OnKeyBoardHideListener{
        void onKeyHide(int keyCode,KeyEvent event);
    }

    /**
     * Held separately because hiding the icon removes it from the right slot.
     */
    private Drawable mClearDrawable;
    /**
     * Mirrors the last onFocusChange so onTextChanged shows the icon only while focused.
     */
    private boolean hasFocus;
    private OnClearListener mOnClearListener;
    private OnFocusChange mOnFocusChange;
    private OnKeyBoardHideListener mOnKeyBoardHideListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }


    public ClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(context, attrs);
        initExtra();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            // IDE 预览模式下跳过自定义属性
            return;
        }
        int defaultDrawablePadding = getResources().getDimensionPixelSize(R.dimen.common_margin_15);

        // Reads drawablePadding from the layout, falling back to common_margin_15.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.drawablePadding });
        int dp = ta.getDimensionPixelSize(0, defaultDrawablePadding);
        setCompoundDrawablePadding(dp);
        ta.recycle();
    }

    /**
     * Line height from ascent to descent, rounded up: descent 4.2 and ascent -14.1 give ceil(18.3)
     * = 19.
     */
    private int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    private void initExtra() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.txt_input_clear);
        }
        // setCompoundDrawables uses the drawable's existing bounds, so they must be set or the
        // icon draws with no size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        //默认设置隐藏图标
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置在  EditText的宽度 - 图标距离EditText右边的距离 和 EditText的宽度 之间
     * 我们就算点击了图标。
     * 竖直方向就没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is null while hidden, so taps in that area clear nothing unless
            // the icon is showing.
            if (getCompoundDrawables()[2] != null && (event.getX() > getWidth() - getTotalPaddingRight()
                    && (event.getX() < getWidth() - getPaddingRight()))) {
                setText("");
                if (mOnClearListener != null) {
                    mOnClearListener.onClear();
                }
            }
        }

        // Still passed to super so focus and cursor placement work.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored before the listener runs, so the listener can rely on the new focus state.
        this.hasFocus = hasFocus;
        //焦点改变时的监听
        if(mOnFocusChange!=null)
        mOnFocusChange.onFocusChanged(v,hasFocus);

        if (hasFocus) {
            //按下EditText时触发
            setClearIconVisible(getText().length() > 0);
        } else {
            //当失去焦点的时候，隐藏图标
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText设置图标
     *
     * @param visible
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     * 改变清除图标的显示 消失
     *
     * @param   s
     * @param   start
     * @param   before
     * @param   count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(hasFocus){
            setClearIconVisible(s.length() > 0);
        }

        //去掉空格
        if(s.toString().contains(" ")){
            String[] str = s.toString().split(" ");
            String str2 = "";
            for (int i = 0; i < str.length; i++) {
                str2 += str[i];
            }
            setText(str2);
            setSelection(start);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        // Attaches a 5-cycle shake.
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * 晃动动画
     *
     * @param counts
     * @return
     */
    public static Animation shakeAnimation(int counts) {
        // Moves up to 10 px right; CycleInterpolator(counts) makes it oscillate counts times
        // across the 1000 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * 设置清除的监听
     *
     * @param listener
     */
    public void setOnClearListener(OnClearListener listener) {
        mOnClearListener = listener;
    }

    public void setOnFocusChange(OnFocusChange onFocusChange){
        mOnFocusChange=onFocusChange;
    }

    public void setEditInputDigits(final int type) {

        // Other type values leave the current key listener in place.
        if (type == INPUT_TYPE_NUM) {
            setKeyListener(DigitsKeyListener.getInstance(editFilterNum));
        } else if (type == INPUT_TYPE_NUM_ENG) {
            setKeyListener(DigitsKeyListener.getInstance(editFilterNum + editFilterEng));
        }
    }

    /**
     * 按下返回键
     * @param keyCode KEYCODE 就是每一个按键在代码中对应的数值
     * @param event 按键事件
     * @return
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // On back-key release, super runs and the listener is told; returning false then lets the
        // IME handle the key as well. Back-key presses go to super unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event);
            if(null!=mOnKeyBoardHideListener)
            mOnKeyBoardHideListener.onKeyHide(keyCode,event);
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener){
        mOnKeyBoardHideListener=listener;
    }
}
