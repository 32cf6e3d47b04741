/*
 * Gives every OnMapControlCallback method an empty body, so a subclass overrides only the
 * map-control events it handles and silently ignores all the others.
 */
package com.veltato.pet.owner.callback

abstract class MapControlCallbackImpl : OnMapControlCallback {
    override fun petClick() {

    }

    override fun locationClick() {

    }

    override fun guideClick() {

    }

    override fun fenceClick() {

    }

    override fun msgClick() {

    }

    override fun tagClick() {

    }

    override fun circleClcik() {

    }

    override fun polygonClick() {

    }

    override fun revokeClick() {

    }

    override fun saveClick() {

    }

    override fun exitClick() {

    }
}
