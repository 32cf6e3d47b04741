/*
 * Inflates a map tag layout into this RelativeLayout and shows a single label; setContent only
 * replaces the label text, which may be null.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.veltato.pet.owner.R

class PetTagMarkerView : RelativeLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private lateinit var mContext: Context
    private lateinit var mTagName: TextView
    fun initView(context: Context){
        mContext = context

        // Passing true attaches the inflated layout to this view, so the text view is found among
        // its children.
        LayoutInflater.from(context).inflate(R.layout.map_tag_view_layout,this,true).apply {
            mTagName = this.findViewById(R.id.txt_name)
        }
    }

    fun setContent(name: String?) {
        mTagName.text = name
    }
}
