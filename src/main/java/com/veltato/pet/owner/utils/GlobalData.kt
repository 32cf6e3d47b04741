package com.veltato.pet.owner.utils

import com.fennovel.map.sdk.JMLatLng

/**
 * description : 全局的数据模块
 */
class GlobalData {

    companion object {
        /**
         * Process-wide last location. It is null until setLatLng is first called, and access is
         * not synchronized.
         */
        private var latlng: JMLatLng? = null

        fun setLatLng(vLatlng: JMLatLng) {
            latlng = vLatlng
        }

        fun getLatLng(): JMLatLng? = latlng
    }

}
