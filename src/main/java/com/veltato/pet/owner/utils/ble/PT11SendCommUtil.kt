/*
 * Finds a Bluetooth LE advertiser named "PT11" whose advertisement carries the configured IMEI. It
 * connects to that device over GATT, turns on notifications for the read characteristic and then
 * exchanges 16-byte AES/ECB blocks with it. initScan must run before startScan. The scanner
 * reports devices to onLeScanData, which stops scanning and opens the connection, after which
 * mGattCallback runs service discovery, the queued descriptor writes, the token request and the
 * decoding of replies. A 30-second RxJava timer reports a timeout unless stop() was called, a
 * command succeeded or a matching device was seen, and every progress event goes to the single
 * IBleSendCmdCallback held by the process-wide singleton.
 */
package com.veltato.pet.owner.utils.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.fennovel.basesevice.entitys.MacBean
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.utils.ble.BleDataUtil
import com.fennovel.basesevice.utils.ble.BlueScanUtil
import com.fennovel.basesevice.utils.ble.IBlueScanCallback

import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

@SuppressLint("NewApi")
class PT11SendCommUtil private constructor() : IBlueScanCallback {
    companion object {
        /**
         * The lazy block builds the singleton once, under a lock, on first access; the JvmName
         * rename keeps this property's getter from clashing with the getInstance() function below
         * on the JVM.
         */
        @get:JvmName("lazyInstance") private val instance: PT11SendCommUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PT11SendCommUtil() }
        fun getInstance(): PT11SendCommUtil = instance
    }

    private var mTimer: Subscription? = null
    /**
     * Set true by stop() and false by startScan and each connect; while true, a disconnect does
     * not reconnect and the timer does not report a timeout.
     */
    private var mIsStopGat = false
    /**
     * IMEI of the device already chosen; while it is non-empty, later matching advertisements are
     * ignored until stop() clears it.
     */
    private var mScanImei: String? = null
    private lateinit var mContext: Context
    private lateinit var mImei: String
    /**
     * Read only by the timeout check, which stays silent while this is true.
     */
    private var mCmdSuccess = false
    private lateinit var mSendCmdCallback: IBleSendCmdCallback
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var readCharacteristic: BluetoothGattCharacteristic? = null
    private var mBluetoothGatt: BluetoothGatt? = null
    private var mBluetoothDevice: BluetoothDevice? = null
    private lateinit var mScanUtil: BlueScanUtil
    /**
     * Android allows one outstanding GATT operation at a time, so descriptor writes wait here and
     * each one is started from onDescriptorWrite after the previous one finishes.
     */
    private val mPendingDescriptors = LinkedList<BluetoothGattDescriptor>()

    val bltServerUUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb")
    val readDataUUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb")
    val writeDataUUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb")


    /**
     * 16-byte AES key used by both Encrypt and Decrypt for every block sent or received.
     */
    val key = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)


    /**
     * Request sent once notifications are enabled; it is exactly one 16-byte block, as NoPadding
     * requires.
     */
    val gettoken = byteArrayOf(0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)

    /**
     * onDescriptorWrite sends gettoken only while this is null.
     */
    internal var token: ByteArray? = null

    /**
     * Must run before startScan, because mImei, mSendCmdCallback and mScanUtil are lateinit;
     * calling startScan first throws UninitializedPropertyAccessException.
     */
    fun initScan(context: Context, imei: String, callback: IBleSendCmdCallback) {
        this.mContext = context
        this.mImei = imei
        this.mSendCmdCallback = callback
        mScanUtil = BlueScanUtil(mContext, this as IBlueScanCallback)

    }

    fun startScan() {
        if (TextUtils.isEmpty(this.mImei)) {
            throw IllegalArgumentException("请传入正确的IMEI!")
        }


        // If the scanner cannot start, the failure is reported and no timer is armed.
        if (!mScanUtil.startscan()) {
            mSendCmdCallback.onConnectionFail()
            return
        }

        LogUtil.i("开始蓝牙设备:" + mImei)
        mSendCmdCallback.onStartScan()

        mIsStopGat = false
        // Cancelling the old timer means repeated startScan calls keep only one 30-second window.
        if (mTimer != null) {
            mTimer!!.unsubscribe()
        }
        mTimer = Observable.timer(30, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Long> {
            override fun call(t: Long?) {
                // The timer stays silent if stop() was called or a command succeeded; a matching
                // advertisement unsubscribes it before it can fire.
                if (!mIsStopGat && !mCmdSuccess) {
                    mScanUtil.stopscan()
                    mSendCmdCallback.timeout()
                    LogUtil.i("扫描蓝牙设备超时")
                }
            }

        })
    }

    fun stop() {
        // The flag is set before disconnect() so that the STATE_DISCONNECTED callback this
        // triggers does not start a reconnect.
        mIsStopGat = true
        // Lets stop() run even before initScan has created the scanner.
        if (this::mScanUtil.isInitialized) {
            mScanUtil.stopscan()
        }

        if (mBluetoothGatt != null) {
            mBluetoothGatt?.disconnect()
            mBluetoothGatt?.close()
            mBluetoothGatt = null
        }

        if (mTimer != null && mTimer?.isUnsubscribed == false) {
            mTimer?.unsubscribe()
        }
        mScanImei = null
        LogUtil.i("停止扫描设备:")

    }

    override fun onLeScanData(bluetoothDevice: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
        // The name must equal "PT11" exactly; all other devices are ignored.
        if ("PT11" == bluetoothDevice!!.getName()) {
            val bean = pt11SpliteScanData(scanRecord)
            if (bean != null && bean?.imei != null) {
                if (bean.imei == mImei && mTimer != null && mTimer?.isUnsubscribed == false) {
                    mTimer?.unsubscribe()
                }

                // Only the first matching advertisement leads to a connection, because mScanImei
                // is set right away; scanning stops before connecting.
                if (bean.imei == mImei && TextUtils.isEmpty(mScanImei)) {
                    mScanUtil.stopscan()
                    mScanImei = bean.imei
                    mBluetoothDevice = bluetoothDevice
                    connectionDevice()
                    mSendCmdCallback.onScanSuccess()
                }

            }
        }
    }

    private fun connectionDevice() {
        LogUtil.i("正在连接设备:" + mImei)
        mIsStopGat = false
        mSendCmdCallback.onConnectioning()
        // With autoConnect set to true, Android connects whenever the device becomes reachable
        // instead of making one direct attempt, and TRANSPORT_LE forces an LE link.
        mBluetoothGatt = mBluetoothDevice!!.connectGatt(mContext, true, mGattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.i("连接状态：STATE_CONNECTED")
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.i("连接断开：STATE_DISCONNECTED")
                // Each disconnect releases the GATT object, and a fresh connection starts unless
                // stop() set mIsStopGat.
                mBluetoothGatt!!.disconnect()
                mBluetoothGatt!!.close()
                mBluetoothGatt = null

                if (!mIsStopGat) {
                    LogUtil.i("重连......")
                    connectionDevice()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            super.onServicesDiscovered(gatt, status)
            // A non-success status ends the sequence here with no callback.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.i("服务状态：GATT_SUCCESS")
                // Success is reported before the service is looked up; if the service is missing,
                // no characteristic is set up and nothing is sent.
                mSendCmdCallback.onConnectionSuccess()
                val gattService = gatt.getService(bltServerUUID)
                if (gattService != null) {

                    for (i in gattService.characteristics) {
                        Log.i("TAG", "----" + i.uuid)
                    }

                    readCharacteristic = gattService.getCharacteristic(readDataUUID)
                    LogUtil.i("设置读特征值 :" + readDataUUID)
                    writeCharacteristic = gattService.getCharacteristic(writeDataUUID)
                    LogUtil.i("设置写特征值 :" + writeDataUUID)

                    // This only turns on local delivery; the peripheral starts notifying only
                    // after the descriptor writes below, which cover just the read characteristic.
                    gatt.setCharacteristicNotification(readCharacteristic, true)
                    gatt.setCharacteristicNotification(writeCharacteristic, true)

                    val mBluetoothGattDescriptors = readCharacteristic!!.descriptors
                    mPendingDescriptors.clear()
                    for (mBluetoothGattDescriptor in mBluetoothGattDescriptors) {
                        mBluetoothGattDescriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        mPendingDescriptors.add(mBluetoothGattDescriptor)
                    }
                    // The first descriptor is written here, and onDescriptorWrite chains the rest;
                    // with three descriptors, two remain queued after this call.
                    val firstDescriptor = mPendingDescriptors.poll()
                    if (firstDescriptor != null) {
                        gatt.writeDescriptor(firstDescriptor)
                    }

                }
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)

            // The next write starts whatever the status of the last one; once the queue is empty,
            // the token request goes out.
            val nextDescriptor = mPendingDescriptors.poll()
            if (nextDescriptor != null) {
                gatt.writeDescriptor(nextDescriptor)
                return
            }

            //获取token
            if (token == null) {
                LogUtil.i("获取token....")
                sendData(gettoken)
            }

        }


        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic)
            LogUtil.i("onCharacteristicChanged")

            var data = characteristic.value
            val result = ByteArray(16)
            // Only the first 16 bytes are decrypted, so extra bytes are ignored, and a value
            // shorter than 16 bytes makes arraycopy throw.
            System.arraycopy(data, 0, result, 0, 16)

            var decrypt = Decrypt(result, key)

            LogUtil.i("收到蓝牙返回byte数据:" + BleDataUtil.bytesToHexString(decrypt)!!)

            // Only replies starting FA 08 count as command results: for example, FA 08 xx 00 gives
            // onCmdSendSuccess, and any nonzero fourth byte gives onCmdSendFail; all other replies
            // are only logged.
            if (decrypt!!.get(0) == 0xFA.toByte() && decrypt!!.get(1) == 0x08.toByte()) {
                if (decrypt!!.get(3) == 0x00.toByte()) {
                    mSendCmdCallback.onCmdSendSuccess()
                } else {
                    mSendCmdCallback.onCmdSendFail()
                }
            }
        }


    }

    /**
     * The data length must be a multiple of 16 for Encrypt to succeed; when it fails,
     * onCmdSendFail fires only if initScan has set the callback, and before services are found,
     * writeCharacteristic is null and nothing is sent.
     */
    fun sendData(data: ByteArray) {
        val encrypt = Encrypt(data, key)
        LogUtil.i("发送数据:" + BleDataUtil.bytesToHexString(data))
        if (encrypt == null && this::mSendCmdCallback.isInitialized) {
            mSendCmdCallback.onCmdSendFail()
        }
        if (encrypt != null && writeCharacteristic != null) {
            writeCharacteristic?.setValue(encrypt)
            mBluetoothGatt!!.writeCharacteristic(writeCharacteristic)
            LogUtil.i("发送指令:" + BleDataUtil.bytesToHexString(encrypt)!!)
        }
    }

    /**
     * Returns null when the marker is absent; otherwise it uses the first occurrence, so a marker
     * at hex index 40 gives an imei of characters 25 to 39, and broadcast keeps the whole hex
     * string.
     */
    private fun pt11SpliteScanData(scanData: ByteArray?): MacBean? {
        val bean = MacBean()
        val scanDataStr = BleDataUtil.bytesToHexString(scanData)
        LogUtil.i(scanDataStr)
        var i: Int
        if (scanDataStr!!.contains("50543131")) {
            i = scanDataStr.indexOf("50543131")
            // the IMEI is the 15 hex characters right before the "PT11" marker
            bean.imei = scanDataStr.substring(i - 15, i)
            bean.broadcast = scanDataStr
            return bean
        }
        return null
    }

    /**
     * Keeps only the low 16 bits, low byte first: 0x1234 becomes [0x34, 0x12], and 0x11234 gives
     * the same result.
     */
    fun intToBytesLittle(value: Int): ByteArray {
        val result = ByteArray(2)
        result[1] = (value shr 8 and 0xFF).toByte()
        result[0] = (value and 0xff).toByte()
        return result
    }

    /**
     * ECB encrypts each 16-byte block independently with no padding, so an input that is not a
     * multiple of 16 or a key of the wrong length throws; the exception is logged and null is
     * returned.
     */
    public fun Encrypt(sSrc: ByteArray, sKey: ByteArray): ByteArray? {
        try {
            val keySpec = SecretKeySpec(sKey, "AES")
            //"算法/模式/补码方式"
            val cipher = Cipher.getInstance("AES/ECB/NoPadding")//算法/模式/补码方式
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            return cipher.doFinal(sSrc)
        } catch (e: Exception) {
            Log.e("TAG", "Encrypt error", e)
            return null
        }
    }

    /**
     * Same cipher in decrypt mode; it fails for the same inputs but returns null without logging.
     */
    fun Decrypt(sSrc: ByteArray, sKey: ByteArray): ByteArray? {
        try {
            val keySpec = SecretKeySpec(sKey, "AES")
            //"算法/模式/补码方式"
            val cipher = Cipher.getInstance("AES/ECB/NoPadding")//算法/模式/补码方式
            cipher.init(Cipher.DECRYPT_MODE, keySpec)
            return cipher.doFinal(sSrc)
        } catch (e: Exception) {
            return null
        }

    }
}
