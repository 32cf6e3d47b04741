/*
 * Draws the drawable through three matrices: a base matrix that fits the image to the view, a user
 * matrix that holds zoom and pan, and a draw matrix that combines the two. Every touch event goes
 * to both a ScaleGestureDetector and a GestureDetector. Their callbacks change only the user
 * matrix and then call applyMatrix. applyMatrix combines the matrices, corrects the position so
 * the image stays centred or edge to edge, and sets the result. The base matrix is rebuilt
 * whenever the drawable or the view size changes.
 */
package com.fennovel.basesevice.view.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image fitted to the view (fit-center) that the user can pinch or double-tap to zoom (1x to 4x)
 * and drag while zoomed. A single tap is a click.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Maps the drawable's own bounds to fit-center in the view.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Zoom and pan in view pixels, applied after the base matrix; identity means not zoomed.
     */
    private final Matrix mUserMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getUserScale();
                // Keeps the total user scale between 1 and 4 and passes only the remaining step:
                // at 3.5 with a pinch factor of 1.5 the target is 4, so the zoom is by 4 / 3.5.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false while unzoomed leaves the drag unhandled, and the image does not
                // move.
                if (getUserScale() <= 1f) return false;
                mUserMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getUserScale();
                // A double tap when zoomed multiplies by 1 / scale back to 1x; otherwise it
                // doubles the size around the tap point.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor too, before the matrices exist.
        if (mUserMatrix == null) return;
        mUserMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed, drags move the image instead of the parent (e.g. a ViewPager).
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(getUserScale() > 1f);
        // Consumes every event so both detectors see whole gestures from the down event on.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        mUserMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private float getUserScale() {
        float[] values = new float[9];
        mUserMatrix.getValues(values);
        // Only uniform scales and translations reach mUserMatrix, so its X scale is the zoom
        // level.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        // Waits until the view has a width and the drawable has a real size; a ColorDrawable, for
        // example, reports -1.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps the image centred along a side where it is smaller than the view, and without gaps at
     * the edges where it is larger, then draws it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the user matrix after the base one, in view coordinates, so focus
        // points from touches map directly.
        mDrawMatrix.postConcat(mUserMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        float dx = offset(rect.left, rect.right, getWidth());
        float dy = offset(rect.top, rect.bottom, getHeight());
        // The correction also goes into mUserMatrix, so the next gesture starts from the corrected
        // position.
        mUserMatrix.postTranslate(dx, dy);
        mDrawMatrix.postTranslate(dx, dy);
        setImageMatrix(mDrawMatrix);
    }

    private static float offset(float start, float end, int size) {
        // A side that fits is centred: an image spanning 100..300 in a 500px view shifts by (500 -
        // 200) / 2 - 100 = 50, to 150..350. A larger side is shifted only to close a gap at its
        // start or end.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
