/*
 * Renders a repair log as a vertical timeline; each row gets a state label, a timestamp and left
 * connector lines. The connector lines depend only on position and dataSize. The state code picks
 * the label. Only the row at position 0 gets a state-specific colour, and only for states 0, 2, 3
 * and 4; every other row, and states 1 and 5 at any position, use common_text_2.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context

import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.utils.DateUtils
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.Log

/**
 * 返修进度列表
 */
class RepairScheduleAdapter(mContext: Context?) :
    BaseRecyclerAdapter<Log>(mContext, R.layout.item_repair_schedule) {

    override fun convert(holder: CommViewHolder?, data: Log?, position: Int) {
        // A null log entry leaves the row as it was; the holder is also null-checked before any
        // binding.
        data ?: return
        // For a three-entry log, position 0 hides its upper line. Positions 0 and 1 pass true for
        // the lower line, and position 2, which equals dataSize - 1, passes false.
        holder?.let {
            //处理左边的两条线,第一个item顶部线不显示
            holder.setVisible(R.id.left_line_top, position != 0)
            //最后一个item底部线不显示
            holder.setGone(R.id.left_line, position != dataSize - 1)
            // Codes 0 to 5 map to fixed labels. Any other code sets neither text nor colour, so
            // the label keeps whatever the view already held.
            when (data.state) {
                //提交申请
                0 -> {
                    holder.setText(R.id.tv_repair_state, "提交申请")
                    // The colour depends on position. A state-0 entry at position 0 is drawn in
                    // edit_blue_color, while a state-0 entry further down uses common_text_2.
                    holder.setTextColor(
                        R.id.tv_repair_state, mContext.resources.getColor(
                            if (position == 0) R.color.edit_blue_color
                            else R.color.common_text_2
                        )
                    )
                }

                //处理中
                1 -> {
                    // Processing has no highlight colour, even at position 0.
                    holder.setText(R.id.tv_repair_state, "处理中")
                    holder.setTextColor(
                        R.id.tv_repair_state, mContext.resources.getColor(
                            R.color.common_text_2
                        )
                    )
                }
                //维修成功
                2 -> {
                    // At position 0 a successful repair uses comm_send_vericode. States 3 and 4
                    // both use color_active_text there.
                    holder.setText(R.id.tv_repair_state, "维修成功")
                    holder.setTextColor(
                        R.id.tv_repair_state, mContext.resources.getColor(
                            if (position == 0) R.color.comm_send_vericode
                            else R.color.common_text_2
                        )
                    )
                }
                //返厂维修
                3 -> {
                    holder.setText(R.id.tv_repair_state, "返厂维修")
                    holder.setTextColor(
                        R.id.tv_repair_state, mContext.resources.getColor(
                            if (position == 0) R.color.color_active_text
                            else R.color.common_text_2
                        )
                    )
                }
                //设备损坏
                4 -> {
                    holder.setText(R.id.tv_repair_state, "设备损坏")
                    holder.setTextColor(
                        R.id.tv_repair_state, mContext.resources.getColor(
                            if (position == 0) R.color.color_active_text
                            else R.color.common_text_2
                        )
                    )
                }
                //已经重置
                5 -> {
                    // The reset state, like processing, stays common_text_2 at every position.
                    holder.setText(R.id.tv_repair_state, "已重置")
                    holder.setTextColor(
                        R.id.tv_repair_state, mContext.resources.getColor(
                            R.color.common_text_2
                        )
                    )
                }
                else -> {

                }
            }
            // The time is written for every non-null entry, including unknown states, formatted to
            // minutes.
            holder.setText(
                R.id.tv_time, DateUtils.longToDateFormat(
                    data.time,
                    "yyyy-MM-dd HH:mm"
                )
            )
        }
    }
}
