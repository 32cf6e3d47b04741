/*
 * Base screen class. onCreate sets the layout from getContentViewId and keeps the root view of
 * that layout. It registers the activity with MainApplication and creates one MessageDialog. It
 * then calls initNavigationBar, initStatusBar, initView and initData in that order. Subclasses
 * supply the four abstract hooks and inherit helpers for toasts, Handler messages, the loading and
 * result dialog, starting activities and the soft keyboard. Loading, success and fail messages all
 * go through that one dialog instance, and onDestroy unregisters the activity and clears the
 * loading state.
 */
package com.veltato.pet.owner.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.refresh.MessageDialog
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.utils.ToastUtil
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Root view of the inflated layout, set in onCreate right after setContentView; because it is
     * lateinit, reading it before onCreate throws.
     */
    private lateinit var mActivityView: View

    /**
     * Created in onCreate before any init hook runs, so subclasses can already show loading or
     * result messages from initView or initData.
     */
    lateinit var mProgressDialog: MessageDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        LogUtil.e(this::class.java.simpleName + " onCreate")
        // android.R.id.content is the frame that holds the layout set above, and its child at
        // index 0 is the root of that layout.
        mActivityView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // Paired with removeActivity in onDestroy, so the activity stays registered with the
        // application only while it lives.
        MainApplication.get().addActivity(this)
        mProgressDialog = MessageDialog(this)
        val navigationView = initNavigationBar()
        // A back handler is added only when the subclass returns a bar whose back listener is
        // still unset, so a listener set in initNavigationBar is kept; the default just finishes
        // this screen.
        if (navigationView != null && navigationView.checkBackClickListenerIsNull()) {
            navigationView.setOnBackClickListener(View.OnClickListener {
                finish()
            })
        }
        // Runs after initNavigationBar so that the returned bar, possibly null, can be handed to
        // ImmersionBar as the title bar.
        initStatusBar(navigationView)
        initView()
        initData()
    }

    /**
     * Open so subclasses can replace the default white status bar with dark icons and text.
     */
    open fun initStatusBar(view: View?) {
        ImmersionBar.with(this).titleBar(view).statusBarColor(R.color.common_white)
                .statusBarDarkFont(true).init()
    }

    /**
     * 获取页面ContentView id
     */
    abstract fun getContentViewId(): Int

    /**
     * 初始化标题栏
     */
    abstract fun initNavigationBar(): NavigationView?
    /**
     * 初始化控件相关
     */
    abstract fun initView()

    /**
     * 初始化数据相关
     */
    abstract fun initData()

    override fun onDestroy() {
        super.onDestroy()
        MainApplication.get().removeActivity(this)
        // Clears any loading state still showing on the shared dialog when the screen is
        // destroyed.
        closeProgressDialog()
    }

    /**
     * 短时间显示Toast
     */
    fun showToast(msg: String) {
        showToast(msg, Toast.LENGTH_SHORT)
    }

    fun showToast(msg: String, duration: Int) {
        ToastUtil.showToast(this, msg, duration)
    }

    /**
     * 短时间显示Toast
     */
    fun showToast(resId: Int) {
        // Resolves the string here and uses the string overload, whereas showToast(resId,
        // duration) passes the id straight to ToastUtil.
        showToast(resources.getString(resId), Toast.LENGTH_SHORT)
    }

    fun showToast(resId: Int, duration: Int) {
        ToastUtil.showToast(this, resId, duration)
    }

    /**
     * 登录失效提示并关闭页面
     */
    fun toLogin() {
        // Shows the login-expired text and closes only this screen; it does not open a login
        // screen itself.
        showToast(getString(R.string.error_login_out))
        finish()
    }

    /**
     * 发送消息
     * @param handler Handler
     * @param what 消息标识
     */
    fun sendMessage(handler: Handler, what: Int) {
        sendMessage(handler, what, null)
    }

    /**
     * 发送消息
     * @param handler Handler
     * @param what 消息标识
     * @param data 消息附带参数
     */
    fun sendMessage(handler: Handler, what: Int, data: Any?) {
        // A new Message is built for each call; what identifies it and obj carries data, which may
        // be null.
        val message = Message()
        message.what = what
        message.obj = data
        handler.sendMessage(message)
    }

    /**
     * 发送延迟消息
     * @param handler Handler
     * @param what 消息标识
     * @param delayMillis 消息延迟时间
     */
    fun sendMessageDelayed(handler: Handler, what: Int, delayMillis: Long) {
        sendMessageDelayed(handler, what, null, delayMillis)
    }

    /**
     * 发送延迟消息
     * @param handler Handler
     * @param what 消息标识
     * @param data 消息附带参数
     * @param delayMillis 消息延迟时间
     */
    fun sendMessageDelayed(handler: Handler, what: Int, data: Any?, delayMillis: Long) {
        val message = Message()
        message.what = what
        message.obj = data
        // delayMillis is relative to now, so 500 delivers the message about half a second later on
        // the handler's thread.
        handler.sendMessageDelayed(message, delayMillis)
    }

    /**
     * 展示加载弹窗
     */
    fun showProgressDialog(pMsg: String) {
        // Clears the current loading state first, so a second call resets the dialog before
        // showing the new text.
        closeProgressDialog()
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(this)
        }
        mProgressDialog.showLoading(pMsg)
    }

    fun showProgressDialog() {
        closeProgressDialog()
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(this)
        }
        mProgressDialog.showLoading()
    }


    fun showProgressDialog(pResId: Int) {
        showProgressDialog(getString(pResId))
    }

    /**
     * 提示框
     */

    fun showSuccessMessage(msg: String) {
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(this)
        }
        mProgressDialog.showSuccessMessage(msg)
    }

    fun showSuccessMessage(resId: Int) {
        showSuccessMessage(getString(resId))
    }

    fun showFailMessage(msg: String) {
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(this)
        }
        mProgressDialog.showFailMessage(msg)
    }

    fun showFailMessage(resId: Int) {
        showFailMessage(getString(resId))
    }

    fun finishWhenSuccessDialogDismiss(resId: Int) {
        val msg = getString(resId)
        finishWhenSuccessDialogDismiss(msg)
    }

    fun finishWhenSuccessDialogDismiss(msg : String) {
        showSuccessMessage(msg)
        // The dismiss listener is set on the shared dialog instance after the success message is
        // shown, so the screen finishes once that dialog is closed.
        mProgressDialog.setOnDismissListener {
            finish()
        }
    }

    /**
     * 关闭弹窗
     */
    fun closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissLoading()
        }
    }

    /**
     * 跳转到下个Activity
     * @param classObj 目标Activity Class
     */
    fun startActivity(classObj: Class<*>) {
        // -1 stands for no request code, so the target is started without expecting a result.
        startActivity(classObj, null, -1)
    }

    /**
     * 跳转到下个Activity
     * @param classObj 目标Activity Class
     * @param params 跳转参数集合
     */
    fun startActivity(classObj: Class<*>, params: Bundle) {
        startActivity(classObj, params, -1)
    }

    /**
     * 跳转到下个Activity
     * @param classObj 目标Activity Class
     * @param requestCode 请求码
     */
    fun startActivity(classObj: Class<*>, requestCode: Int) {
        startActivity(classObj, null, requestCode)
    }

    /**
     * 跳转到下个Activity
     * @param classObj 目标Activity Class
     * @param params 跳转参数集合
     * @param requestCode 请求码
     */
    fun startActivity(classObj: Class<*>, params: Bundle?, requestCode: Int) {
        val intent = Intent(this, classObj)
        params?.apply {
            intent.putExtras(this)
        }
        // Zero is a valid request code, and only negative values fall back to a plain start: 0
        // calls startActivityForResult, while -1 calls startActivity.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode)
        } else {
            startActivity(intent)
        }
    }

    /**
     * 加载布局
     * @param layoutId 布局id
     */
    fun getLayout(layoutId: Int): View {
        val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null parent, the layout params of the inflated root are not applied until the
        // caller adds it to a parent.
        return mInflater.inflate(layoutId, null)
    }

    /**
     * 获取根View
     */
    fun getContentView(): View {
        return mActivityView
    }

    /**
     * Property form of getContentView. The JvmName gives its getter the JVM name contentView so
     * that it does not clash with the getContentView function.
     */
    val contentView: View
        @JvmName("contentView") get() = mActivityView

    /**
     * 关闭键盘
     */
    fun closeKeyboard() {
        // peekDecorView returns null when the window has no decor view yet, and in that case
        // nothing is hidden.
        val layView = window.peekDecorView() ?: return
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(layView.windowToken, 0)
    }

    /**
     * 显示键盘
     * @param editText 输入框对象
     */
    fun showKeyboard(editText: EditText) {
        // The keyboard is shown only if the field is focusable; otherwise the keyboard for the
        // field's window is hidden.
        onFocusChange(editText, editText.isFocusable)
    }

    /**
     * 获取焦点弹起键盘
     * @param editText 控件对象
     * @param hasFocus 是否获取焦点
     */
    private fun onFocusChange(editText: EditText, hasFocus: Boolean) {
        // The work runs 100 ms later on the Looper of the calling thread, which must have one,
        // such as the main thread.
        Handler().postDelayed({
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (hasFocus) {
                // The field takes focus and the keyboard is shown for it; an open keyboard stays open.
                editText.requestFocus()
                imm.showSoftInput(editText, 0)
            } else {
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            }
        }, 100)
    }

    /**
     * 禁止EditText输入空格
     * @param editText 控件对象
     */
    fun setEditTextInhibitInputSpace(editText: EditText) {
        // Only a source that is exactly one space is replaced by an empty string, and returning
        // null keeps all other input as typed, so spaces inside longer pasted text are kept.
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            if (source.toString() == " ") ""
            else null
        }
        // The filter is appended, so filters already set on the field, such as a length limit,
        // stay.
        editText.filters = editText.filters + filter
    }

    /**
     * Returns this screen typed as BaseActivity, which is useful inside lambdas or inner classes
     * where this refers to something else.
     */
    fun getActivity() : BaseActivity  = this

}
