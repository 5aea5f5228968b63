/*
 * Room row for the app_users table, keyed by a caller-supplied string id.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Timestamps default to construction time and licenseStatus to ACTIVE unless the caller supplies
 * them.
 */
@Entity(tableName = "app_users")
data class AppUserEntity(
    @PrimaryKey val id: String,
    val callsign: String,
    val unitName: String,
    val email: String = "",
    val phone: String = "",
    val isVerified: Boolean = false,
    val registeredAt: Long = System.currentTimeMillis(),
    val licenseStatus: String = "ACTIVE",
    val licenseKey: String = "",
    val lastActive: Long = System.currentTimeMillis(),
    val deviceInfo: String = ""
)
