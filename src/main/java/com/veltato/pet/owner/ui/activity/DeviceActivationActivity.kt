/*
 * Screen that activates a device identified by an IMEI from the intent extras. Callers open it for
 * a result through one of the two start overloads. initData sends an activation request as soon as
 * the screen loads. The submit button first checks the IMEI's state: code 0 sends the activation
 * again, and code 1 returns the IMEI as RESULT_OK and closes the screen. When activation fails,
 * the message comes from the application's error map, looked up by the response message, with a
 * fixed default text if the map has no entry.
 */
package com.veltato.pet.owner.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment

import com.bumptech.glide.Glide
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.req.ReqImei
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import kotlinx.android.synthetic.main.activity_device_activation.*

class DeviceActivationActivity : BaseActivity() {
    // Assigned in initView; initData and the submit click both read it, so it has to be set before
    // either runs.
    private lateinit var mImei: String
    companion object{
        /**
         * The same extra key carries the IMEI in and, from checkImei, back out in the result.
         */
        fun start(activity:Activity, imei:String, requestCode:Int){
            activity.startActivityForResult(Intent(activity, DeviceActivationActivity::class.java).apply {
                putExtra("EXTRA_ACTIVITY", imei)
            }, requestCode)
        }
        fun start(fragment: Fragment, imei:String, requestCode:Int){
            fragment.startActivityForResult(Intent(fragment.context, DeviceActivationActivity::class.java).apply {
                putExtra("EXTRA_ACTIVITY", imei)
            }, requestCode)
        }
    }

    /**
     * 初始化导航栏
     * @return NavigationView?
     */
    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }

    /**
     * 初始化View
     */
    override fun initView() {
        Glide.with(this).asGif().load(R.drawable.ic_activation).into(mActivationIv)
        // The extra is required: a missing value cannot be stored in this non-null property.
        mImei = intent.getStringExtra("EXTRA_ACTIVITY")
        mSubmitTv.setOnClickListener {
            checkImei(mImei)
        }
    }

    private fun checkImei(imei:String){
        showProgressDialog()
        val repImei = ReqImei(imei)
        val oprates = NetwrokApiOpertesImpl.get()
        oprates.checkImeiActive(repImei, object : ResponseListener<Any>{
            override fun onResponse(reponse: ResponseObject<Any>?) {
                closeProgressDialog()
                val flag = reponse?.code
                // For a null response or any other code, only the progress dialog is closed.
                if (flag == 0){
                    activationDevice()
                }else if (flag == 1){
                    val intent = Intent()
                    intent.putExtra("EXTRA_ACTIVITY", mImei)
                    // The result holds the same IMEI the screen was started with.
                    setResult(Activity.RESULT_OK, intent)
                    onBackPressed()
                }
            }
            // A network error shows the generic operation-failed message and does not attempt
            // activation.
            override fun onError(error: Exception?) {
                closeProgressDialog()
                showFailMessage(getString(R.string.operate_fail))
            }

        })
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        activationDevice()
    }

    private fun activationDevice() {
        showProgressDialog()
        NetwrokApiOpertesImpl.get().activationDevice(ReqImei(mImei), object : ResponseListener<Any> {
            override fun onResponse(reponse: ResponseObject<Any>?) {
                closeProgressDialog()
                // 设备激活成功
                if (ResponseObject.isOk(reponse)) {//设备激活成功
                    showToast("激活成功")
                } else {
                    // If the map has no entry for the response message, or the response is null,
                    // value is null and the fixed failure text is used.
                    val errors = MainApplication.get().getErrorMsg()
                    val key = reponse?.message
                    val value = errors[key]
                    val errorRes = if (value == null) "激活失败" else value
                    showFailMessage(errorRes)
                }
            }

            override fun onError(error: Exception?) {
                closeProgressDialog()
                // Here a transport error gets the no-network toast, unlike checkImei, which shows
                // the operation-failed message.
                showToast(R.string.error_no_network)
            }
        })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_device_activation
    }
}
