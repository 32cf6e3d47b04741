/*
 * Wraps a single OrganizationBean in a read-only data field.
 */
package com.veltato.pet.owner.entitys.resp

data class RegisterOrgResp (
    val data: OrganizationBean
)
