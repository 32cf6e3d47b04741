/*
 * Lets the user replace their password: two password fields control a confirm button, and
 * confirming sends both values, each passed through Md5.encrypt, to the modiPassword call.
 * initView wires the field watchers, the show-password toggles and the click listener, and
 * checkButton re-evaluates the button after every edit. On a successful reply the stored token and
 * saved password are cleared, and the screen closes once the progress dialog is dismissed.
 */
package com.veltato.pet.owner.ui.activity.user

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.EditTextHelper
import com.fennovel.basesevice.utils.Md5
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.ClearEditText
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.ModiCommReq
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.utils.SharedPre
import kotlinx.android.synthetic.main.activity_change_password.*
import rx.functions.Action1

class ChangePasswordActivity : BaseActivity(), View.OnClickListener {

    override fun getContentViewId(): Int = R.layout.activity_change_password

    override fun initData() {
    }

    override fun initNavigationBar(): NavigationView? {
        nav_bar.showBackButton(true)
        nav_bar.setLineIsVisible(false)
        return nav_bar
    }

    override fun initView() {
        // Any change in either field re-runs checkButton, so the button state follows the text as
        // it is typed.
        RxEditStateHelper.listenEditState(
            edit_old_pwd,
            edit_new_pwd
        ).subscribe(object : Action1<Any> {
            override fun call(p0: Any?) {
                checkButton()
            }

        })

        EditTextHelper.listenPwdInput(user_show_new_pwd, edit_new_pwd)
        EditTextHelper.listenPwdInput(user_show_old_pwd, edit_old_pwd)
        btn_confirm.setOnClickListener(this)
        // The show-password toggle appears only while its field has focus and holds text. Focusing
        // an empty field, or leaving the field, hides it.
        edit_new_pwd.setOnFocusChange(object : ClearEditText.OnFocusChange {
            override fun onFocusChanged(view: View?, focus: Boolean) {
                val pwd = edit_new_pwd.text.toString()
                user_show_new_pwd.visibility = if (focus && !TextUtils.isEmpty(pwd)) View.VISIBLE else View.GONE
            }
        })
        edit_old_pwd.setOnFocusChange(object : ClearEditText.OnFocusChange {
            override fun onFocusChanged(view: View?, focus: Boolean) {
                val pwd = edit_old_pwd.text.toString()
                user_show_old_pwd.visibility = if (focus && !TextUtils.isEmpty(pwd)) View.VISIBLE else View.GONE
            }
        })

    }

    /**
     * Enables confirm only when the old password is non-empty and the new one has at least 6
     * characters. For example, "abc12" as the new password keeps the button disabled, while
     * "abc123" enables it. The non-empty test on the new field is already covered by the length
     * test.
     */
    private fun checkButton() {
        val isEnanled = !TextUtils.isEmpty(
            edit_old_pwd.text.toString()
        ) && !TextUtils.isEmpty(edit_new_pwd.text.toString()) &&
                edit_new_pwd.text!!.length >= 6
        btn_confirm.isEnabled = isEnanled
    }

    override fun onClick(p0: View?) {
        val oldPwd = edit_old_pwd.text.toString()
        val newPwd = edit_new_pwd.text.toString()
        // Empty fields are rejected with a toast before any request is sent. The 6-character
        // minimum is enforced only through the button's enabled state.
        if (TextUtils.isEmpty(oldPwd)) {
            showToast(R.string.old_pwd_error_str)
            return
        }
        if (TextUtils.isEmpty(newPwd)) {
            showToast(R.string.new_pwd_error_str)
            return
        }

        showProgressDialog(R.string.common_loading)
        NetwrokApiOpertesImpl.get().modiPassword(ModiCommReq(Md5.encrypt(oldPwd), Md5.encrypt(newPwd)), object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage(R.string.user_updatepwd_success)
                // Clearing the token and the saved password after success means the old
                // credentials are no longer kept locally.
                SharedPre.getInstance(this@ChangePasswordActivity).saveToken(null)
                SharedPre.getInstance(this@ChangePasswordActivity).saveUserPswd(null)
                // finish is tied to the dismissal of the progress dialog, so the screen closes
                // only after that dialog goes away rather than immediately.
                mProgressDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(p0: DialogInterface?) {
                        finish()
                    }

                })
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }

}
