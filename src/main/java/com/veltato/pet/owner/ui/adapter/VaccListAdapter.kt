/*
 * Binds vaccine records to timeline rows showing the name, an optional next injection date, the
 * injection time and an optional remark, plus left connector lines keyed on position. The optional
 * rows pass true to setGone only when they have a value.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context

import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.LinearItemView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.Vaccine

/**
 * 疫苗信息列表适配器
 */
class VaccListAdapter(context: Context) : BaseRecyclerAdapter<Vaccine>(context, R.layout.vacc_list_item_layout, true) {
    override fun convert(holder: CommViewHolder?, data: Vaccine?, position: Int) {
        data?.run {
            holder?.getView<LinearItemView>(R.id.vacc_name)?.setRightText(name)
            // nextInjectDate is read once into a local, so the null check and the formatted value
            // use the same reading; only the day is shown.
            val nextTime =nextInjectDate
            if (nextTime!=null){
                holder?.getView<LinearItemView>(R.id.vacc_next_time)
                    ?.setRightText(DateUtils.longToDateFormat(nextTime,"yyyy-MM-dd"))
                holder?.setGone(R.id.vacc_next_time,true)
            }else{
                holder?.setGone(R.id.vacc_next_time,false)
            }
            // A missing injection date shows a dash instead of a time.
            if (injectDate !=null){
                holder?.setText(R.id.tv_time,DateUtils.longToDateFormat(injectDate,"yyyy-MM-dd HH:mm"))
            }else{
                holder?.setText(R.id.tv_time,"-")
            }
            if (!description.isNullOrEmpty()){
                holder?.getView<LinearItemView>(R.id.vacc_remark)?.setRightText(description)
                // The remark may wrap onto at most two lines instead of one.
                holder?.getView<LinearItemView>(R.id.vacc_remark)?.tvRight?.setSingleLine(false)
                holder?.getView<LinearItemView>(R.id.vacc_remark)?.tvRight?.maxLines=2
                holder?.setGone(R.id.vacc_remark,true)
            }else{
                holder?.setGone(R.id.vacc_remark,false)
            }
            // The connector rule matches the repair timeline: the first row's upper line is
            // hidden, and only the last row, at position dataSize - 1, passes false for the lower
            // line.
            holder?.setVisible(R.id.left_line_top, position != 0)
            //最后一个item底部线不显示
            holder?.setGone(R.id.left_line, position != dataSize - 1)
        }
    }
}
