// Stand-in for SmartRefreshLayout 1.x's RefreshHeader: a header supplies the view the layout shows
// while it refreshes (visible while refreshing, gone otherwise).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
