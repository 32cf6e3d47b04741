/*
 * Shows a row of pet avatars with names and, once more than three pets are added, a total-count
 * line instead. Set the name mode with isShowName, call setPetInfo once per pet, and call
 * clearAllView before refilling, because the running count and the added views persist between
 * calls.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.fennovel.basesevice.view.ImageTextHeadView
import com.veltato.pet.owner.R

class PetHeadView : LinearLayout {

    private lateinit var mContext: Context
    private lateinit var headLayout: LinearLayout
    private lateinit var moreHeadLayout: LinearLayout
    private lateinit var petNum: TextView
    private var count = 0
    private var isShowName = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.mContext = context;
        // Inflating with this as the parent attaches the layout and returns this view itself, so
        // the cast holds and both children are looked up inside it.
        moreHeadLayout = LayoutInflater.from(context).inflate(R.layout.pet_more_head_layout, this) as LinearLayout
        headLayout = moreHeadLayout.findViewById(R.id.head_layout)
        petNum = moreHeadLayout.findViewById(R.id.pet_num)
    }

    fun isShowName(isShowName: Boolean) {
        this.isShowName = isShowName
    }

    fun setPetInfo(headUrl: String?, name: String) {
        // The count grows on every call, including skipped ones, so after five pets three avatars
        // are shown and the text reads a total of five.
        count++
        // Only the first three pets get a head view; beyond that just the total is shown
        if (count > 3) {
            petNum.visibility = VISIBLE
            petNum.text = mContext.getString(R.string.total_pet,count.toString())
            return
        }
        val petInfoView = LayoutInflater.from(context).inflate(R.layout.pet_info_item_layout,null)
        val petHeadView = petInfoView.findViewById<ImageTextHeadView>(R.id.head_img)
        val petTextView = petInfoView.findViewById<TextView>(R.id.pet_name)
        petHeadView.setContent(headUrl,name)
        // Read when each item is added, so changing it later leaves existing items unchanged.
        if(isShowName)
            petTextView.text = name
        else
            petTextView.visibility = INVISIBLE
        headLayout.addView(petInfoView)
    }

    fun clearAllView() {
        count = 0
        headLayout.removeAllViews()
        petNum.visibility = GONE
    }
}
