package com.fennovel.map.sdk.listener;

/*** 获取地址回调 */ 
public interface IGetAddressCallback {

    /*** 获取地址成功 */
    void onGetAddress(String addressName);

    /*** 获取地址失败 */
    void onGetFail();
}
