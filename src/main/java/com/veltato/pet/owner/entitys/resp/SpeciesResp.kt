/*
 * Wraps a mutable ArrayList of SpeciesBean values in a reassignable data field.
 */
package com.veltato.pet.owner.entitys.resp

data class SpeciesResp(
  var data: ArrayList<SpeciesBean>
)
