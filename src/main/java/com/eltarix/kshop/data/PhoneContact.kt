/*
 * Immutable pair holding a contact's name and phone number.
 */
package com.eltarix.kshop.data

data class PhoneContact(
    val name: String,
    val number: String
)
