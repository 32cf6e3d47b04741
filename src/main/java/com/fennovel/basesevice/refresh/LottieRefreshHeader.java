/*
 * Provides a pull-to-refresh header for SmartRefreshLayout that is a frame holding a single
 * spinner.
 */
package com.fennovel.basesevice.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fennovel.basesevice.utils.CommonUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Refresh header of the animated mode (RefreshListView.ANIM_MODE): a centred spinner shown while
 * the list refreshes.
 */
public class LottieRefreshHeader extends FrameLayout implements RefreshHeader {

    public LottieRefreshHeader(Context context) {
        super(context);
        // The 12dp padding above and below gives the header its height around the 32dp spinner,
        // which sits in the centre.
        int padding = CommonUtils.dip2px(context, 12);
        setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context);
        int size = CommonUtils.dip2px(context, 32);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public View getView() {
        // Returns the frame itself, so the refresh layout adds this view as the header.
        return this;
    }
}
