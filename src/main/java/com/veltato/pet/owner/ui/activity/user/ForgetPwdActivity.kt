/*
 * Drives one verification-code screen in three modes chosen by the "from" extra: resetting a
 * forgotten password, changing the bound phone, or the first step of registration.
 * initNavigationBar reads the mode into mFromWhere and relabels the title, hints and button, and
 * initView wires the agreement links, input watchers and click handlers. The code button calls
 * sendVeriCode with a mode-specific type, and the confirm button runs submitData, which checks the
 * phone and dispatches to changePwd, checkVerifyCode or changePhone. Each request first shows a
 * progress dialog, reads the input fields at send time and hashes the password with Md5 before
 * sending it.
 */
package com.veltato.pet.owner.ui.activity.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CheckForm
import com.fennovel.basesevice.utils.CountDownTimerUtils
import com.fennovel.basesevice.utils.EditTextHelper
import com.fennovel.basesevice.utils.Md5
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CheckVerifyCodeReq
import com.veltato.pet.owner.entitys.req.ForgetPwdReq
import com.veltato.pet.owner.entitys.req.SendverifyCodeReq
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity

import kotlinx.android.synthetic.main.activity_forget_pwd.*

/**
 * 忘记密码页面（也用于修改手机号和注册）
 */
class ForgetPwdActivity : BaseActivity() {

    // Mode values carried in the "from" extra; submitData treats any value other than TO_FORGET or
    // TO_REGISTER as a phone change.
    companion object {

        const val TO_FORGET = 0
        const val TO_CHANGE_PHONE = 1
        const val TO_REGISTER = 2

        /**
         * Starts the screen in the given mode without expecting a result; when activity is null
         * the intent is built but nothing is started.
         */
        fun toActivity(activity: Activity?, from: Int) {
            val intent = Intent(activity, ForgetPwdActivity::class.java)
            val extras = Bundle()
            extras.putInt("from", from)
            intent.putExtras(extras)
            activity?.startActivity(intent)
        }

        /**
         * Result-returning variant; only the phone-change flow sets a result, RESULT_OK with the
         * new number under "phone".
         */
        fun toActivity(activity: Activity?, from: Int, requestCode: Int) {
            val intent = Intent(activity, ForgetPwdActivity::class.java)
            val extras = Bundle()
            extras.putInt("from", from)
            intent.putExtras(extras)
            activity?.startActivityForResult(intent, requestCode)
        }
    }

    // A missing extra reads as 0, so the forget-password mode keeps the layout's default labels;
    // only register mode shows the agreement text and renames the button.
    override fun initNavigationBar(): NavigationView? {
        mFromWhere = intent.getIntExtra("from", 0)
        if (mFromWhere == TO_CHANGE_PHONE) {
            tv_page_title.text = getString(R.string.change_phone_txt)
            edit_phone_number.hint = getString(R.string.input_new_phone_txt)
            edit_new_pwd.hint = getString(R.string.input_login_pwd_txt)
        } else if (mFromWhere == TO_REGISTER) {
            tv_agree.visibility = View.VISIBLE
            tv_page_title.text = getString(R.string.phone_register)
            edit_phone_number.hint = getString(R.string.input_phone_str)
            edit_new_pwd.hint = getString(R.string.password_tips)
            btn_confirm.text = getString(R.string.next_step_txt)
        }
        nav_bar.showBackButton(true)
        nav_bar.setLineIsVisible(false)
        return nav_bar
    }
    // Current mode; declared below initNavigationBar but overwritten there from the intent, and
    // read afterwards by submitData and sendVeriCode.
    private var mFromWhere = TO_FORGET

