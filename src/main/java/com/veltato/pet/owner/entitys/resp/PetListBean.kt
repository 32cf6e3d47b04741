/*
 * Holds one pet's full record, including owner phone, address and organization, plus a check flag
 * that defaults to false; deviceImei derives an IMEI string from device and state.
 */
package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.BreedBean
import com.veltato.pet.owner.entitys.bean.DeviceBean
import com.veltato.pet.owner.entitys.bean.SpeciesBean
import com.veltato.pet.owner.entitys.bean.UseBean

import java.io.Serializable

data class PetListBean(
    var id: Long,
    var avatar: String,
    var name: String,
    var gender: Boolean,
    var birth: Long,
    var weight: Float?,
    var neuter: Boolean,
    var bindTime: Long?,
    var state: Int,
    var device: DeviceBean,
    var use: UseBean,
    var species: SpeciesBean,
    var breed: BreedBean,
    var masterPhone: String,
    var masterAddress: String,
    var organization: Organization,
    var check: Boolean = false
) : Serializable {
    /**
     * Computed again on each read, never stored; it gives an empty string whenever no IMEI should
     * be shown.
     */
    val deviceImei: String
        get() {
        return if (device != null && device.imei != null) {
            // State 2 or 3 hides the IMEI even when one is present, so state 3 with an IMEI still
            // yields an empty string.
            if (state == 2 || state == 3) {
                ""
            } else {
                device.imei
            }
        } else {
            ""
        }
    }
}
