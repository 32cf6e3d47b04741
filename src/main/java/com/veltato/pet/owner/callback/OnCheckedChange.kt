/*
 * Reports a checked-state change along with the affected item's position.
 */
package com.veltato.pet.owner.callback

interface OnCheckedChange {
    fun isChecked(isCheck: Boolean, position: Int)
}
