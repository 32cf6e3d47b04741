/*
 * Shows warning settings as rows, each with a name and a checkbox. Clicks on every row's checkbox
 * go to the single View.OnClickListener passed to the constructor, so that listener must work out
 * the row from the view itself.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.WarnSettingBean

class AlarmSettingAdapter(context: Context,listenr:View.OnClickListener):BaseRecyclerAdapter<WarnSettingBean>(context,R.layout.alarm_setting_item_layout,false){

    private var mOnClickListener:View.OnClickListener = listenr
    override fun convert(holder: CommViewHolder?, data: WarnSettingBean?, position: Int) {
        if(holder != null && data != null){
            holder.setText(R.id.txt_alarm_name,data.warnName)
            // The checked state is set again from data on every bind, so a recycled row never
            // keeps the previous item's state.
            holder.setChecked(R.id.btn_checkbox,data.checked)
            var checkbox:CheckBox = holder.getView(R.id.btn_checkbox);
            // The row position is stored as the checkbox tag, so the shared listener can read
            // which item was clicked. It is set on each bind because the view may now belong to a
            // different position.
            checkbox.tag = position
            holder.setOnClickListener(R.id.btn_checkbox,mOnClickListener)
        }
    }

}
