package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.LocationBean

/**
 * A track point has the same fields as a device location, so both names share one class.
 */
typealias TrackBean = LocationBean
