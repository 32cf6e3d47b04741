package com.fennovel.basesevice.utils.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙广播扫描回调
 */
public interface IBlueScanCallback {
    /**
     * @param device     BluetoothDevice 设备
     * @param rssi       信号强度
     * @param scanRecord 原始数据
     */
    void onLeScanData(BluetoothDevice device, int rssi, byte[] scanRecord);
}
