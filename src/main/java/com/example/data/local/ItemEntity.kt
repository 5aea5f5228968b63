package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// Inventory item with its group and category
@Entity(tableName = "items")
data class ItemEntity(
    @PrimaryKey val id: String,
    val name: String,
    val shortName: String,
    val groupName: String,
    val category: String,
    val unit: String,
    val createdAt: Long = System.currentTimeMillis()
)
