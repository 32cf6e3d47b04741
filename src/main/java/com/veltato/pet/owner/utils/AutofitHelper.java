package com.veltato.pet.owner.utils;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a single-line TextView's text size until its text fits the view's width. The size set
 * when create is called is the largest used; the text never goes below 8sp.
 */
public class AutofitHelper {

    private final TextView mTextView;
    private final float mMaxTextSize;
    private final float mMinTextSize;

    private AutofitHelper(TextView view) {
        mTextView = view;
        mMaxTextSize = view.getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                view.getResources().getDisplayMetrics());
    }

    public static AutofitHelper create(TextView view) {
        final AutofitHelper helper = new AutofitHelper(view);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                helper.refit();
            }
        });
        // Runs again whenever the width changes. Setting the same size again does not relayout,
        // so this settles.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                helper.refit();
            }
        });
        helper.refit();
        return helper;
    }

    private void refit() {
        int width = mTextView.getWidth() - mTextView.getCompoundPaddingLeft()
                - mTextView.getCompoundPaddingRight();
        // Not laid out yet: the layout listener calls again once there is a width.
        if (width <= 0) {
            return;
        }
        String text = mTextView.getText().toString();
        TextPaint paint = new TextPaint(mTextView.getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > mMinTextSize && paint.measureText(text) > width) {
            size = Math.max(size - 1, mMinTextSize);
            paint.setTextSize(size);
        }
        if (size != mTextView.getTextSize()) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
