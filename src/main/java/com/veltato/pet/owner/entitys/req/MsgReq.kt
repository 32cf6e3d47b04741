/*
 * Wraps one string id, with value equality and copy from the data class.
 */
package com.veltato.pet.owner.entitys.req

data class MsgReq(var id: String)
