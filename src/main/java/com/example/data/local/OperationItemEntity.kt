/*
 * Room table row for one item line of an operation; it stores the item's name and unit beside
 * itemId.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "operation_items")
data class OperationItemEntity(
    @PrimaryKey val id: String,
    val operationId: String,
    val itemId: String,
    val itemName: String,
    val itemUnit: String,
    val quantity: Double
)
