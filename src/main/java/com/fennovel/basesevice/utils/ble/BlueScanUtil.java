/*
 * Wraps the default BluetoothAdapter's LE scan. startscan first checks that Bluetooth is on, and
 * if not it asks the user to enable it and returns false. It then registers this object as the
 * scan callback, and each advertisement is forwarded unchanged to the IBlueScanCallback given at
 * construction. stopscan unregisters the same object.
 */
package com.fennovel.basesevice.utils.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙扫描
 */
@SuppressLint("NewApi")
public class BlueScanUtil implements BluetoothAdapter.LeScanCallback {

	private Context mContext;
	private boolean mScanning = false;
	/**
	 * Request code for the enable-Bluetooth dialog; the host Activity receives it in
	 * onActivityResult.
	 */
	public static final int REQUEST_BLUE_CODE = 1000;
	private BluetoothAdapter mBluetoothAdapter;
	private IBlueScanCallback mCallback;

	private BlueScanUtil() { }

	public BlueScanUtil(Context mContext, IBlueScanCallback callback) {
		this.mContext = mContext;
		this.mCallback = callback;
		// Null on devices without Bluetooth, which judgeBluetoothOpen treats as switched off.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 开始扫描
	 */
	@SuppressLint("MissingPermission")
	public boolean startscan() {
		if (!judgeBluetoothOpen()) {//未打开蓝牙
			return false;
		}
		scan(true);
		return true;
	}

	/**
	 * 判断蓝牙状态
	 * @return
     */
	@SuppressLint("MissingPermission")
	public boolean judgeBluetoothOpen() {//判断蓝牙是否打开
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			// mContext is cast to Activity, so a non-Activity context throws ClassCastException
			// here.
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) mContext).startActivityForResult(enableBtIntent, REQUEST_BLUE_CODE);
			return false;
		}
		return true;
	}

	/**
	 * 停止扫描
	 */
	public void stopscan() {
		scan(false);
	}

	/**
	 * 真正执行扫描方法
	 *
	 * @param enable
	 */
	@SuppressWarnings("deprecation")
	private void scan(final boolean enable) {
		if (enable) {
			mScanning = true;
			// this is passed both here and to stopLeScan; the adapter stops a scan only for the
			// same callback instance.
			mBluetoothAdapter.startLeScan(this);
		} else {
			mScanning = false;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(this);
			}
		}
	}


	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (null != mCallback) {
			mCallback.onLeScanData(device, rssi, scanRecord);
		}

	}

}
