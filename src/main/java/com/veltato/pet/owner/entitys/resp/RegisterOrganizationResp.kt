/*
 * Wraps a list of OrganizationBean values in a read-only data field.
 */
package com.veltato.pet.owner.entitys.resp

data class RegisterOrganizationResp(
    val data: List<OrganizationBean>
)
