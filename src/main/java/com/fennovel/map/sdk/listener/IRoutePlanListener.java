package com.fennovel.map.sdk.listener;

/** 路线规划回调*/
public interface IRoutePlanListener {

    /** 引擎初始化成功 */
    void engineInitSuccess();

    /** 引擎初始化失败 */
    void engineInitFail();

    /** 路线规划成功 */
    void onRoutePlanSuccess();

    /** 路线规划失败 */
    void onRoutePlanFail();

    /** 导航权限不足 */
    void perssionError();

}
