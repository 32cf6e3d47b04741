/*
 * Two-option selection callback; each option fires its own no-argument method.
 */
package com.veltato.pet.owner.callback

interface OnSelectItemClick {
    fun onItemOneClick()
    fun onItemTwoClick()
}
