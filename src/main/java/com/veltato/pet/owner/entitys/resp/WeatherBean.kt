/*
 * Groups a Weather and a Wind with an air quality string.
 */
package com.veltato.pet.owner.entitys.resp

data class WeatherBean(var weather: Weather, var wind: Wind, var airQuality: String)
