// Stand-in for the Baidu map SDK's BaiduMap: the controller of a TextureMapView. It keeps the overlays added
// to it, the map status (centre, zoom 3..21), type, traffic switch, my-location data and the listeners, applies
// camera updates at once (start, change and finish go to the status listener) and draws the overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;
    /** Reason passed to onMapStatusChangeStart(MapStatus, int) for a change made by the user's finger. */
    private static final int REASON_GESTURE = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        /** Start of a change made through setMapStatus/animateMapStatus. */
        void onMapStatusChangeStart(MapStatus status);

        /** Start of a change made by a gesture. */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng latLng);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final TextureMapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<>();
    private final Paint mPaint = new Paint();
    LatLng mTarget = new LatLng(39.914935, 116.403119);
    private float mZoom = 12;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private MyLocationConfiguration mMyLocationConfiguration;
    private InfoWindow mInfoWindow;
    private OnMapStatusChangeListener mStatusListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapTouchListener mTouchListener;
    private OnMapClickListener mClickListener;
    private OnMapLongClickListener mLongClickListener;
    private OnMapDoubleClickListener mDoubleClickListener;

    BaiduMap(TextureMapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Called back on the main thread once the view is attached to a window. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mView.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void setMapType(int type) {
        mMapType = type;
        redraw();
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
        redraw();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(mZoom, mTarget, new Point(viewWidth() / 2, viewHeight() / 2));
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(getMapStatus());
        }
        apply(update);
        changed(true);
    }

    /** The stand-in does not animate: the change is applied at once, like setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            mTarget = b.getCenter();
            double metresWide = Math.abs(b.northeast.longitude - b.southwest.longitude) * Projection.METRES_PER_DEGREE
                    * Math.cos(Math.toRadians(mTarget.latitude));
            double metresHigh = Math.abs(b.northeast.latitude - b.southwest.latitude) * Projection.METRES_PER_DEGREE;
            double metresPerPixel = Math.max(metresWide / viewWidth(), metresHigh / viewHeight());
            setZoom(metresPerPixel > 0 ? (float) (18 - Math.log(metresPerPixel) / Math.log(2)) : MAX_ZOOM);
        }
        if (update.target != null) {
            mTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            setZoom(update.zoom);
        }
        setZoom(mZoom + update.zoomBy);
    }

    private void setZoom(float zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void changed(boolean finished) {
        mView.requestLayout();
        redraw();
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChange(getMapStatus());
            if (finished) {
                mStatusListener.onMapStatusChangeFinish(getMapStatus());
            }
        }
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Adds the overlay the options describe and returns it (a Marker, Polyline, Polygon or Circle). */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        overlay.mMap = null;
        redraw();
    }

    /** Takes every overlay and the info window off the map. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        hideInfoWindow();
        redraw();
    }

    /** Shows the window's view in the map view, its bottom centre at the position (plus the y offset). */
    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        mInfoWindow = infoWindow;
        mView.addView(infoWindow.mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow.mView);
            mInfoWindow = null;
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        redraw();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
        redraw();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    /** Hands a Bitmap of the map and its overlays, at the view's size, to the callback on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        mView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(viewWidth(), viewHeight(), Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /*======== used by the view, the overlays and Projection ========*/

    /** View size; before layout, the screen's. */
    int viewWidth() {
        return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
    }

    /** 1 metre per pixel at zoom 18, halving with each level up. */
    double metresPerPixel() {
        return Math.pow(2, 18 - mZoom);
    }

    void redraw() {
        mView.invalidate();
    }

    Context context() {
        return mView.getContext();
    }

    InfoWindow infoWindow() {
        return mInfoWindow;
    }

    /** Highest z-index among the other overlays. */
    int topZIndex(Overlay except) {
        int top = Integer.MIN_VALUE;
        for (Overlay overlay : mOverlays) {
            if (overlay != except) {
                top = Math.max(top, overlay.mZIndex);
            }
        }
        return top == Integer.MIN_VALUE ? except.mZIndex - 1 : top;
    }

    /** Overlays by rising z-index, equal ones in the order they were added (the last is on top). */
    private List<Overlay> drawOrder() {
        List<Overlay> overlays = new ArrayList<>(mOverlays);
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.mZIndex, b.mZIndex);
            }
        });
        return overlays;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mMapType == MAP_TYPE_SATELLITE ? 0xFF3B4A35 : 0xFFF3F1EC);
        for (Overlay overlay : drawOrder()) {
            if (overlay.mVisible) {
                overlay.draw(canvas, mPaint);
            }
        }
        if (mMyLocationEnabled && mMyLocationData != null) {
            Point p = getProjection().toScreenLocation(new LatLng(mMyLocationData.latitude, mMyLocationData.longitude));
            mPaint.reset();
            mPaint.setAntiAlias(true);
            if (mMyLocationData.accuracy > 0) {
                mPaint.setColor(0x332196F3);
                canvas.drawCircle(p.x, p.y, (float) (mMyLocationData.accuracy / metresPerPixel()), mPaint);
            }
            BitmapDescriptor icon = mMyLocationConfiguration == null ? null : mMyLocationConfiguration.customMarker;
            if (icon != null && icon.mBitmap != null) {
                canvas.save();
                if (mMyLocationConfiguration.enableDirection) {
                    canvas.rotate(mMyLocationData.direction, p.x, p.y);
                }
                canvas.drawBitmap(icon.mBitmap, p.x - icon.mBitmap.getWidth() / 2f, p.y - icon.mBitmap.getHeight() / 2f, mPaint);
                canvas.restore();
            } else {
                mPaint.setColor(0xFF2196F3);
                canvas.drawCircle(p.x, p.y, 12, mPaint);
            }
        }
    }

    /** Puts the info window's view where its position is on screen. */
    void layoutInfoWindow() {
        if (mInfoWindow != null) {
            View v = mInfoWindow.mView;
            Point p = getProjection().toScreenLocation(mInfoWindow.mPosition);
            int left = p.x - v.getMeasuredWidth() / 2, bottom = p.y + mInfoWindow.mYOffset;
            v.layout(left, bottom - v.getMeasuredHeight(), left + v.getMeasuredWidth(), bottom);
        }
    }

    void touched(MotionEvent event) {
        if (mTouchListener != null) {
            mTouchListener.onTouch(event);
        }
    }

    /** A tap goes to the topmost marker under it, else to the map click listener. */
    void tapped(float x, float y) {
        if (mMarkerClickListener != null) {
            List<Overlay> overlays = drawOrder();
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = overlays.get(i);
                if (overlay instanceof Marker && ((Marker) overlay).covers(x, y)) {
                    mMarkerClickListener.onMarkerClick((Marker) overlay);
                    return;
                }
            }
        }
        if (mClickListener != null) {
            mClickListener.onMapClick(at(x, y));
        }
    }

    void longPressed(float x, float y) {
        if (mLongClickListener != null) {
            mLongClickListener.onMapLongClick(at(x, y));
        }
    }

    void doubleTapped(float x, float y) {
        if (mDoubleClickListener != null) {
            mDoubleClickListener.onMapDoubleClick(at(x, y));
        }
    }

    private LatLng at(float x, float y) {
        return getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }

    /** A drag: the map moves with the finger; start comes with the first move, finish with dragEnded. */
    void dragged(float dx, float dy, boolean first) {
        if (first && mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(getMapStatus(), REASON_GESTURE);
        }
        mTarget = at(viewWidth() / 2f + dx, viewHeight() / 2f + dy);
        changed(false);
    }

    void dragEnded() {
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }
}
