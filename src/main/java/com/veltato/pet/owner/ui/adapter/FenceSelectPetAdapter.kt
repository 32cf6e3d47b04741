/*
 * Binds each pet to a selectable row showing its name, IMEI, avatar and a check box. Tapping the
 * row or the check box flips the pet's check flag in place and reports the new value and the row
 * position through the OnCheckedChange given to the constructor.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context
import android.view.View

import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.view.ImageTextHeadView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.OnCheckedChange
import com.veltato.pet.owner.entitys.resp.PetListBean

class FenceSelectPetAdapter (mContext: Context?,onCheckedChange: OnCheckedChange) : BaseRecyclerAdapter<PetListBean>(mContext, R.layout.item_fence_select_pet){
    private var mOnCheckedChange:OnCheckedChange = onCheckedChange

    override fun convert(holder: CommViewHolder?, data: PetListBean?, position: Int) {
        holder ?: return
        data?.let {
            holder?.setText(R.id.pet_name, data.name)
            holder?.setText(R.id.imei_num, mContext.getString(R.string.imei_value,data.device.imei))

            (holder?.getView(R.id.img_head) as ImageTextHeadView).setContent(data.avatar,data.name)
            holder?.setChecked(R.id.cb_check,data.check)

            // Both listeners run the same toggle, so data.check holds the checked state whichever
            // view is tapped. The row is not rebound here, so redrawing is left to whoever handles
            // isChecked.
            holder?.setOnClickListener(R.id.item_ll, View.OnClickListener {
                data.check=!data.check
                mOnCheckedChange.isChecked(data.check,position)
            })

            holder?.setOnClickListener(R.id.cb_check, View.OnClickListener {
                data.check=!data.check
                mOnCheckedChange.isChecked(data.check,position)
            })
        }
    }
}
