/*
 * Binds warning messages to rows showing the device IMEI, warning time, a warning type label
 * looked up from its code, and the pet's name and avatar. A null holder or message leaves the row
 * untouched.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context

import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.ImageTextHeadView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.bean.WarnType
import com.veltato.pet.owner.entitys.resp.WarningMessageBean

/**
 * 消息适配器
 */
class MsgAdapter(context: Context) : BaseRecyclerAdapter<WarningMessageBean>(context, R.layout.msg_item_layout, false) {
    override fun convert(holder: CommViewHolder?, data: WarningMessageBean?, position: Int) {
        holder ?: return
        data?.let {
            // Only the row at position 0 passes true for line_top, which sets the first message
            // apart from the rest.
            holder?.setGone(R.id.line_top,position==0)
            holder?.setText(R.id.txt_name,data.imei.toString())
            holder?.setText(R.id.txt_date, DateUtils.timeStamp2Date(data.warningTime,null))
            // WarnType turns the numeric warning code into display text using the context, so this
            // adapter keeps no code-to-label table.
            holder?.setText(R.id.txt_type, WarnType.getWaringType(mContext,data.warningTypeCode))
            holder?.setText(R.id.txt_pet_name,data.pet.name)
            (holder?.getView(R.id.img_head) as ImageTextHeadView).setContent(data.pet.avatar,data.pet.name)
        }
    }
}
