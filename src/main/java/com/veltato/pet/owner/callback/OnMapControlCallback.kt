/*
 * Map-control events carry no arguments; MapControlCallbackImpl supplies empty defaults for every
 * one of them.
 */
package com.veltato.pet.owner.callback

interface OnMapControlCallback {
    fun petClick()
    fun locationClick()
    fun guideClick()
    fun fenceClick()
    fun msgClick()
    fun tagClick()
    fun circleClcik()
    fun polygonClick()
    fun revokeClick()
    fun saveClick()
    fun exitClick()
}
