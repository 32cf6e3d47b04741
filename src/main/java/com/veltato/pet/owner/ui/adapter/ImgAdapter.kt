/*
 * Lays out image thumbnails as equal square cells sized from the screen width. Each string is
 * loaded with Glide into a rounded image decoded at 64dp square. A null entry hides its image
 * container.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context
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

class ImgAdapter(context: Context) : BaseRecyclerAdapter<String>(context, R.layout.item_add_img) {
    override fun convert(holder: CommViewHolder?, data: String?, position: Int) {
        holder?.let {
            // A null entry still gets the sizing and the Glide call below; only the rl_img
            // container is hidden.
            holder.setVisible(R.id.rl_img, data!=null)
            val list: List<Int> = getImgWidth()
            // The outer cell is a square of the full cell width, and the image is a smaller square
            // centred inside it. That leaves a 4dp border on each side.
            val params = LinearLayout.LayoutParams(list[0], list[0])
            holder.getView<RelativeLayout>(R.id.rl_img).layoutParams = params
            val mParams = RelativeLayout.LayoutParams(list[1], list[1])
            mParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            holder.getView<ImageView>(R.id.img).layoutParams = mParams
            //圆角
            Glide.with(mContext).load(data).apply(
                RequestOptions.bitmapTransform(RoundedCorners(CommonUtils.dip2px(mContext, 4f))).placeholder(R.drawable.edit_img_none)
                    .error(R.drawable.edit_img_fail)
                    .override(CommonUtils.dip2px(mContext, 64f), CommonUtils.dip2px(mContext, 64f))
            )
                .into(holder.getImageView(R.id.img))
            // The delete button gets a fixed false for every item, whatever the data.
            holder.setGone(R.id.btn_delete, false)
        }
    }

    /**
     * 获取item宽度
     */
    fun getImgWidth(): List<Int> {
        // Splits the screen width minus 32dp into five cells with integer division. For example,
        // on a 1080 px screen at density 3: (1080 - 96) / 5 = 196 for the cell and 196 - 24 = 172
        // for the image.
        val width =
            (CommonUtils.getScreenWidth(mContext) - CommonUtils.dip2px(mContext, 32f)) / 5
        val rlWidth = width - CommonUtils.dip2px(mContext, 8f)
        return arrayListOf(width, rlWidth)
    }
}
