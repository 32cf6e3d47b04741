/*
 * Shows a saved map tag with its full name, a short badge and location, edit and delete buttons.
 * The layout is inflated once in init. setClickListener then fills in the text and attaches the
 * caller's listeners. It also stores the tag id as the edit and delete buttons' tag, so one shared
 * listener can tell which tag was clicked.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.veltato.pet.owner.R

class MapTagDetailView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var mContext: Context
    private lateinit var mTagName: TextView
    private lateinit var mTitleName: TextView
    private lateinit var mLocation: ImageView
    private lateinit var mEdit: ImageView
    private lateinit var mDelete: ImageView

    init {
        initView(context)
    }

    fun initView(context: Context){
        mContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.map_tag_detail_layout,this,true)
        mTagName = view.findViewById(R.id.tv_name)
        mTitleName = view.findViewById(R.id.txt_tag_name)
        mLocation = view.findViewById(R.id.btn_location)
        mEdit = view.findViewById(R.id.tag_edit)
        mDelete = view.findViewById(R.id.tag_delete)
    }
    fun setClickListener (id: Long, name: String, click: View.OnClickListener, editClick: View.OnClickListener, deleteClick: View.OnClickListener){
        // The badge keeps only the first two characters: "Garden" shows "Ga", and a name of two
        // characters or fewer is shown unchanged.
        mTagName.text =
                if (name.length > 2){
                    name.substring(0,2)
                } else {
                    name
                }
        mTitleName.text = name
        mLocation.setOnClickListener(click)
        mEdit.setOnClickListener(editClick)
        mDelete.setOnClickListener(deleteClick)
        // Listeners read this back through View.tag to find the tag id.
        mEdit.tag = id
        mDelete.tag = id
    }
}
