/*
 * Loads the fence passed in as fenceDetail and shows its name, Wi-Fi and pet count. The Wi-Fi and
 * the pets can be swapped through WifiListActivity (request 101) and FenceSelectPetActivity
 * (request 102). Their results update mWifi or mFenceDetail.pets in place and refresh the labels.
 * The save button sends everything in one editFence call. initView relies on initNavigationBar
 * having run first, because that is where both lateinit fields are set.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.google.gson.Gson
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.view.ClearEditText
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.bean.WifiBean
import com.veltato.pet.owner.entitys.req.AddFenceReq
import com.veltato.pet.owner.entitys.resp.FenceDetailBean
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity

/**
 * Edits a Wi-Fi fence (type 9): its name, the Wi-Fi it follows and its pets. The fence's centre
 * and radius stay as saved.
 */
class EditWifiFenceActivity : BaseActivity() {

    private lateinit var mFenceDetail: FenceDetailBean
    /**
     * This is the same object as mFenceDetail.wifiLayout, so changing its ssid or bssid also
     * changes the fence detail that is saved.
     */
    private lateinit var mWifi: WifiBean

    override fun getContentViewId(): Int = R.layout.activity_edit_wifi_fence

    override fun initNavigationBar(): NavigationView? {
        // Read here because initView uses it; the cast throws if the extra is missing.
        mFenceDetail = intent.getSerializableExtra("fenceDetail") as FenceDetailBean
        mWifi = mFenceDetail.wifiLayout
        val navBar = findViewById<NavigationView>(R.id.nav_bar)
        navBar.addRightTextBar(this, R.string.save_str, R.color.comm_send_vericode) { save() }
        return navBar
    }

    override fun initView() {
        findViewById<ClearEditText>(R.id.et_fence_name).setText(mFenceDetail.name)
        showWifiAndPets()
        findViewById<TextView>(R.id.tv_wifi_name).setOnClickListener {
            // isNew false makes the list hand the picked Wi-Fi back instead of starting a new fence.
            startActivity(WifiListActivity::class.java, Bundle().apply { putBoolean("isNew", false) }, 101)
        }
        findViewById<TextView>(R.id.tv_relate_pet).setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("isNew", false)
            // Sends the current pet list along; the picker's answer comes back in onActivityResult
            // under request 102.
            bundle.putSerializable("petList", mFenceDetail.pets)
            startActivity(FenceSelectPetActivity::class.java, bundle, 102)
        }
    }

    override fun initData() {
    }

    private fun showWifiAndPets() {
        findViewById<TextView>(R.id.tv_wifi_name).text = getString(R.string.wifi_name_value, mWifi.ssid)
        // The label is rebuilt from the list size each time, so an empty list shows 0.
        findViewById<TextView>(R.id.tv_relate_pet).text = "关联宠物：${mFenceDetail.pets.size}只"
    }

    private fun save() {
        // An empty name keeps the saved one.
        val input = findViewById<ClearEditText>(R.id.et_fence_name).text.toString().trim()
        val name = if (TextUtils.isEmpty(input)) mFenceDetail.name else input
        val petIds = ArrayList<Long>()
        // Only ids go to the server; with no pets the request carries an empty list.
        mFenceDetail.pets.forEach { petIds.add(it.id) }
        showProgressDialog(R.string.loading_str)
        // AddFenceReq carries the name, fence type 9, the Wi-Fi serialised to JSON by Gson, the
        // pet ids and the existing fence id.
        NetwrokApiOpertesImpl.get().editFence(
            AddFenceReq(name, 9, Gson().toJson(mWifi), petIds, mFenceDetail.id),
            object : ResponseInterceListener<Any>(this) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    closeProgressDialog()
                    finishWhenSuccessDialogDismiss(getString(R.string.edit_fence_success_txt))
                }

                override fun onErrorData(error: Exception?) {
                    // A failed request only hides the progress dialog; the screen stays open with
                    // its edits, so save can be pressed again.
                    closeProgressDialog()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled Wi-Fi pick (result not RESULT_OK) or a null intent changes nothing.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // A missing extra keeps the earlier value; for example, a result with wifiName but no
            // mac changes only the ssid.
            mWifi.ssid = data.getStringExtra("wifiName") ?: mWifi.ssid
            mWifi.bssid = data.getStringExtra("mac") ?: mWifi.bssid
            showWifiAndPets()
        } else if (requestCode == 102 && resultCode == 22 && data != null) {
            // FenceSelectPetActivity answers 22 with the chosen pets.
            mFenceDetail.pets = data.getSerializableExtra("petList") as ArrayList<PetListBean>
            showWifiAndPets()
        }
    }
}
