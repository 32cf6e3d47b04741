/*
 * Shows a floating box in one of two states: a spinner for loading, or an icon with text for a
 * result. Each show call switches the same three child views, cancels any pending auto-close and
 * shows the dialog. Result messages then post a delayed close on a main-looper Handler. mLoading
 * records whether the loading state is up, so dismissLoading() closes only that state.
 */
package com.fennovel.basesevice.refresh;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.basesevice.utils.CommonUtils;

/**
 * One small dark box for a loading spinner or a short success/fail message. The box is built in
 * code. A message closes itself after MESSAGE_DURATION; the loading state stays until
 * dismissLoading().
 */
public class MessageDialog extends Dialog {

    /**
     * Milliseconds, as passed to postDelayed.
     */
    private static final long MESSAGE_DURATION = 1500;

    private final ProgressBar mProgressBar;
    private final TextView mIconView;
    private final TextView mMessageView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between showLoading() and the next showMessage() or dismissLoading().
     */
    private boolean mLoading;

    private final Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            // The dialog may already be closed by then, so dismiss() is only called while it
            // shows.
            if (isShowing()) dismiss();
        }
    };

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = CommonUtils.dip2px(context, 20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(CommonUtils.dip2px(context, 120));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(CommonUtils.dip2px(context, 8));
        box.setBackground(background);

        mProgressBar = new ProgressBar(context);
        box.addView(mProgressBar);
        mIconView = new TextView(context);
        mIconView.setTextColor(Color.WHITE);
        mIconView.setTextSize(30);
        box.addView(mIconView);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(14);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setPadding(0, CommonUtils.dip2px(context, 8), 0, 0);
        box.addView(mMessageView);
        setContentView(box);

        Window window = getWindow();
        if (window != null) {
            // The transparent window background leaves only the rounded box visible, and clearing
            // the dim flag keeps the screen behind it unshaded.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCanceledOnTouchOutside(false);
    }

    public void showLoading() {
        showLoading(null);
    }

    /**
     * An empty message shows the spinner alone.
     */
    public void showLoading(String message) {
        mLoading = true;
        // Cancels a pending close from an earlier message; otherwise a success shown at 0 ms
        // followed by loading at 1000 ms would close at 1500 ms while still loading.
        mHandler.removeCallbacks(mAutoDismiss);
        mProgressBar.setVisibility(View.VISIBLE);
        mIconView.setVisibility(View.GONE);
        setMessage(message);
        show();
    }

    public void showSuccessMessage(String message) {
        showMessage("\u2713", message);
    }

    public void showFailMessage(String message) {
        showMessage("\u2715", message);
    }

    /**
     * Closes the dialog only while it shows the loading state, so a message already on screen
     * keeps its time.
     */
    public void dismissLoading() {
        if (mLoading) {
            mLoading = false;
            dismiss();
        }
    }

    private void showMessage(String icon, String message) {
        mLoading = false;
        // Restarts the timer, so a second message shown at 1000 ms stays the full 1500 ms, until
        // 2500 ms.
        mHandler.removeCallbacks(mAutoDismiss);
        mProgressBar.setVisibility(View.GONE);
        mIconView.setVisibility(View.VISIBLE);
        mIconView.setText(icon);
        setMessage(message);
        show();
        mHandler.postDelayed(mAutoDismiss, MESSAGE_DURATION);
    }

    private void setMessage(String message) {
        mMessageView.setText(message);
        // Empty or null text hides the line, so the box keeps no empty gap under the spinner or
        // icon.
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
