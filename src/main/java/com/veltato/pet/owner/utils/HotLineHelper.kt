/*
 * Shows a confirm dialog with the hotline number and places a call when the user confirms. The
 * dialog is created once per helper and reused. Its text and right-button listener are set only
 * while its message differs from DEFAULT_NUM, which in practice is the first time. The right
 * button requests CALL_PHONE through RxPermissions; when it is granted, the dialog is dismissed
 * and the number is dialed. When it is denied, the dialog stays open.
 */
package com.veltato.pet.owner.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.pet.owner.R
import com.tbruyelle.rxpermissions.RxPermissions

class HotLineHelper(private var mContext: Context) {
    private var mPhoneAlert: MyAlertDialog? = null

    companion object {
        const val DEFAULT_NUM = "400-555-0100"
    }

    fun showAlertDialog() {
        if (mPhoneAlert == null) {
            mPhoneAlert = MyAlertDialog(this@HotLineHelper.mContext)
            if (mPhoneAlert!= null) {
                mPhoneAlert?.setBtnRightText(this.mContext.getString(R.string.str_comm_call))
            }
        }

        if (mPhoneAlert != null) {
            // After the first setup, txtMsg already equals the number, so later calls just show
            // the same dialog without adding another listener.
            if (mPhoneAlert!!.txtMsg != DEFAULT_NUM) {
                mPhoneAlert?.txtMsg = DEFAULT_NUM
                mPhoneAlert?.setOnRightClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        RxPermissions.getInstance(mContext).request(*BasePermissionConfig.CALL_PHONE).subscribe { b ->
                            if (b) {
                                mPhoneAlert!!.dismiss()
                                if (!TextUtils.isEmpty(DEFAULT_NUM)) {
                                    (this@HotLineHelper).callPhone(mContext, DEFAULT_NUM)
                                }
                            }
                        }
                    }

                })
            }

            mPhoneAlert?.show()
        }
    }

    @SuppressLint("MissingPermission")
    private fun callPhone(mContext: Context, newPhone: String) {
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$newPhone"))
        mContext.startActivity(intent)
    }
}
