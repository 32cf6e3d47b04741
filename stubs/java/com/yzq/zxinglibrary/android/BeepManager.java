// Stand-in for the yzq zxing library's BeepManager: a short system tone and a 200 ms vibration
// when a code is read.
package com.yzq.zxinglibrary.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public final class BeepManager {
    private static final int VIBRATE_MS = 200;

    private final Context mContext;
    private ToneGenerator mTone;

    BeepManager(Context context) {
        mContext = context;
    }

    public void playBeepSoundAndVibrate() {
        if (mTone == null) {
            mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        mTone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    void close() {
        if (mTone != null) {
            mTone.release();
            mTone = null;
        }
    }
}
