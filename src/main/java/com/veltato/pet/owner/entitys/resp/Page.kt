/*
 * Paging metadata holding page number and size alongside the page count and total.
 */
package com.veltato.pet.owner.entitys.resp

data class Page(
    val pageNum: Int,
    val pageSize: Int,
    val pages: Int,
    val total: Int
)
