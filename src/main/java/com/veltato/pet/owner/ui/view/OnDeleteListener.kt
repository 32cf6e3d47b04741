/*
 * Single no-argument callback that implementers use to react to a delete.
 */
package com.veltato.pet.owner.ui.view

interface OnDeleteListener {
    fun onDelete()
}
