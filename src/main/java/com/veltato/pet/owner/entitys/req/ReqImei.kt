/*
 * Wraps a single mutable imei string as one request object.
 */
package com.veltato.pet.owner.entitys.req

data class ReqImei(var imei: String)
