/*
 * Shows a two-item popup menu beside an anchor view and dims the activity while it is open. The
 * singleton keeps only the latest callback. showPop stores it and builds a fresh PopupWindow whose
 * item clicks call the matching callback method and then dismiss it. Dismissal restores full
 * window opacity.
 */
package com.veltato.pet.owner.ui.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.OnSelectItemClick

object PopSelectView {

    private lateinit var onItemClick: OnSelectItemClick

    fun showPop(context: Activity, target: View, onItemClick: OnSelectItemClick){
        this.onItemClick = onItemClick
        initView(context,target)
    }

    private fun initView(context: Activity, target: View) {
        val v = LayoutInflater.from(context).inflate(R.layout.item_pop_select, null)
        val itemOne = v.findViewById<View>(R.id.item_one) as TextView
        val itemTwo = v.findViewById<View>(R.id.item_two) as TextView

        val window = PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val widthSpec: Int = makeDropDownMeasureSpec(window.getWidth())
        val heightSpec: Int = makeDropDownMeasureSpec(window.getHeight())
        // The content is measured before it is shown, using specs derived from the window's own
        // width and height values.
        window.getContentView().measure(widthSpec, heightSpec)

        onItemClick.apply {
            itemOne.setOnClickListener {
                onItemOneClick()
                window.dismiss()
            }
            itemTwo.setOnClickListener {
                onItemTwoClick()
                window.dismiss()
            }
        }

        // Dim the activity while the popup is shown
        val params: WindowManager.LayoutParams = context.window.attributes
        params.alpha = 0.65f
        context.window.attributes = params

        // Because the popup is focusable and outside-touchable, a tap outside dismisses it and
        // runs the listener that resets alpha to 1.
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.setOnDismissListener {
            val params : WindowManager.LayoutParams = context.window.attributes
            params.alpha = 1f
            context.window.attributes = params
        }
        // Offset from the default drop-down position by the anchor's full width to the right and
        // half its height down.
        window.showAsDropDown(target,target.width, (target.height / 2),Gravity.START)
    }

    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val size: Int = measureSpec
        // The mode depends only on whether the given value equals WRAP_CONTENT.
        val mode: Int = if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            0
        } else {
            1073741824
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }
}
