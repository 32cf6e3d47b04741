/*
 * Actions on a fence list item, each identified by its position.
 */
package com.veltato.pet.owner.callback

interface OnFenceListClick {
    fun onDelete(position: Int)
    fun onEdit(position: Int)
    fun onSwitch(position: Int)
    fun onItemClick(position: Int)
}
