/*
 * Draws a horizontal divider under each row of a vertical RecyclerView except the last.
 * getItemOffsets reserves the gap and onDraw paints the drawable into it, so both must agree on
 * which row is last and on mDividerSize.
 */
package com.fennovel.basesevice.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider for a vertical list: dividerSize pixels of the drawable below every row but the last.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final Context mContext;
    private Drawable mDrawable;
    /**
     * Height in pixels, used both for the reserved gap and for the drawn band.
     */
    private int mDividerSize = 1;

    public RecyclerViewDivider(Context context) {
        mContext = context;
    }

    public void setDrawableId(@DrawableRes int drawableId) {
        mDrawable = ContextCompat.getDrawable(mContext, drawableId);
    }

    public void setDividerSize(int dividerSize) {
        mDividerSize = dividerSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, rows 0 to 3 get mDividerSize pixels below them and row 4 gets none.
        boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : mDividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable the gaps are still reserved but left empty.
        if (mDrawable == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY makes the divider follow a row while it animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDrawable.setBounds(left, top, right, top + mDividerSize);
            mDrawable.draw(c);
        }
    }
}
