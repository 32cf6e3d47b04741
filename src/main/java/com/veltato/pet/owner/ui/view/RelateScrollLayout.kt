/*
 * Relative layout that lets its children keep touches away from an enclosing ScrollView during a
 * gesture. setScrollView must be called before the first touch, since onInterceptTouchEvent reads
 * the lateinit field.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import android.widget.ScrollView

class RelateScrollLayout : RelativeLayout {

    private lateinit var mScrollView: ScrollView

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun setScrollView(scrollView: ScrollView) {
        mScrollView = scrollView
    }

    // Keeps the scroll view from intercepting touches until the finger is lifted
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP) {
            mScrollView.requestDisallowInterceptTouchEvent(false)
        } else {
            mScrollView.requestDisallowInterceptTouchEvent(true)
        }
        // Never intercepts, so children still receive every event.
        return false
    }
}
