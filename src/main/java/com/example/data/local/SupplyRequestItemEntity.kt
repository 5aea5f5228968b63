/*
 * Room row for one request line; requestId holds the owning supply request's id, and quantity is a
 * Double amount.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "supply_request_items")
data class SupplyRequestItemEntity(
    @PrimaryKey val id: String,
    val requestId: String,
    val itemId: String,
    val itemName: String,
    val itemUnit: String,
    val quantity: Double
)
