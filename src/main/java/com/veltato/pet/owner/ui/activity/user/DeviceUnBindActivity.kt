/*
 * Collects an unbind request for a pet's device and sends it to the server. The device comes back
 * from SelectPetDeviceActivity through onActivityResult with request code 102. The reason is
 * picked from a bottom popup, and an optional description has a live "/80" counter. Submit is
 * enabled only once the device row shows text. The request is built from the stored pet id, device
 * id and reason type, and success finishes the screen after a success dialog.
 */
package com.veltato.pet.owner.ui.activity.user

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.UnbindApplyReq
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity

import kotlinx.android.synthetic.main.activity_device_unbind.*

class DeviceUnBindActivity : BaseActivity() {

    private lateinit var mSelectTypePop: CommBottmPop
    // Reason code sent to the server. Popup index 1 maps to 2, index 2 to 1 and index 3 to 3.
    private var type: Int = 0

    private var isChooseDevice = false
    private var isChooseType = false

    // -1 means no pet or device has been chosen yet. These are replaced from the selection result.
    private var mId: Long = -1
    private var mDeviceId: Long = -1
    private var mImei: String = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_device_unbind
    }

    override fun initNavigationBar(): NavigationView? {
        return nav_bar
    }

    override fun initData() {
    }

    override fun initView() {

        RxEditStateHelper.listenEditState(edit_edit_reason)
            .subscribe {
                // For example, a 12-character reason shows "12/80".
                tv_word_left_count.text = edit_edit_reason.text.length.toString() + "/80"
            }
        // A change to either right-hand text reruns checkButton.
        RxEditStateHelper.listenEditState(
            choose_device.tvRight,
            unbind_type.tvRight
        ).subscribe {
            checkButton()
        }

        //解绑原因选择
        val selectList = arrayOf(
            getString(R.string.device_broken_txt),
            getString(R.string.pet_death_txt),
            getString(R.string.other_reason_txt)
        )
        // Starts as type 2 with the first label, the same pairing popup index 1 sets.
        type = 2
        unbind_type.setRightText(selectList[0])
        mSelectTypePop = CommBottmPop(this, root_view, selectList, object : CommBottmPop.OnClickListener {
            override fun Click(index: Int) {
                // The handled indices start at 1. Any other index leaves the label and type
                // unchanged.
                when (index) {
                    1 -> {
                        unbind_type.setRightText(selectList[0])
                        type = 2
                    }
                    2 -> {
                        unbind_type.setRightText(selectList[1])
                        type = 1
                    }
                    3 -> {
                        unbind_type.setRightText(selectList[2])
                        type = 3
                    }
                }
            }

        })

        unbind_type.setOnClickListener {
            mSelectTypePop.show()
        }
        choose_device.setOnClickListener {
            // The currently chosen pet id is passed along, and the result returns through
            // onActivityResult.
            SelectPetDeviceActivity.toActivity(2, this, mId, 1)
        }
        btn_submit.setOnClickListener {
            applyUnbind()
        }

    }


    private fun checkButton() {
        // Only the device text is checked, because the reason always has a default value.
        btn_submit.isEnabled = !TextUtils.isEmpty(choose_device.rightTrimText)
    }

    //申请解绑
    private fun applyUnbind() {
        showProgressDialog()
        val req = UnbindApplyReq(
            deviceId = mDeviceId,
            petId = mId,
            type = type,
            description = if (edit_edit_reason.text.toString().length == 0) null else edit_edit_reason.text.toString()
        )
        NetwrokApiOpertesImpl.get().unbindApply(req, object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                // Shows the success message and finishes the screen after that dialog is
                // dismissed.
                finishWhenSuccessDialogDismiss("申请成功!")
            }

            override fun onErrorData(error: java.lang.Exception?) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data for request code 102 updates the selection.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && null != data) {
            mId = data.getLongExtra("id", -1)
            val name = data.getStringExtra("name")
            mImei = data.getStringExtra("imei")
            mDeviceId = data.getLongExtra("deviceId", -1)
            // Names longer than three characters are cut, so "Buddy" becomes "Bud...". "Max"
            // becomes "Max " with a trailing space, and the IMEI follows directly.
            val nameStr = if (name.length > 3) name.substring(0, 3) + "..." else "$name "
            val petName = "$nameStr$mImei"

            isChooseDevice = true
            choose_device.setRightText(petName)
        }
    }
}
