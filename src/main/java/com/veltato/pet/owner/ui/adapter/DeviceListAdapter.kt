/*
 * Shows pets in item_device_list rows, using synthetic view lookups on the holder's itemView. Each
 * row shows the name, the avatar, a breed tag, and a second line. The isShowImei flag decides
 * whether that second line holds the IMEI or the breed.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context
import android.view.View
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.PetListBean
import kotlinx.android.synthetic.main.item_device_list.view.*

class DeviceListAdapter(mContext: Context?) : BaseRecyclerAdapter<PetListBean>(mContext, R.layout.item_device_list) {
    // This is private and is not reassigned anywhere in this class, so every bind takes the IMEI
    // branch.
    private var isShowImei = true
    override fun convert(holder: CommViewHolder?, data: PetListBean?, position: Int) {
        if (data != null && holder != null) {
            with(holder.itemView){
                val petName = tv_pet_name
                val petImei = tv_pet_imei
                val petType = tv_breed_name
                val headView = head_view
                petName.text = data.name
                // The breed tag is hidden first and shown again below only when a breed name
                // exists. Each bind therefore resets the visibility of a recycled row.
                petType.visibility = View.GONE
                if(isShowImei){
                    // The emptiness check reads deviceImei, while the text comes from device.imei.
                    // An empty deviceImei gives "-" in the imei_value format.
                    if(data.deviceImei.isNotEmpty()){
                        petImei.text = mContext.getString(R.string.imei_value,data.device.imei)
                    }else{
                        petImei.text = mContext.getString(R.string.imei_value,"-")
                    }
                }else{
                    // isNullOrEmpty covers a null breed as well as a null or empty name, and each
                    // of these gives "-".
                    if(!data.breed?.name.isNullOrEmpty()){
                        petImei.text = mContext.getString(R.string.pet_txt_type_value,data.breed?.name)
                    }else{
                        petImei.text = mContext.getString(R.string.pet_txt_type_value,"-")
                    }
                }
                if(data.breed?.name.isNullOrEmpty()){
                    petType.visibility = View.GONE
                }else{
                    petType.text = data.breed?.name
                    petType.visibility = View.VISIBLE

                }
                // The avatar and name go to the head view on every bind.
                headView.setContent(data.avatar,data.name)
            }
        }
    }


}
