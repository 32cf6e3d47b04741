/*
 * Serializable pet record with state fields and a MainDevice; deviceImei reads the device IMEI,
 * depending on state.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class MainPet(
    var id: Long,
    var name: String,
    var avatar: String?,
    var ownerPetCount: Int,
    var state: Int,
    var selfState: Int,
    var device: MainDevice
) : Serializable{

    /**
     * 返回设备IMEI，状态为2或3时返回空字符串
     */
    val deviceImei: String
        get() {
        if (device != null && state != 2 && state != 3 ){
            return device!!.imei
        }
        // Returns an empty string rather than null, so callers can check for emptiness.
        return ""
    }
}
