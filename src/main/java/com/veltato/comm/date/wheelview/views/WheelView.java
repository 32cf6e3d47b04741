package com.veltato.comm.date.wheelview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.veltato.comm.R;
import com.veltato.comm.date.wheelview.adapters.AbstractWheelTextAdapter;
import com.veltato.comm.date.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: a column of adapter rows with the current item in the middle, visibleItems rows
 * high. Dragging moves the rows, a fling keeps them going, and on release the wheel settles on the
 * nearest item. Each change of the current item is reported to the changing listeners, a drag or
 * fling to the scrolling listeners.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean isCyclic;
    private boolean notifyNow;
    private int itemHeight;
    /** Pixels the rows are shifted from their resting place, always less than one row. */
    private int scrollingOffset;
    private boolean isScrolling;
    private int lastScrollY;
    private int lastTouchY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(animation);
                lastTouchY = (int) e.getY();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                int y = (int) e2.getY();
                doScroll(y - lastTouchY);
                lastTouchY = y;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(animation);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(getResources().getColor(R.color.common_view_line));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        scrollingOffset = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. The changing
     * listeners hear of it when the item changes, or always after setNotifyNow(true).
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        scrollingOffset = 0;
        changeItem(index, notifyNow);
    }

    /**
     * With true, setCurrentItem reports to the changing listeners even when the index stays the
     * same (the rows under it may have changed with a new adapter).
     */
    public void setNotifyNow(boolean notifyNow) {
        this.notifyNow = notifyNow;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void changeItem(int index, boolean force) {
        int old = currentItem;
        currentItem = index;
        rebuild();
        if (old != index || force) {
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /** Rows on each side of the current one: half the visible rows plus one that scrolls in. */
    private int sideRows() {
        return visibleItems / 2 + 1;
    }

    private void rebuild() {
        if (viewAdapter == null) {
            removeAllViews();
            return;
        }
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            ((AbstractWheelTextAdapter) viewAdapter).setCurrentIndex(currentItem);
        }
        int count = viewAdapter.getItemsCount();
        int rows = sideRows() * 2 + 1;
        for (int i = 0; i < rows; i++) {
            int index = currentItem - sideRows() + i;
            if (isCyclic && count > 0) {
                index = (index % count + count) % count;
            }
            View old = i < getChildCount() ? getChildAt(i) : null;
            View row = index >= 0 && index < count ? viewAdapter.getItem(index, old, this) : null;
            if (row == null) {
                row = viewAdapter.getEmptyItem(old, this);
            }
            if (row != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(row, i);
            }
        }
        while (getChildCount() > rows) {
            removeViewAt(getChildCount() - 1);
        }
        applyOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyOffset();
    }

    /** Moves all rows so that the current one sits in the middle, shifted by scrollingOffset. */
    private void applyOffset() {
        View center = getChildAt(sideRows());
        if (center == null) {
            return;
        }
        float dy = (getHeight() - itemHeight) / 2f + scrollingOffset - center.getTop();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(dy);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = (getHeight() - itemHeight) / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        boolean flung = gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!flung && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    /**
     * Adds delta pixels to the offset; each whole row passed moves the current item by one (towards
     * the start when dragging down). A non-cyclic wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = scrollingOffset / itemHeight;
        int rest = scrollingOffset - steps * itemHeight;
        int index = currentItem - steps;
        if (isCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            index = index < 0 ? 0 : count - 1;
            rest = 0;
            scroller.forceFinished(true);
        } else if ((index == 0 && rest > 0) || (index == count - 1 && rest < 0)) {
            rest = 0;
        }
        scrollingOffset = rest;
        if (index != currentItem) {
            changeItem(index, false);
        } else {
            applyOffset();
        }
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };

    /** Slides to the nearest item if the rows are between two, else ends the scrolling. */
    private void settle() {
        if (scrollingOffset == 0) {
            if (isScrolling) {
                isScrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            return;
        }
        int target = Math.abs(scrollingOffset) > itemHeight / 2
                ? (scrollingOffset > 0 ? itemHeight : -itemHeight) : 0;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, target - scrollingOffset, 200);
        postOnAnimation(animation);
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }
}
