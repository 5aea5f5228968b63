/*
 * Room table row naming a point, with a default flag and an orderIndex, both false or 0 unless
 * given.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "points")
data class PointEntity(
    @PrimaryKey val id: String,
    val name: String,
    val isDefault: Boolean = false,
    val orderIndex: Int = 0
)
