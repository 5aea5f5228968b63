/*
 * Immutable value pairing an item's id, name and unit with a fractional quantity.
 */
package com.example.data.repository

data class ItemQuantity(
    val itemId: String,
    val itemName: String,
    val itemUnit: String,
    val quantity: Double
)
