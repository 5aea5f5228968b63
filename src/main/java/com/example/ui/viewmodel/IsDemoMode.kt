/*
 * Demo mode applies only when there is neither a valid paid license nor any trial remaining.
 */
package com.example.ui.viewmodel

fun isDemoMode(key: String, status: String, expiresAt: Long, trialLeft: Int): Boolean {
    val now = System.currentTimeMillis()
    // An expiresAt of 0 counts as never expiring.
    val hasPaidLicense = key.isNotBlank() && status == "ACTIVE" && (expiresAt == 0L || expiresAt > now)
    val hasTrial = trialLeft > 0
    return !hasPaidLicense && !hasTrial
}
