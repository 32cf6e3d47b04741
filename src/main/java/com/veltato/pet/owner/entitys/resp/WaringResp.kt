/*
 * Pairs a mutable list of WarningMessageBean entries with its CommPage paging information.
 */
package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.CommPage

import java.util.ArrayList

data class WaringResp(
    var data: ArrayList<WarningMessageBean>,
    var page: CommPage
)
