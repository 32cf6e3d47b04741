/*
 * Shows each warning record in an alarm_item_layout row. It formats the warning time down to the
 * second and turns the warning type code into a fixed text label.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.utils.DateUtils
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.WarnDetailBean

class AlarmAdapter (context: Context):BaseRecyclerAdapter<WarnDetailBean>(context,R.layout.alarm_item_layout,false){
    override fun convert(holder: CommViewHolder?, data: WarnDetailBean?, position: Int) {
        // A null holder or null data leaves the row unbound.
        if(holder != null && data != null){
            holder.setText(R.id.time,DateUtils.longToDateFormat(data.warningTime,"yyyy-MM-dd HH:mm:ss"))
            // Only three codes set alarm_name. Any other code leaves the label that a recycled row
            // last showed.
            when(data.warningTypeCode){
                "LOW_ELEC"->{holder.setText(R.id.alarm_name,"低电报警")}
                "FULL_CHARGE"->{holder.setText(R.id.alarm_name,"充满电报警")}
                "OUT_FENCE"->{holder.setText(R.id.alarm_name,"离开围栏报警")}
            }
        }
    }

}
