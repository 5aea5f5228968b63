/*
 * Creates or refreshes the stored user for a callsign, merging new input with the previous record.
 * The id is derived from the callsign and looked up through dao. Blank email and phone fall back
 * to the stored values, while license fields and the registration time carry over unchanged. The
 * lastActive value is reset on every call.
 */
package com.example.data.repository

import android.os.Build
import com.example.data.local.AppUserEntity

suspend fun InventoryRepository.registerOrUpdateUser(
    callsign: String,
    unitName: String,
    email: String = "",
    phone: String = "",
    isVerified: Boolean = false,
    deviceInfo: String = ""
) {
    val cleanCallsign = callsign.trim().ifBlank { "Боец" }
    val cleanUnit = unitName.trim().ifBlank { "Каптёрка" }
    // The id is built from the callsign: " Ivan Petrov " becomes "user_ivan_petrov". Callsigns
    // that differ only in case therefore map to one user. Only single spaces are replaced, so "A
    // B" becomes "user_a__b".
    val userId = "user_" + cleanCallsign.lowercase().replace(" ", "_")

    val existing = dao.getUserById(userId)
    
    val detectedDevice = if (deviceInfo.isNotBlank()) {
        deviceInfo
    } else {
        // When no device info is passed, it is built from platform build fields in the form "Maker
        // Model (Android release, API level)".
        val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
        val model = Build.MODEL
        val release = Build.VERSION.RELEASE
        val sdk = Build.VERSION.SDK_INT
        "$manufacturer $model (Android $release, API $sdk)"
    }

    val user = AppUserEntity(
        id = userId,
        callsign = cleanCallsign,
        unitName = cleanUnit,
        email = email.trim().ifBlank { existing?.email ?: "" },
        phone = phone.trim().ifBlank { existing?.phone ?: "" },
        isVerified = if (isVerified) true else (existing?.isVerified ?: false),
        registeredAt = existing?.registeredAt ?: System.currentTimeMillis(),
        licenseStatus = existing?.licenseStatus ?: "DEMO",
        licenseKey = existing?.licenseKey ?: "",
        lastActive = System.currentTimeMillis(),
        deviceInfo = if (detectedDevice.isNotBlank()) detectedDevice else (existing?.deviceInfo ?: "")
    )
    // The whole record is written under the derived id, including the carried-over fields.
    dao.insertUser(user)
}
