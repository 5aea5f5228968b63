/*
 * Room table row holding one item's stock figures at one point: current stock plus running totals
 * of income, outflow and fired quantities.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each pointId must match an existing point, and deleting a point deletes its balance rows; the
 * pointId index lets that cascade and lookups by point avoid scanning the table.
 */
@Entity(
    tableName = "stock_balances",
    foreignKeys = [
        ForeignKey(
            entity = PointEntity::class,
            parentColumns = ["id"],
            childColumns = ["pointId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["pointId"])]
)
/**
 * All quantities are Doubles that start at 0.0 for a new balance row.
 */
data class StockBalanceEntity(
    @PrimaryKey val id: String,
    val pointId: String,
    val itemId: String,
    val currentStock: Double = 0.0,
    val totalIncome: Double = 0.0,
    val totalOutflow: Double = 0.0,
    val totalFired: Double = 0.0
)
