/*
 * Shows the login screen: it fills in the saved account and password, lets the login button work
 * only while both fields have text, and sends the credentials to the login request. On success it
 * saves the account, password and token and opens the main screen. The private checkButton is the
 * shared point that the password state stream, both clear listeners and the account watcher all
 * call to keep the button and the show-password checkbox in step with the fields.
 */
package com.veltato.pet.owner.ui.activity

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.ClearEditText
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.PermissionConfig
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.resp.LoginResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.user.ForgetPwdActivity
import com.veltato.pet.owner.utils.SharedPre
import com.tbruyelle.rxpermissions.RxPermissions

/**
 * 登录
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    override fun initStatusBar(mRootView: View?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.common_white) //状态栏颜色,不写默认透明色
            .statusBarDarkFont(true)
            .titleBar(findViewById(R.id.status_bar))
            .keyboardEnable(true)
            .setOnKeyboardListener { isPopupVisible, height ->
                val bottomLayout =
                    findViewById<FrameLayout>(R.id.mBottomFl)
                // This is the bottom container's own params object, so changing its margin and
                // setting it back below makes the view lay out again with the new gap.
                var params = (bottomLayout.layoutParams as FrameLayout.LayoutParams)
                // The bottom area sits closer to the bottom edge while the keyboard is up and
                // further from it while the keyboard is hidden.
                if (isPopupVisible) {
                    params.bottomMargin =
                        resources.getDimensionPixelOffset(R.dimen.common_margin_18)
                } else {
                    params.bottomMargin =
                        resources.getDimensionPixelOffset(R.dimen.common_margin_58)
                }
                findViewById<FrameLayout>(R.id.mBottomFl).layoutParams = params
            }
            .init()
    }

    override fun initView() {
        val buttonLogin = findViewById<TextView>(R.id.user_button_login)
        buttonLogin.setOnClickListener(this)

        // Every password state event runs checkButton, so typing in the password field updates the
        // login button and the checkbox.
        RxEditStateHelper
            .listenEditState(findViewById<TextView>(R.id.user_password))
            .subscribe {
                checkButton()
            }

        // Clearing the account also clears the password, so a cleared account never keeps an old
        // password, and checkButton then disables the login button.
        findViewById<ClearEditText>(R.id.user_enter_account).setOnClearListener(ClearEditText.OnClearListener {
            findViewById<ClearEditText>(R.id.user_password).setText("")
            checkButton()
        })

        findViewById<ClearEditText>(R.id.user_password).setOnClearListener(ClearEditText.OnClearListener {
            checkButton()
        })

        findViewById<CheckBox>(R.id.user_show_pwd).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Both branches keep TYPE_CLASS_TEXT and switch only between the visible and
                // hidden password variations.
                findViewById<ClearEditText>(R.id.user_password).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT)
            } else {
                findViewById<ClearEditText>(R.id.user_password).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
            }
            // Puts the caret back at the end of the password after the input type changes.
            findViewById<ClearEditText>(R.id.user_password).setSelection(findViewById<ClearEditText>(R.id.user_password).length())
        }

        findViewById<ClearEditText>(R.id.user_enter_account).addTextChangedListener(object : TextWatcher {
            // Runs on each account edit, which includes text set in code, such as the saved
            // account filled in by initData.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // An account that becomes empty by typing also empties the password, the same as
                // the clear button.
                if (s!!.length == 0) {
                    findViewById<ClearEditText>(R.id.user_password).setText("")
                }
            }
        })

        // 忘记密码
        findViewById<TextView>(R.id.txt_forget_pwd).setOnClickListener {
            ForgetPwdActivity.toActivity(this@LoginActivity, 0);
        }
        // 注册账号
        findViewById<TextView>(R.id.txt_register).setOnClickListener {
            ForgetPwdActivity.toActivity(this@LoginActivity, 2);
        }

        // 动态申请权限
        RxPermissions.getInstance(this).request(
            *PermissionConfig.PERMISSIONS_LOCATION_CHECKUPDATE
        ).subscribe { }
    }

    /**
     * Example: account "a" with an empty password disables the button and hides the checkbox.
     * Account "a" with password "1" enables the button and shows the checkbox.
     */
    private fun checkButton() {
        val password =
            findViewById<ClearEditText>(R.id.user_password).getText().toString()
        findViewById<TextView>(R.id.user_button_login).isEnabled = !TextUtils.isEmpty(
            findViewById<ClearEditText>(R.id.user_enter_account).getText().toString()
        ) && !TextUtils.isEmpty(password)
        if (password.length != 0) {
            findViewById<CheckBox>(R.id.user_show_pwd).visibility = View.VISIBLE
        } else {
            findViewById<CheckBox>(R.id.user_show_pwd).visibility = View.GONE
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_login
    }

    override fun initNavigationBar(): NavigationView? {
        return null
    }

    override fun initData() {
        // Fills both fields with the saved values, which are the ones the last successful login
        // stored, and puts each caret at the end of its text.
        val account = SharedPre.getInstance(this@LoginActivity).account
        val password = SharedPre.getInstance(this@LoginActivity).userPswd
        findViewById<ClearEditText>(R.id.user_enter_account).setText(account)
        findViewById<ClearEditText>(R.id.user_enter_account).setSelection(findViewById<ClearEditText>(R.id.user_enter_account).length())
        findViewById<ClearEditText>(R.id.user_password).setText(password)
        findViewById<ClearEditText>(R.id.user_password).setSelection(findViewById<ClearEditText>(R.id.user_password).length())
    }

    override fun onClick(v: View?) {
        // Only the login button is handled here. The progress dialog opens before the request is
        // sent.
        if (v!!.id == R.id.user_button_login) {
            val userName =
                findViewById<ClearEditText>(R.id.user_enter_account).getText().toString()
            val password =
                findViewById<ClearEditText>(R.id.user_password).getText().toString()
            showProgressDialog(R.string.common_loading)
            // 登录接口请求
            NetwrokApiOpertesImpl.get()
                .login(userName, password, object : ResponseInterceListener<LoginResp>(this) {
                    override fun onResponseData(reponse: ResponseObject<LoginResp>?) {
                        // A response that is not OK does nothing in this branch, and the dialog
                        // stays open.
                        if (ResponseObject.isOk(reponse)) {
                            showSuccessMessage(R.string.user_login_success)
                            SharedPre.getInstance(this@LoginActivity).saveAccount(userName)
                            SharedPre.getInstance(this@LoginActivity).saveUserPswd(password)
                            // The token is kept in preferences for later launches and on the
                            // application object for use now.
                            SharedPre.getInstance(this@LoginActivity).saveToken(reponse!!.result.token)
                            MainApplication.get().token = reponse.result.token
                            // Opening MainActivity and finishing this screen are tied to the
                            // dismissal of the progress dialog, so they do not run until that
                            // dialog goes away.
                            mProgressDialog!!.setOnDismissListener {
                                startActivity(MainActivity::class.java)
                                finish()
                            }
                        }
                    }

                    // A failed request only closes the progress dialog, so the user stays on this
                    // screen with the fields unchanged.
                    override fun onErrorData(e: Exception?) {
                        closeProgressDialog()
                    }
                })
        }
    }
}
