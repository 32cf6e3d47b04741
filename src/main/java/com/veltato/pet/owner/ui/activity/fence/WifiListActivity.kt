/*
 * Lists nearby Wi-Fi networks so the user can pick one whose coverage becomes a fence. initData
 * reads the "isNew" extra and requests location permission; on grant, scanWifi switches Wi-Fi on,
 * starts a scan and shows the results already held by the system. While the screen is resumed,
 * WifiReceiver rebuilds the same list whenever fresh scan results are announced. Tapping a row
 * sends that network's SSID and BSSID with type 9 either forward to FenceSelectPetActivity or back
 * to the caller as the result.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle

import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.tbruyelle.rxpermissions.RxPermissions

class WifiListActivity : BaseActivity() {

    /**
     * Stays true unless the launching intent carries "isNew" as false, which switches a tap from
     * opening the next screen to returning a result.
     */
    private var isNewFence = true
    private lateinit var mWifiReceiver: WifiReceiver
    private lateinit var wifiManager: WifiManager
    /**
     * Shared by scanWifi and WifiReceiver; each clears it and refills it from the current scan
     * results, so it never holds entries from two scans.
     */
    private lateinit var mScanList: MutableList<ScanResult>
    private lateinit var mRefreshView: RefreshListViewAnim<ScanResult>

    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }

    override fun initView() {
        mRefreshView = findViewById(R.id.refresh_listView)
        mRefreshView.setAdapter(R.layout.item_wifi, RefreshListView.OnListConvert { holder, wifiBean, position ->
            if (holder != null && wifiBean != null) {
                holder.setText(R.id.tv_wifi_name, wifiBean.SSID)
                // calculateSignalLevel with 5 levels returns 0..4. Level 4 gets the full-strength
                // icon, and level 0 falls to else, which uses the weakest icon.
                when (WifiManager.calculateSignalLevel(wifiBean.level, 5)) {
                    1 -> {
                        holder.setImageResource(R.id.img_wifi, R.drawable.map_ico_wifi_1)
                    }
                    2 -> {
                        holder.setImageResource(R.id.img_wifi, R.drawable.map_ico_wifi_2)
                    }
                    3 -> {
                        holder.setImageResource(R.id.img_wifi, R.drawable.map_ico_wifi_3)
                    }
                    4 -> {
                        holder.setImageResource(R.id.img_wifi, R.drawable.map_ico_wifi)
                    }
                    else -> {
                        holder.setImageResource(R.id.img_wifi, R.drawable.map_ico_wifi_1)
                    }
                }

            }
        })
                .setLoadingViewEmptyState(R.drawable.comm_new_nonetwork, "暂未搜索到wifi", false)
                .addItemDecoration(R.drawable.divider_list_comm2)
                .setHeaderInfoLayoutVisible(true, false, false)
                .formatLeftText("选择一个WIFI覆盖范围作为围栏")
                .setOnRetry { initData() }
                .setRefreshDisable()
                .setOnItemClickListener { view, position ->
                    val bundle = Bundle()
                    // Both extras read the same adapter item at the tapped position, so the name
                    // and MAC always belong to one network.
                    bundle.putString("wifiName", mRefreshView.adapter.getItem(position).SSID)
                    bundle.putString("mac", mRefreshView.adapter.getItem(position).BSSID)
                    bundle.putInt("type", 9)
                    // A new fence continues to pet selection with this bundle; an existing fence
                    // hands the same keys back to the screen that started this one.
                    if (isNewFence) {
                        startActivity(FenceSelectPetActivity::class.java, bundle)
                    } else {
                        val intent = Intent()
                        intent.putExtras(bundle)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
                .setAutoRetry(false)
                .build()
    }

    inner class WifiReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtil.e("intent Action: " + intent?.action)

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent?.action) {
                LogUtil.e("wifi列表变化")
                // A scan broadcast can arrive before permission is granted and scanWifi has run,
                // and reading the uninitialized lateinit property would throw.
                if (!::wifiManager.isInitialized) return
                mScanList.clear()
                val scanResults = wifiManager.scanResults
                if (scanResults != null) {
                    for (scanResult in scanResults) {
                        // Hidden networks report an empty SSID and would show as blank rows, so
                        // they are skipped here just as in scanWifi.
                        if (!scanResult.SSID.isNullOrEmpty()) {
                            mScanList.add(scanResult)
                        }
                    }
                }
                mRefreshView.setData(mScanList)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A fresh receiver is registered on every resume and removed in onPause, so results are
        // only delivered while the screen is in the foreground.
        mWifiReceiver = WifiReceiver()
        val filter = IntentFilter()
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        registerReceiver(mWifiReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mWifiReceiver)
    }

    override fun initData() {
        mScanList = ArrayList()
        if(intent.extras!=null){
            // Missing extras or a missing key both leave the default of true.
            isNewFence = intent.extras.getBoolean("isNew",true)
        }
        RxPermissions.getInstance(this)
                .request(*BasePermissionConfig.LOCATION_PERMISSION)
                .subscribe { granted ->
                    if (granted!!) {
                        // The retry button calls initData again, so this resets the empty-state
                        // text after an earlier denial replaced it with the error view.
                        mRefreshView.setLoadingViewEmptyState(R.drawable.comm_new_nonetwork, "暂未搜索到wifi", false)
                        scanWifi()
                    } else {
                        mRefreshView.setLoadingCustom("暂无权限")
                        mRefreshView.loadingView.showErrorResultView(R.drawable.comm_new_nonetwork, "请打开WIFI搜索权限", false)
                    }
                }

    }

    private fun scanWifi() {
        mScanList.clear()
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The setter turns Wi-Fi on, because a scan cannot produce results while it is off.
        wifiManager.isWifiEnabled = true
        // startScan works asynchronously, so the list read just below holds results from the last
        // completed scan; new results come in later through WifiReceiver.
        wifiManager.startScan()
        val scanResults = wifiManager.scanResults
        if (scanResults != null) {
            for (scanResult in scanResults) {
                if (!scanResult.SSID.isNullOrEmpty()) {
                    mScanList.add(scanResult)
                }
            }
        }
        LogUtil.e("mScanList size " + mScanList.size)
        mRefreshView.fillData(mScanList)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_wifi_list
    }
}
