/*
 * Wraps a mutable ArrayList of BreedBean entries in one data field.
 */
package com.veltato.pet.owner.entitys.resp

data class BreedResp(
    var data: ArrayList<BreedBean>
)
