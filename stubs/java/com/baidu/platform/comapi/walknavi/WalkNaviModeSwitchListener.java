// Stand-in for the Baidu walk navigation SDK's WalkNaviModeSwitchListener: told when a mode switch is done.
package com.baidu.platform.comapi.walknavi;

public interface WalkNaviModeSwitchListener {
    void onSuccess();
}
