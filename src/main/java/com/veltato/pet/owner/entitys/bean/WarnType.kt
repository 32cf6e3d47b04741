/*
 * Turns warning code strings into localized messages, using the companion's three constants and
 * one lookup function, with no instance state.
 */
package com.veltato.pet.owner.entitys.bean

import android.content.Context
import com.veltato.pet.owner.R

class WarnType {
    companion object {
        const val OUT_FENCE = "OUT_FENCE"
        const val LOW_ELEC = "LOW_ELEC"
        const val FULL_CHARGE = "FULL_CHARGE"

        /**
         * Resolves a code to its string resource through the given Context; an unknown code, or a
         * known one in different case, yields an empty string.
         */
        fun getWaringType(context: Context, value: String): String {
            return when (value) {
                OUT_FENCE -> {
                    context.getString(R.string.out_fence_waring)
                }
                FULL_CHARGE -> {
                    context.getString(R.string.full_charge_waring)
                }
                LOW_ELEC -> {
                    context.getString(R.string.low_elec_waring)
                }
                else -> ""
            }
        }
    }
}
