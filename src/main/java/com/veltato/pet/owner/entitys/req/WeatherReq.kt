/*
 * Holds a single non-null city name that must be supplied when it is constructed.
 */
package com.veltato.pet.owner.entitys.req

data class WeatherReq (
    var cityName: String
)
