// Stand-in internals of the Baidu bike and walk navigation helpers: a guide along the straight line from the
// planned start to the end, advancing at a steady speed once a second on the main thread until it arrives, and
// reporting the remaining distance and time in words (to its listener and in its own TextView).
package com.baidu.platform.comapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public abstract class NaviGuide {
    private static final double EARTH_RADIUS = 6378137;
    /** Metres per second. */
    private final double mSpeed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LatLng mStart, mEnd;
    /** Metres left; negative when not guiding. */
    private double mRemain = -1;
    private boolean mRunning;
    private TextView mView;
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            CharSequence distance = distanceText(mRemain);
            CharSequence time = timeText(mRemain / mSpeed);
            if (mView != null) {
                mView.setText(distance + "  " + time);
            }
            remaining(distance, time);
            if (mRemain <= 0) {
                mRunning = false;
                speak("到达目的地");
                arrived();
            } else {
                mRemain = Math.max(0, mRemain - mSpeed);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    protected NaviGuide(double metresPerSecond) {
        mSpeed = metresPerSecond;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2), sinLng = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng));
    }

    /** Takes the route; false when start and end are the same place (under a metre apart). */
    public boolean plan(LatLng start, LatLng end) {
        if (distance(start, end) < 1) {
            return false;
        }
        mStart = start;
        mEnd = end;
        return true;
    }

    public View createView(Context context) {
        mView = new TextView(context);
        mView.setGravity(Gravity.CENTER);
        return mView;
    }

    /** Starts guiding the planned route; false when none is planned. */
    public boolean start() {
        if (mStart == null) {
            return false;
        }
        mRemain = distance(mStart, mEnd);
        mRunning = true;
        speak("开始导航");
        mHandler.removeCallbacks(mStep);
        mHandler.post(mStep);
        return true;
    }

    public void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mStep);
    }

    public void resume() {
        if (!mRunning && mRemain > 0) {
            mRunning = true;
            mHandler.post(mStep);
        }
    }

    /** Ends the guide and forgets the route. */
    public void quit() {
        pause();
        mRemain = -1;
        mStart = mEnd = null;
        mView = null;
    }

    private static CharSequence distanceText(double metres) {
        return metres >= 1000 ? String.format(Locale.CHINA, "%.1f公里", metres / 1000) : Math.round(metres) + "米";
    }

    private static CharSequence timeText(double seconds) {
        long minutes = (long) Math.ceil(seconds / 60);
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }

    protected abstract void speak(String text);

    protected abstract void remaining(CharSequence distance, CharSequence time);

    protected abstract void arrived();
}
