package com.fennovel.basesevice.view.round;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView on a pill-shaped background (corner radius half the height). A plain colour background
 * from the layout keeps its colour; otherwise the pill is light grey.
 */
public class RoundTextView extends AppCompatTextView {

    private static final int DEFAULT_COLOR = 0xFFF2F2F2;

    private final GradientDrawable mBackground = new GradientDrawable();

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Drawable background = getBackground();
        mBackground.setColor(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : DEFAULT_COLOR);
        setBackground(mBackground);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBackground.setCornerRadius(h / 2f);
    }
}
