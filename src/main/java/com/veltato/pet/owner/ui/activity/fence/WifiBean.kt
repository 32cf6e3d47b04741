package com.veltato.pet.owner.ui.activity.fence

/**
 *
 * Desc : wifi信息类
 */

data class WifiBean(var wifiName: String, var mac: String, var level: Int)
