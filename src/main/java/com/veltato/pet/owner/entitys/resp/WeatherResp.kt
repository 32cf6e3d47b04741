/*
 * Wraps a WeatherBean in a single data field, adding one level of nesting.
 */
package com.veltato.pet.owner.entitys.resp

data class WeatherResp(var data: WeatherBean)
