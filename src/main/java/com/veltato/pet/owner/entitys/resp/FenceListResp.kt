/*
 * A page of fence list rows together with its paging information.
 */
package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.CommPage

data class FenceListResp(
    var data: ArrayList<FenceListBean>,
    var page: CommPage
)
