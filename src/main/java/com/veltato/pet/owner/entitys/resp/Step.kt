package com.veltato.pet.owner.entitys.resp

/**
 * One step-chart point: exercise is null when the hour or day has no data.
 */
data class Step(
    var exercise: Int?,
    var hour: Int,
    var recordDate: Long
)
