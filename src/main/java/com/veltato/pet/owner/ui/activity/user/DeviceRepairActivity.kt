/*
 * Collects a repair request for a pet's device: an IMEI chosen from a picker or passed in the
 * launching intent, plus an optional remark. The IMEI row opens SelectPetDeviceActivity, and its
 * result comes back through onActivityResult, which updates imei, mPetId and the row text.
 * checkButton enables submit only when the row shows an IMEI, and submitting sends the request via
 * deviceRepair. After success the screen opens DeviceRepairListActivity and closes when the
 * progress dialog is dismissed. The navigation bar's right text opens the same list at any time.
 */
package com.veltato.pet.owner.ui.activity.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.DeviceRepairReq
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_device_repair.*
import rx.functions.Action1

class DeviceRepairActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_device_repair
    /**
     * Holds the IMEI that is sent in the request. It starts empty and is set from the intent
     * extras or from the picker result.
     */
    private var imei = ""
    /**
     * A value of -1 marks that no pet has been chosen. This value is passed to the picker each
     * time it opens.
     */
    private var mPetId = -1L
    override fun initData() {

    }

    override fun initNavigationBar(): NavigationView? {
        nav_bar.addRightTextBar(
            this@DeviceRepairActivity,
            R.string.my_repair_str,
            R.color.comm_send_vericode,
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    startActivity(DeviceRepairListActivity::class.java)
                }
            })
        return nav_bar
    }

    override fun initView() {
        RxEditStateHelper.listenEditState(edit_remark)
            .subscribe(object : Action1<Any> {
                override fun call(p0: Any?) {
                    // The counter shows the trimmed length, so " ab " counts as 2 and reads
                    // "2/80". The trim drops every leading and trailing character whose code is at
                    // or below a space.
                    val remark = edit_remark.text.toString().trim { it <= ' ' }
                    val count = remark.length
                    tv_word_left_count.text = "$count/80"
                }

            })

        tv_pet_imei.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SelectPetDeviceActivity.toActivity(
                    8,
                    this@DeviceRepairActivity,
                    mPetId,
                    1
                )
            }
        })
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                deviceRepair()
            }
        })
        // Extras preselect a device only when they carry an "id" other than -1. Otherwise the
        // "imei" extra is ignored.
        if (null != intent.extras) {
            val petId = intent.extras!!.getLong(
                "id",
                -1
            )
            val imei = intent.extras!!.getString("imei")
            if (petId != -1L) {
                mPetId = petId
                this@DeviceRepairActivity.imei = imei
                tv_pet_imei.setRightText(this@DeviceRepairActivity.imei)
            }
        }
        checkButton()
    }


    private fun deviceRepair() {
        val remark = edit_remark.text.toString()
        NetwrokApiOpertesImpl.get()
            .deviceRepair(
                DeviceRepairReq(
                    imei, if (remark.isEmpty()) null else remark
                ), object : ResponseInterceListener<Any>(this) {
                    override fun onResponseData(reponse: ResponseObject<Any>?) {
                        showSuccessMessage(R.string.repair_submit_success_str)
                        mProgressDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(p0: DialogInterface?) {
                                startActivity(DeviceRepairListActivity::class.java)
                                finish()
                            }

                        })
                    }

                    override fun onErrorData(error: Exception?) {

                    }
                }
            )


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with request code 102 and RESULT_OK is applied.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mPetId = data.getLongExtra(
                    "id",
                    -1
                )
                imei = data.getStringExtra("imei")
                tv_pet_imei.setRightText(imei)
                checkButton()
            }
        }
    }

    private fun checkButton() {
        // Reads the displayed row text rather than the imei field, so the button follows what the
        // row shows.
        btn_submit.isEnabled = !tv_pet_imei.getRightTrimText().isNullOrEmpty()
    }
}
