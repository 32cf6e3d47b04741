/*
 * Declares an empty class whose instances carry no data, only their type.
 */
package com.veltato.pet.owner.events

class RefreshPet {
}
