/*
 * Room table row for a payment request made for a callsign and unit.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows default to amount 500, status PENDING and a creation time of now in epoch milliseconds,
 * while approvedAt and generatedKey start as null.
 */
@Entity(tableName = "payment_requests")
data class PaymentRequestEntity(
    @PrimaryKey val id: String,
    val callsign: String,
    val unitName: String,
    val amount: Int = 500,
    val comment: String = "",
    val status: String = "PENDING",
    val createdAt: Long = System.currentTimeMillis(),
    val approvedAt: Long? = null,
    val generatedKey: String? = null
)
