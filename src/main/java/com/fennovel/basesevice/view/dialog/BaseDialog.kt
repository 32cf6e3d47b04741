/*
 * Base for dialogs that inflate one layout while being constructed, show it on a transparent
 * window and then hand the inflated root to the subclass's initView hook. Because the hook runs
 * from this class's init block, a subclass's own property initializers have not run yet when it is
 * called.
 */
package com.fennovel.basesevice.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

abstract class BaseDialog(context: Context, layoutId: Int) : Dialog(context) {

    private lateinit var mRootView: View


    init {
        initView(context, layoutId)
    }


    private fun initView(context: Context, layoutId: Int) {
        mRootView = LayoutInflater.from(context).inflate(layoutId, null)
        setContentView(mRootView)
        val dialogWindow = window
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)

        //标题分隔线设为透明
        val dividerId = context.resources.getIdentifier("android:id/titleDivider", null, null)
        // getIdentifier returns 0 when the name does not resolve, so the divider lookup is skipped
        // in that case.
        if (dividerId != 0) {
            val divider = findViewById<View>(dividerId)
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        initView(mRootView)
    }

     fun getRootView(): View {
        return mRootView
    }

    abstract fun initView(rootView: View)


    fun getDialog(): BaseDialog {
        return this
    }


}
