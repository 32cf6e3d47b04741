/*
 * Holds the temperature and feelst floats, an info string, and an icomfort code with its text.
 */
package com.veltato.pet.owner.entitys.resp

data class Weather (
    var temperature: Float,
    var feelst: Float,
    var info: String,
    var icomfort: Int,
    var icomfortTxt: String
)
