/*
 * Holds a list of DeviceRepair entries together with a Page value.
 */
package com.veltato.pet.owner.entitys.resp

data class DeviceRepairListResp(
    val data: List<DeviceRepair>,
    val page: Page
)