    override fun initView() {
        //协议文本
        val spanText = SpannableString("注册即为同意《用户协议》和《隐私政策》")
        // Span over the second title opens PrivacyActivity with no extra arguments.
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(PrivacyActivity::class.java)
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = resources.getColor(R.color.click_span_blue)
                ds?.isUnderlineText = false
            }
        }, 13, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Span over the first title opens PrivacyActivity with a fixed page address.
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(getActivity(), "http://app.petowner.example/api/share?ver=2&method=traceAgreement")
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = resources.getColor(R.color.click_span_blue)
                ds?.isUnderlineText = false
            }
        }, 6, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod makes the spans respond to taps, and the transparent highlight hides
        // the pressed-link background.
        tv_agree.movementMethod = LinkMovementMethod.getInstance()
        tv_agree.highlightColor = resources.getColor(android.R.color.transparent)
        tv_agree.text = spanText

        // Re-evaluates the confirm button and code-button colour after any change to the three
        // fields.
        RxEditStateHelper.listenEditState(edit_phone_number, edit_verification_code, edit_new_pwd)
                .subscribe {
                    checkButton()
                }
        // The phone is validated on click because the colour set by checkButton does not disable
        // this view.
        txt_get_veri_code.setOnClickListener {
            val phone = edit_phone_number.text.toString()
            if (phone.isEmpty() || !CheckForm.getINSTANCE().isMobileNo(edit_phone_number)) {
                showToast("请输入正确的手机号")
            } else {
                sendVeriCode()
            }
        }

        btn_confirm.setOnClickListener {
            submitData()
        }
        EditTextHelper.listenPwdInput(user_show_pwd, edit_new_pwd)
        // The show-password toggle is visible only while the field has focus and is non-empty.
        edit_new_pwd.setOnFocusChange { _, hasFocus ->
            val pwdText = edit_new_pwd.text.toString()
            user_show_pwd.visibility = if (hasFocus && !TextUtils.isEmpty(pwdText)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * 提交数据
     */
    private fun submitData() {
        // The phone is re-validated here because checkButton only requires it to be non-empty.
        val phone = edit_phone_number.text.toString()
        if (phone.isNotEmpty() && CheckForm.getINSTANCE().isMobileNo(edit_phone_number)){
            if (mFromWhere == TO_FORGET) {
                changePwd()
            } else if (mFromWhere == TO_REGISTER) {
                checkVerifyCode()
            } else {
                changePhone()
            }
        } else {
            showToast("请输入正确的手机号")
        }

    }

    /**
     * 检测按钮可用
     */
    private fun checkButton() {
        // Enabled only with a non-empty phone, a non-empty code and a password of at least six
        // characters, so "12345" keeps it disabled and "123456" enables it; the code button colour
        // only signals whether the phone passes isMobileNo.
        btn_confirm.isEnabled = !TextUtils.isEmpty(edit_phone_number.text.toString()) &&
                !TextUtils.isEmpty(edit_verification_code.text.toString()) &&
                (!TextUtils.isEmpty(edit_new_pwd.text.toString()) && edit_new_pwd.text!!.length >= 6)
        val phone = edit_phone_number.text.toString()
        txt_get_veri_code.setTextColor(resources.getColor(if (!phone.isEmpty() && CheckForm.getINSTANCE().isMobileNo(edit_phone_number)) R.color.comm_send_vericode else R.color.common_text_2))

    }

    /**
     * 发送验证码
     */
    private fun sendVeriCode() {
        showProgressDialog()
        // The initial value also covers any mode outside the three constants.
        var type = "FORGETPASSWORD"
        when (mFromWhere) {
            TO_FORGET -> {
                type = "FORGETPASSWORD"
            }
            TO_CHANGE_PHONE -> {
                type = "CHANGEPHONE"
            }
            TO_REGISTER -> {
                type = "REGISTER"
            }

        }
        val req = SendverifyCodeReq(edit_phone_number.text.toString(),type)
        NetwrokApiOpertesImpl.get().sendVerifyCode(req, object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage("验证码已发送")
                // The resend countdown starts only after the server accepts the request.
                CountDownTimerUtils(this@ForgetPwdActivity, txt_get_veri_code).start()
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }
    /**
     * 注册验证码验证
     */
    private fun checkVerifyCode() {
        // For registration this step only verifies the code; the collected details go on to the
        // next screen.
        showProgressDialog()
        val req = CheckVerifyCodeReq(edit_phone_number.text.toString(),edit_verification_code.text.toString(),"REGISTER")
        NetwrokApiOpertesImpl.get().checkVerifyCode(req, object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                // Phone, code and the MD5-hashed password are passed to RegisterInfoActivity so
                // they need not be entered again.
                val extras = Bundle()
                extras.putString("phone", edit_phone_number.text.toString())
                extras.putString("verifyCode", edit_verification_code.text.toString())
                extras.putString("password", Md5.encrypt(edit_new_pwd.text.toString()))
                startActivity(RegisterInfoActivity::class.java, extras)
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }
    /**
     * 修改密码
     */
    private fun changePwd() {
        showProgressDialog()
        // Sends phone, code and the hashed new password; on success the screen closes once the
        // success dialog is dismissed.
        val req = ForgetPwdReq(edit_phone_number.text.toString(),
                edit_verification_code.text.toString(),
                Md5.encrypt(edit_new_pwd.text.toString()))
        NetwrokApiOpertesImpl.get().forgetPwd(req, object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                finishWhenSuccessDialogDismiss("密码重置成功")
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }

    /**
     * 修改手机号
     */
    private fun changePhone() {
        showProgressDialog()
        // Reuses ForgetPwdReq: the phone field holds the new number and the password field the
        // hashed login password entered under the changed hint.
        val req = ForgetPwdReq(edit_phone_number.text.toString(),
                edit_verification_code.text.toString(),
                Md5.encrypt(edit_new_pwd.text.toString()))
        NetwrokApiOpertesImpl.get().changePhone(req, object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                // The result is set before finishing so a caller that used the requestCode variant
                // receives the new number.
                val intent = Intent()
                intent.putExtra("phone", edit_phone_number.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finishWhenSuccessDialogDismiss("手机号修改成功")
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_forget_pwd
    }

    override fun initData() {
    }

}
