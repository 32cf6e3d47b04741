/*
 * Pairs an integer loginUserId with a realCode string, both mutable.
 */
package com.veltato.pet.owner.entitys.req

data class Temp(var loginUserId:Int,var realCode:String)
