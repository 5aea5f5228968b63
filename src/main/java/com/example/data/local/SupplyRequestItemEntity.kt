package com.example.data.local

/**
 * Keeps item name and unit on the line itself; quantity may be fractional.
 */
data class SupplyRequestItemEntity(
    val id: String,
    val requestId: String,
    val itemId: String,
    val itemName: String,
    val itemUnit: String,
    val quantity: Double
)
