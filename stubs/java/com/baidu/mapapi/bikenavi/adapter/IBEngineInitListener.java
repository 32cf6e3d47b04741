// Stand-in for the Baidu bike navigation SDK's IBEngineInitListener: result of initNaviEngine.
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
