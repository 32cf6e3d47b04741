package com.fennovel.basesevice.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 60-second countdown on a "get code" button: while counting, the button is disabled and shows
 * the seconds left ("59s"); at the end its text and state come back. It stops if the activity is
 * finishing.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private static final long TOTAL = 60 * 1000;

    private final Activity mActivity;
    private final TextView mTextView;
    private final CharSequence mOriginalText;

    public CountDownTimerUtils(Activity activity, TextView textView) {
        super(TOTAL, 1000);
        mActivity = activity;
        mTextView = textView;
        mOriginalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mActivity.isFinishing()) {
            cancel();
            return;
        }
        mTextView.setEnabled(false);
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mOriginalText);
        mTextView.setEnabled(true);
    }
}
