package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// Operation history entry
@Entity(tableName = "operations")
data class OperationEntity(
    @PrimaryKey val id: String,
    val type: String,
    val timestamp: Long,
    val sourcePointId: String? = null,
    val sourcePointName: String? = null,
    val targetPointId: String? = null,
    val targetPointName: String? = null,
    val comment: String = "",
    val author: String = "Боец",
    val actNumber: String? = null,
    val signature: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
