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

        // The same location as a property, for callers that read or assign GlobalData.latLng.
        // The JVM names keep it apart from getLatLng/setLatLng.
        var latLng: JMLatLng?
            @JvmName("latLng") get() = latlng
            @JvmName("latLng") set(value) { latlng = value }

        fun setLatLng(vLatlng: JMLatLng) {
            latlng = vLatlng
        }

        fun getLatLng(): JMLatLng? = latlng
    }

}
