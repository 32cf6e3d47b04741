/*
 * Response wrapper whose data field holds the full user detail, a UserDetailBean.
 */
package com.veltato.pet.owner.entitys.resp

data class UserDetailResp(
    var data: UserDetailBean
)
