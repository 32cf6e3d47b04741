// Stand-in for the Baidu map SDK's TextureMapView: a plain FrameLayout that draws its BaiduMap (background,
// overlays, my-location icon), pans with a drag, reports taps, long presses and double taps to the map's
// listeners, holds the info window view and a pair of zoom buttons.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

/**
 * Unlike the SDK's TextureMapView, which renders map tiles through a TextureView, this stub is a
 * plain FrameLayout that paints whatever its BaiduMap draws onto the view's own canvas in onDraw,
 * so pausing here only stops those onDraw calls.
 */
public class TextureMapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
    private final ZoomControls mZoomControls;
    private final GestureDetector mGestures;
    private boolean mDragging;
    private boolean mPaused;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mZoomControls = new ZoomControls(context);
        mZoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
        addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mMap.tapped(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mMap.doubleTapped(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mMap.longPressed(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMap.dragged(distanceX, distanceY, !mDragging);
                mDragging = true;
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showZoomControls(boolean show) {
        mZoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** Drawing resumes. */
    public void onResume() {
        mPaused = false;
        invalidate();
    }

    /** The map is not drawn while paused. */
    public void onPause() {
        mPaused = true;
    }

    /** Takes everything off the map. */
    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mPaused) {
            mMap.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMap.layoutInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mMap.touched(event);
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
            mDragging = false;
            mMap.dragEnded();
        }
        return true;
    }
}
