/*
 * Adapts a Baidu map SDK BitmapDescriptor, built from a drawable resource id or a rendered View,
 * to IBaseBitmapDescriptor so map code can release it through recycle.
 */
package com.fennovel.map.sdk;

import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fennovel.map.sdk.base.IBaseBitmapDescriptor;

public class BaiduBitmapDescriptor implements IBaseBitmapDescriptor {

    BitmapDescriptor mBitmapDescriptor;

    public BaiduBitmapDescriptor(int id) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromResource(id);
    }

    public BaiduBitmapDescriptor(View view) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
    }

    @Override
    public void recycle() {
        Log.i("TAG", "BaiduBitmapDescriptor recycle....");
        // Logs, then frees the wrapped descriptor's bitmap.
        mBitmapDescriptor.recycle();
    }

}
