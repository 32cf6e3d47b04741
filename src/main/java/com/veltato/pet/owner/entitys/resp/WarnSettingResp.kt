/*
 * Holds the WarnSettingBean entries in an ArrayList, so callers can add or remove items.
 */
package com.veltato.pet.owner.entitys.resp

import java.util.ArrayList

data class WarnSettingResp(
    var data: ArrayList<WarnSettingBean>
)
