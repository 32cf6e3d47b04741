/*
 * Binds pets to selectable rows whose second line and breed tag depend on a mode set through
 * setType. TYPE_DEVICE and TYPE_IMEI put the IMEI in the second line, and TYPE_BREED puts the
 * breed name there. Only TYPE_IMEI passes true for the pet_type tag. A missing value falls back to
 * a dash in the same string template, and img_select mirrors each pet's check flag.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context

import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.view.ImageTextHeadView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.PetListBean

/**
 * 宠物设备列表
 */
class SelectPetDeviceAdapter (mContext: Context?) : BaseRecyclerAdapter<PetListBean>(
    mContext,
    R.layout.item_pet_device
) {
    // IMEI
    private var isShowImei = true
    /** -----------品种:TYPE_BREED----------------设备IME：TYPE_IMEI---------宠物：TYPE_DEVICE-------*/
    private var mType = TYPE_DEVICE
    /**
     * 显示品种类型
     */
    fun setType(type: Int) {
        // The mode applies to every row bound afterwards; rows already on screen keep the old mode
        // until they are bound again.
        mType = type
    }

    override fun convert(holder: CommViewHolder?, data: PetListBean?, position: Int) {
        holder ?: return
        data?.let {
            // isShowImei is rewritten here from mType on each bind. A value outside the three
            // constants leaves both isShowImei and pet_type as the previous bind set them.
            when (mType) {
                TYPE_DEVICE -> {
                    holder?.setGone(R.id.pet_type, false)
                    isShowImei = true
                }
                TYPE_IMEI -> {
                    holder?.setGone(R.id.pet_type, true)
                    isShowImei = true
                }

                TYPE_BREED -> {
                    holder?.setGone(R.id.pet_type, false)
                    isShowImei = false
                }
            }
            holder?.setText(R.id.pet_name, data.name)
            if (isShowImei) {
                // An empty deviceImei shows a dash in the IMEI template instead of a value.
                if (data.deviceImei.isNotEmpty()) {
                    holder?.setText(
                        R.id.imei_num,
                        mContext.getString(R.string.imei_value, data.device.imei)
                    )
                } else {
                    holder?.setText(R.id.imei_num, mContext.getString(R.string.imei_value, "-"))
                }

            } else {
                // In breed mode, a null breed or a blank breed name shows a dash in the
                // pet_txt_type_value template.
                if (data.breed != null && !data.breed?.name.isNullOrEmpty()) {
                    holder?.setText(
                        R.id.imei_num,
                        mContext.getString(R.string.pet_txt_type_value, data.breed?.name)
                    )
                } else {
                    holder?.setText(R.id.imei_num, mContext.getString(R.string.pet_txt_type_value, "-"))
                }
            }
            // This runs after the mode switch, so without a breed name the false below overrides
            // the true passed for TYPE_IMEI. For example, a TYPE_IMEI pet with no breed ends with
            // pet_type given false.
            if (data.breed != null && !data.breed!!.name.isNullOrEmpty()) {
                holder?.setText(R.id.pet_type, data.breed?.name)
            } else {
                holder?.setGone(R.id.pet_type, false)
            }

            (holder?.getView(R.id.img_head) as ImageTextHeadView).setContent(data.avatar, data.name)

            holder?.setVisible(R.id.img_select,data.check)
        }
    }
    /**
     * The mode defaults to TYPE_DEVICE until setType is called.
     */
    companion object{
        /**
         * 显示设备ID类型
         */
        const val TYPE_IMEI = 1

        /**
         * 品种选择类型
         */
        const val TYPE_BREED = 2

        /**
         * 宠物选择类型
         */
        const val TYPE_DEVICE = 3
    }
}
