/*
 * Organization record carrying its own id and code plus the parent's id, code and name, so an
 * entry can point to its parent.
 */
package com.veltato.pet.owner.entitys.resp

data class OrganizationBean(
    val areaCode: String,
    val chargeUserName: String,
    val code: String,
    val description: String,
    val id: Int,
    val name: String,
    val orgLevel: Int,
    val parentCode: String,
    val parentId: Int,
    val parentName: String,
    val registerPower: Int
)
