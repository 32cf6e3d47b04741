/*
 * A ScrollView that lets its single child be dragged with the finger, at a tenth of the finger's
 * travel, when the content is already at an edge, then animates it back on release. onLayout
 * records the child's normal bounds. dispatchTouchEvent reads each touch before passing it on to
 * normal scrolling. layoutContent shifts the child relative to the recorded bounds. The view also
 * forwards each vertical scroll offset to a listener, and during drags it reports when the child's
 * window position changes between lower than its first measured position and not lower.
 */
package com.fennovel.basesevice.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class MyElasticScrollView extends ScrollView {

    // 是否启用回弹效果
    private static final boolean isElastic = true;

    /**
     * 滚动回调
     */
    private OnMyScrollChangedListener mScrollChangedListener;

    /**
     * 是否滚动至顶部回调
     */
    private OnMyScrollToTopListener mOnScrollToTopListener;
    /**
     * Window Y of the child, captured on an ACTION_DOWN while a top listener is set. Capture only
     * happens while this is <= 0, so once a positive value is stored it stays as the baseline.
     */
    private int tarViewLocY;
    private int[] tarViewLoc = new int[2];
    /**
     * Last value sent to the top listener, so onScrollToTop fires only when the state flips, not
     * on every move.
     */
    private boolean isScrollToTop = false;

    public MyElasticScrollView(Context context) {
        super(context);
    }

    public MyElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the new vertical offset t reaches the listener; the horizontal and old values are
     * dropped.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, t);
        }
    }

    public void setOnMyScrollChangedListener(OnMyScrollChangedListener onScrollChangedListener) {
        this.mScrollChangedListener = onScrollChangedListener;
    }

    public void setOnMyScrollToTopListener(OnMyScrollToTopListener onScrollToTopListener) {
        this.mOnScrollToTopListener = onScrollToTopListener;
    }

    public interface OnMyScrollChangedListener {
        void onScrollChanged(MyElasticScrollView v, int y);
    }

    public interface OnMyScrollToTopListener {
        void onScrollToTop(boolean isToTop);
    }

    // 手指按下Y坐标
    private float startY;
    // 初始状态的子View 记录下子View开始的位置
    private View contentView;
    // 松手动画时间
    private static final int ANIM_TIME = 300;
    // 阻尼系数
    private static final float MOVE_FACTOR = 0.1f;
    // 用于记录正常的布局位置
    private Rect originalRect = new Rect();
    // 在手指滑动的过程中 记录是否移动了布局
    private boolean isMoved = false;
    // 是否可以上拉
    private boolean canPullUp = false;
    // 是否可以下拉
    private boolean canPullDown = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // contentView stays null if there is no child at this point, and then dispatchTouchEvent
        // behaves like a plain ScrollView.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    /**
     * Refreshed on every layout, so drag offsets and the release animation are always measured
     * from the latest laid-out position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView == null)
            return;
        // 记录下子View正常的矩形位置
        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) return super.dispatchTouchEvent(ev);
        if (isElastic) { // 回弹测试
            // 由于父控件ScrollView 只能包含一个子View contentView; 事件.getY  注:屏幕坐标轴可能不一样
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the baseline for the top listener on a touch-down, before any drag
                    // has shifted the child.
                    if (mOnScrollToTopListener != null && tarViewLocY <= 0) {
                        // 获取View在窗口中的位置
                        contentView.getLocationInWindow(tarViewLoc);
                        tarViewLocY = tarViewLoc[1];
                    }
                    // Edge state is sampled at touch start and compared with the drag direction on
                    // later moves; startY is the reference for the drag distance.
                    canPullUp = isCanPullUp();
                    canPullDown = isCanPullDown();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mOnScrollToTopListener != null) {
                        // 获取View在窗口中的位置
                        contentView.getLocationInWindow(tarViewLoc);
                        boolean inTop = tarViewLoc[1] > tarViewLocY;
                        if (isScrollToTop != inTop) {
                            mOnScrollToTopListener.onScrollToTop(inTop);
                            isScrollToTop = inTop;
                        }
                    }
                    // If neither edge was reached, re-sample on each move and reset startY. This
                    // makes the shift count from where an edge is reached, not from the original
                    // touch point.
                    if (!canPullDown && !canPullUp) {
                        canPullUp = isCanPullUp();
                        canPullDown = isCanPullDown();
                        startY = ev.getY();
                        break;
                    }
                    // Positive when the finger moves down. For example, a 200 px downward drag at
                    // the top gives layoutContent(20).
                    int deltaY = (int) (ev.getY() - startY);
                    // 可以下拉 && 正在滑动
                    boolean b = canPullDown && deltaY > 0;
                    // 可以上拉 &&正在上拉
                    boolean d = canPullUp && deltaY < 0;
                    // 可以上拉 下拉
                    boolean e = canPullUp && canPullDown;
                    // e is true when the content is no taller than the viewport, so the child
                    // follows the finger in either direction.
                    if (b || d || e) {
                        // 计算偏移 布局随着手指移动
                        layoutContent((int) (deltaY * MOVE_FACTOR));
                        isMoved = true;
                    }
                    break;
                // The animation's Y deltas run from the current top to originalRect.top.
                // layoutContent(0) then puts the layout back at once, so the movement seen comes
                // from the animation. When originalRect.top is 0 and the child was shifted by 20,
                // it slides from 20 down to 0.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 判断是否开始是否移动了布局
                    if (isMoved) {
                        // 开启动画
                        TranslateAnimation ta = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
                        ta.setDuration(ANIM_TIME);
                        contentView.startAnimation(ta);
                        // 设置回到正常的布局位置
                        layoutContent(0);
                        // 初始化数据
                        canPullDown = false;
                        // Cleared so the next gesture samples the edges again.
                        canPullUp = false;
                        isMoved = false;
                    }
                    break;
            }
        }
        // Every event still reaches ScrollView, so ordinary scrolling runs alongside the elastic
        // shift.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Moves top and bottom by the same y, keeping the child's size and left/right edges.
     */
    private void layoutContent(int y) {
        contentView.layout(originalRect.left,
                originalRect.top + y,
                originalRect.right,
                originalRect.bottom + y);
    }

    /**
     * 判断是否可以上拉
     */
    private boolean isCanPullUp() {
        // True at the bottom or when content fits. For example, content 1000, view 600, scrollY
        // 400 gives 1000 <= 1000.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }


    /**
     * 判断是否可以下拉
     */
    private boolean isCanPullDown() {
        // True at the top, or when the visible bottom extends past the content (a strict
        // comparison, unlike isCanPullUp).
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }
}
