package com.veltato.pet.owner.entitys.req

/**
 * 宠物计步模型
 */
data class PetStepReq(var petId: Long, var timeQueryType: Int,var startTime: Long?, var endTime: Long?)
