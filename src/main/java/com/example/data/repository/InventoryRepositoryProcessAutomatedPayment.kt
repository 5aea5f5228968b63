/*
 * Checks a user-entered order id and either activates a PRO license from a matching confirmed
 * payment record or stores the order as a pending payment request. All payment requests are read
 * through dao and matched by id or by the id appearing in a comment. A confirmed or approved match
 * that has a generated key writes three license settings and returns success. In every other case
 * the order is saved as PENDING, and the function returns a failure carrying the pending message,
 * so callers see "not yet confirmed" on the failure path.
 */
package com.example.data.repository

import com.example.data.local.AppSettingsEntity
import com.example.data.local.PaymentRequestEntity

suspend fun InventoryRepository.processAutomatedPayment(
    transactionId: String,
    callsign: String,
    unitName: String,
    bankName: String,
    comment: String
): Result<String> {
    // Trimming and uppercasing first makes " kapt_x " and "KAPT_X" the same id, so the prefix
    // check below ignores the case of the input.
    val cleanOrderId = transactionId.trim().uppercase()
    if (cleanOrderId.length < 6) {
        return Result.failure(IllegalArgumentException("Некорректный номер заказа OrderId."))
    }

    // Order ids are only accepted when generated for the acquiring contract
    val isValidSession = cleanOrderId.startsWith("KAPT_") && cleanOrderId.contains("5763271833")
    if (!isValidSession) {
        return Result.failure(IllegalArgumentException("Неверный идентификатор сессии OrderId. Нажмите «Оплатить» для генерации корректного заказа."))
    }

    val cleanCallsign = callsign.trim().ifBlank { "Боец" }
    val cleanUnit = unitName.trim().ifBlank { "Подразделение" }

    // Check if this request already exists
    val allPayments = dao.getAllPaymentRequestsList()
    // The match also accepts a request whose comment merely contains this id. The lookup is a
    // linear scan over every stored request.
    val existingPayment = allPayments.find { it.id.equals(cleanOrderId, ignoreCase = true) || it.comment.contains(cleanOrderId, ignoreCase = true) }

    if (existingPayment != null) {
        // A match with any other status, or a confirmed one without a key, falls through and is
        // rewritten as PENDING below.
        if (existingPayment.status == "CONFIRMED" || existingPayment.status == "APPROVED") {
            val generatedKey = existingPayment.generatedKey
            if (!generatedKey.isNullOrBlank()) {
                // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, so the license expires 30 days from
                // this call, not from the payment time.
                val oneMonthMillis = 30L * 24L * 60L * 60L * 1000L
                val licenseExpiresAt = System.currentTimeMillis() + oneMonthMillis

                dao.setSetting(AppSettingsEntity("license_key", generatedKey))
                dao.setSetting(AppSettingsEntity("license_status", "ACTIVE"))
                dao.setSetting(AppSettingsEntity("license_expires_at", licenseExpiresAt.toString()))

                return Result.success("✅ Платёж $cleanOrderId подтверждён! Подписка PRO активирована.")
            }
        }
    }

    // Create new pending request
    val payEntity = PaymentRequestEntity(
        id = existingPayment?.id ?: cleanOrderId,
        callsign = cleanCallsign,
        unitName = cleanUnit,
        amount = 500,
        comment = "Эквайринг (NorthPay): $bankName | OrderId: $cleanOrderId | Договор: 5763271833 | $comment".trim(),
        status = "PENDING",
        createdAt = System.currentTimeMillis()
    )
    // The entity keeps a matched record's id when there is one, so the pending entry uses the same
    // key as the earlier request.
    dao.insertPaymentRequest(payEntity)
    // This is returned as a failure even though the insert succeeded.
    return Result.failure(IllegalStateException("⏳ Заказ $cleanOrderId зарегистрирован со статусом PENDING.\n\nЗачисление 500 ₽ по договору №5763271833 проверяется. Ключ PRO выдаётся только после реального подтверждения поступления 500 ₽."))
}
