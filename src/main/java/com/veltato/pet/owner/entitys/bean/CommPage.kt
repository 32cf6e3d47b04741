/*
 * Paging metadata; all fields are var, so one instance can be updated in place.
 */
package com.veltato.pet.owner.entitys.bean

data class CommPage(var pageNum: Int, var pageSize: Int, var pages: Int, var total: Int)
