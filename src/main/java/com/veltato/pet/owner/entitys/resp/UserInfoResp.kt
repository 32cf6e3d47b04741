/*
 * Response wrapper whose data field holds the short UserInfo profile.
 */
package com.veltato.pet.owner.entitys.resp

data class UserInfoResp(
    var data: UserInfo
)
