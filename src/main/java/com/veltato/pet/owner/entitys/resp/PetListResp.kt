/*
 * Carries a list of PetListBean records in a mutable java.util.ArrayList field.
 */
package com.veltato.pet.owner.entitys.resp

import java.util.ArrayList

data class PetListResp(
        var data : ArrayList<PetListBean>
)
