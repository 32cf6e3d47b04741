/*
 * Shows a horizontal row of chosen image paths followed by an add tile, and caps how many can be
 * held. The layout and adapter are built once in init. The adapter binds each path into a rounded
 * thumbnail whose delete button removes it and brings the add tile back. addData and clearData
 * change the adapter's list and show or hide the add tile against MAX_IMG. setMaxImg changes that
 * cap and, above 3, shrinks the add tile to match the smaller thumbnails.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.utils.CommonUtils
import com.veltato.pet.owner.R

class AddImgView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: OnDeleteListener? = null
    private lateinit var mAdapter: BaseRecyclerAdapter<String>
    private lateinit var mImgListView: RecyclerView
    private lateinit var mLlAddImg: LinearLayout
    private var mContext: Context? = null
    /**
     * Image cap, set to 3 in init. Values above 3 also switch thumbnails and the add tile to the
     * screen-relative sizes from getImgWidth.
     */
    private var MAX_IMG: Int = 0

    init {
        this.mContext = context
        MAX_IMG = 3
        initView()
    }

    private fun initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_add_img, this, true)
        mImgListView = findViewById(R.id.recyclerView)
        mLlAddImg = findViewById(R.id.ll_add)
        val manager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImgListView.layoutManager = manager
        mAdapter = object : BaseRecyclerAdapter<String>(mContext, R.layout.item_add_img) {
            override fun convert(holder: CommViewHolder?, data: String?, position: Int) {
                holder?.let {
                    // A null entry hides the whole image container rather than showing a
                    // placeholder.
                    holder.setVisible(R.id.rl_img, data != null)
                    // Only caps above 3 resize items; otherwise the sizes from item_add_img stay
                    // as they are.
                    if (MAX_IMG > 3) {
                        val widths = getImgWidth()
                        holder.getView<RelativeLayout>(R.id.rl_img).layoutParams =
                            LinearLayout.LayoutParams(
                                widths[0],
                                widths[0] + CommonUtils.dip2px(mContext, 4f)
                            ).apply {
                                bottomMargin = CommonUtils.dip2px(mContext, 5f)
                            }
                        holder.getView<ImageView>(R.id.img).layoutParams =
                            RelativeLayout.LayoutParams(widths[1], widths[1]).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                            }
                    }
                    // Each image is decoded at 64dp square with 4dp rounded corners, shows
                    // edit_img_none while loading and edit_img_fail if the load fails.
                    Glide.with(mContext).load(data).apply(
                        RequestOptions
                            .bitmapTransform(RoundedCorners(CommonUtils.dip2px(mContext, 4f)))
                            .placeholder(R.drawable.edit_img_none)
                            .error(R.drawable.edit_img_fail)
                            .override(
                                CommonUtils.dip2px(mContext, 64f),
                                CommonUtils.dip2px(mContext, 64f)
                            )
                    ).into(holder.getImageView(R.id.img))
                    holder.setOnClickListener(R.id.btn_delete, object : OnClickListener {
                        override fun onClick(view: View?) {
                            // position is the one captured at bind time. notifyDataSetChanged
                            // rebinds every row, so the remaining items get fresh positions for
                            // their next delete.
                            removeData(position)
                            notifyDataSetChanged()
                            listener?.onDelete()
                            // Once the count drops below the cap the add tile is shown again, so
                            // the user can replace the deleted image.
                            if (mAdapter.dataSize < MAX_IMG) {
                                mLlAddImg.visibility = VISIBLE
                            }
                        }
                    })
                }

            }

        }
        mImgListView.adapter = mAdapter
    }

    fun getImgWidth(): MutableList<Int> {
        // Splits the screen width minus 32dp into five columns. For example, at 1080px wide and
        // density 3: (1080 - 96) / 5 = 196 for the item box, and 196 - 24 = 172 for the image
        // side.
        val imgWidth = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dip2px(mContext, 32f)) / 5
        return arrayListOf(
            imgWidth,
            imgWidth - CommonUtils.dip2px(mContext, 8f)
        )
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    fun setAddClickListener(onClick: OnClickListener) {
        mLlAddImg.setOnClickListener(onClick)
    }

    public fun setMaxImg(max: Int) {
        this.MAX_IMG = max
        if (max > 3) {
            val imgWidth = getImgWidth()
            // Makes the add tile the same square size as the inner image, so it lines up with the
            // thumbnails.
            mLlAddImg.layoutParams = LinearLayout.LayoutParams(imgWidth[1], imgWidth[1])
        }
    }

    fun addData(mData: String) {
        // The first image goes through setDataList. Later images are appended to the existing list
        // and then the adapter is refreshed.
        if (mAdapter.dataSize == 0) {
            mAdapter.setDataList(arrayListOf(mData))
        } else {
            mAdapter.dataList.add(mData)
            mAdapter.notifyDataSetChanged()
        }
        // The add tile is hidden only when the count equals MAX_IMG exactly.
        if (mAdapter.dataSize == MAX_IMG) {
            mLlAddImg.visibility = View.GONE
        }

    }

    fun clearData() {
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        mLlAddImg.visibility = View.VISIBLE
    }

    val data: List<String>
        get() = mAdapter.dataList
}
