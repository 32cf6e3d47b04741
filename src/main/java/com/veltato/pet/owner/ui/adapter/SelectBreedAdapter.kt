/*
 * Binds breed entries to rows with a name, an optional first_name header and a selection mark.
 * Each row is driven entirely by the flags already set on its BreedBean.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context

import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.BreedBean

/**
 * 选择品种列表
 */
class SelectBreedAdapter(context: Context) : BaseRecyclerAdapter<BreedBean>(context, R.layout.breed_item_layout, false) {
    override fun convert(holder: CommViewHolder?, data: BreedBean?, position: Int) {
        data?.let {
            // Only entries with showTip set pass true for first_name. The holder is forced
            // non-null, so a null holder with non-null data throws.
            holder!!.setGone(R.id.first_name,it.showTip)
            holder!!.setText(R.id.first_name, it.firstName)
            holder!!.setText(R.id.breed_name, it.name)
            holder!!.setVisible(R.id.img_select, it.isCheck)
        }
    }
}
