/*
 * Holds only the wind power, kept as a String rather than a number.
 */
package com.veltato.pet.owner.entitys.resp

data class Wind (var power: String)
