/*
 * Room row for one supply request, keyed by a caller-supplied id; createdAt defaults to
 * construction time and assembledAt to null.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "supply_requests")
data class SupplyRequestEntity(
    @PrimaryKey val id: String,
    val pointId: String,
    val pointName: String,
    val status: String = "PENDING",
    val comment: String = "",
    val author: String = "Боец",
    val createdAt: Long = System.currentTimeMillis(),
    val assembledAt: Long? = null
)
