/*
 * Abstract fragment base that runs a subclass's loadData once after its activity is created and
 * bundles UI helpers that subclasses call. onActivityCreated must run first: it fills mContext and
 * mBaseActivity, which the toast, dialog, activity-start, inflate and keyboard helpers all read.
 * One MessageDialog is created on first use and then reused for loading, success and fail
 * messages. The Handler helpers only set what and obj, so the receiving handler decides what each
 * code means.
 */
package com.veltato.pet.owner.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.fennovel.basesevice.refresh.MessageDialog
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.utils.ToastUtil
import com.veltato.pet.owner.R
import com.veltato.pet.owner.ui.activity.BaseActivity

abstract class BaseFragment: Fragment() {

    /**
     * Set in onActivityCreated; any helper that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    private lateinit var mBaseActivity: BaseActivity
    abstract fun getContentViewId(): Int
    abstract fun loadData()
    private var mProgressDialog: MessageDialog? = null
    public var isViewCreated = false
    private var isUIVisible = false
    abstract fun initNavigationBar()
    /**
     * Throws NullPointerException when the fragment has no view, for example before onCreateView
     * or after the view is destroyed.
     */
    fun requireView(): View = view!!
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must be a BaseActivity, or the cast on the next line throws
        // ClassCastException.
        mContext = activity!!
        mBaseActivity = activity as BaseActivity
        initNavigationBar()
        isViewCreated = true
        // isViewCreated is true at this point, so loadData always runs here once per
        // onActivityCreated.
        lazyLoad()

    }

    /**
     * If this arrives before onActivityCreated, lazyLoad does nothing because isViewCreated is
     * still false, and the load happens in onActivityCreated instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isUIVisible = true
            lazyLoad()
        } else {
            isUIVisible = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the view itself.
        val view = LayoutInflater.from(this.context).inflate(getContentViewId(), container, false)
        LogUtil.e(javaClass.simpleName + " onCreateView")
        return view
    }

    /**
     * Only isViewCreated gates the call, and it is cleared right after, so later visibility
     * changes do not reload until onActivityCreated runs again.
     */
    private fun lazyLoad() {
        if (isViewCreated) {
            loadData()
            isViewCreated = false
            isUIVisible = false
        }
    }

    /**
     * Clearing the flags stops a later visible hint from calling loadData; onActivityCreated still
     * sets isViewCreated again.
     */
    fun disableLazyLoad(){
        isViewCreated = false
        isUIVisible = false
    }


    fun showToast(msg: String, duration: Int) {
        ToastUtil.showToast(mContext, msg, duration)
    }

    fun showToast(resId: Int, duration: Int) {
        ToastUtil.showToast(mContext, resId, duration)
    }

    /**
     * Shows the logged-out message as a short toast and does nothing else.
     */
    fun toLogin() {
        showToast(getString(R.string.error_login_out))
    }

    fun showToast(msg: String) {
        showToast(msg, Toast.LENGTH_SHORT)
    }

    fun showToast(resId: Int) {
        showToast(resources.getString(resId), Toast.LENGTH_SHORT)
    }

    fun sendMessage(handler: Handler, what: Int) {
        sendMessage(handler, what, null)
    }

    /**
     * A null data leaves obj null; what is the only value the handler can switch on.
     */
    fun sendMessage(handler: Handler, what: Int, data: Any?) {
        val message = Message()
        message.what = what
        message.obj = data
        handler.sendMessage(message)
    }

    fun sendMessageDelayed(handler: Handler, what: Int, delayMillis: Long) {
        sendMessageDelayed(handler, what, null, delayMillis)
    }

    /**
     * delayMillis is added to the current uptime, so the message arrives after that many
     * milliseconds.
     */
    fun sendMessageDelayed(handler: Handler, what: Int, data: Any?, delayMillis: Long) {
        val message = Message()
        message.what = what
        message.obj = data
        handler.sendMessageDelayed(message, delayMillis)
    }

    fun showProgressDialog(pMsg: String) {
        // Any loading already showing on the shared dialog is dismissed before the new message is
        // shown.
        closeProgressDialog()
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(mContext)
        }
        mProgressDialog!!.showLoading(pMsg)
    }

    fun showProgressDialog() {
        closeProgressDialog()
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(mContext)
        }
        mProgressDialog!!.showLoading()
    }

    fun showProgressDialog(pResId: Int) {
        showProgressDialog(getString(pResId))
    }

    /**
     * Unlike showProgressDialog, this does not dismiss an open loading first; the shared dialog
     * switches to the success state.
     */
    fun showSuccessMessage(msg: String) {
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(mContext)
        }
        mProgressDialog!!.showSuccessMessage(msg)
    }

    fun showSuccessMessage(resId: Int) {
        showSuccessMessage(getString(resId))
    }

    fun showFailMessage(msg: String) {
        if (mProgressDialog == null) {
            mProgressDialog = MessageDialog(mContext)
        }
        mProgressDialog!!.showFailMessage(msg)
    }

    fun showFailMessage(resId: Int) {
        showFailMessage(getString(resId))
    }

    fun closeProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog!!.dismissLoading()
    }

    fun startActivity(classObj: Class<*>) {
        startActivity(classObj, null, -1)
    }

    fun startActivity(classObj: Class<*>, params: Bundle) {
        startActivity(classObj, params, -1)
    }

    fun startActivity(classObj: Class<*>, requestCode: Int) {
        startActivity(classObj, null, requestCode)
    }

    /**
     * Any negative requestCode starts without a result, which is why the overloads pass -1; 0 or
     * more goes through startActivityForResult.
     */
    fun startActivity(classObj: Class<*>, params: Bundle?, requestCode: Int) {
        val intent = Intent(mContext, classObj)
        if (params != null)
            intent.putExtras(params!!)
        if (requestCode >= 0)
            startActivityForResult(intent, requestCode)
        else
            startActivity(intent)
    }

    fun getLayout(layoutId: Int): View {
        // A null root means layout_ attributes on the inflated root are not applied until the view
        // is added to a parent.
        return (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layoutId, null)
    }

    fun closeKeyboard() {
        // peekDecorView returns null when the window has no decor yet, and then nothing is hidden.
        val view = mBaseActivity.window.peekDecorView()
        if (view != null) {
            val inputManger = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 弹开输入键盘
     */
    fun showKeyboard(editText: EditText) {
        // A field that is not focusable is passed as false, so the keyboard is hidden for it
        // instead.
        onFocusChange(editText, editText.isFocusable)
    }

    private fun onFocusChange(editText: EditText, hasFocus: Boolean) {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                val manager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (hasFocus) { //开启软键盘
                    // The field takes focus and the keyboard is shown for it; an open keyboard stays open.
                    editText.requestFocus()
                    manager.showSoftInput(editText, 0)
                } else { //隐藏软键盘
                    manager.hideSoftInputFromWindow(editText.windowToken, 0)
                }
            }
        }, 100)
    }

    fun setEditTextInhibitInputSpace(editText: EditText) {
        // Existing filters are kept. Only a source that is exactly one space is dropped
        // (returning "" discards it, null keeps it), so pasted text containing spaces still goes
        // through.
        editText.setFilters(editText.filters + InputFilter { source, start, end, dest, dstart, dend ->
            if (source.toString() == " ") ""
            else null
        })
    }
}
