package com.veltato.pet.owner.entitys.req

/**
 * 宠物轨迹模型
 */
data class PetTrackReq(var id: Long,var startTime: Long, var endTime: Long,var posType:String?=null)
