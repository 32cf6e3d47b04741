package com.veltato.comm.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for MySelectorPop: a ScrollView over one text row per item, five rows high, with two empty
 * rows above and below so the first and last items can reach the middle. The row in the middle is
 * the selected one; after a drag or fling the list settles on the nearest row.
 */
public class WheelView extends ScrollView {
    private static final int OFFSET = 2;
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private final LinearLayout rows;
    private List<String> items = new ArrayList<String>();
    private int itemHeight;
    private int selectedIndex;
    /** Index given to setSeletion, where resetSeletion goes back to. */
    private int defaultIndex;
    private int lastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        rows.removeAllViews();
        for (int i = -OFFSET; i < items.size() + OFFSET; i++) {
            TextView row = new TextView(getContext());
            row.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        scrollTo(0, selectedIndex * itemHeight);
        refreshRows();
    }

    /**
     * Selects index and remembers it for resetSeletion; an index outside the items is ignored.
     */
    public void setSeletion(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        defaultIndex = index;
        select(index);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    /** Goes back to the index last given to setSeletion (the first item if none). */
    public void resetSeletion() {
        if (defaultIndex < items.size()) {
            select(defaultIndex);
        }
    }

    private void select(int index) {
        selectedIndex = index;
        scrollTo(0, index * itemHeight);
        refreshRows();
    }

    private void refreshRows() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i - OFFSET == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rows.getChildCount() > 0) {
            rows.getChildAt(0).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = rows.getChildAt(0).getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The rows have their size only now, so the selection set before is scrolled to here.
        scrollTo(0, selectedIndex * itemHeight);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0 && !items.isEmpty()) {
            selectedIndex = Math.max(0, Math.min(Math.round(t / (float) itemHeight), items.size() - 1));
            refreshRows();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            postDelayed(settle, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** Waits until a fling has stopped, then slides to the selected row. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else if (itemHeight > 0) {
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };
}
