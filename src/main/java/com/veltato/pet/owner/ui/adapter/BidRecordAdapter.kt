/*
 * Shows each bid record in an item_bid_record row: pet name, device IMEI, an unread marker, update
 * time, a type label and a colored status text. The record's type picks one of two label pairs: 0
 * gives the first, and any other value gives the second. The record's state picks the status text
 * and its color from the context's resources. Holder and data are both null-checked through
 * safe-call apply, so a null skips the whole bind.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.ImageTextHeadView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.BidRecord

class BidRecordAdapter(mContext: Context?) : BaseRecyclerAdapter<BidRecord>(mContext, R.layout.item_bid_record) {
    override fun convert(holder: CommViewHolder?, data: BidRecord?, position: Int) {
        holder?.apply {
            data?.apply {
                setText(R.id.pet_name, pet.name)
                // When the pet has no device, the IMEI shows "-". CommonUtils.checkStr is applied
                // only to the imei of an existing device.
                setText(R.id.pet_imei, "IMEI：${pet.device?.let { CommonUtils.checkStr(it.imei) }?:"-" }")
                // The img_news visibility follows !ownerRead. The line_top visibility follows
                // position == 0, which means only the first row.
                setGone(R.id.img_news,!ownerRead)
                setGone(R.id.line_top, position == 0)
                // The time is formatted to the minute, for example "2020-01-01 08:30".
                setText(R.id.bid_time, DateUtils.longToDateFormat(updateTime, "yyyy-MM-dd HH:mm"))
                setText(R.id.bid_type,(if(type == 0)"类型：证件登记" else "类型：证件年审"))
                // The head view gets the short form of the type text. Its flag is false only for
                // type 0.
                getView<ImageTextHeadView>(R.id.head_view).setContent(if(type==0) "登记" else "年审",type !=0)


                // States 0 to 6 each set both text and color. Any other state leaves tv_pass as it
                // was last bound on this holder.
                when(state){
                    0 -> {
                        setText(R.id.tv_pass, "待审核")
                        setTextColor(R.id.tv_pass, mContext.resources.getColor(R.color.color_active_text))
                    }
                    1 -> {
                        setText(R.id.tv_pass, "已通过")
                        setTextColor(R.id.tv_pass, mContext.resources.getColor(R.color.comm_send_vericode))
                    }
                    2 -> {
                        setText(R.id.tv_pass, "不通过")
                        setTextColor(R.id.tv_pass, mContext.resources.getColor(R.color.common_new_red))
                    }
                    3 -> {
                        // The state 3 text depends on type, matching the two-way choice made for
                        // bid_type.
                        setText(R.id.tv_pass, if(type == 0)"平台已登记" else "平台已年审")
                        setTextColor(R.id.tv_pass, mContext.resources.getColor(R.color.comm_send_vericode))
                    }
                    4 -> {
                        setText(R.id.tv_pass, "平台不通过")
                        setTextColor(R.id.tv_pass, mContext.resources.getColor(R.color.common_new_red))
                    }
                    5 -> {
                        setText(R.id.tv_pass, "已撤销")
                        setTextColor(R.id.tv_pass, mContext.resources.getColor(R.color.common_text_2))
                    }
                    6 -> {
                        setText(R.id.tv_pass, "已失效")
                        setTextColor(R.id.tv_pass, mContext.resources.getColor(R.color.common_text_2))
                    }
                }

            }
        }
    }
}
