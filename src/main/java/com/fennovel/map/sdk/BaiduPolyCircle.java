/*
 * Adapts a Baidu map Overlay to IBasePolyCircle by forwarding remove and visibility calls; overlay
 * must be assigned within the package before use.
 */
package com.fennovel.map.sdk;

import com.baidu.mapapi.map.Overlay;
import com.fennovel.map.sdk.base.IBasePolyCircle;

public class BaiduPolyCircle implements IBasePolyCircle{
    Overlay overlay;
    @Override
    public void remove() {
        overlay.remove();
    }

    @Override
    public boolean isVisible() {
        return overlay.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        overlay.setVisible(visible);
    }
}
