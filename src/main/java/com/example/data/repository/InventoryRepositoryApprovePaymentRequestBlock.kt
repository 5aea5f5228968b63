/*
 * Approves a payment request using only the local database. It issues a signed license token
 * through LicenseCryptoVerifier, records the request as APPROVED, writes the license settings and
 * inserts the user. The same token is stored in all three places and is then returned to the
 * caller.
 */
package com.example.data.repository

import com.example.data.local.AppSettingsEntity
import com.example.data.local.AppUserEntity
import com.example.data.local.PaymentRequestEntity
import com.example.util.LicenseCryptoVerifier

// Одобрение оплаты выдаёт подписанный лицензионный ключ на 30 дней и сохраняет профиль бойца.
internal suspend fun InventoryRepository.approvePaymentRequestBlock(
    targetCallsign: String,
    targetUnit: String,
    requestId: String
): String {
    // Blank inputs fall back to fixed names, and those fallbacks carry into the token, the request
    // row and the user id.
    val callsign = targetCallsign.ifBlank { "Боец" }
    val unit = targetUnit.ifBlank { "Каптёрка" }
    
    // Срок действия: 1 месяц
    val days = 30
    val generatedLicense = LicenseCryptoVerifier.createSignedLicenseToken(
        callsign = callsign,
        unitName = unit,
        durationDays = days
    )
    // Рассчитываем дату истечения активации бойца
    val millisecondsInMonth = 30L * 24 * 60 * 60 * 1000
    // Expiry is counted from now as 30 × 86,400,000 = 2,592,000,000 ms, which matches the 30 days
    // passed to the token.
    val expiresAt = System.currentTimeMillis() + millisecondsInMonth
    
    // Помечаем карточку заявки в БД как успешно одобренную (APPROVED)
    val request = PaymentRequestEntity(
        id = requestId,
        callsign = callsign,
        unitName = unit,
        amount = 500,
        comment = "Оплата 500 руб. подтверждена. Выдана подписка на 1 месяц (Договор: 5763271833).",
        status = "APPROVED",
        createdAt = System.currentTimeMillis() - 60000L,
        approvedAt = System.currentTimeMillis(),
        generatedKey = generatedLicense
    )
    dao.insertPaymentRequest(request)
    
    // Устанавливаем настройки бойца и его лицензию локально
    dao.setSetting(AppSettingsEntity("license_key", generatedLicense))
    dao.setSetting(AppSettingsEntity("license_status", "ACTIVE"))
    // Expiry is stored as a decimal string of epoch milliseconds.
    dao.setSetting(AppSettingsEntity("license_expires_at", expiresAt.toString()))
    
    // Активируем пользователя локально
    val userId = "user_" + request.callsign.lowercase().replace(" ", "_")
    dao.insertUser(
        AppUserEntity(
            id = userId,
            callsign = request.callsign,
            unitName = request.unitName,
            registeredAt = System.currentTimeMillis(),
            licenseStatus = "ACTIVE",
            licenseKey = generatedLicense
        )
    )
    
    return generatedLicense
}
