/*
 * The same paged list widget with getCurrentMode returning ANIM_MODE, so the base constructor
 * installs the Lottie header and the LoadingView's animated mode, and holds finished refreshes for
 * two seconds.
 */
package com.fennovel.basesevice.refresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class RefreshListViewAnim<T> extends RefreshListView<T> {

    public RefreshListViewAnim(Context context) {
        super(context);
    }

    public RefreshListViewAnim(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshListViewAnim(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getCurrentMode() {
        return ANIM_MODE;
    }
}
