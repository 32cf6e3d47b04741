/*
 * Mutable record with ids, name, timestamp and two flags; isCheck starts false unless passed.
 */
package com.veltato.pet.owner.entitys.resp

data class BreedBean(
    var id: Long,
    var type: Int,
    var name: String,
    var parentId: Long,
    var createTime: Long,
    var firstName: String,
    var showTip:Boolean,
    var isCheck:Boolean = false
)
