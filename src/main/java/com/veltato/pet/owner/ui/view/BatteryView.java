/*
 * Draws everything in onDraw with one reused Paint and RectF: first the stroked outline, then the
 * filled cap and the filled charge bar, all in one colour. setPower stores the fraction and
 * triggers a redraw. All sizes follow the view's width, its height and the screen density.
 */
package com.veltato.pet.owner.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.veltato.pet.owner.R;

/**
 * Battery icon: an outline with a cap on the right, filled from the left by the charge. Above 20%
 * the fill is green, otherwise red, like the percentage in BatteryViewIn.
 */
public class BatteryView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Charge as a fraction, 0..1.
     */
    private float mPower;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Values outside 0..1 are clamped.
     */
    public void setPower(float power) {
        mPower = Math.max(0f, Math.min(1f, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one density unit. For example, at density 2 with a 100×40 view, the stroke
        // is 2, the cap is 10 wide and the body ends at x 90.
        float stroke = getResources().getDisplayMetrics().density;
        float capWidth = getWidth() / 10f;
        float bodyRight = getWidth() - capWidth;
        // Exactly 0.2 counts as low and is drawn red.
        int color = getResources().getColor(mPower > 0.2f ? R.color.battery_green : R.color.battery_red);

        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // Inset by half the stroke so that the stroke's outer edge stays inside the view.
        mRect.set(stroke / 2, stroke / 2, bodyRight - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRoundRect(mRect, stroke * 2, stroke * 2, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(bodyRight, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f);
        canvas.drawRect(mRect, mPaint);

        float inset = stroke * 2;
        // The fill width scales with mPower inside an inset of two strokes. In the example above,
        // 50% gives (90 - 8) × 0.5 = 41, so the fill runs from x 4 to x 45.
        float fillWidth = (bodyRight - inset * 2) * mPower;
        mRect.set(inset, inset, inset + fillWidth, getHeight() - inset);
        canvas.drawRect(mRect, mPaint);
    }
}
